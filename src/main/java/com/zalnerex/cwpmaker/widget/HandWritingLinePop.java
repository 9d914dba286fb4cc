/*
 * Shows a popup of line and shape tool buttons, centered below an anchor view, and marks one tool
 * as selected. The popup is built once, on the first showToolPop call, and is reused afterwards.
 * The click listener is bound to its children only at that point, so a listener passed to a later
 * call is ignored. updatePenToolsSelected and dismiss do nothing until the popup has been built.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.utils.DialogUtils;
import com.zalnerex.cwpmaker.utils.ViewUtil;

public class HandWritingLinePop {
    private PopupWindow popupWindowLineTools;

    /**
     * The buttons whose selected state updatePenToolsSelected controls; each must exist in
     * pop_line_tool or findViewById returns null.
     */
    private int[] toolIds = {R.id.btn_arrow, R.id.btn_number_axis, R.id.btn_coordinate, R.id.btn_triangle, R.id.btn_trapezium, R.id.btn_rectangle, R.id.btn_circle, R.id.btn_circle_inclusive_center, R.id.btn_oval, R.id.btn_arc, R.id.btn_compasses, R.id.btn_cube, R.id.btn_diamond, R.id.btn_parallelogram, R.id.btn_cylinder, R.id.btn_cone};

    public void showToolPop(View toolsView, View.OnClickListener onClickListener, int id) {
        if (null == popupWindowLineTools) {
            popupWindowLineTools = initToolsPopWin(R.layout.pop_line_tool, toolsView.getContext());
            ViewUtil.bindChildrenClick((ViewGroup) popupWindowLineTools.getContentView(), onClickListener);
        }
        View rootView = popupWindowLineTools.getContentView();

        rootView.findViewById(R.id.btn_cube).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_diamond).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_parallelogram).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_cylinder).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_cone).setVisibility(View.VISIBLE);
        // The popup has not been laid out yet, so it is measured unconstrained to learn its width
        // before placing it.
        measureView(rootView);
        DialogUtils.hidePopWindowNav(popupWindowLineTools);
        // The x offset centers the popup under the anchor: a 200 px anchor and a 400 px popup give
        // 100 - 200 = -100. The y offset places it 20 dp below the anchor.
        popupWindowLineTools.showAsDropDown(toolsView, toolsView.getWidth() / 2 - rootView.getMeasuredWidth() / 2, Util.dipToPX(rootView.getContext(), 20));
    }

    private PopupWindow initToolsPopWin(int layout, Context context) {
        View contentView = LayoutInflater.from(context).inflate(layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // PopupWindow needs a background for outside touches to dismiss it on older Android
        // versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        return popupWindow;
    }

    private void measureView(View view) {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);

    }

    public void dismiss() {
        if (null != popupWindowLineTools) {
            popupWindowLineTools.dismiss();
        }
    }

    public void updatePenToolsSelected(int selId) {
        if (null == popupWindowLineTools) {
            return;
        }
        View contentView = popupWindowLineTools.getContentView();
        for (int id : toolIds) {
            // A selId that is not in toolIds clears the selection on every tool.
            contentView.findViewById(id).setSelected(id == selId);
        }
    }
}
