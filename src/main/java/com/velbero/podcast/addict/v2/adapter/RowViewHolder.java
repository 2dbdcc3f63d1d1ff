package com.velbero.podcast.addict.v2.adapter;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.f2prateek.progressbutton.ProgressButton;
import com.velbero.podcast.addict.v2.model.Episode;

/** View holder for an episode row */
public class RowViewHolder {

    /**
     * The episode bound to this row. The play click listener reads it on every tap, so it must be
     * set before the row can be clicked.
     */
    public Episode episode;
    TextView typeText;
    /** episode title */
    TextView titleText;
    /** podcast title */
    TextView subtitleText;
    /** episode duration text */
    TextView durationText;
    /** episode release date text */
    TextView dateText;
    ImageView typeImage;
    ImageView downloadedImage;
    /** play/pause button */
    ImageButton playButton;
    /** bottom progress bar */
    public ProgressBar progressBar;
    /** episode artwork */
    ImageView artworkImage;
    ViewGroup progressContainer;
    ViewGroup buttonContainer;
    ProgressBar downloadProgress;
    ProgressButton progressButton;
}
