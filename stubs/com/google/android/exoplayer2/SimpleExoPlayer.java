// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2.SimpleExoPlayer), which no registry serves: only the members this app uses, handing on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one local file through MediaPlayer. It prepares asynchronously; once prepared it reports
 * the timeline and STATE_READY, and STATE_ENDED at the end of the media.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long pendingSeek;
    private float volume = 1f;
    private float speed = 1f;
    private Surface surface;

    public SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Starts loading the media (ExoPlayer takes a MediaSource; a file or content uri is enough here).
     */
    public void prepare(Uri uri) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.setVolume(volume, volume);
            if (pendingSeek > 0) {
                mp.seekTo((int) pendingSeek);
            }
            for (EventListener listener : listeners) {
                // Listeners always get Timeline.EMPTY and a null manifest here, unlike ExoPlayer,
                // which passes the timeline of the loaded media.
                listener.onTimelineChanged(Timeline.EMPTY, null, 0);
            }
            if (playWhenReady) {
                startPlayer();
            }
            setState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // A failure only moves the state to STATE_IDLE in this stub, unlike ExoPlayer, which
            // also reports the error to its listeners.
            setState(STATE_IDLE);
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, uri);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            setState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(STATE_IDLE);
        }
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                // Asking to play after the end restarts from 0 here, unlike ExoPlayer, which stays
                // ended until a seek.
                if (playbackState == STATE_ENDED) {
                    mediaPlayer.seekTo(0);
                    playbackState = STATE_READY;
                }
                startPlayer();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (playbackState == STATE_ENDED) {
                setState(STATE_READY);
            }
        } else {
            pendingSeek = positionMs;
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (prepared) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Applied when playing; MediaPlayer would start a paused player on a speed change.
     */
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (prepared && mediaPlayer.isPlaying()) {
            applySpeed();
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.addIfAbsent(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingSeek;
    }

    @Override
    public long getDuration() {
        // An unknown duration gives 0 here, unlike ExoPlayer, which returns C.TIME_UNSET.
        return prepared ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    public void release() {
        releasePlayer();
        listeners.clear();
    }

    private void startPlayer() {
        mediaPlayer.start();
        if (speed != 1f) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            } catch (RuntimeException ignored) {
                // The media does not support this speed
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playbackState = STATE_IDLE;
    }

    private void setState(int state) {
        playbackState = state;
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
