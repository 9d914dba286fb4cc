/*
 * Supplies a ViewPager with a fixed sequence of four guide pages, each inflated from its layout on
 * demand and removed when the pager drops it. The inflated page view doubles as the pager's key
 * object, so matching views to items is a plain identity check. Only the final page gets extra
 * setup: its centre image is sized from the screen, a blurred background is shifted from the right
 * edge, and its close button forwards clicks to whatever listener the setter last stored.
 */
package com.zalnerex.cwpmaker.guide.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.xh.common.util.ImageUtils;
import com.zalnerex.cwpmaker.R;

public class GuideAdapter extends PagerAdapter {

    /**
     * Page order and page count both come from this array; adding a layout here adds a page.
     */
    private int[] viewLayouts;

    {
        viewLayouts = new int[]{
                R.layout.item_guide_01,
                R.layout.item_guide_02,
                R.layout.item_guide_03,
                R.layout.item_guide_04
        };
    }

    @Override
    public int getCount() {
        return viewLayouts.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching so the view can be added explicitly below, as a pager adapter
        // must do itself.
        View view = LayoutInflater.from(container.getContext())
                .inflate(viewLayouts[position], container, false);
        container.addView(view);

        closeGuideView(container, position, view);
        return view;
    }

    private void closeGuideView(@NonNull ViewGroup container, int position, View view) {
        // Only the last page has the centre image, blur background and close button looked up
        // here.
        if (position == viewLayouts.length - 1) {
            int[] wh = ImageUtils.getDisplaySize(container.getContext());
            ImageView imageView = view.findViewById(R.id.img_center);
            // Image height is 78.1% of the second display dimension, e.g. 1000 gives 781.
            imageView.getLayoutParams().height = (int) (wh[1] * 0.781f);

            // 设置底部背景图的右边距
            int space = (int) (wh[0] - 1.2966f * imageView.getLayoutParams().height);
            // Example: width 1920 and height 781 give 1920 - 1012.6 = 907 after truncation, so
            // margin is 453.
            int margin = space / 2;

            View bg = view.findViewById(R.id.bg_blur);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bg.getLayoutParams();
            // Integer division runs before the multiply, so a width of 300 subtracts 60 * 2 = 120,
            // giving 333 with the margin above.
            layoutParams.rightMargin = margin - (bg.getLayoutParams().width / 5 * 2);

            view.findViewById(R.id.guide_close_btn).setOnClickListener(v -> {
                // Read at click time, so the listener may be set any time before the button is
                // pressed; with none set the click does nothing.
                if (closeGuideListener != null) {
                    closeGuideListener.onCloseGuide();
                }
            });
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so the cast always holds.
        container.removeView((View) object);
    }

    private ICloseGuideListener closeGuideListener;

    public void setCloseGuideListener(ICloseGuideListener closeGuideListener) {
        this.closeGuideListener = closeGuideListener;
    }

    public interface ICloseGuideListener {
        void onCloseGuide();
    }
}
