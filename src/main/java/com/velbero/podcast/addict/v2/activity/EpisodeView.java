/*
 * Builds and updates the detail view for one episode. The constructor inflates the layout, binds
 * the widgets in findViews, fills the fixed text in populateViews, and then calls setEpisode to
 * draw the rating, read flag, thumbnails, download state and playback progress. Later changes
 * arrive through methods such as setDownloadStatus, updateDownloadProgress and replaceEpisode.
 * Comments are loaded from the database into an in-memory list and rendered as rows, with
 * refreshes posted through a handler. Helper classes read and write its package-level fields, such
 * as lastClickTime and savedScrollPosition, and the pending scroll position is guarded by the
 * shared scrollLock.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.a.a.h;
import com.f2prateek.progressbutton.ProgressButton;
import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.ProgressButtonHelper;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.EpisodeSummary;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.TextHelper;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EpisodeView {
	ScrollView scrollView;
	private View rootView = null;
    private ViewGroup headerLayout = null;
    private ViewGroup fullScreenLayout = null;
    private ViewGroup authorLayout;
    private ViewGroup durationSizeLayout;
    private ViewGroup sizeLayout;
    private TextView podcastView;
    private TextView titleView;
    private TextView fullScreenPodcastNameView = null;
    private TextView fullScreenEpisodeNameView = null;
    private ImageView mediaTypeView;
    private ImageView readFlagView;
    private ImageView thumbnailView;
    private ImageView fullScreenThumbnailView = null;
    /**
     * Set by EpisodeViewTouchListener on each press: it is true when the press came within 500 ms
     * of the previous one.
     */
    boolean doubleTap = false;
    /**
     * Time in milliseconds of the last press seen by EpisodeViewTouchListener. It starts at 0, so
     * the first press never counts as a double tap.
     */
    long lastClickTime;
    private LayoutInflater inflater;
    private ImageButton markCommentsReadButton;    
    private WebView descriptionWebView; 
    private TextView authorView; 
    private TextView durationView; 
    private TextView sizeView; 
    private TextView publicationDateView; 
    private ImageView downloadStatusIcon; 
    private ImageView commentsIcon; 
    private LinearLayout commentsLayout;
    private ViewGroup commentSectionLayout;
    private RatingBar ratingBar;
    private ProgressBar playbackProgressBar;
    private ViewGroup downloadProgressLayout;
    private ProgressButton downloadProgressButton;
    private TextView placeHolderView;
    private TextView fullScreenPlaceHolderView;
    FrameLayout videoLayout;
    
    /**
     * Bound to the looper of the thread that constructs this view, so posted comment refreshes run
     * on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Reused across refreshes. refreshCommentList clears and refills it from the database, and
     * ActivityHelper.setCommentsIcon reads it to draw the comments icon.
     */
    private final List<EpisodeSummary> comments = new ArrayList<EpisodeSummary>();
	    
    Episode episode = null;
    Podcast podcast = null;
    EpisodeActivity activity = null;
    
    private boolean hasUrl = false;
    /**
     * Receives onRefreshStarted and onRefreshFinished from EpisodeViewChromeClient when a video is
     * shown or hidden. It is assigned only through setActivity, which has to run before a video is
     * shown.
     */
    ProgressListener callback;
    
    /**
     * Static, so one lock is shared by every EpisodeView and web client whenever the pending
     * scroll position is written or consumed.
     */
    static final Object scrollLock = new Object();
    /**
     * Pending scroll offset, where -1 means none is pending. EpisodeViewWebClient applies it only
     * when it is greater than 0, then resets it to -1.
     */
    int savedScrollPosition = -1;
    
	public EpisodeView(final EpisodeActivity act,  final ViewGroup root, final LayoutInflater inf, final Episode currentEpisode) {		
    	episode = currentEpisode;
    	activity = act;
    	inflater = inf;
		// Inflated with attachToRoot false, so adding the view to a container is left to the
		// caller, which obtains it through getRootView.
		rootView = inflater.inflate(R.layout.episode_view, root, false);
		rootView.setTag(this);		
		// The podcast is looked up by id before populateViews, which uses it for the title. It may
		// be null, and updateThumbnails and the open listener both check for that.
		podcast = PodcastAddictApplication.getInstance().getPodcast(episode.getPodcastId());
		// The order matters: findViews must bind the widgets before populateViews writes into
		// them. populateViews also sets hasUrl before setEpisode calls scheduleCommentRefresh, so
		// the first comment load depends on this sequence.
		findViews();
		populateViews();
		setEpisode(episode);
    }

    public void setEpisode(final Episode currentEpisode) {   
    	// Update episode if not null
    	if (currentEpisode != null) {    
			// A null argument keeps the current episode and only redraws it.
			episode = currentEpisode;    		
    	}
		
		// update UI
		refresh();
		// refresh count icon
		scheduleCommentRefresh(false, true);
		// update Download indicators
		updateDownloadIndicators();
		
		// Refresh progressBar value
		refreshPlaybackProgress();
    }
    
    public void setActivity(final EpisodeActivity listener) {
    	callback = listener;
    }
    
	private void populateViews() {	
        final String pubDate = DateFormatter.formatDate(activity, new Date(episode.getPubDate()));
        final String podcastName = PodcastHelper.getPodcastTitle(podcast, episode);
        podcastView.setText(podcastName);
        // The full-screen header joins the podcast name and publication date with a bullet, for
        // example "Name • date".
        fullScreenPodcastNameView.setText(podcastName + " \u2022 " + pubDate);
        publicationDateView.setText(pubDate);        
        // getCreator supplies the author row. An empty value hides the whole author layout.
        final String author = TextHelper.nullToEmpty(episode.getCreator());
        ActivityHelper.setVisibleOrGone(authorLayout, !TextUtils.isEmpty(author));
		authorView.setText(author);
		durationView.setText(episode.getDurationText());
		// A size of 0 or less hides the whole size row instead of showing an empty value.
		if (episode.getSize() > 0) {
			sizeView.setText(MiscUtils.formatFileSize(episode.getSize()));
			sizeLayout.setVisibility(View.VISIBLE);			
		} else {
			sizeLayout.setVisibility(View.GONE);		
		}
		
		titleView.setText(episode.getTitle());
        fullScreenEpisodeNameView.setText(episode.getTitle());
        ActivityHelper.loadWebContent(activity, descriptionWebView, episode.getHtmlDescription());
        ActivityHelper.setEpisodeSourceIcon(episode, mediaTypeView);		
        // Comment refreshes run only when the episode has a comment RSS URL; see scheduleCommentRefresh.
        hasUrl = !TextUtils.isEmpty(episode.getCommentRssUrl());
		// Clicking the thumbnail opens the episode link, falling back to the podcast homepage.
		thumbnailView.setOnClickListener(new EpisodeViewOpenListener(this));
	}
		
	protected void findViews() {
    	scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);        	
		videoLayout = (FrameLayout) rootView.findViewById(R.id.videoLayout);    	
        headerLayout = (ViewGroup) rootView.findViewById(R.id.headerLayout);        
        podcastView = (TextView) rootView.findViewById(R.id.podcast);
        publicationDateView = (TextView) rootView.findViewById(R.id.publicationDate);
        durationView = (TextView) rootView.findViewById(R.id.duration);
        sizeLayout = (ViewGroup) rootView.findViewById(R.id.sizeLayout);
        durationSizeLayout  = (ViewGroup) rootView.findViewById(R.id.durationSizeLayout );
        authorLayout = (ViewGroup) rootView.findViewById(R.id.authorLayout);
        placeHolderView = (TextView) rootView.findViewById(R.id.placeHolder);
        sizeView = (TextView) rootView.findViewById(R.id.size);
        titleView = (TextView) rootView.findViewById(R.id.title);
        fullScreenThumbnailView = (ImageView) rootView.findViewById(R.id.fullScreenThumbnail);
        fullScreenPlaceHolderView = (TextView) rootView.findViewById(R.id.fullScreenPlaceHolder);
        fullScreenLayout = (ViewGroup) rootView.findViewById(R.id.fullScreenLayout);
        fullScreenPodcastNameView = (TextView) rootView.findViewById(R.id.fullScreenPodcastName);
        fullScreenEpisodeNameView = (TextView) rootView.findViewById(R.id.fullScreenEpisodeName);
        authorView = (TextView) rootView.findViewById(R.id.author);
        descriptionWebView = (WebView) rootView.findViewById(R.id.description);
		// The web client controls link handling and scroll restoration, and the touch listener
		// detects double taps. The chrome client added after configureWebView handles full-screen
		// video.
		final EpisodeViewWebClient webClient = new EpisodeViewWebClient(this);
		descriptionWebView.setOnTouchListener(new EpisodeViewTouchListener(this));
        descriptionWebView.setWebViewClient(webClient);           
    	ActivityHelper.configureWebView(activity, descriptionWebView);	    	
    	descriptionWebView.setWebChromeClient(new EpisodeViewChromeClient(this));
        ratingBar = (RatingBar) rootView.findViewById(R.id.rating);
        thumbnailView = (ImageView) rootView.findViewById(R.id.thumbnail);         
        mediaTypeView = (ImageView) rootView.findViewById(R.id.mediaType);               
        readFlagView = (ImageView) rootView.findViewById(R.id.readEpisodeFlag);
		// The flag is true when getDownloadUrl() is non-empty, and only then is durationSizeLayout
		// shown.
		final boolean hideAuthorLayout = !TextUtils.isEmpty(episode.getDownloadUrl());
		durationSizeLayout.setVisibility(hideAuthorLayout ? View.VISIBLE : View.GONE);	        
        downloadStatusIcon = (ImageView) rootView.findViewById(R.id.downloadStatus);       
        commentsIcon = (ImageView) rootView.findViewById(R.id.commentsImageView);        
        commentsLayout = (LinearLayout) rootView.findViewById(R.id.commentsLayout);
        commentSectionLayout = (ViewGroup) rootView.findViewById(R.id.commentSection);
        markCommentsReadButton = (ImageButton) rootView.findViewById(R.id.markCommentsRead);
        // Playback progressBar
        playbackProgressBar = (ProgressBar) rootView.findViewById(R.id.playbackProgress);  
        // Download area
        downloadProgressLayout = (ViewGroup) rootView.findViewById(R.id.downloadProgressLayout);
        downloadProgressButton = (ProgressButton) rootView.findViewById(R.id.downloadProgress);
        // Sets the download button's scale to 360; updateDownloadProgress sets its value through
        // ProgressButtonHelper.
        downloadProgressButton.setMax(360);          
	}
	
	/**
	 * Double tap management 
	 */
	protected boolean onDoubleTap() {		
		// Returns false when there is no activity. Otherwise it returns whatever toggleFullScreen
		// reports, after redrawing the headers for the new mode.
		boolean visibleFullScreenLayout = false;
    	if (activity != null) {
	    	visibleFullScreenLayout = activity.toggleFullScreen();
	    	updateFullScreenVisibility();
    	}
    	return visibleFullScreenLayout;
	}
	
	/**
	 * Display headerLayout or not depending on the status of normal vs full screen mode
	 */
	public void updateFullScreenVisibility() {		
		// Exactly one of the two headers is visible at any time, chosen by the activity's
		// full-screen state.
		if (activity.isFullScreen()) {
			// show full screen headerLayout
			headerLayout.setVisibility(View.GONE);			
			fullScreenLayout.setVisibility(View.VISIBLE);
		} else {
			// show normal headerLayout
			headerLayout.setVisibility(View.VISIBLE);			
			fullScreenLayout.setVisibility(View.GONE);			
		}		
	}

	/**
	 * Re Draw Episode after setup
	 */
    public void refresh() {
    	updateRating();		
    	ActivityHelper.setVisibleOrGone(readFlagView, episode.isSeen());
		// Passing -1 keeps the episode's current cover id and only reloads the artwork.
		updateThumbnails(-1);
		updateFullScreenVisibility();
    }

    /**
     * update rating display
     */
	private void updateRating() {
		// A negative rating, such as -1, hides the bar with INVISIBLE, so the bar keeps its space
		// in the layout.
		if (episode.getRating() < 0) {
			ratingBar.setVisibility(View.INVISIBLE);
		} else {
			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRating(episode.getRating());		
		}
	}

	/**
	 * Display or hide read Flag Icon.
	 * @param isRead
	 */
	public void setReadFlag(final boolean isRead) {
		if (episode != null) {
			// update episode data
			episode.setSeen(isRead);
			// update icon display
			ActivityHelper.setVisibleOrGone(readFlagView, episode.isSeen());
    		// Thumbnails are reloaded only when the episode has a cover (id other than -1) and the
    		// delete-read-artwork preference is on. The same id is passed back, so only the images
    		// are redrawn.
    		if ((episode.getCoverId() != -1) &&
    			AppPreferences.isDeleteReadEpisodesArtwork()) {
    			updateThumbnails(episode.getCoverId());
    		}
		}
	}
	
	/**
	 * Update Episode Playback progress bar value
	 */
	public void refreshPlaybackProgress() {
		ActivityHelper.updateProgressBar(playbackProgressBar, episode, false);
	}
	
	/**
	 * Update playback Progress bar
	 * @param currentEpisode
	 */
	public void updatePlaybackProgress(final Episode currentEpisode) {
		// A duration of -1 means unknown, so it is parsed from the duration text. If parsing
		// yields, say, 90000, that value is set on the episode and written through updateEpisode,
		// so later calls skip parsing. If parsing also gives -1, nothing is stored and -1 is
		// passed to setProgress.
		if (currentEpisode != null) {
			long duration = currentEpisode.getDuration();
    		if (duration == -1) {
    			duration = MiscUtils.parseDurationToMillis(currentEpisode.getDurationText());
				if (duration != -1) {
    				currentEpisode.setDuration(duration);
    				PodcastAddictApplication.getInstance().getDatabase().updateEpisode(currentEpisode);
    			}	
			}
			ActivityHelper.setProgress(playbackProgressBar, currentEpisode.getPositionToResume(), duration, false);
		}
	}
	
	public void markUnread() {
		// Only the in-memory new flag is cleared; nothing is written to the database here.
		episode.setNew(false);	        
	}

	public View getRootView() {
		return rootView;
	}
	
	/**
	 * The holder's fields hold different comment parts than their names suggest: titleView gets
	 * the date, detailView gets "#" plus the number (comment 3 shows "#3"), subtitleView gets the
	 * author, dateView gets the body, and thumbnailView gets the seen marker.
	 */
	private View createCommentRow(final EpisodeSummary comment) {
		View rowView = null;
			    
        rowView = inflater.inflate(R.layout.comment_list_row, commentsLayout, false);
        ItemViewHolder viewHolder = new ItemViewHolder(this);
		viewHolder.episode = comment;
		viewHolder.titleView = (TextView) rowView.findViewById(R.id.date);
		viewHolder.detailView = (TextView) rowView.findViewById(R.id.commentNumber);
		viewHolder.subtitleView = (TextView) rowView.findViewById(R.id.creator);
		viewHolder.dateView = (TextView) rowView.findViewById(R.id.content);
		viewHolder.thumbnailView = (ImageView) rowView.findViewById(R.id.hasbeenseen);
		viewHolder.titleView.setText(DateFormatter.formatDateTime(activity, new Date(comment.getPubDate())));
		viewHolder.detailView.setText("#" + comment.getNumber());
		viewHolder.subtitleView.setText(comment.getAuthor());        				
		// getContent is preferred for the body and getDescription is the fallback. With neither, the
		// inflated text stays.
		if (!TextUtils.isEmpty(comment.getContent())) {
			viewHolder.dateView.setText(Html.fromHtml(comment.getContent()));
		} else if (!TextUtils.isEmpty(comment.getDescription())) {
			viewHolder.dateView.setText(Html.fromHtml(comment.getDescription()));
		}
			
		ImageView hasBeenSeen = viewHolder.thumbnailView;
		// The unseen marker is visible only for comments whose new flag is clear.
		hasBeenSeen.setVisibility(comment.isNew()?View.GONE:View.VISIBLE);
						
		// The holder is stored as the row's tag so that onMarkCommentRead can recover the comment
		// and its marker from the clicked view.
		rowView.setTag(viewHolder);
			
		return rowView;
	}

    /**
     * Does nothing when the episode has no comment RSS URL. Otherwise the refresh runs 30 ms later on the
     * handler's thread, not immediately.
     */
    public void scheduleCommentRefresh(final boolean fetchFromNet, final boolean markAsRead) {    	
    	if (hasUrl) {
    		final EpisodeViewRefreshTask task = new EpisodeViewRefreshTask(this, fetchFromNet, markAsRead);
    		handler.postDelayed(task, 30);
    	}
    }
    
    public void refreshCommentList(final boolean fetchFromNet, final boolean markAsRead) {
    	
    	// When fetchFromNet is true, the list and rows stay as they are, and only the visibility
    	// and icon are recomputed from the current list.
    	if (!fetchFromNet) {
	    	comments.clear();
			comments.addAll(PodcastAddictApplication.getInstance().getDatabase().getCommentsOfEpisode(episode.getKey()));
			// The rows are rebuilt from scratch on each reload, so repeated refreshes do not
			// duplicate them.
			commentsLayout.removeAllViewsInLayout();
			for (EpisodeSummary comment : comments) {
				commentsLayout.addView(createCommentRow(comment));
			}
    	}				
		
		// Update UI
		boolean collapse = comments.isEmpty();
		markCommentsReadButton.setVisibility(collapse?View.INVISIBLE:View.VISIBLE);
		ActivityHelper.setCommentsIcon(comments, commentsIcon, false);
		commentSectionLayout.setVisibility(collapse?View.INVISIBLE:View.VISIBLE);
    }
        
    public void onMarkCommentsRead(final View view) {    	
    		// Mark comments as read
    		int changes = ActivityHelper.markEpisodeRead(activity, episode);
       		// When no comment changed, true is passed, so the list is not reloaded. With, for
       		// example, 3 changes, false is passed and the rows are rebuilt from the database with
       		// the new flags. Nothing runs when the episode has no comment RSS URL.
       		scheduleCommentRefresh(changes == 0, false);
	}
	    
    public void onMarkCommentRead(final View view) {
    	// The clicked view's tag must be the ItemViewHolder that createCommentRow stored.
    	final ItemViewHolder tag = (ItemViewHolder) view.getTag();
    	EpisodeSummary comment = tag.episode;
    	// The new flag is toggled and written to the database first, then to the in-memory
    	// comment and its marker.
    	final boolean isRead = !comment.isNew();    	    	
        PodcastAddictApplication.getInstance().getDatabase().updateCommentNewStatus(comment.getKey(), isRead);
        comment.setNew(isRead);
        tag.thumbnailView.setVisibility(isRead?View.GONE:View.VISIBLE);
    	// The comments icon is recomputed from the whole list after the toggle, not only from this
    	// comment.
    	ActivityHelper.setCommentsIcon(comments, commentsIcon, false);
	}

	public void updateDownloadIndicators() {
		// update download progress bar
		final boolean isDownloading = episode.getDownloadStatus() == DownloadStatus.DOWNLOAD_IN_PROGRESS;
		// The button's animation is stopped once the status is no longer in progress; the null
		// check covers a view without that button.
		if (!isDownloading && downloadProgressButton != null && downloadProgressButton.isAnimating()) {
			downloadProgressButton.stopAnimating();
		}
		ActivityHelper.setVisibleOrGone(downloadProgressLayout, isDownloading);
		// Display download status icon
		ActivityHelper.setVisibleOrGone(downloadStatusIcon, episode.getDownloadStatus() == DownloadStatus.DOWNLOADED);	
	}
	
	public void setDownloadStatus(final DownloadStatus status) {
		// An unchanged status skips the update, but the indicators are still redrawn below.
		if (episode.getDownloadStatus() != status) {
			episode.setDownloadStatus(status);
			if (status == DownloadStatus.DOWNLOADED) {
				// On a change to DOWNLOADED, the local file name is read again from the database
				// by key and stored on the episode.
				final String fileName = PodcastAddictApplication.getInstance().getDatabase().getEpisodeLocalFileName(episode.getKey());
				
				if (TextUtils.isEmpty(fileName)) {
					try {
						// An empty name builds an exception that carries the previous file name
						// and the current stack, and passes it to h.a. If that throws, the thrown
						// exception goes to h.a as well.
						h.a(new Exception("Retrieving downloaded episode empty fileName...  Previous fileName was: " + TextHelper.nullToEmpty(episode.getLocalFileName()) + " / stack: " + MiscUtils.getStackTraceString()));
					} catch (Exception e) {
						h.a(e);
					}
				}
				
				episode.setLocalFileName(fileName);
			}
		}
		updateDownloadIndicators();		
	}
	
	public void setRating(final float rating) {
		episode.setRating(rating);
		updateRating();
	}

	public void updateThumbnails(final long coverId) {
		if (episode != null) {
			// Passing -1 keeps the current cover id, which is how refresh calls this method.
			if (coverId != -1) {
				episode.setCoverId(coverId);
			}
		    // Without a podcast, neither the placeholders nor the artwork are drawn.
		    if (podcast != null) {
		    	BitmapHelper.bindPodcastTitle(placeHolderView, podcast);
		    	BitmapHelper.bindPodcastTitle(fullScreenPlaceHolderView, podcast);
		    	// The main thumbnail uses the EPISODE_DETAIL image type and the full-screen header
		    	// uses LIST_MODE_THUMBNAIL. Each has its own placeholder, which was bound to the
		    	// podcast title just before.
		    	EpisodeHelper.loadEpisodeArtwork(thumbnailView, episode, podcast, ImageType.EPISODE_DETAIL,  placeHolderView);
		    	EpisodeHelper.loadEpisodeArtwork(fullScreenThumbnailView, episode, podcast, ImageType.LIST_MODE_THUMBNAIL,  fullScreenPlaceHolderView);
		    }
		}
	}

	public void updateReadFlagIcon() {
		ActivityHelper.setVisibleOrGone(readFlagView, episode.isSeen());
	}

	public void replaceEpisode(final Episode newEpisode) {
		if (newEpisode != null) {
			// Only the reference is swapped and nothing is redrawn, so the caller has to refresh
			// the indicators it needs. A null argument keeps the old episode.
			episode = newEpisode;
		}
	}

	public int getScrollPosition() {
		return scrollView.getScrollY();
	}

	public void restoreScrollPosition(final int position) {
		// The immediate scrollTo is limited to the content height loaded so far. The value is
		// saved under scrollLock so that onPageFinished can apply it again once the description
		// has loaded.
		synchronized (scrollLock) {
			savedScrollPosition = position;
			scrollView.scrollTo(0, position);
		}
	}

	public void updateDownloadProgress(final int downloadProgress, final int downloadSpeed) {
		// update progress bar DL
		ProgressButtonHelper.setProgress(downloadProgressButton, downloadProgress);		
	}

	public void onResume() {
		if (descriptionWebView != null) {
			// Forwards the lifecycle to the WebView so its content pauses and resumes along with
			// the screen; the null checks cover a view that was never bound.
			descriptionWebView.onResume();
		}		
	}

	public void onPause() {
		if (descriptionWebView != null) {
			descriptionWebView.onPause();
		}		
	}
}
