/*
 * Shows one video file in a full-size TextureView and decodes it with a SimpleExoPlayer that init
 * creates and release frees. The player and the drawing surface can appear in either order. If the
 * texture is already available, init attaches the surface; if the player already exists,
 * onSurfaceTextureAvailable attaches it; onSurfaceTextureDestroyed detaches the surface and frees
 * it. A static speed and a weak set of live players let setSpeed change every player at once and
 * also apply to players made later. When the view is touchable, a tap toggles between playing and
 * paused.
 */
package com.xh.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A view that plays one video file. The playback speed is shared by all players (setSpeed).
 */
public class XhExoVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Asked before the user may touch or play an inserted video, and told when they want it full
     * screen.
     */
    public interface OnInteractStatusListener {
        boolean canInteract();

        boolean canPlay();

        void onFullscreen(String videoUrl);
    }

    /**
     * Read again by init and by every resume, so a speed set while no player exists still applies
     * when one starts.
     */
    private static float speed = 1f;
    /**
     * Weak keys mean a view dropped without release is not kept alive by this set. init adds the
     * view and release removes it; adding it twice keeps one entry.
     */
    private static final Set<XhExoVideoPlayer> PLAYERS = Collections.newSetFromMap(new WeakHashMap<>());

    private final TextureView textureView;
    private SimpleExoPlayer player;
    /**
     * Null until the texture becomes available, and null again after it is destroyed.
     */
    private Surface surface;
    private boolean touchable;

    public XhExoVideoPlayer(Context context) {
        this(context, null);
    }

    public XhExoVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The speed of every player, now and for later starts.
     */
    public static void setSpeed(float newSpeed) {
        speed = newSpeed;
        for (XhExoVideoPlayer videoPlayer : PLAYERS) {
            if (videoPlayer.player != null) {
                videoPlayer.player.setPlaybackSpeed(newSpeed);
            }
        }
    }

    /**
     * When touchable, a tap plays or pauses; otherwise touches pass to the parent.
     */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Loads the file (a path or a uri), paused at its start.
     */
    public void init(Context context, String path) {
        // Calling init a second time frees the previous player first, so each view drives one
        // player at a time.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer(context);
        player.setPlaybackSpeed(speed);
        if (surface != null) {
            player.setVideoSurface(surface);
        }
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        player.prepare(uri);
        PLAYERS.add(this);
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Seeks to ms and plays.
     */
    public void resume(int ms) {
        if (player == null) {
            return;
        }
        player.seekTo(ms);
        player.setPlaybackSpeed(speed);
        player.setPlayWhenReady(true);
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Seeks to ms and stays paused.
     */
    public void pause(int ms) {
        if (player == null) {
            return;
        }
        player.setPlayWhenReady(false);
        player.seekTo(ms);
    }

    public boolean isPlaying() {
        // A video that has reached its end counts as not playing even while playWhenReady is still
        // true, so a tap at that point calls resume rather than pause.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
    }

    /**
     * 0..1.
     */
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public float getVolume() {
        // Reports full volume when no player exists.
        return player == null ? 1f : player.getVolume();
    }

    /**
     * The frame on screen, null before the first frame.
     */
    public Bitmap getCurrentFrame() {
        return textureView.isAvailable() ? textureView.getBitmap() : null;
    }

    public void release() {
        // Removed first so that a later setSpeed no longer reaches this view.
        PLAYERS.remove(this);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the parent. Returning true below for every action,
        // including ACTION_DOWN, is what makes Android deliver the ACTION_UP that toggles
        // playback.
        if (!touchable) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && player != null) {
            if (isPlaying()) {
                pause();
            } else {
                // Resuming at the current position keeps the same frame on screen; the long
                // position is cast to int ms.
                resume((int) player.getCurrentPosition());
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setVideoSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player lets go of the surface before the surface is released.
        if (player != null) {
            player.setVideoSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
