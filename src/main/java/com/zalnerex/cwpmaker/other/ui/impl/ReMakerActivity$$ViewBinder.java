/*
 * Connects ReMakerActivity to its layout: bind looks up nineteen views by resource id in source,
 * casts each to the type of the matching field on target and stores it there, and gives nine of
 * the buttons a click listener that forwards to target.onClick. unbind later nulls those same
 * nineteen fields. bind needs the layout holding these ids to be in place, and unbind pairs with
 * it once the target should stop holding its views.
 */
package com.zalnerex.cwpmaker.other.ui.impl;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalnerex.cwpmaker.R;

/**
 * T is bounded by ReMakerActivity, so the code can assign that activity's package-private fields
 * and call its onClick directly.
 */
public class ReMakerActivity$$ViewBinder<T extends com.zalnerex.cwpmaker.other.ui.impl.ReMakerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final so the anonymous listeners below can capture it; Finder decides how a lookup
   * runs against source, so source is whatever object that finder knows how to search.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, with this description in the message, when the id is not in the
    // layout, so a missing button fails at bind time rather than as a later null field; the text
    // names both the field and the onClick method that depend on the id.
    view = finder.findRequiredView(source, R.id.btn_record_re_maker, "field 'btnRecordReMaker' and method 'onClick'");
    // castView checks the found view against the field's declared type, here ToolButton, and names
    // the field on a mismatch; the listener below goes on the same object, still held in view.
    target.btnRecordReMaker = finder.castView(view, R.id.btn_record_re_maker, "field 'btnRecordReMaker'");
    // The debouncing wrapper lets one click through and then drops clicks until it re-enables
    // itself on the next main-thread pass, so a quick double tap reaches onClick once; the flag is
    // shared by every debounced view, so a tap on another button in that moment is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Every button passes itself as p0, so onClick tells the nine apart only by view id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_preview_record_re_maker, "field 'btnPreviewRecordReMaker' and method 'onClick'");
    target.btnPreviewRecordReMaker = finder.castView(view, R.id.btn_preview_record_re_maker, "field 'btnPreviewRecordReMaker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_rubber_re_maker, "field 'btnRubberReMaker' and method 'onClick'");
    target.btnRubberReMaker = finder.castView(view, R.id.btn_rubber_re_maker, "field 'btnRubberReMaker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_color_pen_re_maker, "field 'btnColorPenReMaker' and method 'onClick'");
    target.btnColorPenReMaker = finder.castView(view, R.id.btn_color_pen_re_maker, "field 'btnColorPenReMaker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_no_color_pen_re_maker, "field 'btnNoColorPenReMaker' and method 'onClick'");
    target.btnNoColorPenReMaker = finder.castView(view, R.id.btn_no_color_pen_re_maker, "field 'btnNoColorPenReMaker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_tools_re_maker, "field 'btnToolsReMaker' and method 'onClick'");
    target.btnToolsReMaker = finder.castView(view, R.id.btn_tools_re_maker, "field 'btnToolsReMaker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_save_re_maker, "field 'btnSaveReMaker' and method 'onClick'");
    target.btnSaveReMaker = finder.castView(view, R.id.btn_save_re_maker, "field 'btnSaveReMaker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_exit_re_maker, "field 'btnExitReMaker' and method 'onClick'");
    target.btnExitReMaker = finder.castView(view, R.id.btn_exit_re_maker, "field 'btnExitReMaker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on, views bound without a listener: the tool column, drawing view, frame, scroll
    // view, time labels and seek bar only get their fields set.
    view = finder.findRequiredView(source, R.id.layout_tools_re_maker, "field 'layoutToolsReMaker'");
    target.layoutToolsReMaker = finder.castView(view, R.id.layout_tools_re_maker, "field 'layoutToolsReMaker'");
    view = finder.findRequiredView(source, R.id.hand_write_view_re_maker, "field 'handWriteViewReMaker'");
    target.handWriteViewReMaker = finder.castView(view, R.id.hand_write_view_re_maker, "field 'handWriteViewReMaker'");
    view = finder.findRequiredView(source, R.id.frame_layout_main_re_maker, "field 'frameLayoutMainReMaker'");
    target.frameLayoutMainReMaker = finder.castView(view, R.id.frame_layout_main_re_maker, "field 'frameLayoutMainReMaker'");
    view = finder.findRequiredView(source, R.id.drawable_scroll_view_re_maker, "field 'drawableScrollViewReMaker'");
    target.drawableScrollViewReMaker = finder.castView(view, R.id.drawable_scroll_view_re_maker, "field 'drawableScrollViewReMaker'");
    view = finder.findRequiredView(source, R.id.tv_current_time_re_maker, "field 'tvCurrentTimeReMaker'");
    target.tvCurrentTimeReMaker = finder.castView(view, R.id.tv_current_time_re_maker, "field 'tvCurrentTimeReMaker'");
    view = finder.findRequiredView(source, R.id.tv_total_time_re_maker, "field 'tvTotalTimeReMaker'");
    target.tvTotalTimeReMaker = finder.castView(view, R.id.tv_total_time_re_maker, "field 'tvTotalTimeReMaker'");
    view = finder.findRequiredView(source, R.id.progress_re_maker, "field 'progressReMaker'");
    target.progressReMaker = finder.castView(view, R.id.progress_re_maker, "field 'progressReMaker'");
    view = finder.findRequiredView(source, R.id.bottom_progressbar_re_maker, "field 'bottomProgressbarReMaker'");
    target.bottomProgressbarReMaker = finder.castView(view, R.id.bottom_progressbar_re_maker, "field 'bottomProgressbarReMaker'");
    // This field is an ImageView rather than a ToolButton, yet the button gets the same forwarding
    // listener as the others.
    view = finder.findRequiredView(source, R.id.btn_select_resources_re_maker, "field 'btnSelectResourcesReMaker' and method 'onClick'");
    target.btnSelectResourcesReMaker = finder.castView(view, R.id.btn_select_resources_re_maker, "field 'btnSelectResourcesReMaker'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_view_re_maker, "field 'rlViewReMaker'");
    target.rlViewReMaker = finder.castView(view, R.id.rl_view_re_maker, "field 'rlViewReMaker'");
    // Last lookup; any failed find or cast above throws out of bind before this point, leaving
    // earlier fields assigned and later ones null.
    view = finder.findRequiredView(source, R.id.tv_progress_text_view, "field 'progressTextView'");
    target.progressTextView = finder.castView(view, R.id.tv_progress_text_view, "field 'progressTextView'");
  }

  /**
   * Clears the nineteen fields set in bind so the target no longer references its views; the click
   * listeners set on the views are left in place.
   */
  @Override public void unbind(T target) {
    target.btnRecordReMaker = null;
    target.btnPreviewRecordReMaker = null;
    target.btnRubberReMaker = null;
    target.btnColorPenReMaker = null;
    target.btnNoColorPenReMaker = null;
    target.btnToolsReMaker = null;
    target.btnSaveReMaker = null;
    target.btnExitReMaker = null;
    target.layoutToolsReMaker = null;
    target.handWriteViewReMaker = null;
    target.frameLayoutMainReMaker = null;
    target.drawableScrollViewReMaker = null;
    target.tvCurrentTimeReMaker = null;
    target.tvTotalTimeReMaker = null;
    target.progressReMaker = null;
    target.bottomProgressbarReMaker = null;
    target.btnSelectResourcesReMaker = null;
    target.rlViewReMaker = null;
    target.progressTextView = null;
  }
}
