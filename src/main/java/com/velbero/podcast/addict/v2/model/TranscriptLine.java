package com.velbero.podcast.addict.v2.model;

import android.text.Spanned;

import com.velbero.podcast.addict.v2.util.TextHelper;

/**
 * This line's duration field is separate from the duration string passed to the superclass. It
 * starts at -1 until setDuration is called.
 */
public class TranscriptLine extends FeedItem
{

   private final Spanned richText;
   private long position2;
   private long duration;
   private final String caption;
   private final String text;

   public TranscriptLine(String position, String duration, String keywords, String text, final String caption, boolean sanitize)
   {
      super(position, duration, keywords, sanitize);
      // A value of -1 marks position2 and duration as unset.
      this.position2 = -1;
      this.duration = -1;

      this.text = text;
      // Highlighting uses the keywords field filled by the superclass constructor, so it must come
      // after super(). It is computed once, since text is final.
      this.richText = TextHelper.highlightTerms(text, this.keywords, -1);
      this.caption = caption;
   }

   public Spanned getRichText()
   {
      return richText;
   }

   public String getCaption()
   {
      return caption;
   }

   public long getDuration()
   {
      return duration;
   }

   public void setDuration(long duration)
   {
      this.duration = duration;
   }

   public long getPosition2()
   {
      return position2;
   }

   public void setPosition2(long position2)
   {
      this.position2 = position2;
   }

   public String getText() {
      return text;
   }
}
