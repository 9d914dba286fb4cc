/*
 * Binds the XHVideoPlayer layout to its fields. bind looks up each view by id in source, casts it
 * and assigns it to the matching field. It also attaches debounced click listeners to
 * btn_try_connect_again, iv_start and back, all of which call onViewClicked. unbind sets the
 * fields back to null.
 */
package com.zalnerex.cwpmaker.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalnerex.cwpmaker.R;

public class XHVideoPlayer$$ViewBinder<T extends XHVideoPlayer> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the inflated layout. The description string
    // names the member in that error.
    view = finder.findRequiredView(source, R.id.iv_oval_one, "field 'ivOvalOne'");
    target.ivOvalOne = finder.castView(view, R.id.iv_oval_one, "field 'ivOvalOne'");
    view = finder.findRequiredView(source, R.id.iv_oval_two, "field 'ivOvalTwo'");
    target.ivOvalTwo = finder.castView(view, R.id.iv_oval_two, "field 'ivOvalTwo'");
    view = finder.findRequiredView(source, R.id.iv_oval_three, "field 'ivOvalThree'");
    target.ivOvalThree = finder.castView(view, R.id.iv_oval_three, "field 'ivOvalThree'");
    view = finder.findRequiredView(source, R.id.iv_progress, "field 'ivProgress'");
    target.ivProgress = finder.castView(view, R.id.iv_progress, "field 'ivProgress'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.rl_online_video_play_progress, "field 'rlOnlineVideoPlayProgress'");
    target.rlOnlineVideoPlayProgress = finder.castView(view, R.id.rl_online_video_play_progress, "field 'rlOnlineVideoPlayProgress'");
    view = finder.findRequiredView(source, R.id.btn_try_connect_again, "field 'btnTryConnectAgain' and method 'onViewClicked'");
    target.btnTryConnectAgain = finder.castView(view, R.id.btn_try_connect_again, "field 'btnTryConnectAgain'");
    // ButterKnife's DebouncingOnClickListener drops further clicks until the first one has been
    // handled, so a double tap starts playback once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_nowifi_player_background, "field 'rlNowifiPlayerBackground'");
    target.rlNowifiPlayerBackground = finder.castView(view, R.id.rl_nowifi_player_background, "field 'rlNowifiPlayerBackground'");
    view = finder.findRequiredView(source, R.id.iv_start, "field 'ivStart' and method 'onViewClicked'");
    target.ivStart = finder.castView(view, R.id.iv_start, "field 'ivStart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // back is bound only for its click method and has no field, so unbind has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.back, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.ivOvalOne = null;
    target.ivOvalTwo = null;
    target.ivOvalThree = null;
    target.ivProgress = null;
    target.progress = null;
    target.rlOnlineVideoPlayProgress = null;
    target.btnTryConnectAgain = null;
    target.rlNowifiPlayerBackground = null;
    target.ivStart = null;
  }
}
