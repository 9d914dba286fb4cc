/*
 * Popup with four area-action buttons that is created on the first show and reused after that.
 * show centers it horizontally below the anchor view, routes the buttons' clicks to the given
 * listener and marks one button selected from the current mode. dismiss hides it but keeps it, so
 * the next show reuses the same view.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelnotor.xh_handwriting.HandWritingScrollCoreView;
import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.bean.RecordStatusParams;
import com.zalnerex.cwpmaker.utils.DialogUtils;
import com.zalnerex.cwpmaker.utils.ViewUtil;

/**
 * 涂画区域操作PopupWindow
 */
public class AreaActionsPop {

  private PopupWindow popupWindowAreaActionPop;
  /**
   * Buttons whose selected state show updates. The layout must contain each id, or findViewById in
   * show returns null.
   */
  private int[] actionIds = new int[] {
          R.id.btn_area_capture, R.id.btn_area_move, R.id.btn_area_copy, R.id.btn_area_clear
  };
  public void show(View hookView, View.OnClickListener clickListener, int model) {
    if (popupWindowAreaActionPop == null) {
      popupWindowAreaActionPop = initToolsPopWin(R.layout.pop_area_actions, hookView.getContext());
    }

    final View view = popupWindowAreaActionPop.getContentView();
    // Measures the content before it is shown so its width is known for centering.
    ViewUtil.measureView(view);
    // X offset from the anchor's left edge: an anchor 400 px wide and a popup 160 px wide give 200
    // - 80 = 120.
    int w = hookView.getWidth() / 2 - view.getMeasuredWidth() / 2;
    DialogUtils.hidePopWindowNav(popupWindowAreaActionPop);
    // Placed 20 dp below the anchor's bottom edge.
    popupWindowAreaActionPop.showAsDropDown(hookView, w, Util.dipToPX(view.getContext(), 20));
    // 设置允许在外点击消失
    popupWindowAreaActionPop.setOutsideTouchable(true);
    // 设置背景
    popupWindowAreaActionPop.setBackgroundDrawable(new ColorDrawable());
    // Binds again on every show, so the latest listener replaces the earlier one.
    ViewUtil.bindChildrenClick((ViewGroup) view, clickListener);

    // 按当前模式选中对应按钮
    int tag = -1;
    // Any other model leaves tag at -1, so no button is selected.
    switch (model) {
      case RecordStatusParams.ACTION_AREA_CAPTURE:
        tag = R.id.btn_area_capture;
        break;
      case HandWritingScrollCoreView.ACTION_TYPE_AREA_CLEAR:
        tag = R.id.btn_area_clear;
        break;
      case HandWritingScrollCoreView.ACTION_TYPE_AREA_MOVE:
        tag = R.id.btn_area_move;
        break;
      case HandWritingScrollCoreView.ACTION_TYPE_AREA_COPY:
        tag = R.id.btn_area_copy;
        break;
    }

    for (int key : actionIds) {
      // One button is selected when tag matches one of the ids, and none otherwise.
      view.findViewById(key).setSelected(key == tag);
    }
  }

  private PopupWindow initToolsPopWin(int view, Context mContext) {
    View popView = LayoutInflater.from(mContext).inflate(view, null);
    // WRAP_CONTENT lets the content's measured size decide the window size.
    PopupWindow mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    mPopupWindow.setContentView(popView);
    //使其聚集
    mPopupWindow.setFocusable(true);
    //设置允许在外点击消失
    mPopupWindow.setOutsideTouchable(true);
    // 设置背景
    mPopupWindow.setBackgroundDrawable(new ColorDrawable());
    return mPopupWindow;
  }

  public void dismiss() {
    if (popupWindowAreaActionPop != null) {
      popupWindowAreaActionPop.dismiss();
    }
  }
}
