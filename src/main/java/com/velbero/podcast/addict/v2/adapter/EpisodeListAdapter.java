/*
 * Fills list rows for episodes from a database cursor, on top of the shared binding in
 * AbstractEpisodeAdapter. createHolder builds and tags an EpisodeGridViewHolder for each new row
 * view. bindView maps the cursor row to an Episode, runs the common bind and then sets duration,
 * short description, comment and favorite icons, the play indicator and the date. resetState
 * re-reads the date preference, so a change takes effect only after it is called.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.database.CursorMapper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

import java.util.Date;

/**
 * Episode list adapter
 */
public class EpisodeListAdapter extends AbstractEpisodeAdapter {
	
	/**
	 * Read once at construction and again in resetState. When true, rows show relative
	 * elapsed time instead of an absolute date.
	 */
	private boolean useRelativeDate = true;
	
	public EpisodeListAdapter(AbstractActivity activity, Fragment fragment, Cursor cursor) {
        super (activity, cursor, fragment);
        resetState();
	}
    
    /**
     * Call after the elapsed-time preference changes; existing rows show the new date format only
     * when they are bound again.
     */
    public void resetState() {
    	useRelativeDate = AppPreferences.isElapsedTimeDisplayed();
	}
    
    @Override
    protected void setRowChecked(View row, boolean isChecked) {
    	if (row != null) {
			// Selected rows use the selected_row color and unselected rows go back to transparent,
			// so a reused row never keeps a previous selection's color.
			row.setBackgroundColor(resources.getColor(isChecked ? R.color.selected_row : android.R.color.transparent));
		}
    }
    
    @Override
    protected int getLayoutResId() {
    	return R.layout.episode_list_row;
    }
    
    @Override
	protected View createHolder(View convertView) {
    	EpisodeGridViewHolder holder = new EpisodeGridViewHolder();
        // Shared views are filled first, then the slots specific to this layout; the tag is what
        // bindView reads back.
        bindHolderViews(holder, convertView);
        holder.setPlayingIcon(((ImageView) convertView.findViewById(R.id.isPlaying)));
        holder.setCommentsIcon(((ImageView) convertView.findViewById(R.id.commentsImageView)));
		holder.setTitle(((TextView) convertView.findViewById(R.id.subtitle)));
		holder.setDuration(((TextView) convertView.findViewById(R.id.duration)));
		holder.setDate(((TextView) convertView.findViewById(R.id.elapsedTime)));
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        EpisodeGridViewHolder holder = (EpisodeGridViewHolder) view.getTag();
        Episode episode = CursorMapper.toEpisodeByIndex(cursor);
        holder.episode = episode;
    	// The common bind runs with the list thumbnail size before the row-specific fields below
    	// are filled.
    	bindEpisode(holder, cursor.getPosition(), view, ImageType.LIST_MODE_THUMBNAIL);
    	String duration = EpisodeHelper.getEpisodeDurationText(episode);
		// Duration is shown only when it is non-empty, the download URL is non-empty and the download URL is
		// not one EpisodeHelper.isIgnoredAuthor reports.
		if ((TextUtils.isEmpty(duration)) ||
				TextUtils.isEmpty(episode.getDownloadUrl()) ||
				((EpisodeHelper.isVideoPlatformUrl(episode.getDownloadUrl())))) {
    		// For example, an episode with an empty duration text, or with no download URL, has
    		// the duration view hidden.
    		holder.getDuration().setVisibility(View.GONE);
    	} else {
			holder.getDuration().setText(duration);
			holder.getDuration().setVisibility(View.VISIBLE);
		}
		String title = episode.getShortDescription();
		if (TextUtils.isEmpty(title)) {
			holder.getTitle().setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(filterText)) {
				holder.getTitle().setText(title);
	    	} else {
	    		// With a non-empty filter the matching words are highlighted in the description;
	    		// without one the plain text is set.
	    		holder.getTitle().setText(TextHelper.highlightWords(title, filterText, -1));
	    	}
			holder.getTitle().setVisibility(View.VISIBLE);
		}
		boolean useEpTransacs = (!TextUtils.isEmpty(episode.getCommentRssUrl())) && (settings.hasNewComments(episode.getKey()));
		ActivityHelper.setVisibleOrGone(holder.getCommentsIcon(), useEpTransacs);
		ActivityHelper.setVisibleOrGone(holder.getNewIcon(), episode.isFavorite());
		ActivityHelper.updatePlayIndicator(episode, holder.getPlayingIcon());
		// With relative dates the publication time is formatted relative to now; otherwise it is
		// wrapped in a Date, i.e. treated as milliseconds since the epoch.
		holder.getDate().setText(useRelativeDate?DateFormatter.formatRelative(activity, episode.getPubDate()):DateFormatter.formatDate(activity, new Date(episode.getPubDate())));
    }
}
