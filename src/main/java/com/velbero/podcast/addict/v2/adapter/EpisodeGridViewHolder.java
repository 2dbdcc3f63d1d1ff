/*
 * Plain view holder that keeps references to the child views of one episode row, plus the Episode
 * bound to that row, so the views are looked up once per row and not on every bind.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.f2prateek.progressbutton.ProgressButton;
import com.velbero.podcast.addict.v2.model.Episode;

public class EpisodeGridViewHolder {
	private ViewGroup container;
	private ViewGroup bottomContainer;
	/**
	 * Public and reassigned by the adapter on each bind, so it always refers to the episode
	 * currently shown in the reused row.
	 */
	public Episode episode;
	private ImageView cover;
	private ImageView statusIcon;
	private ImageView downloadIcon;
	private ImageView lockIcon;
	/**
	 * EpisodeListAdapter toggles this icon from Episode.isFavorite.
	 */
	private ImageView newIcon;
	/**
	 * Shown only when the episode has a comment feed and settings report new comments for it.
	 */
	private ImageView commentsIcon;
	/**
	 * Set by EpisodeListAdapter.createHolder and updated through
	 * ActivityHelper.updatePlayIndicator on each bind.
	 */
	private ImageView playingIcon;
	private ImageView queueIcon;
	/**
	 * EpisodeListAdapter leaves this slot unset and puts the R.id.subtitle view in the title slot
	 * instead.
	 */
	private TextView subtitle;
	private CheckBox selectionCheckBox;
	private ProgressBar progressBar;
	private ProgressButton progressButton;
	private TextView duration;
	/**
	 * The list adapter does not set this slot; its elapsed-time view is stored as date.
	 */
	private TextView elapsedTime;
	/**
	 * In the list adapter this slot holds the R.id.subtitle view and displays the episode's short
	 * description.
	 */
	private TextView title;
	/**
	 * In the list adapter this slot holds the R.id.elapsedTime view, which shows either a relative
	 * or an absolute publication date.
	 */
	private TextView date;
	private ImageView typeIcon;
	private ImageView readFlag;
	private ImageView menuOverflow;
	private TextView nameView;
	private TextView placeholderView;
	private ViewGroup bufferingLayout;
	private ViewGroup downloadProgressLayout;
	
	public ImageView getCover() {
		return cover;
	}
	public void setCover(ImageView cover) {
		this.cover = cover;
	}
	public ImageView getStatusIcon() {
		return statusIcon;
	}
	public void setStatusIcon(ImageView statusIcon) {
		this.statusIcon = statusIcon;
	}
	public ImageView getDownloadIcon() {
		return downloadIcon;
	}
	public void setDownloadIcon(ImageView downloadIcon) {
		this.downloadIcon = downloadIcon;
	}
	public ImageView getLockIcon() {
		return lockIcon;
	}
	public void setLockIcon(ImageView lockIcon) {
		this.lockIcon = lockIcon;
	}
	public ImageView getNewIcon() {
		return newIcon;
	}
	public void setNewIcon(ImageView newIcon) {
		this.newIcon = newIcon;
	}
	public ImageView getCommentsIcon() {
		return commentsIcon;
	}
	public void setCommentsIcon(ImageView commentsIcon) {
		this.commentsIcon = commentsIcon;
	}
	public ImageView getPlayingIcon() {
		return playingIcon;
	}
	public void setPlayingIcon(ImageView playingIcon) {
		this.playingIcon = playingIcon;
	}
	public TextView getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(TextView subtitle) {
		this.subtitle = subtitle;
	}
	public TextView getTitle() {
		return title;
	}
	public void setTitle(TextView title) {
		this.title = title;
	}
	public TextView getDuration() {
		return duration;
	}
	public void setDuration(TextView duration) {
		this.duration = duration;
	}
	public TextView getDate() {
		return date;
	}
	public void setDate(TextView date) {
		this.date = date;
	}
	public CheckBox getSelectionCheckBox() {
		return selectionCheckBox;
	}
	public void setSelectionCheckBox(CheckBox selectionCheckBox) {
		this.selectionCheckBox = selectionCheckBox;
	}
	public ViewGroup getContainer() {
		return container;
	}
	public void setContainer(ViewGroup container) {
		this.container = container;
	}
	public ImageView getQueueIcon() {
		return queueIcon;
	}
	public void setQueueIcon(ImageView queueIcon) {
		this.queueIcon = queueIcon;
	}
	public ProgressBar getProgressBar() {
		return progressBar;
	}
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}
	public ProgressButton getProgressButton() {
		return progressButton;
	}
	public void setProgressButton(ProgressButton progressButton) {
		this.progressButton = progressButton;
	}
	public ViewGroup getBottomContainer() {
		return bottomContainer;
	}
	public void setBottomContainer(ViewGroup bottomContainer) {
		this.bottomContainer = bottomContainer;
	}
    public TextView getElapsedTime() {
        return elapsedTime;
    }
    public void setElapsedTime(TextView elapsedTime) {
        this.elapsedTime = elapsedTime;
    }
	public ImageView getTypeIcon() {
		return typeIcon;
	}
	public void setTypeIcon(ImageView typeIcon) {
		this.typeIcon = typeIcon;
	}
	public ImageView getReadFlag() {
		return readFlag;
	}
	public void setReadFlag(ImageView readFlag) {
		this.readFlag = readFlag;
	}
	public ImageView getMenuOverflow() {
		return menuOverflow;
	}
	public void setMenuOverflow(ImageView menuOverflow) {
		this.menuOverflow = menuOverflow;
	}
	public TextView getNameView() {
		return nameView;
	}
	public void setNameView(TextView nameView) {
		this.nameView = nameView;
	}
	public TextView getPlaceholderView() {
		return placeholderView;
	}
	public void setPlaceholderView(TextView placeholderView) {
		this.placeholderView = placeholderView;
	}
	public ViewGroup getBufferingLayout() {
		return bufferingLayout;
	}
	public void setBufferingLayout(ViewGroup bufferingLayout) {
		this.bufferingLayout = bufferingLayout;
	}
	public ViewGroup getDownloadProgressLayout() {
		return downloadProgressLayout;
	}
	public void setDownloadProgressLayout(ViewGroup downloadProgressLayout) {
		this.downloadProgressLayout = downloadProgressLayout;
	}
}
