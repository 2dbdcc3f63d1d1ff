/*
 * Immutable name, category and path triple whose natural order is its name compared without regard
 * to case.
 */
package com.velbero.podcast.addict.v2.model;

import com.velbero.podcast.addict.v2.CategoryType;

public class FileEntry implements Comparable
{

   private final String name;
   private final CategoryType category;
   private final String path;

   public FileEntry(String name, CategoryType category, String path)
   {
      this.name = name;
      this.category = category;
      this.path = path;
   }

   public String getName()
   {
      return name;
   }

   public String getPath()
   {
      return path;
   }

   public CategoryType getCategory()
   {
      return category;
   }

   /**
    * Raw Comparable, so an argument that isn't a FileEntry throws ClassCastException at the cast.
    */
   @Override
   public int compareTo(Object another)
   {
      return compareByName((FileEntry) another);
   }

   public int compareByName(FileEntry another)
   {
      // A null argument yields -1, placing this entry first; otherwise "apple" against "Banana" is
      // negative and "abc" against "ABC" is 0.
      int result = -1;
      if (another != null) {
         result = name.compareToIgnoreCase(another.getName());
      }
      return result;
   }

}
