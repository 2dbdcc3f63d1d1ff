/*
 * Builds and fills the podcast description view: the constructor inflates the layout, tags the
 * root with the holder, wires the views in initViews, then fills them from the podcast in
 * updateViews. Click listeners get the holder itself and read its activity and podcast fields,
 * reaching the browser, the artwork screen, subscription, the episode list and Flattr.
 * updateSubscribeButton is public so subscription changes can refresh the button without redrawing
 * the rest.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.DateFormatter;

import java.util.Date;

public class PodcastDescriptionViewHolder {
    /**
     * Package-private so the listener classes of this package can reach the screen and its
     * podcast.
     */
    final PodcastDescriptionActivity activity;
    final Podcast podcast;
    private Button episodesButton;
    private ImageView flattrIcon;
    private TextView placeHolder;
    private ImageView thumbnail;
    private TextView nameView;
    private TextView authorView;
    private TextView languageView;
    private TextView lastPublicationDateView;
    private TextView lastUpdateDateView;
    private TextView categoriesView;
    private TextView feedUrlView;
    private TextView numberOfEpisodesView;
    private WebView descriptionView;
    private final LayoutInflater inflater;
    private final View rootView;
    private Button subscribeButton;
    private ImageView typeIcon;
    /**
     * Built once in initViews; updateSubscribeButton switches between them.
     */
    private Drawable subscribeIcon;
    private Drawable unsubscribeIcon;
    private final Resources resources;

    public PodcastDescriptionViewHolder(PodcastDescriptionActivity activity, ViewGroup parentView, LayoutInflater inflater, Podcast podcast) {
        this.podcast = podcast;
        this.activity = activity;
        this.inflater = inflater;
        // attachToRoot is false: the view is only returned through getRootView, and parentView
        // supplies the layout parameters.
        this.rootView = this.inflater.inflate(R.layout.podcast_description_view, parentView, false);
        // The tag lets code holding only the view get this holder back.
        this.rootView.setTag(this);
        this.resources = this.activity.getResources();
        // initViews must run first, because updateViews writes into the views it looks up.
        initViews();
        updateViews();
    }

    /**
     * Looks up each view once and attaches listeners, each given this holder.
     */
    protected void initViews() {
        this.subscribeIcon = this.resources.getDrawable(R.drawable.subscribe);
        // Each icon's filter is cleared, then set to a MULTIPLY tint: green for subscribe, red for
        // unsubscribe.
        this.subscribeIcon.setColorFilter(null);
        this.subscribeIcon.setColorFilter(this.resources.getColor(R.color.green_light), PorterDuff.Mode.MULTIPLY);
        this.unsubscribeIcon = this.resources.getDrawable(R.drawable.unsubscribe);
        this.unsubscribeIcon.setColorFilter(null);
        this.unsubscribeIcon.setColorFilter(this.resources.getColor(R.color.red_light), PorterDuff.Mode.MULTIPLY);
        this.placeHolder = (TextView) this.rootView.findViewById(R.id.placeHolder);
        this.thumbnail = (ImageView) this.rootView.findViewById(R.id.thumbnail);
        this.thumbnail.setOnClickListener(new ThumbnailClickListener(this));
        this.thumbnail.setOnLongClickListener(new ThumbnailLongClickListener(this));
        this.typeIcon = (ImageView) this.rootView.findViewById(R.id.type);
        this.nameView = (TextView) this.rootView.findViewById(R.id.name);
        this.authorView = (TextView) this.rootView.findViewById(R.id.author);
        this.languageView = (TextView) this.rootView.findViewById(R.id.language);
        this.lastPublicationDateView = (TextView) this.rootView.findViewById(R.id.lastPublicationDate);
        this.lastUpdateDateView = (TextView) this.rootView.findViewById(R.id.lastUpdateDate);
        this.categoriesView = (TextView) this.rootView.findViewById(R.id.categories);
        this.feedUrlView = (TextView) this.rootView.findViewById(R.id.feedUrl);
        this.subscribeButton = (Button) this.rootView.findViewById(R.id.subscribe);
        this.subscribeButton.setOnClickListener(new SubscribeClickListener(this));
        this.episodesButton = (Button) this.rootView.findViewById(R.id.episodes);
        updateEpisodesButton();
        this.episodesButton.setOnClickListener(new EpisodesClickListener(this));
        this.flattrIcon = (ImageView) this.rootView.findViewById(R.id.flattr);
        // The Flattr icon is shown only when getFlattrUrl() holds a valid Flattr URL.
        this.flattrIcon.setVisibility(FlattrHelper.isValidUrl(this.podcast.getFlattrUrl())?ImageView.VISIBLE:ImageView.GONE);
        this.flattrIcon.setOnClickListener(new FlattrClickListener(this));
        this.descriptionView = (WebView) this.rootView.findViewById(R.id.description);
        this.numberOfEpisodesView = (TextView) this.rootView.findViewById(R.id.numberOfEpisodes);
        // The long episode count is narrowed to int; a count of zero hides the line, while a count
        // of 3 shows the plural form for 3.
        int episodeNb = (int) PodcastAddictApplication.getInstance().getDatabase().countEpisodesOfPodcast(this.podcast.getKey());
        if (episodeNb > 0) {
            this.numberOfEpisodesView.setText(this.resources.getQuantityString(R.plurals.episodes, episodeNb, Integer.valueOf(episodeNb)));
            this.numberOfEpisodesView.setVisibility(TextView.VISIBLE);
        } else {
            this.numberOfEpisodesView.setVisibility(TextView.GONE);
        }
        // configureWebView is applied once here; updateViews only loads content into it.
        ActivityHelper.configureWebView(this.activity, this.descriptionView);
    }

    /**
     * Rewrites text, visibility and buttons from the podcast's current values.
     */
    public void updateViews() {
        // Title text comes from PodcastHelper, which SubscribeClickListener also uses for its
        // confirmation message.
        String fullName = PodcastHelper.getPodcastTitle(this.podcast);
        BitmapHelper.bindPodcastTitle(this.placeHolder, this.podcast);
        PodcastAddictApplication.getInstance().getDataHolder().displayImage(this.thumbnail, this.podcast.getThumbnailId(), 1, ImageType.EPISODE_DETAIL, this.placeHolder);
        ActivityHelper.setEpisodeTypeIcon(this.podcast.getType(), this.typeIcon);
        this.nameView.setText(fullName);
        String language = this.podcast.getLanguage();
        // Language and author follow one rule: hidden when empty, and the label plus a space plus
        // the value is built even when hidden.
        ActivityHelper.setVisibleOrGone(this.languageView, !TextUtils.isEmpty(language));
        TextView textView = this.languageView;
        StringBuilder append = new StringBuilder().append(this.activity.getString(R.string.language)).append(" ");
        textView.setText(append.append(language).toString());
        String author = this.podcast.getAuthor();
        ActivityHelper.setVisibleOrGone(this.authorView, !TextUtils.isEmpty(author));
        textView = this.authorView;
        append = new StringBuilder().append(this.activity.getString(R.string.author)).append(" ");
        textView.setText(append.append(author).toString());
        ActivityHelper.setSlashSeparatedText(this.categoriesView, this.podcast.getCategories());
        // The last update line is filled only for a positive time; a time of 0 leaves the old text
        // and the following call hides the line.
        if (this.podcast.getLastUpdateTime() > 0) {
            this.lastUpdateDateView.setText(this.activity.getString(R.string.lastUpdate) + " " + DateFormatter.formatDateTime(this.activity, new Date(this.podcast.getLastUpdateTime())));
        }
        ActivityHelper.setVisibleOrGone(this.lastUpdateDateView, this.podcast.getLastUpdateTime() > 0);
        // getLatestPublicationDate() is formatted as a date in epoch milliseconds, under the same zero-or-less
        // hiding rule.
        if (this.podcast.getLatestPublicationDate() > 0) {
            this.lastPublicationDateView.setText(this.activity.getString(R.string.lastEpisode) + " " + DateFormatter.formatDateTime(this.activity, new Date(this.podcast.getLatestPublicationDate())));
        }
        ActivityHelper.setVisibleOrGone(this.lastPublicationDateView, this.podcast.getLatestPublicationDate() > 0);
        // Both buttons are refreshed on every update, so a changed subscription state shows here.
        updateSubscribeButton();
        updateEpisodesButton();
        // The description goes into the web view as content, not as plain text.
        ActivityHelper.loadWebContent(this.activity, this.descriptionView, this.podcast.getDescription());
        this.feedUrlView.setText(this.podcast.getFeedUrl());
    }

    private void updateEpisodesButton() {
        // Episodes are listed only for a subscribed podcast; otherwise the button is removed from
        // layout (GONE).
        this.episodesButton.setVisibility(this.podcast.isSubscribed() ? View.VISIBLE : View.GONE);
    }

    public void updateSubscribeButton() {
        int i;
        // Subscribed shows the unsubscribe label with the red icon; not subscribed shows subscribe
        // with the green icon, placed at the left edge.
        boolean z = this.podcast.isSubscribed();
        Button button = this.subscribeButton;
        if (z) {
            i = R.string.unsubscribe;
        } else {
            i = R.string.subscribe;
        }
        button.setText(i);
        button = this.subscribeButton;
        Drawable drawable = z ? this.unsubscribeIcon : this.subscribeIcon;
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public View getRootView() {
        return this.rootView;
    }
}
