package elreno.util;

import android.graphics.Color;

/**
 * Colour parsing.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * @param hex "#RRGGBB" or "#AARRGGBB", with or without the "#"
     * @return the colour, or Integer.MIN_VALUE when the string is not a colour
     */
    public static int getColorFromHexString(String hex) {
        try {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        } catch (IllegalArgumentException | NullPointerException | StringIndexOutOfBoundsException e) {
            return Integer.MIN_VALUE;
        }
    }
}
