/*
 * Text view that shows its pressed and disabled states by changing its own alpha. Three styleable
 * values read in init set the pressed alpha, the disabled alpha and whether setEnabled changes
 * alpha. setOnClickListener and setEnabled record whether touches should dim the view.
 * onTouchEvent applies the pressed alpha on down and restores full opacity on up or cancel.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalnerex.cwpmaker.R;

public class AlphaTextView extends AppCompatTextView {
  private boolean isUseEnable;
  private boolean isClickAble;
  private float   touchAlpha;
  private float   disabledAlpha;

  //用于状态状态
  private boolean isEnable = true;

  public AlphaTextView(Context context) {
    super(context);
    init(context, null);
  }

  public AlphaTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {

    // Indexes 0, 1 and 2 follow the attribute order of the AlphaView styleable. The defaults apply
    // when attrs is null or an attribute is absent.
    final TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.AlphaView);

    touchAlpha = t.getFloat(1, 0.4f);
    disabledAlpha = t.getFloat(0, 0.2f);
    //默认所有点击都使用它
    isUseEnable = t.getBoolean(2, true);

    t.recycle();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Kept separately from isUseEnable so onTouchEvent still skips the press effect on a disabled
    // view even when setEnabled leaves alpha alone.
    isEnable = enabled;
    if (isUseEnable) {
      if (enabled) {
        setAlpha(1.0f);
      } else {
        setAlpha(disabledAlpha);
      }
    }
  }

  @Override
  public void setOnClickListener(View.OnClickListener l) {
    super.setOnClickListener(l);
    // Passing null turns the press effect off.
    isClickAble = (l != null);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Both branches hand the event to the superclass, so clicks still work; only the alpha change
    // depends on the flags.
    if (isEnable && isClickAble) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          setAlpha(touchAlpha);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          setAlpha(1.0f);
          break;
      }
      return super.onTouchEvent(event);
    } else {
      return super.onTouchEvent(event);
    }
  }
}
