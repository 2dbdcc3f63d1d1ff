package com.velbero.podcast.addict.v2.util.color;

/**
 * Background colors of the placeholders shown while no artwork is available
 */
public class ColorHelper {

    /**
     * Opaque and dark enough for the white placeholder text. None of them is -1 (white).
     */
    private static final int[] PLACEHOLDER_COLORS = {
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB, 0xFF1E88E5,
            0xFF039BE5, 0xFF00ACC1, 0xFF00897B, 0xFF43A047, 0xFF7CB342, 0xFFC0CA33,
            0xFFFDD835, 0xFFFFB300, 0xFFFB8C00, 0xFFF4511E, 0xFF6D4C41, 0xFF757575, 0xFF546E7A};

    /**
     * The same id always gives the same color, so a podcast keeps its color across screens,
     * widgets and notifications.
     */
    public static int getPlaceholderColor(long id) {
        return PLACEHOLDER_COLORS[(int) Math.abs(id % PLACEHOLDER_COLORS.length)];
    }

    /**
     * For items without an id: the color follows the text, so the same title always gives the
     * same color. Null is treated as an empty text.
     */
    public static int getColorForText(String text) {
        return getPlaceholderColor(text == null ? 0 : text.hashCode());
    }
}
