/*
 * Base class for cursor-backed list adapters. The constructor keeps the context and a layout
 * inflater, and takes the database and bitmap loader from the application singleton for subclasses
 * to use in newView and bindView. getDatabase is called on getInstance's result, so the
 * application must be available before any adapter is built.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.CursorAdapter;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapLoader;

public abstract class PodcastCursorAdapter extends CursorAdapter {
    protected final PodcastAddictApplication application;
    protected final PodcastDatabase settings;
    protected final BitmapLoader displayHelper;
    protected final LayoutInflater inflater;
    protected Context context = null;

    public PodcastCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        inflater = LayoutInflater.from(context);
        application = PodcastAddictApplication.getInstance();
        settings = application.getDatabase();
        displayHelper = application.getDataHolder();
    }
}
