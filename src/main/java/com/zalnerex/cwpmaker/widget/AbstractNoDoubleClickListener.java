/*
 * Click listener that forwards to onNoDoubleClick unless the same view id is clicked again within
 * 1000 ms of the last forwarded click. A click on a different id always passes and restarts the
 * timer.
 */
package com.zalnerex.cwpmaker.widget;

import android.view.View;

import java.util.Calendar;

public abstract class AbstractNoDoubleClickListener implements View.OnClickListener {

  /**
   * 两次点击按钮之间的点击间隔不能少于1000毫秒
   */
  private static final int MIN_CLICK_DELAY_TIME = 1000;
  private long              lastClickTime       = 0;
  private int               lastViewId;

  public void onClick(View v) {

    long curClickTime = Calendar.getInstance().getTimeInMillis();

    /**
     * 改善点击的问题，必须是点击同一个view才行
     */
    if (lastViewId == v.getId()) {
      // The gap must be strictly more than the delay, so a click exactly 1000 ms later is dropped.
      // Dropped clicks leave lastClickTime unchanged.
      if ((curClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME && (lastViewId == v.getId())) {
        onNoDoubleClick(v);
        lastClickTime = curClickTime;
      }
    } else {
      onNoDoubleClick(v);
      lastClickTime = curClickTime;
    }
    lastViewId = v.getId();
  }

  protected abstract void onNoDoubleClick(View v);
}
