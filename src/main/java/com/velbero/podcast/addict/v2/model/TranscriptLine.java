package com.velbero.podcast.addict.v2.model;

import android.text.Spanned;

import com.velbero.podcast.addict.v2.util.TextHelper;

/**
 * The title passed to the superclass is the feed title, not the episode title. duration starts at
 * -1 until setDuration is called.
 */
public class TranscriptLine extends FeedItem
{

   private final Spanned episodeTitleSpanned;
   private long pubDate;
   private long duration;
   private final String episodeUrl;
   private final String episodeTitle;

   public TranscriptLine(String terms, String feedTitle, String feedUrl, String episodeTitle, final String episodeUrl, boolean subscribed)
   {
      super(terms, feedTitle, feedUrl, subscribed);
      // A value of -1 marks pubDate and duration as unset.
      this.pubDate = -1;
      this.duration = -1;

      this.episodeTitle = episodeTitle;
      // Highlighting uses the keywords field filled by the superclass constructor, so it must come
      // after super(). It is computed once, since episodeTitle is final.
      this.episodeTitleSpanned = TextHelper.highlightTerms(episodeTitle, this.keywords, -1);
      this.episodeUrl = episodeUrl;
   }

   public Spanned getEpisodeTitleSpanned()
   {
      return episodeTitleSpanned;
   }

   public String getEpisodeUrl()
   {
      return episodeUrl;
   }

   public long getDuration()
   {
      return duration;
   }

   public void setDuration(long duration)
   {
      this.duration = duration;
   }

   public long getPubDate()
   {
      return pubDate;
   }

   public void setPubDate(long pubDate)
   {
      this.pubDate = pubDate;
   }

   public String getEpisodeTitle() {
      return episodeTitle;
   }
}
