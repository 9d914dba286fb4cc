/*
 * Shows the guide dialog only while a boolean flag in shared preferences is still true, treating a
 * missing flag as true. show checks the flag, shows a new fragment tagged with this class's simple
 * name, and clears the flag at once. Later calls therefore return without showing, even if the
 * first dialog was never closed.
 */
package com.zalnerex.cwpmaker.guide.ui;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.xh.common.util.other.SharedPreferManager;

public class GuideView implements IGuideView {

    private static final String SP_FILE_NAME = "GuideFile";
    private static final String SP_KEY_NAME = "GuideValid";

    private Context context;

    public GuideView(Context context) {
        this.context = context;
    }

    private GuideDialogFragment guideDialogFragment;

    @Override
    public void show(FragmentManager fragmentManager) {
        if (!checkGuideValid()) {
            return;
        }

        guideDialogFragment = new GuideDialogFragment();
        guideDialogFragment.show(fragmentManager, GuideView.class.getSimpleName());

        // Cleared on showing rather than on closing the guide.
        invalidGuideState();
    }

    @Override
    public boolean isShowing() {
        // False before any show, and false when show returned early.
        return guideDialogFragment != null && guideDialogFragment.isVisible();
    }

    private void hide() {
        if (guideDialogFragment != null
                && guideDialogFragment.isAdded()) {
            guideDialogFragment.dismiss();
        }
    }

    private boolean checkGuideValid() {
        return SharedPreferManager.getBoolean(context, SP_FILE_NAME, SP_KEY_NAME, true);
    }

    private void invalidGuideState() {
        SharedPreferManager.putBoolean(context, SP_FILE_NAME, SP_KEY_NAME, false);
    }
}
