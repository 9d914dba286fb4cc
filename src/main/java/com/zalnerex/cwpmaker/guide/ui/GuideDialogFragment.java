/*
 * Shows the guide pager in a full-screen dialog that back presses and outside touches cannot
 * dismiss. onCreate fixes the style, onCreateView inflates the layout, onResume stretches the
 * window to fill the screen and applies the immersive status bar, and onViewCreated attaches the
 * adapter. The fragment itself receives both page changes, which drive the selected state of the
 * indicator row, and the adapter's close callback, which dismisses the dialog.
 */
package com.zalnerex.cwpmaker.guide.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.guide.model.GuideAdapter;

public class GuideDialogFragment extends DialogFragment
        implements ViewPager.OnPageChangeListener, GuideAdapter.ICloseGuideListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        // The close button on the last page is then the only way out.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_guide, container, false);
    }

    @Override
    public void onResume() {
        // Done in onResume because the dialog window exists by then; the attributes are edited and
        // written back before the base call.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

        Util.initImmersionStatusBar(getDialog().getWindow());
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        GuideAdapter adapter = new GuideAdapter();
        adapter.setCloseGuideListener(this);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(this);
        // Page-change callbacks fire only on later changes, so the first indicator is marked by
        // hand; getView is already set at this point.
        onPageSelected(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Guards callbacks that arrive before the view exists or after it is gone.
        if (getView() == null) {
            return;
        }
        ViewGroup navLayout = getView().findViewById(R.id.layout_indicator);
        // Exactly the child whose index equals the page is selected; indicators beyond the page
        // count stay unselected.
        for (int index = 0; index < navLayout.getChildCount(); index++) {
            navLayout.getChildAt(index).setSelected(index == position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCloseGuide() {
        // Allows dismissal even after the host has saved its state, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }
}
