/*
 * Builds rounded-rectangle GradientDrawables for buttons and text fields from fixed ARGB colours.
 * The preset methods all go through drawCustomRectangle and differ only in fill, stroke colour and
 * stroke width.
 */
package com.dorrevel.dorrevel.Utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ShapeDrawer {

    /**
     * Colours are ARGB ints with full alpha (0xFF).
     */
    public static final int colorEwiserBackground = 0xFFF5F1F1;
    public static final int colorEwiserBlue = 0xFF2B3E69;
    public static final int colorWhite = 0xFFFFFFFF;
    public static final int colorEwiserGreen = 0xFF20B2AA;

    /**
     * The stroke width and corner radius are passed straight to GradientDrawable, which treats
     * them as pixels.
     */
    public static GradientDrawable drawCustomRectangle(int fillColor, int strokeColor, int strokeWidth, float radius) {

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setStroke(strokeWidth, strokeColor);
        gd.setCornerRadius(radius);

        return gd;
    }

    public static GradientDrawable drawButtonShape() {

        // Background fill with a 6-pixel blue border and 16-pixel corners.
        return drawCustomRectangle(colorEwiserBackground, colorEwiserBlue, 6, 16);
    }

    public static GradientDrawable drawButtonShapeFilled() {

        return drawCustomRectangle(colorEwiserBlue, colorEwiserBlue, 2, 16);
    }

    public static Drawable drawEditTextShape() {

        // The stroke colour matches the fill, so the 2-pixel border blends in and only the rounded
        // fill shows.
        return drawCustomRectangle(colorEwiserBackground, colorEwiserBackground, 2, 16);
    }
}
