/*
 * Holds the views of one podcast row so cursor adapters can bind data without repeated lookups; it
 * has no logic beyond getters and setters. ListEpisodeAdapter fills most icons and texts in
 * initHolder, and the list and grid bindRow methods read them back. A field that is never set
 * stays null, so a binder must only call getters for views its layout provides.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder for grid and list rows
 */
public class EpisodeViewHolder {

    /** Artwork thumbnail*/
    private ImageView thumbnail;
    /** Type icon */
    private ImageView typeIcon;
    /** Auto Download icon */
    private ImageView autoDownloadIcon;
    /** Download status icon */
    private ImageView downloadedIcon;
    /** Favorite view */
    private ImageView favoriteIcon;
    /** Comments icon */
    private ImageView commentsIcon;
    /** Playing indicator */
    private ImageView playingIcon;
    /** Status icon*/
    private ImageView statusIcon;
    /** Duration icon */
    private ImageView durationIcon;
    /** Title*/
    private TextView titleText;
    /** Subtitle*/
    private TextView subtitleText;
    /** Number of episodes*/
    private TextView episodeCountText;
    /** Duration label*/
    private TextView durationText;
    /** Date*/
    private TextView dateText;

    public ImageView getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ImageView thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ImageView getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(ImageView typeIcon) {
        this.typeIcon = typeIcon;
    }

    public ImageView getAutoDownloadIcon() {
        return autoDownloadIcon;
    }

    public void setAutoDownloadIcon(ImageView autoDownloadIcon) {
        this.autoDownloadIcon = autoDownloadIcon;
    }

    public ImageView getDownloadedIcon() {
        return downloadedIcon;
    }

    public void setDownloadedIcon(ImageView downloadedIcon) {
        this.downloadedIcon = downloadedIcon;
    }

    /**
     * In list rows this icon is shown only when the podcast has unplayed episodes.
     */
    public ImageView getFavoriteIcon() {
        return favoriteIcon;
    }

    public void setFavoriteIcon(ImageView favoriteIcon) {
        this.favoriteIcon = favoriteIcon;
    }

    public ImageView getCommentsIcon() {
        return commentsIcon;
    }

    public void setCommentsIcon(ImageView commentsIcon) {
        this.commentsIcon = commentsIcon;
    }

    /**
     * In list rows it receives an animated image resource chosen by the podcast key.
     */
    public ImageView getPlayingIcon() {
        return playingIcon;
    }

    public void setPlayingIcon(ImageView playingIcon) {
        this.playingIcon = playingIcon;
    }

    public ImageView getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(ImageView statusIcon) {
        this.statusIcon = statusIcon;
    }

    /**
     * Both list and grid binding read this for the podcast title; ListEpisodeAdapter also samples
     * its current color as the default text color.
     */
    public TextView getTitleText() {
        return titleText;
    }

    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

    /**
     * In list rows this shows the remaining episode count, a no-episode message, or an
     * uninitialized warning in italics.
     */
    public TextView getEpisodeCountText() {
        return episodeCountText;
    }

    public void setEpisodeCountText(TextView episodeCountText) {
        this.episodeCountText = episodeCountText;
    }

    public TextView getDurationText() {
        return durationText;
    }

    public void setDurationText(TextView durationText) {
        this.durationText = durationText;
    }

    /**
     * Shows either a relative or an absolute latest publication date, depending on the list
     * adapter's date setting.
     */
    public TextView getDateText() {
        return dateText;
    }

    public void setDateText(TextView dateText) {
        this.dateText = dateText;
    }

    /**
     * In grid rows its visibility follows the title's, and both are driven by the
     * show-name-in-grid preference.
     */
    public ImageView getDurationIcon() {
        return durationIcon;
    }

    public void setDurationIcon(ImageView durationIcon) {
        this.durationIcon = durationIcon;
    }

    public TextView getSubtitleText() {
        return subtitleText;
    }

    public void setSubtitleText(TextView subtitleText) {
        this.subtitleText = subtitleText;
    }
}
