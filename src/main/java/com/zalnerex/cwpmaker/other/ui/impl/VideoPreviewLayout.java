/*
 * Shows a full-screen dialog that plays a video file through XhExoVideoPlayer, with a position
 * seek bar, play/pause toggle, speed options, volume slider and close button. The constructor
 * inflates the layout, shows and sizes the dialog, wires every listener and starts playback at
 * position 0. A Handler runs two messages: a position refresh that repeats every 500 ms while the
 * player is READY with playWhenReady, and a delayed auto-hide of the controls. Player events set
 * the seek bar range and the toggle state. Detaching the layout from its window stops the handler,
 * unregisters the player listener and pauses, and dismissing the dialog resets the playback speed
 * to 1.0.
 */
package com.zalnerex.cwpmaker.other.ui.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.xh.common.util.ImageUtils;
import com.xh.common.util.other.ScreenUtils;
import com.xh.common.util.other.Util;
import com.xh.common.util.time.TimeUtil;
import com.xh.player.util.AnimatorUtils;
import com.xh.player.widget.ShadowDrawable;
import com.xh.player.widget.XhExoVideoPlayer;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.widget.AlphaTextView;

public class VideoPreviewLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, Player.EventListener {

    private final Dialog dialog;
    private static final int MSG_UPDATE_VIDEO_PROCESS = 100;
    private static final int MSG_HIDE_VIDEO_CONTROLLER = 101;
    /**
     * Records whether playback was running when the user grabbed the position bar, so releasing it
     * either resumes or stays paused.
     */
    private boolean playingOnSeek = false;
    private TimeUtil timeUtil = new TimeUtil();
    private SeekBar seekBarVideo;
    private SeekBar seekBarVolume;
    private TextView tvDuration;
    private TextView tvProgressTime;
    private XhExoVideoPlayer videoPlayer;
    private View videoController;
    private View ivVolume;
    private View ivTogglePauseStart;
    private View ivCloseVideoPreview;
    private View ivShowVolumeController;
    private ViewGroup layoutVideoController;
    private ViewGroup layoutVideoCloseController;
    private ViewGroup layoutVideoVolumeController;
    private ViewGroup layoutSpeedOptions;
    private AnimatorUtils mAnimatorUtils = new AnimatorUtils();
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this class must be
     * created on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_VIDEO_PROCESS:
                    updateProcessText();
                    // Re-arms itself every 500 ms; the loop ends only when the message is removed
                    // by a player state change or by detach.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_VIDEO_PROCESS, 500);
                    break;

                case MSG_HIDE_VIDEO_CONTROLLER:
                    // Fires 3000 ms after it was last scheduled, unless a later interaction
                    // removed or re-scheduled it.
                    setControllerVisible(false);
                    break;

                default:
                    break;
            }
        }
    };

    private View videoPreviewLayout;

    VideoPreviewLayout(Context context, String videoPath) {
        videoPreviewLayout = LayoutInflater.from(context).inflate(R.layout.layouyt_dialog_video_preview, null, false);
        // create the dialog
        dialog = new Dialog(context, R.style.Dialog_FullScreen);
        // add view
        dialog.setContentView(videoPreviewLayout);

        // setSpeed is called on the class rather than on this player, so dismissing resets it to
        // 1.0 instead of leaving the chosen rate in place.
        dialog.setOnDismissListener(dialog -> XhExoVideoPlayer.setSpeed(1.0f));
        dialog.show();
        // The window is sized after show: the width is the screen width and the height is the
        // second entry of getDisplaySize.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.width = ScreenUtils.getScreenWidth(context);
        lp.height = ImageUtils.getDisplaySize(context)[1];
        window.setAttributes(lp);
        Util.initImmersionStatusBar(dialog.getWindow());

        // find views
        videoController = videoPreviewLayout.findViewById(R.id.progress_ll);
        // The volume slider is the view with id seek_bar_video_preview; the position bar is
        // seek_bar. Both report to this listener and are told apart by reference.
        seekBarVolume = videoPreviewLayout.findViewById(R.id.seek_bar_video_preview);
        seekBarVolume.setOnSeekBarChangeListener(this);
        seekBarVideo = videoPreviewLayout.findViewById(R.id.seek_bar);
        seekBarVideo.setOnSeekBarChangeListener(this);
        ivVolume = videoPreviewLayout.findViewById(R.id.iv_video_volume);
        videoPlayer = videoPreviewLayout.findViewById(R.id.video_player);
        // Taps on this view show or hide the controls, as handled in onClick.
        videoPreviewLayout.findViewById(R.id.view_touch_delegate).setOnClickListener(this);
        ivTogglePauseStart = videoPreviewLayout.findViewById(R.id.pause_start_iv);
        ivTogglePauseStart.setOnClickListener(this);
        tvDuration = videoPreviewLayout.findViewById(R.id.total_time_tv);
        tvProgressTime = videoPreviewLayout.findViewById(R.id.current_time_tv);
        layoutVideoController = videoPreviewLayout.findViewById(R.id.layout_video_controller);
        layoutVideoCloseController = videoPreviewLayout.findViewById(R.id.layout_video_tools);
        layoutVideoVolumeController = videoPreviewLayout.findViewById(R.id.layout_volume_controller);
        ShadowDrawable.setShadowDrawable(layoutVideoVolumeController, Color.WHITE, Util.dpToPx(4, context.getResources()), Color.parseColor("#1E000000"), Util.dpToPx(3, context.getResources()), 0, 0);
        ivCloseVideoPreview = videoPreviewLayout.findViewById(R.id.iv_close_video);
        ivCloseVideoPreview.setOnClickListener(this);
        ivShowVolumeController = videoPreviewLayout.findViewById(R.id.iv_show_volume_controller);
        ivShowVolumeController.setOnClickListener(this);

        layoutSpeedOptions = videoPreviewLayout.findViewById(R.id.layout_speed_options);
        // The first AlphaTextView child is marked as the current rate. Every AlphaTextView is
        // given the id play_rate so onClick handles all of them in one case and reads each rate
        // from its tag; other children are left alone.
        boolean isFirst = true;
        for (int i = 0; i < layoutSpeedOptions.getChildCount(); i++) {
            View childView = layoutSpeedOptions.getChildAt(i);
            if (childView instanceof AlphaTextView) {
                if (isFirst) {
                    childView.setSelected(true);
                    isFirst = false;
                }
                childView.setId(R.id.play_rate);
                childView.setOnClickListener(this);
            }
        }
        videoPlayer.setTouchable(true);
        videoPlayer.init(context, videoPath);
        // Registers this for timeline and state events, which set the seek bar range and start the
        // position loop.
        videoPlayer.getPlayer().addListener(this);
        videoPlayer.resume(0);

        videoPreviewLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Each attach sets the volume to 50, which goes through onProgressChanged and
                // gives a player volume of 0.5.
                seekBarVolume.setProgress(50);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Passing null removes both message types, which stops the position loop and any
                // pending auto-hide.
                handler.removeCallbacksAndMessages(null);
                videoPlayer.getPlayer().removeListener(VideoPreviewLayout.this);
                videoPlayer.pause();
            }
        });

    }

    private void updateProcessText() {
        // The position is in milliseconds and cast to int; it is also the seek bar progress,
        // because onTimelineChanged sets the max to the duration in milliseconds.
        int currentPosition = (int) videoPlayer.getPlayer().getCurrentPosition();
        tvProgressTime.setText(String.valueOf(timeUtil.getFormatTimeForRecordDuration(currentPosition)));
        seekBarVideo.setProgress(currentPosition);
    }

    private void hideVideoPreviewLayout() {
        dialog.dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the volume slider reacts while moving; a drag on the position bar is applied only
        // on release in onStopTrackingTouch.
        if (seekBar == seekBarVolume) {
            this.updateVolumeSeekBar(seekBar);
            // Maps the 0–100 slider to a 0.0–1.0 volume, for example 50 gives 0.5f.
            videoPlayer.setVolume(seekBar.getProgress() / 100.00f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == seekBarVideo) {
            this.onVideoSeekBarStartTrackingTouch(seekBar);
        }
    }

    private void onVideoSeekBarStartTrackingTouch(SeekBar seekBar) {
        // Playback is paused during the drag, so the position loop is not overwriting the thumb
        // the user is moving.
        playingOnSeek = videoPlayer.isPlaying();
        videoPlayer.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == seekBarVideo) {
            this.onVideoSeekBarStopTrackingTouch(seekBar);
        } else if (seekBar == seekBarVolume) {
            this.onVolumeSeekBarStopTrackingTouch(seekBar);
        }
    }

    private void onVideoSeekBarStopTrackingTouch(SeekBar seekBar) {
        // Playing before the drag: resume at the dragged millisecond. Paused: seek there while
        // paused and refresh the label once, since no position loop is running.
        if (playingOnSeek) {
            videoPlayer.resume(seekBar.getProgress());
        } else {
            videoPlayer.pause(seekBar.getProgress());
            updateProcessText();
        }
    }

    private void onVolumeSeekBarStopTrackingTouch(SeekBar seekBar) {

    }

    private void updateVolumeSeekBar(SeekBar seekBar) {
        // The volume icon is enabled only above 0, and the show-volume button is selected exactly
        // at 0.
        this.ivVolume.setEnabled(seekBar.getProgress() > 0);
        this.ivShowVolumeController.setSelected(seekBar.getProgress() == 0);
        // Every volume change restarts the 3000 ms auto-hide countdown.
        this.handler.removeMessages(MSG_HIDE_VIDEO_CONTROLLER);
        this.handler.sendEmptyMessageDelayed(MSG_HIDE_VIDEO_CONTROLLER, 3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pause_start_iv:
                // The toggle's selected state mirrors playWhenReady in onPlayerStateChanged, so
                // selected means currently playing.
                if (v.isSelected()) {
                    videoPlayer.pause();
                } else {
                    int currentPosition = (int) videoPlayer.getPlayer().getCurrentPosition();
                    // 播放完成后重新开始播放
                    currentPosition = currentPosition < videoPlayer.getPlayer().getDuration() ? currentPosition : 0;
                    videoPlayer.resume(currentPosition);
                }
                break;
            case R.id.view_touch_delegate:
                // isShown is true only if the controller and all its ancestors are visible.
                boolean shown = this.videoController.isShown();
                this.setControllerVisible(!shown);
                // Any pending hide is cancelled, and a new one is scheduled only when the controls
                // are being shown.
                this.handler.removeMessages(MSG_HIDE_VIDEO_CONTROLLER);
                if (!shown) {
                    this.handler.sendEmptyMessageDelayed(MSG_HIDE_VIDEO_CONTROLLER, 3000);
                }
                break;
            case R.id.play_rate:
                // 点击了当前播放速度就直接忽略
                if (v.isSelected()) {
                    return;
                }
                // Leaves exactly the clicked AlphaTextView selected.
                for (int i = 0; i < layoutSpeedOptions.getChildCount(); i++) {
                    View childView = layoutSpeedOptions.getChildAt(i);
                    if (childView instanceof AlphaTextView) {
                        childView.setSelected(v == childView);
                    }
                }
                // The tag must be a String holding a float such as "1.5"; a non-String tag throws
                // ClassCastException and unparseable text throws NumberFormatException.
                XhExoVideoPlayer.setSpeed(Float.parseFloat((String) v.getTag()));
                break;
            case R.id.iv_close_video:
                this.hideVideoPreviewLayout();
                break;
            case R.id.iv_show_volume_controller:
                this.layoutVideoVolumeController.setVisibility(View.VISIBLE);
                // Removing the pending hide keeps the opened volume panel on screen until the next
                // tap or volume change.
                this.handler.removeMessages(MSG_HIDE_VIDEO_CONTROLLER);
                break;
            default:
                break;
        }
    }

    private void setControllerVisible(final boolean isSet) {
        // A request is dropped while mAnimatorUtils reports an animation running, so a tap during
        // a 200 ms fade does nothing.
        if (mAnimatorUtils.isInAnimation()) {
            return;
        }
        // Runs only after the controller's fade. It sets the final visibility of the controller
        // and close bar and always sets the volume panel GONE, so after a fade-in only those two
        // stay visible.
        AnimatorUtils.OnAnimateFinishCallback callback = () -> {
            videoController.setVisibility(isSet ? View.VISIBLE : View.GONE);
            layoutVideoCloseController.setVisibility(isSet ? View.VISIBLE : View.GONE);
            layoutVideoVolumeController.setVisibility(View.GONE);
        };
        if (isSet) {
            mAnimatorUtils.animateFadeIn(videoController, 200, callback);
            mAnimatorUtils.animateFadeIn(layoutVideoCloseController, 200, null);
            mAnimatorUtils.animateFadeIn(layoutVideoVolumeController, 200, null);
        } else {
            mAnimatorUtils.animateFadeOut(videoController, 200, callback);
            mAnimatorUtils.animateFadeOut(layoutVideoCloseController, 200, null);
            mAnimatorUtils.animateFadeOut(layoutVideoVolumeController, 200, null);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        int duration = (int) videoPlayer.getPlayer().getDuration();
        // The seek bar works in the same milliseconds as getCurrentPosition, so progress maps
        // directly onto playback position.
        seekBarVideo.setMax(duration);
        tvDuration.setText(String.valueOf(timeUtil.getFormatTimeForRecordDuration(duration)));
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_READY:
                // The loop message is removed before it is sent again, so a repeated READY event
                // never starts a second 500 ms loop.
                this.ivTogglePauseStart.setSelected(playWhenReady);
                this.handler.removeMessages(MSG_UPDATE_VIDEO_PROCESS);
                if (playWhenReady) {
                    this.handler.sendEmptyMessage(MSG_UPDATE_VIDEO_PROCESS);
                }
                break;
            case Player.STATE_ENDED:
                // ENDED shows the final position, then falls through to default, which deselects
                // the toggle and stops the loop, as it does for every other state.
                this.updateProcessText();
                this.handler.removeMessages(MSG_UPDATE_VIDEO_PROCESS);
            default:
                this.ivTogglePauseStart.setSelected(false);
                this.handler.removeMessages(MSG_UPDATE_VIDEO_PROCESS);
                break;
        }
    }
}
