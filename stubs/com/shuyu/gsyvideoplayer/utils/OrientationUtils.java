// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.OrientationUtils), which no registry serves: only the members this app uses.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * Turns the screen of the player's activity between landscape and portrait on the full-screen
 * button.
 */
public class OrientationUtils {

    private Activity activity;
    private final GSYVideoPlayer videoPlayer;

    public OrientationUtils(Activity activity, GSYVideoPlayer videoPlayer) {
        this.activity = activity;
        this.videoPlayer = videoPlayer;
    }

    public void resolveByClick() {
        if (activity == null) {
            return;
        }
        boolean landscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Lets go of the activity; later clicks do nothing.
     */
    public void releaseListener() {
        activity = null;
    }
}
