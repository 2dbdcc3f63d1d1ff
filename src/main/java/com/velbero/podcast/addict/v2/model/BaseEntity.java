/*
 * Keyed, serializable model base whose identity is the long key alone, with equals and hashCode
 * both derived from it.
 */
package com.velbero.podcast.addict.v2.model;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable
{

   protected long key;

   @Override
   public boolean equals(Object obj)
   {
      boolean result = true;
      if (this == obj) {
         result = true;
      } else if (obj == null) {
         result = false;
      } else if (getClass().equals(obj.getClass())) {
         final BaseEntity other = (BaseEntity) obj;
         result = (key == other.getKey());
      } else {
         result = false;
      }
      return result;
   }

   @Override
   public int hashCode()
   {
      // The long is cast to int, keeping its low 32 bits, so keys that differ only above them
      // share a hash.
      return (int) key;
   }

   public long getKey()
   {
      return key;
   }

   public void setKey(long key)
   {
      this.key = key;
   }
}
