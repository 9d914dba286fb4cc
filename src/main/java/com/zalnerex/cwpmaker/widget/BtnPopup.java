/*
 * Floating button placed on an activity's decor view that the user can drag and tap. Its position
 * is kept as fractions of the screen size, so show can rebuild the view after the screen size
 * changes and clamp it to stay fully on screen. The touch listener uses a 10-pixel threshold to
 * tell a tap from a drag. While dragging, it moves the view and updates the stored fractions. It
 * plays a small scale animation on press and release, and calls the registered listener only for a
 * tap that ends in ACTION_UP.
 */
package com.zalnerex.cwpmaker.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.xh.common.base.BaseActivity;
import com.xh.common.util.ImageUtils;
import com.xh.xhcore.common.util.DensityUtil;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.utils.ViewUtil;

public class BtnPopup {

    private View contentView;
    /**
     * Button side in dp, converted to pixels as defaultSize.
     */
    private static final int BTN_SIZE = 70;
    /**
     * Top-left corner as a fraction of screen width and height, so the spot carries over to a new
     * screen size.
     */
    private float curPercentX, curPercentY;
    private boolean isShow;
    private int defaultSize;

    private int screenWidth;
    private int screenHeight;

    public BtnPopup(Context context) {
        initConfig(context);

        // Starts at the right edge, vertically centered: a 1080x1920 screen with a 210 px button
        // gives x 870 and y 855, stored as about 0.806 and 0.445.
        int x = screenWidth - defaultSize;
        int y = (screenHeight - defaultSize) / 2;
        curPercentX = x * 1.0f / screenWidth;
        curPercentY = y * 1.0f / screenHeight;

        isShow = false;
    }

    private void initConfig(Context context) {
        defaultSize = DensityUtil.dp2px(context, BTN_SIZE);

        int[] screenSize = ImageUtils.getDisplaySize(context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
    }

    /**
     * Clamps value into min..max; for example, limitValue(0, 870, 900) gives 870 and limitValue(0,
     * 870, -5) gives 0.
     */
    public static int limitValue(int min, int max, int value) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    public void show(BaseActivity context) {

        // Reads the screen size again on each show, so the stored fractions map onto the current
        // size.
        initConfig(context);

        // Removes any earlier view so each show leaves one button attached. A new view and icon
        // are built each time.
        hide();
        contentView = genNoteBtn(context);

        initListener();
        isShow = true;

        ViewGroup root = (ViewGroup) context.getWindow().getDecorView();
        int tx = (int) (curPercentX * screenWidth);
        int ty = (int) (curPercentY * screenHeight);

        // Keeps the whole button on screen: with width 1080 and a 210 px button, an x of 1000
        // becomes 870. The fractions are then rewritten from the clamped values.
        tx = limitValue(0, screenWidth - defaultSize, tx);
        ty = limitValue(0, screenHeight - defaultSize, ty);

        curPercentX = tx * 1.0f / screenWidth;
        curPercentY = ty * 1.0f / screenHeight;

        contentView.setTranslationX(tx);
        contentView.setTranslationY(ty);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        ViewUtil.addView(root, contentView, ViewUtil.ViewLevel.HIGH);
    }

    public boolean isShow() {
        return isShow;
    }

    public void hide() {
        // Detaches the view but keeps the stored fractions, so the next show places a new button
        // at the same spot.
        ViewUtil.removeFromParent(contentView);
        isShow = false;
    }

    /**
     * Raw touch point and the button's pixel position at ACTION_DOWN; drag offsets are measured
     * from these.
     */
    private float downX, downY;
    private int downLastX, downLastY;
    /**
     * True from down until the finger moves more than CLICK_MIX_DISTANCE on either axis, and false
     * for the rest of that gesture once cleared.
     */
    private boolean isClickValid;
    /**
     * Measured in raw pixels, not dp.
     */
    private static final int CLICK_MIX_DISTANCE = 10;
    private static final int TOGGLE_ANIMATION_DURATION = 200;

    private void initListener() {

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleAnimator(iconImg, 1.0f, 1.1f);

                        isClickValid = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Derived from the fractions, which match the translation that show or the
                        // last drag set.
                        downLastX = (int) (curPercentX * screenWidth);
                        downLastY = (int) (curPercentY * screenHeight);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int x = (int) (event.getRawX() - downX);
                        int y = (int) (event.getRawY() - downY);
                        // Once a drag starts, every later move is applied, even inside the
                        // threshold. For example, with down at raw (500,800) and a move to
                        // (505,812), the y offset of 12 is over 10 and starts the drag.
                        if (!isClickValid || Math.abs(x) > CLICK_MIX_DISTANCE || Math.abs(y) > CLICK_MIX_DISTANCE) {
                            isClickValid = false;

                            // New position is the start position plus the finger offset, clamped
                            // to keep the button on screen.
                            x = limitValue(0, screenWidth - defaultSize, downLastX + x);
                            y = limitValue(0, screenHeight - defaultSize, downLastY + y);
                            contentView.setTranslationX(x);
                            contentView.setTranslationY(y);

                            curPercentX = x * 1.0f / screenWidth;
                            curPercentY = y * 1.0f / screenHeight;
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel is handled like up, but only up fires the click.
                        scaleAnimator(iconImg, 1.1f, 1.0f);

                        // Clearing the flag stops a single gesture from firing the listener twice.
                        if (isClickValid && event.getAction() == MotionEvent.ACTION_UP) {
                            isClickValid = false;
                            if(onClickListener != null)
                                onClickListener.onClick(iconImg);
                        }
                        break;
                }
                // Consumes every event so the whole gesture reaches this listener.
                return true;
            }
        });
    }


    /**
     * Scales both axes together over 200 ms with an overshoot.
     */
    private void scaleAnimator(View view, float startScale, float endScale) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale);
        scaleX.setDuration(TOGGLE_ANIMATION_DURATION);
        scaleY.setDuration(TOGGLE_ANIMATION_DURATION);
        set.play(scaleX).with(scaleY);
        set.setInterpolator(new OvershootInterpolator(2));
        set.start();
    }

    private ImageView iconImg;

    /**
     * The icon is defaultSize minus a 3 dp margin on each side, centered in a wrapping
     * RelativeLayout. At density 3 a 210 px button gives a 9 px margin and a 192 px icon.
     */
    private View genNoteBtn(Context context) {
        RelativeLayout layout = new RelativeLayout(context);

        iconImg = new ImageView(context);
        iconImg.setId(R.id.img_ppt_touch_enable_state);
        iconImg.setSoundEffectsEnabled(false);
        iconImg.setImageResource(R.drawable.selector_icon_ppt_touch_enable);

        int margin = DensityUtil.dp2px(context, 3);
        int size = defaultSize - margin * 2;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(margin, margin, margin, margin);
        iconImg.setLayoutParams(params);
        layout.addView(iconImg);
        return layout;
    }

    /**
     * Does nothing before the first show, since the icon is built there. A later show builds a
     * fresh icon that does not carry over this state.
     */
    public void setImageSelect(boolean isSelect) {
        if (iconImg != null) {
            iconImg.setSelected(isSelect);
        }
    }

    public void setImageVisible(boolean isVisible) {

        if (iconImg != null) {
            iconImg.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Receives iconImg as the clicked view.
     */
    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

}
