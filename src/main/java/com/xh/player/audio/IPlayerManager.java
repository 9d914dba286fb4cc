package com.xh.player.audio;

/**
 * Plays a course's audio file. Like android.media.MediaPlayer, calls on a player that was not
 * initialised throw IllegalStateException.
 */
public interface IPlayerManager {

    void setCallBack(PlayProgressCallBack callBack);

    void initMediaPlayer(String path);

    void seekToProgress(int progressMs);

    void startMediaPlayer();

    void pauseMediaPlayer();

    void releaseMediaPlayer();

    void setVolume(float volume);

    /**
     * Length in ms, 0 before initMediaPlayer.
     */
    int getDuration();

    /**
     * Called on the playing thread.
     */
    interface PlayProgressCallBack {
        /**
         * The position played, in ms, every 20 to 40 ms while playing.
         */
        void onProgressChange(int currentProgress);

        void onCourseAudioPlayCompleted();
    }
}
