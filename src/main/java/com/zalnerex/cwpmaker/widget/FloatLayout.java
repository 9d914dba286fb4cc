/*
 * Manages a draggable floating image button placed over a given view group; it is not a view
 * itself but owns the button and its touch handling. show detaches the button, measures it and
 * places it by translation at its last position, or at the bottom left the first time, kept inside
 * the parent minus the top and bottom margins. Pressing grows the button slightly and dragging
 * moves it within the same bounds. Release shrinks it back and fires the click listener only if
 * the finger never moved more than a few pixels. The position survives hide and show.
 */
package com.zalnerex.cwpmaker.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.utils.MathUtil;
import com.zalnerex.cwpmaker.utils.ViewUtil;

public class FloatLayout {


    private boolean enable = true;
    private ImageView contentView;
    private View.OnClickListener clickListener;

    /**
     * Movement limit in pixels, per axis, for a touch to still count as a click.
     */
    private static final int CLICK_MIX_DISTANCE = 10;
    private float downX;
    private float downY;
    /**
     * Button position when the finger went down; a drag adds the finger's raw offset to it.
     */
    private int downLastX;
    private int downLastY;
    private int minBottom =0;//最小的bottom距离
    private int minTop =0;//最小的top距离



    public FloatLayout(Context context) {
        contentView=genNoteBtn(context);
    }

    public void setMinTop(int minTop){
        this.minTop=minTop;
        Log.d("FloatLayout","minTop:"+minTop);
    }
    public void setMinBottom(int minBottom){
        this.minBottom=minBottom;
        Log.d("FloatLayout","minBottom:"+minBottom);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSelected(boolean selected){
        this.contentView.setSelected(selected);
    }

    public ImageView getContentView() {
        return contentView;
    }

    private int screenWidth;
    private int screenHeight;

    /**
     * Current translation of the button; -1 means no position yet, so the first show starts at the
     * bottom left.
     */
    private int curViewX=-1;
    private int curViewY=-1;

    private boolean isShow=false;
    public void show(ViewGroup viewGroup){
        hide();
        screenWidth = viewGroup.getWidth();
        screenHeight = viewGroup.getHeight();
        if(curViewX==-1||curViewY==-1){
            this.curViewX=0;
            // Starting at the full height puts the button at the bottom once the bounding below
            // pulls it up by its own height and minBottom.
            this.curViewY=screenHeight;
        }
        setEnable(enable);
        initListener();
        isShow=true;
        // Zero specs measure unspecified, giving the button's natural size before it has been laid
        // out, when getWidth would still be 0.
        contentView.measure(0,0);
        this.curViewX= MathUtil.limitValue(0,screenWidth-contentView.getMeasuredWidth(),this.curViewX);
        // Example: a parent 1000 high, a button 100 high, minBottom 50 and minTop 0 hand
        // limitValue the range 0 to 850 for a stored y of 1000.
        this.curViewY=MathUtil.limitValue(minTop,screenHeight-contentView.getMeasuredHeight()-minBottom,this.curViewY);
        contentView.setTranslationX(this.curViewX);
        contentView.setTranslationY(this.curViewY);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);
        ViewUtil.addView(viewGroup,contentView, ViewUtil.ViewLevel.HIGH);

    }


    private ImageView genNoteBtn(Context context){
        ImageView btn = new ImageView(context);
        int res = R.drawable.selector_icon_ppt_touch_enable;
        btn.setImageResource(res);
        return btn;
    }

    public void hide(){
        ViewUtil.removeFromParent(contentView);
        isShow=false;
    }

    private boolean isClickValid;

    private void initListener(){
        contentView.setOnTouchListener((v,event) -> {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops ancestors such as a scroll view from taking the drag away.
                    contentView.getParent().requestDisallowInterceptTouchEvent(true);
                    scaleAnimator(contentView, 1.0f, 1.1f);
                    isClickValid = true;
                    // Raw screen coordinates are used because the button moves under the finger,
                    // which would shift any coordinates taken relative to it.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    downLastX = curViewX;
                    downLastY = curViewY;
                    // The parent size is read again on each press in case it has changed since
                    // show.
                    screenWidth = ((View) contentView.getParent()).getWidth();
                    screenHeight = ((View) contentView.getParent()).getHeight();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = (int) (event.getRawX() - downX);
                    int deltaY = (int) (event.getRawY() - downY);
                    // Once the finger passes the limit, the gesture stays a drag even if the
                    // finger comes back. For example, a move of 8 px keeps the click and a move of
                    // 15 px cancels it.
                    if (!isClickValid || (Math.abs(deltaX)>CLICK_MIX_DISTANCE||Math.abs(deltaY)>CLICK_MIX_DISTANCE)){
                        isClickValid=false;
                    }
                    int x = downLastX + deltaX;
                    int y = downLastY + deltaY;

                    // The button has been laid out by now, so its real width is used instead of
                    // the measured one.
                    this.curViewX = MathUtil.limitValue(0,screenWidth-contentView.getWidth(),x);

                    this.curViewY = MathUtil.limitValue(minTop,screenHeight-contentView.getHeight()-minBottom,y);
                    contentView.setTranslationX(this.curViewX);
                    contentView.setTranslationY(this.curViewY);
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel is handled like up, but only up fires the click.
                case MotionEvent.ACTION_CANCEL:
                    scaleAnimator(contentView, 1.1f, 1.0f);

                    if (isClickValid && event.getAction() == MotionEvent.ACTION_UP) {
                        isClickValid = false;
                        onClick();
                    }
                    break;
            }
            // Every event is consumed, so the view's own click handling never runs and clicks
            // arrive only through onClick.
            return true;
        });
    }

    private void onClick(){
        // Disabling blocks only the click; dragging still works.
        if(enable&&clickListener!=null) {
            clickListener.onClick(contentView);
        }
    }


    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Scales both axes together, linearly over 200 ms, starting from the given value rather than
     * the current scale.
     */
    private void scaleAnimator(View view, float start, float end) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", start, end);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", start, end);
        scaleX.setDuration(200);
        scaleY.setDuration(200);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }
}
