/*
 * Mutable sort and filter choices: sort direction, whether downloaded and played items show, and a
 * sort mode number, with equals comparing all four fields.
 */
package com.velbero.podcast.addict.v2.model;

public class FilterOptions
{

   private boolean sortAscending;
   private boolean showDownloaded;
   private boolean showPlayed;
   private int sortMode;

   public FilterOptions()
   {
      sortAscending = false;
      showDownloaded = false;
      showPlayed = true;
      // -1 is the mode before any setSortMode call; setSortMode accepts any int without a range
      // check.
      sortMode = -1;
   }

   public boolean isSortAscending()
   {
      return sortAscending;
   }

   public void setSortAscending(boolean sortAscending)
   {
      this.sortAscending = sortAscending;
   }

   public boolean isShowDownloaded()
   {
      return showDownloaded;
   }

   public void setShowDownloaded(boolean showDownloaded)
   {
      this.showDownloaded = showDownloaded;
   }


   public void setSortMode(int newMode)
   {
      sortMode = newMode;
   }

   @Override
   public boolean equals(Object obj)
   {
      boolean result = true;
      if (this == obj) {
         result = true;
      } else if (obj == null) {
         result = false;
      } else if (getClass().equals(obj.getClass())) {
         final FilterOptions other = (FilterOptions) obj;
         // isSortAscending() reads the same field as other.sortAscending, so all four fields are
         // compared directly; the exact-class test above keeps subclasses from matching.
         result = (showDownloaded == other.showDownloaded) && (isSortAscending() == other.sortAscending) && (sortMode == other.sortMode) && (showPlayed == other.showPlayed);
      } else {
         result = false;
      }
      return result;
   }

   public void setShowPlayed(boolean novFilter)
   {
      this.showPlayed = novFilter;
   }
}
