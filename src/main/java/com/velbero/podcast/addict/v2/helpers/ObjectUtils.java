/*
 * Null-safe equality: two nulls are equal, a null never equals a non-null, and otherwise equals
 * decides.
 */
package com.velbero.podcast.addict.v2.helpers;

public class ObjectUtils {

    public static boolean areEqual(Object one, Object two) {
        if (one == two) {
            return true;
        }

        if (one == null) {
            return two == null;
        } else {
            return two != null && one.equals(two);
        }
    }

}
