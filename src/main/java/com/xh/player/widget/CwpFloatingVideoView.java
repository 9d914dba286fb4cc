/*
 * Builds one video card as a FrameLayout that stacks, bottom to top, the player (added only by
 * place), the thumbnail and two button bars. The floating flag decides which bar shows and whether
 * a touch drags the card or goes to its children. Each button only hands the card to the Callback,
 * which decides what happens. A card changes state one way: it starts floating and place() ends
 * that; nothing brings it back.
 */
package com.xh.player.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A video card on the board. While floating (just inserted) it shows the first frame, can be
 * dragged, and has confirm and cancel buttons; once placed it plays the video and has play/pause,
 * mute, full-screen and delete buttons. The buttons only report to the Callback.
 */
@SuppressLint("ViewConstructor")
public class CwpFloatingVideoView extends FrameLayout {

    public interface Callback {
        void onConfirm(CwpFloatingVideoView view);

        void onCancel(CwpFloatingVideoView view);

        void onPlayClick(CwpFloatingVideoView view);

        void onVolumeClick(CwpFloatingVideoView view);

        void onFullscreenClick(CwpFloatingVideoView view);

        void onDeleteClick(CwpFloatingVideoView view);
    }

    /**
     * The url names the card to the Callback; the path is handed to the player in place().
     */
    private final String videoUrl;
    private final String videoPath;
    /**
     * Stays the creation frame even after setThumbnail shows a different image.
     */
    private final Bitmap firstFrame;
    private final Callback callback;
    private final ImageView thumbView;
    private final LinearLayout floatBar;
    private final LinearLayout controlBar;
    private final TextView playButton;
    private final TextView volumeButton;
    private XhExoVideoPlayer player;
    /**
     * Gates dragging in onTouchEvent and blocks setControllerVisible until place().
     */
    private boolean floating = true;
    /**
     * The last raw pointer position, from which each move's drag distance is taken.
     */
    private float lastX;
    private float lastY;

    public CwpFloatingVideoView(Context context, String videoUrl, String videoPath, Bitmap thumb, Callback callback) {
        super(context);
        this.videoUrl = videoUrl;
        this.videoPath = videoPath;
        this.firstFrame = thumb;
        this.callback = callback;
        setBackgroundColor(Color.BLACK);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbView.setImageBitmap(thumb);
        // Added first, so the bars added after it are drawn above it.
        addView(thumbView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        floatBar = bar(Gravity.TOP | Gravity.END);
        button(floatBar, "\u2713", Color.parseColor("#2E7D32"), v -> callback.onConfirm(this));
        button(floatBar, "\u2715", Color.parseColor("#C62828"), v -> callback.onCancel(this));

        controlBar = bar(Gravity.BOTTOM | Gravity.START);
        playButton = button(controlBar, "\u25B6", Color.parseColor("#1565C0"), v -> callback.onPlayClick(this));
        volumeButton = button(controlBar, "\u266A", Color.parseColor("#1565C0"), v -> callback.onVolumeClick(this));
        button(controlBar, "\u26F6", Color.parseColor("#1565C0"), v -> callback.onFullscreenClick(this));
        button(controlBar, "\u2715", Color.parseColor("#C62828"), v -> callback.onDeleteClick(this));
        // Hidden until place(), so only the confirm and cancel bar shows while floating.
        controlBar.setVisibility(GONE);

        GradientDrawable border = new GradientDrawable();
        // A dashed border (3 px stroke, 12 px dashes, 6 px gaps) marks the floating state; place()
        // removes it.
        border.setStroke(3, Color.parseColor("#FFC107"), 12, 6);
        setForeground(border);
    }

    private LinearLayout bar(int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    private TextView button(LinearLayout bar, String text, int color, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(color);
        // A 32 dp square in pixels: at density 2 each button is 64 by 64 px. The margins below are
        // plain pixels.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(2, 2, 2, 2);
        bar.addView(button, params);
        button.setOnClickListener(listener);
        return button;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * The frame the card was created with (may be null).
     */
    public Bitmap getFirstFrame() {
        return firstFrame;
    }

    /**
     * Ends the floating state: the video player takes the card and the controls show.
     */
    public void place() {
        floating = false;
        setForeground(null);
        floatBar.setVisibility(GONE);
        controlBar.setVisibility(VISIBLE);
        player = new XhExoVideoPlayer(getContext());
        // Index 0 puts the player under the thumbnail and bars, so the thumbnail hides it until
        // updatePlayState(true).
        addView(player, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player.init(getContext(), videoPath);
    }

    /**
     * Null while floating.
     */
    public XhExoVideoPlayer getPlayer() {
        return player;
    }

    /**
     * The thumbnail covers the player until it first plays.
     */
    public void setThumbnail(Bitmap bitmap) {
        thumbView.setImageBitmap(bitmap);
        // null hides the thumbnail and leaves the player visible.
        thumbView.setVisibility(bitmap == null ? GONE : VISIBLE);
    }

    public void updatePlayState(boolean playing) {
        // Playing hides the thumbnail; pausing does not bring it back, which only setThumbnail
        // does.
        playButton.setText(playing ? "\u275A\u275A" : "\u25B6");
        if (playing) {
            thumbView.setVisibility(GONE);
        }
    }

    public void updateVolume(float volume) {
        // A muted video dims the volume button to 40%.
        volumeButton.setAlpha(volume > 0 ? 1f : 0.4f);
    }

    public void setControllerVisible(boolean visible) {
        // Ignored while floating, so the confirm and cancel bar stays the only bar.
        if (!floating) {
            controlBar.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void release() {
        // A floating card has no player, so there is nothing to release.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!floating) {
            // A placed card uses the default handling, so its buttons get the touches.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the card moves under the pointer, which
                // would distort view-relative deltas.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                ViewGroup.LayoutParams params = getLayoutParams();
                // Only margin-based params can be moved. For example, a pointer moving from x 100
                // to 130 adds 30 to leftMargin.
                if (params instanceof MarginLayoutParams) {
                    MarginLayoutParams margins = (MarginLayoutParams) params;
                    margins.leftMargin += (int) (event.getRawX() - lastX);
                    margins.topMargin += (int) (event.getRawY() - lastY);
                    setLayoutParams(margins);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                // Every other event, including up and cancel, is consumed while floating, so it
                // does not reach the views beneath.
                return true;
        }
    }
}
