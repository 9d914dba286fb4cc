/*
 * Plays one audio file through AudioTrackPlayerManager from a chosen start and turns the player's
 * progress into a fraction of the span from that start to the end. initPlayer must run before
 * startPlayer, which takes the start index and time, and pausePlayer and onDestroy stop the
 * reports. Player setup and teardown happen under playingStatusLock. Progress and completion
 * arrive through the player's callbacks and are gated by the volatile isPlaying. Errors release
 * the player and notify the observer through ViewHandler.runOnMain.
 */
package com.zalnerex.cwpmaker.utils.audio;

import com.xh.player.audio.AudioTrackPlayerManager;
import com.xh.player.audio.IPlayerManager;
import com.zalnerex.cwpmaker.utils.ViewHandler;

import java.io.File;

public class MediaPlayerManager implements IPlayerManager.PlayProgressCallBack {
    private final static String TAG = "MediaPlayerManager";

    /**
     * The time and wave index the current preview began at; progress at or before this time is not
     * reported.
     */
    private long previewStartTime;
    private long previewStartIndex;

    private String playAudioPath;

    private volatile boolean isPlaying = false;
    private IPlayerManager mMediaPlayer;
    private final Object playingStatusLock = new Object();
    private MediaPlayerObserver mPlayerObserver;

    public MediaPlayerManager(String audioPath) {
        playAudioPath = audioPath;
    }

    public void initPlayer() {
        synchronized (playingStatusLock) {
            stop();
            mMediaPlayer = new AudioTrackPlayerManager();
            mMediaPlayer.setCallBack(this);
            File playAudioFile = new File(playAudioPath);
            if (playAudioFile.exists()) {
                try {
                    mMediaPlayer.initMediaPlayer(playAudioPath);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    onPlayException();
                }
            }
        }
    }

    /**
     * Every caller holds playingStatusLock. The player is released even when the pause throws, so
     * a player in a bad state is still freed.
     */
    private void stop() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pauseMediaPlayer();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (mMediaPlayer != null) {
                    mMediaPlayer.releaseMediaPlayer();
                }
            }
        }
    }

    public void onDestroy() {
        // Cleared first, so callbacks that are still arriving find no observer.
        mPlayerObserver = null;
        synchronized (playingStatusLock) {
            stop();
            isPlaying = false;
        }
    }

    private void onPlayException() {
        stop();
        ViewHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mPlayerObserver != null) mPlayerObserver.onStopByError();
            }
        });

    }

    /**
     * startPlayInfo holds the wave index at [0] and the start time at [1], and the player seeks to
     * that time before it starts.
     */
    public void startPlayer(int[] startPlayInfo) {
        int startIndex = startPlayInfo[0];
        int startTime = startPlayInfo[1];
        synchronized (playingStatusLock) {
            try {
                setPreviewStartIndex(startIndex);
                setPreviewStartTime(startTime);
                mMediaPlayer.seekToProgress(startTime);
                // Set before the play thread starts, so its first progress and a quick end are
                // reported.
                isPlaying = true;
                mMediaPlayer.startMediaPlayer();
                mMediaPlayer.setVolume(1);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onPlayException();
            }
        }
    }

    public void pausePlayer() {
        synchronized (playingStatusLock) {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.pauseMediaPlayer();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    stop();
                } finally {
                    isPlaying = false;
                }
            }
        }
    }

    public void setMediaPlayerObserver(MediaPlayerObserver mediaPlayerObserver) {
        mPlayerObserver = mediaPlayerObserver;
    }

    @Override
    public void onProgressChange(int currentProgress) {
        // Progress at or before the start, such as a report just after the seek, is ignored.
        if (currentProgress <= previewStartTime) {
            return;
        }
        long totalProgress = mMediaPlayer.getDuration();
        if (currentProgress > totalProgress) {
            currentProgress = (int) totalProgress;
        }
        // Fraction of the span from the start to the end: start 1000, duration 5000 and progress
        // 3000 give 0.5. The clamp above keeps it at most 1, and the check below requires a
        // positive span before anything is reported.
        float percent = (float) (currentProgress - previewStartTime) / (float) (totalProgress - previewStartTime);
        if (isPlaying && mPlayerObserver != null && totalProgress > previewStartTime) {
            mPlayerObserver.onPlayProcess(currentProgress, percent, (int) previewStartTime, (int) previewStartIndex);
        }
    }

    @Override
    public void onCourseAudioPlayCompleted() {
        // Only a playing session completes. The observer first gets a final progress of the full
        // duration with percent 1, then onPlayComplete, and isPlaying is cleared after that, on
        // the same runnable.
        if (isPlaying) {
            ViewHandler.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerObserver != null) {
                        mPlayerObserver.onPlayProcess(getMediaPlayerDuration(), 1, (int) previewStartTime, (int) previewStartIndex);
                        mPlayerObserver.onPlayComplete();
                    }
                    isPlaying = false;
                }
            });
        }
    }

    private void setPreviewStartIndex(long previewStartIndex) {
        this.previewStartIndex = previewStartIndex;
    }

    private void setPreviewStartTime(long previewStartTime) {
        this.previewStartTime = previewStartTime;
    }

    public int getMediaPlayerDuration() {
        synchronized (playingStatusLock) {
            return mMediaPlayer.getDuration();
        }
    }

    public interface MediaPlayerObserver {

        void onPlayProcess(int progress, float percent, int startTime, int startIndex);

        void onPlayComplete();

        void onStopByError();

    }

}
