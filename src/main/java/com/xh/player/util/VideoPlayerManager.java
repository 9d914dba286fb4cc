/*
 * Keeps the board's video cards in one map keyed by url, and acts as the Callback of every card it
 * creates, so a card's buttons come back here. User clicks run through the same public play,
 * pause, volume and remove methods the replay uses, and only then report to the listener, so live
 * and replayed actions change the cards in the same way. The shared state is the card map, the
 * url-to-local-path map, the remembered current url and three permission flags. init must run
 * before addVideo or showVideo, and addUrlLocalPathMap before addVideo, because a card takes its
 * container and its path when it is created.
 */
package com.xh.player.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xh.player.action.ppt.VideoInsertAction;
import com.xh.player.widget.CwpFloatingVideoView;
import com.xh.player.widget.XhExoVideoPlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The videos on the board. A new video floats in the high container until confirmed, then is
 * placed in the low one. The user's insert, play, pause, volume and delete go to the
 * OnVideoActionListener (while recording is enabled); ActionDispatcher replays recorded ones
 * through the show/play/pause/volume/remove methods, which report nothing.
 */
public class VideoPlayerManager implements CwpFloatingVideoView.Callback {

    /**
     * Each call names the video by its url. Progress values are the player's current position cast
     * to int.
     */
    public interface OnVideoActionListener {
        void onInsert(String videoUrl, String videoPath, int x, int y, int width, int height, Bitmap thumb);

        /**
         * Sent by onDeleteClick before the card is removed, and only while recording is enabled.
         */
        void onDelete(String videoUrl);

        void onStart(String videoUrl, int progress);

        /**
         * thumb is the frame on screen, or the card's first frame when that cannot be read, so it
         * can be null.
         */
        void onPause(String videoUrl, int progress, Bitmap thumb);

        /**
         * A video left the board (deleted or its insert cancelled).
         */
        void onDeleteConfirmed();

        /**
         * Sent from onVolumeClick, where volume is always 0 (muted) or 1.
         */
        void onVolumeChanged(String videoUrl, float volume);
    }

    private Context context;
    private boolean editable;
    private ViewGroup highContainer;
    private ViewGroup lowContainer;
    private OnVideoActionListener videoActionListener;
    private XhExoVideoPlayer.OnInteractStatusListener interactStatusListener;
    /**
     * Filled by addUrlLocalPathMap, or by showVideo from the recorded action, and read whenever a
     * card is created. Nothing removes entries, not even removeVideo or release.
     */
    private final Map<String, String> urlLocalPathMap = new HashMap<>();
    /**
     * A LinkedHashMap, so stopAllOtherVideo and pauseCurrentVideo visit the cards in insert order.
     * contain and showVideo check the url key so that one url keeps one card.
     */
    private final Map<String, CwpFloatingVideoView> videos = new LinkedHashMap<>();
    /**
     * The video pauseCurrentVideo stopped, which resumeCurrentVideo plays again.
     */
    private String currentUrl;
    /**
     * Gates onStart, onPause, onVolumeChanged and onDelete only; onInsert and onDeleteConfirmed
     * are reported whatever it holds.
     */
    private boolean recordEnable = true;
    private boolean fullscreenEnable = true;
    /**
     * Blocks only starting a video from its play button; pausing still works.
     */
    private boolean playEnable = true;

    /**
     * editable: whether the user may insert, move and delete videos.
     */
    public void init(Context context, boolean editable, ViewGroup highContainer, ViewGroup lowContainer) {
        this.context = context;
        this.editable = editable;
        this.highContainer = highContainer;
        this.lowContainer = lowContainer;
    }

    public void setVideoActionListener(OnVideoActionListener videoActionListener) {
        this.videoActionListener = videoActionListener;
    }

    public void setOnInteractStatusListener(XhExoVideoPlayer.OnInteractStatusListener interactStatusListener) {
        this.interactStatusListener = interactStatusListener;
    }

    /**
     * A card keeps the path it was created with, so a mapping added later does not reach a card
     * already on the board.
     */
    public void addUrlLocalPathMap(String url, String localPath) {
        urlLocalPathMap.put(url, localPath);
    }

    /**
     * Whether the video is on the board (floating or placed).
     */
    public boolean contain(String url) {
        return videos.containsKey(url);
    }

    /**
     * Floats a new video (its local path given by addUrlLocalPathMap) for the user to place.
     */
    public void addVideo(String url, Bitmap firstFrame, ViewGroup.LayoutParams layoutParams) {
        // On a read-only board nothing floats, so onConfirm can never run and nothing is reported.
        if (!editable || highContainer == null) {
            return;
        }
        // Passing this as the Callback routes the card's buttons to onConfirm, onCancel and the
        // other click handlers. The card has no player until place().
        CwpFloatingVideoView view = new CwpFloatingVideoView(context, url, urlLocalPathMap.get(url), firstFrame, this);
        videos.put(url, view);
        highContainer.addView(view, layoutParams);
    }

    // ---- replay

    /**
     * Places a recorded video at its recorded position, paused at its start.
     */
    public void showVideo(VideoInsertAction action, Bitmap thumb) {
        String url = action.getVideoUrl();
        // A url already on the board is skipped, so replaying the same insert twice leaves a
        // single card.
        if (lowContainer == null || videos.containsKey(url)) {
            return;
        }
        // A local path mapped earlier wins over the recorded one; the recorded path is mapped only
        // when none exists.
        String path = urlLocalPathMap.get(url);
        if (path == null) {
            path = action.getVideoPath();
            urlLocalPathMap.put(url, path);
        }
        CwpFloatingVideoView view = new CwpFloatingVideoView(context, url, path, thumb, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(action.getWidth(), action.getHeight());
        params.leftMargin = action.getX();
        params.topMargin = action.getY();
        videos.put(url, view);
        lowContainer.addView(view, params);
        // setControllerVisible is ignored while a card floats, so the remembered visibility is
        // applied only after place().
        view.place();
        view.setControllerVisible(controllerVisible);
    }

    public void playVideo(String url, int progress) {
        CwpFloatingVideoView view = videos.get(url);
        // A floating card has no player, so play, pause and volume calls on it do nothing.
        if (view == null || view.getPlayer() == null) {
            return;
        }
        // Other players are paused without any report and without touching currentUrl, so only one
        // video plays at a time.
        stopAllOtherVideo(url);
        view.getPlayer().resume(progress);
        view.updatePlayState(true);
        // Marking a replayed play here lets resumeCurrentVideo restart it after pauseCurrentVideo.
        currentUrl = url;
    }

    /**
     * Pauses at progress; the thumbnail (the recorded frame) covers the player when given.
     */
    public void pauseVideo(String url, int progress, Bitmap thumb) {
        CwpFloatingVideoView view = videos.get(url);
        if (view == null || view.getPlayer() == null) {
            return;
        }
        view.getPlayer().pause(progress);
        view.updatePlayState(false);
        if (thumb != null) {
            view.setThumbnail(thumb);
        }
        // Clears the mark only when this was the marked video; pausing a different one leaves the
        // mark in place.
        if (url.equals(currentUrl)) {
            currentUrl = null;
        }
    }

    public void setVideoVolume(String url, float volume) {
        CwpFloatingVideoView view = videos.get(url);
        if (view != null && view.getPlayer() != null) {
            view.getPlayer().setVolume(volume);
            view.updateVolume(volume);
        }
    }

    public void removeVideo(String url) {
        // The card is removed from the map first, its player released, and then it is detached
        // from whichever container holds it (high while floating, low once placed).
        CwpFloatingVideoView view = videos.remove(url);
        if (view != null) {
            view.release();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // Runs even when no card existed, so a stale mark is still cleared.
        if (url.equals(currentUrl)) {
            currentUrl = null;
        }
    }

    public void removeAllVideos() {
        // The keys are copied because removeVideo removes from the map; looping over the live key
        // set while removing would throw ConcurrentModificationException.
        for (String url : videos.keySet().toArray(new String[0])) {
            removeVideo(url);
        }
    }

    // ---- state

    /**
     * Plays the video pauseCurrentVideo stopped (or the one the replay marked playing), then runs
     * complete.
     */
    public void resumeCurrentVideo(Runnable complete) {
        String url = currentUrl;
        if (url != null) {
            CwpFloatingVideoView view = videos.get(url);
            // A video already playing is left alone. A paused one restarts at the player's own
            // position, for example resume(12000) when paused at 12000. No other video is stopped
            // and nothing is reported.
            if (view != null && view.getPlayer() != null && !view.getPlayer().isPlaying()) {
                view.getPlayer().resume((int) view.getPlayer().getPlayer().getCurrentPosition());
                view.updatePlayState(true);
            }
        }
        // Runs synchronously, whether or not anything was resumed.
        if (complete != null) {
            complete.run();
        }
    }

    /**
     * Pauses the playing video and remembers it for resumeCurrentVideo.
     */
    public void pauseCurrentVideo() {
        // Every playing video is paused; when several were playing, currentUrl ends at the last
        // one in insert order. When none plays, an earlier mark is kept.
        for (Map.Entry<String, CwpFloatingVideoView> entry : videos.entrySet()) {
            XhExoVideoPlayer player = entry.getValue().getPlayer();
            if (player != null && player.isPlaying()) {
                player.pause();
                entry.getValue().updatePlayState(false);
                currentUrl = entry.getKey();
            }
        }
    }

    /**
     * Marks the video resumeCurrentVideo starts (the replay's state at a preview point).
     */
    public void setCurrentVideo(String url) {
        currentUrl = url;
    }

    /**
     * Pauses every video except url (all for null).
     */
    public void stopAllOtherVideo(String url) {
        // Because String.equals(null) is false, a null url matches no card and every video is
        // paused.
        for (Map.Entry<String, CwpFloatingVideoView> entry : videos.entrySet()) {
            if (entry.getKey().equals(url)) {
                continue;
            }
            XhExoVideoPlayer player = entry.getValue().getPlayer();
            if (player != null && player.isPlaying()) {
                player.pause();
                entry.getValue().updatePlayState(false);
            }
        }
    }

    /**
     * Whether the user's video actions are reported to the listener.
     */
    public void setRecordEnable(boolean recordEnable) {
        this.recordEnable = recordEnable;
    }

    public void setFullscreenEnable(boolean fullscreenEnable) {
        this.fullscreenEnable = fullscreenEnable;
    }

    public void setPlayEnable(boolean playEnable) {
        this.playEnable = playEnable;
    }

    /**
     * Remembered so that cards placed later by showVideo or onConfirm get the same visibility.
     */
    private boolean controllerVisible = true;

    public void setControllerVisible(boolean visible) {
        controllerVisible = visible;
        for (CwpFloatingVideoView view : videos.values()) {
            view.setControllerVisible(visible);
        }
    }

    /**
     * Unlike removeAllVideos, the cards stay attached to their containers; only the players are
     * released and the map emptied.
     */
    public void release() {
        for (CwpFloatingVideoView view : videos.values()) {
            view.release();
        }
        videos.clear();
        currentUrl = null;
    }

    /**
     * The first frame of a video file (a path or a file:// uri), null when it cannot be read.
     */
    public static Bitmap getFirstFrame(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The retriever is released on every return path, and a failing release is ignored so
            // it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    // ---- the user's actions on a card

    private boolean canInteract() {
        // With no status listener, interaction is always allowed.
        return interactStatusListener == null || interactStatusListener.canInteract();
    }

    @Override
    public void onConfirm(CwpFloatingVideoView view) {
        // The new params take the card's drawn size and the margins it was dragged to, so the
        // placed card lands where the user left it. The cast assumes the high container gave it
        // FrameLayout params.
        FrameLayout.LayoutParams floating = (FrameLayout.LayoutParams) view.getLayoutParams();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
        params.leftMargin = floating.leftMargin;
        params.topMargin = floating.topMargin;
        // The thumbnail falls back from the file's first frame to the card's frame, then to a
        // blank bitmap of the card's size. Each side is at least 1 because Bitmap.createBitmap
        // rejects 0; for example, a width of 0 becomes 1.
        Bitmap thumb = getFirstFrame(view.getVideoPath());
        if (thumb == null) {
            thumb = view.getFirstFrame();
        }
        if (thumb == null) {
            thumb = Bitmap.createBitmap(Math.max(1, params.width), Math.max(1, params.height), Bitmap.Config.ARGB_8888);
        }
        // The card moves to the low container before place(), so the player is created where it
        // stays.
        highContainer.removeView(view);
        lowContainer.addView(view, params);
        view.place();
        view.setControllerVisible(controllerVisible);
        // Reported whatever recordEnable holds.
        if (videoActionListener != null) {
            videoActionListener.onInsert(view.getVideoUrl(), view.getVideoPath(), params.leftMargin, params.topMargin,
                    params.width, params.height, thumb);
        }
    }

    @Override
    public void onCancel(CwpFloatingVideoView view) {
        // Cancelling reports only onDeleteConfirmed, never onDelete. The floating card has no
        // player, so its release does nothing.
        removeVideo(view.getVideoUrl());
        if (videoActionListener != null) {
            videoActionListener.onDeleteConfirmed();
        }
    }

    @Override
    public void onPlayClick(CwpFloatingVideoView view) {
        XhExoVideoPlayer player = view.getPlayer();
        if (player == null || !canInteract()) {
            return;
        }
        String url = view.getVideoUrl();
        // The position is read before pausing or playing, so the report carries the point where
        // the state changed.
        int progress = (int) player.getPlayer().getCurrentPosition();
        if (player.isPlaying()) {
            // The frame is grabbed while the video is still playing. pauseVideo gets null so the
            // card itself is not covered; the frame goes only to the listener.
            Bitmap thumb = player.getCurrentFrame();
            if (thumb == null) {
                thumb = view.getFirstFrame();
            }
            pauseVideo(url, progress, null);
            if (recordEnable && videoActionListener != null) {
                videoActionListener.onPause(url, progress, thumb);
            }
        } else {
            // playEnable and canPlay are checked only on this branch, so they stop starting a
            // video but never stop pausing one.
            if (!playEnable || (interactStatusListener != null && !interactStatusListener.canPlay())) {
                return;
            }
            playVideo(url, progress);
            if (recordEnable && videoActionListener != null) {
                videoActionListener.onStart(url, progress);
            }
        }
    }

    @Override
    public void onVolumeClick(CwpFloatingVideoView view) {
        XhExoVideoPlayer player = view.getPlayer();
        if (player == null || !canInteract()) {
            return;
        }
        // Any positive volume mutes and zero restores full volume; for example, 0.5 becomes 0.
        float volume = player.getVolume() > 0 ? 0f : 1f;
        setVideoVolume(view.getVideoUrl(), volume);
        if (recordEnable && videoActionListener != null) {
            videoActionListener.onVolumeChanged(view.getVideoUrl(), volume);
        }
    }

    @Override
    public void onFullscreenClick(CwpFloatingVideoView view) {
        // Full screen needs a status listener; without one the click does nothing.
        if (fullscreenEnable && interactStatusListener != null) {
            interactStatusListener.onFullscreen(view.getVideoUrl());
        }
    }

    @Override
    public void onDeleteClick(CwpFloatingVideoView view) {
        if (!editable || !canInteract()) {
            return;
        }
        String url = view.getVideoUrl();
        // onDelete is sent while the card is still in the map; onDeleteConfirmed follows the
        // removal even when recording is off.
        if (recordEnable && videoActionListener != null) {
            videoActionListener.onDelete(url);
        }
        removeVideo(url);
        if (videoActionListener != null) {
            videoActionListener.onDeleteConfirmed();
        }
    }
}
