package com.velbero.podcast.addict.v2.model;

/**
 * There is no equals or hashCode override, so chapters compare by identity.
 */
public class Chapter
{
   private int position;
   private String title;
   private String summary;
   private String link;

   public void setPosition(int position) {
      this.position = position;
   }

   public String getTitle()
   {
      return title;
   }

   public void setTitle(String title)
   {
      this.title = title;
   }

   public String getSummary()
   {
      return summary;
   }

   public void setSummary(String summary)
   {
      this.summary = summary;
   }


   public String getLink()
   {
      return link;
   }

   public void setLink(String link)
   {
      this.link = link;
   }
}
