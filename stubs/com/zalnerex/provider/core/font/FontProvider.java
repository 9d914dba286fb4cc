// Stand-in for the maker's provider app (com.zalnerex.provider), which is not served.
package com.zalnerex.provider.core.font;

import android.graphics.Typeface;

/**
 * Fonts shipped by the maker's provider app. That app is not on this device, so no font is set
 * and views keep their default typeface.
 */
public class FontProvider {

    /**
     * null: the font is not available.
     */
    public static Typeface getTypeface(FontType type) {
        return null;
    }
}
