/*
 * Manages a popup of pen buttons, in three groups (stroke style, colour and size), shown below an
 * anchor view. showColorPenPop inflates the popup once, marks one default button per group as
 * selected, and reuses the popup on later calls. A tool id passed to updatePenToolsSelected before
 * the popup exists is stored and applied when the popup is created. Each show measures the content
 * to centre it under the anchor and binds the caller's click listener to every button in the three
 * groups. The update methods select the matching id within one group and do nothing until the
 * popup exists.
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

public class ColorPenPop {
    /**
     * Each array is one group. The update methods select only the button whose id matches and
     * deselect the rest, so a group acts like a radio group.
     */
    private int[] penToolStyleIds = {R.id.btn_curve_line, R.id.btn_line, R.id.btn_dash_curve_line, R.id.btn_dash_line};
    private int[] penColorIds = {R.id.btn_black_color, R.id.btn_blue_color, R.id.btn_red_color, R.id.btn_withe_color,
            R.id.btn_yellow_color, R.id.btn_gray_color, R.id.btn_dark_green_color, R.id.btn_light_green_color};
    private int[] penSizeChooseIds = {R.id.btn_hand_writing_pen_size_small, R.id.btn_hand_writing_pen_size_big,
            R.id.btn_hand_writing_pen_size_super_big};

    private PopupWindow popupWindowColorPenTools;
    /**
     * One default per group (curve line, blue, small size), applied only when the popup is
     * inflated. Colour and size updates made before the popup exists are not stored and are lost.
     */
    private int[] defaultSelectedIds = {R.id.btn_curve_line,
            R.id.btn_blue_color,
            R.id.btn_hand_writing_pen_size_small};

    /**
     * 0 means no tool has been recorded yet, so the default curve-line selection stays.
     */
    private int selectedToolId;

    public void showColorPenPop(View v, View.OnClickListener onClickListener) {
        if (popupWindowColorPenTools == null) {
            popupWindowColorPenTools = initToolsPopWin(R.layout.pop_pen_color_tool, v.getContext());
            if (selectedToolId != 0) {
                updatePenToolsSelected(selectedToolId);
            }
        }
        View contentView = popupWindowColorPenTools.getContentView();
        // Measuring first gives a real measured width for the centring offset before the popup has
        // ever been laid out.
        measureView(contentView);
        DialogUtils.hidePopWindowNav(popupWindowColorPenTools);
        // The x offset centres the popup under the anchor. With a 100px anchor and 300px content
        // it is 50 - 150 = -100, so the popup starts 100px left of the anchor's left edge. The y
        // offset adds 20dp of gap below the anchor.
        popupWindowColorPenTools.showAsDropDown(v, v.getWidth() / 2 - contentView.getMeasuredWidth() / 2, Util.dipToPX(contentView.getContext(), 20f));
        popupWindowColorPenTools.setOutsideTouchable(true);
        popupWindowColorPenTools.setBackgroundDrawable(new ColorDrawable());
        // The listener given to this call is bound on every show, covering all colour, size and
        // style ids.
        ViewUtil.bindClick(penColorIds, (ViewGroup) contentView, onClickListener);
        ViewUtil.bindClick(penSizeChooseIds, (ViewGroup) contentView, onClickListener);
        ViewUtil.bindClick(penToolStyleIds, (ViewGroup) contentView, onClickListener);
    }


    private PopupWindow initToolsPopWin(int pop_pen_tool, Context context) {
        View inflate = LayoutInflater.from(context).inflate(pop_pen_tool, null);
        PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(inflate);
        popupWindow.setOutsideTouchable(true);
        // Focusable, together with a background drawable, lets the popup receive key events and
        // close on outside touches.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        for (int defaultSelectedId : defaultSelectedIds) {
            // Each default id must exist in the layout, otherwise findViewById returns null and
            // this line throws.
            inflate.findViewById(defaultSelectedId).setSelected(true);
        }
        return popupWindow;
    }


    /**
     * UNSPECIFIED specs in both directions give the content's natural size, unconstrained by any
     * parent.
     */
    private void measureView(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
    }

    public void dismiss() {
        if (popupWindowColorPenTools != null) {
            popupWindowColorPenTools.dismiss();
        }
    }

    public void updatePenToolsSelected(int selectedToolId) {
        // Stored before the null check, so a selection made while the popup does not exist still
        // takes effect at creation.
        this.selectedToolId = selectedToolId;
        if (popupWindowColorPenTools == null) {
            return;
        }
        // An id that belongs to no tool button deselects all four tool buttons.
        for (int it : penToolStyleIds) {
            popupWindowColorPenTools.getContentView().findViewById(it).setSelected(it == selectedToolId);
        }
    }

    public void updatePenColorViewSelected(int id) {
        if (popupWindowColorPenTools == null) {
            return;
        }
        for (int it : penColorIds) {
            popupWindowColorPenTools.getContentView().findViewById(it).setSelected(it == id);
        }
    }

    public void updatePenSizeViewSelected(int id) {
        if (popupWindowColorPenTools == null) {
            return;
        }
        for (int it : penSizeChooseIds) {
            popupWindowColorPenTools.getContentView().findViewById(it).setSelected(it == id);
        }
    }


}
