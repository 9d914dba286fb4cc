/*
 * Lets callers show the guide and check whether it is visible.
 */
package com.zalnerex.cwpmaker.guide.ui;

import androidx.fragment.app.FragmentManager;

public interface IGuideView {

    void show(FragmentManager fragmentManager);

    boolean isShowing();

}
