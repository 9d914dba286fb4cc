// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px, rounded to the nearest pixel.
 */
public class DensityUtil {

    /**
     * Uses the system display density, so it works before any context exists.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
