/*
 * Mutable holder for a version code, version name, release note and date, all set and read without
 * checks or conversion; the date stays an unparsed string, and each field is null or zero until
 * its setter runs.
 */
package com.velbero.podcast.addict.v2.model;

public class Chapter
{
   private int versionCode;
   private String versionName;
   private String releaseNote;
   private String date;

   public void setVersionCode(int versionCode) {
      this.versionCode = versionCode;
   }

   public String getVersionName()
   {
      return versionName;
   }

   public void setVersionName(String versionName)
   {
      this.versionName = versionName;
   }

   public String getReleaseNote()
   {
      return releaseNote;
   }

   public void setReleaseNote(String releaseNote)
   {
      this.releaseNote = releaseNote;
   }


   public String getDate()
   {
      return date;
   }

   public void setDate(String date)
   {
      this.date = date;
   }
}
