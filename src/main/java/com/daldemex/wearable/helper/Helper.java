/*
 * Loads a Roboto typeface from the app's font assets for a requested weight.
 */
package com.daldemex.wearable.helper;

import android.content.Context;
import android.graphics.Typeface;

public class Helper {
    public enum TypeSize {THIN, LIGHT, MEDIUM, BOLD, BLACK}

    /**
     * Each weight maps to one Roboto asset file, with Bold as the fallback; any exception,
     * including the NullPointerException a null typeSize raises at the switch, is swallowed and
     * null is returned, which callers pass straight to setTypeface.
     */
    public static Typeface getTypeFace(Context context, TypeSize typeSize) {
        Typeface typeface = null;
        try {
            switch (typeSize) {
                case THIN:
                    typeface = Typefaces.get(context, "fonts/Roboto-Thin.ttf");
                    break;
                case LIGHT:
                    typeface = Typefaces.get(context, "fonts/Roboto-Light.ttf");
                    break;
                case MEDIUM:
                    typeface = Typefaces.get(context, "fonts/Roboto-Medium.ttf");
                    break;
                case BOLD:
                    typeface = Typefaces.get(context, "fonts/Roboto-Bold.ttf");
                    break;
                case BLACK:
                    typeface = Typefaces.get(context, "fonts/Roboto-Black.ttf");
                    break;
                default:
                    typeface = Typefaces.get(context, "fonts/Roboto-Bold.ttf");
                    break;
            }
        } catch (Exception e) {
        }
        return typeface;
    }
}
