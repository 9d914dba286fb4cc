/*
 * Decodes an AMR file on a thread of its own and streams the PCM into an AudioTrack.
 * initMediaPlayer opens the decoder and sets the duration. startMediaPlayer starts a thread from
 * positionFrame. Pause, seek and release all go through stopPlaying: it clears playing, pauses the
 * track and joins the thread, and the thread stores the frame it reached in positionFrame as it
 * ends. Cross-thread state lives in volatile fields, and playThread is swapped under the instance
 * lock. Progress and completion reach the callback on the playing thread.
 */
package com.xh.player.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import com.xh.microrecord.constant.AMRConstant;
import com.xh.player.util.audio.AmrDecoder;

import java.io.IOException;

/**
 * Plays an AMR file: AmrDecoder turns its frames into PCM, which an AudioTrack plays. Progress is
 * the position the track has played, reported after each 20 ms frame.
 */
public class AudioTrackPlayerManager implements IPlayerManager {

    private static final String TAG = "AudioTrackPlayer";

    private PlayProgressCallBack callBack;
    private volatile AmrDecoder decoder;
    private int duration;
    /** The frame playing starts from. */
    private volatile int positionFrame;
    private volatile float volume = 1f;
    private volatile boolean playing;
    private volatile AudioTrack audioTrack;
    private Thread playThread;

    @Override
    public void setCallBack(PlayProgressCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void initMediaPlayer(String path) {
        // Stops and joins any thread still playing an earlier file before its decoder is replaced.
        releaseMediaPlayer();
        try {
            decoder = new AmrDecoder(path);
        } catch (IOException e) {
            throw new IllegalStateException("can't play " + path, e);
        }
        // Duration is the frame count times the frame length. With 20 ms frames, 500 frames give
        // 10000 ms.
        duration = decoder.getFrameCount() * AMRConstant.FRAME_DURATION;
        positionFrame = 0;
    }

    private AmrDecoder requireDecoder() {
        AmrDecoder current = decoder;
        if (current == null) throw new IllegalStateException("player not initialised");
        return current;
    }

    @Override
    public void seekToProgress(int progressMs) {
        // Converts the progress to a frame and clamps it to 0..frameCount. With 20 ms frames, 1050
        // ms gives frame 52, a negative value gives 0, and a value past the end gives frameCount.
        int frame = Math.max(0, Math.min(progressMs / AMRConstant.FRAME_DURATION, requireDecoder().getFrameCount()));
        boolean wasPlaying = playing;
        // Stop first: a stopped thread writes its own position into positionFrame as it ends.
        // Setting the frame before the join would let that write overwrite it.
        stopPlaying();
        positionFrame = frame;
        if (wasPlaying) startMediaPlayer();
    }

    @Override
    public synchronized void startMediaPlayer() {
        AmrDecoder current = requireDecoder();
        // A second start while playing is ignored. The start frame is taken now, so the thread
        // does not depend on later writes to positionFrame.
        if (playing) return;
        playing = true;
        int startFrame = positionFrame;
        playThread = new Thread(() -> play(current, startFrame), TAG);
        playThread.start();
    }

    @Override
    public void pauseMediaPlayer() {
        stopPlaying();
    }

    @Override
    public void releaseMediaPlayer() {
        stopPlaying();
        decoder = null;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        // Reaches a track that is already playing. A track built later takes the volume when play
        // sets it up.
        AudioTrack track = audioTrack;
        if (track != null) track.setVolume(volume);
    }

    @Override
    public int getDuration() {
        return duration;
    }

    private void stopPlaying() {
        Thread thread;
        // playing is cleared and the thread taken in one locked step, so a concurrent
        // startMediaPlayer cannot slip a new thread in between.
        synchronized (this) {
            playing = false;
            thread = playThread;
            playThread = null;
        }
        // Skips the join when the playing thread itself calls in, for example from a callback.
        // Joining there would wait on itself.
        if (thread != null && thread != Thread.currentThread()) {
            AudioTrack track = audioTrack;
            if (track != null) {
                try {
                    // Pausing silences output at once, before the join waits for the thread to
                    // leave its write loop.
                    track.pause();
                } catch (IllegalStateException ignored) {
                    // released meanwhile
                }
            }
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The playing thread: decodes from startFrame, writes the PCM to the track and reports the
     * played position; at the end it waits for the track to play out, then reports completion.
     */
    private void play(AmrDecoder decoder, int startFrame) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        int sampleRate = decoder.getSampleRate();
        // The buffer is at least the platform minimum and at least sampleRate/5 bytes, which is
        // 100 ms of 16-bit mono. At 8000 Hz that is 1600 bytes.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), sampleRate / 5);
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build())
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build();
        // Published so that stopPlaying and setVolume can reach the track this thread owns.
        audioTrack = track;
        int startMs = startFrame * AMRConstant.FRAME_DURATION;
        // One-element arrays let the decode lambda update these counters.
        long[] written = {0};
        int[] reported = {-1};
        try {
            track.setVolume(volume);
            track.play();
            boolean ended = decoder.decode(startFrame, pcm -> {
                // The loop exits as soon as playing is cleared. A negative count is an error code
                // and ends playback.
                while (pcm.hasRemaining() && playing) {
                    int count = track.write(pcm, pcm.remaining(), AudioTrack.WRITE_BLOCKING);
                    if (count < 0) {
                        Log.e(TAG, "write failed: " + count);
                        playing = false;
                        return false;
                    }
                    // count is in bytes, and a 16-bit mono sample is 2 bytes. written therefore
                    // counts samples, in the same unit as the playback head.
                    written[0] += count / 2;
                }
                reportProgress(track, sampleRate, startMs, reported);
                return playing;
            });
            if (ended && playing) {
                // In stream mode, stop lets the track play out what it has already been given.
                track.stop();
                // The track plays out what it holds, a buffer or so; the wait is capped at 2 s.
                for (int waits = 0; waits < 100 && playing
                        && (track.getPlaybackHeadPosition() & 0xFFFFFFFFL) < written[0]; waits++) {
                    Thread.sleep(AMRConstant.FRAME_DURATION);
                    reportProgress(track, sampleRate, startMs, reported);
                }
                if (playing) {
                    // On a natural end the next start begins from frame 0, and the final progress
                    // reported is the full duration.
                    positionFrame = 0;
                    playing = false;
                    PlayProgressCallBack current = callBack;
                    if (current != null) {
                        current.onProgressChange(duration);
                        current.onCourseAudioPlayCompleted();
                    }
                    return;
                }
            }
            // After a stop, stores the frame reached: the start frame plus played ms divided by
            // the frame length. From frame 50 at 8000 Hz, a head of 8000 samples is 1000 ms, so
            // the frame stored is 100.
            positionFrame = startFrame + playedMs(track, sampleRate) / AMRConstant.FRAME_DURATION;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "playing failed", e);
            playing = false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            // Clears the shared reference before releasing the track. stopPlaying also catches the
            // IllegalStateException thrown by a track released meanwhile.
            audioTrack = null;
            track.release();
        }
    }

    private static int playedMs(AudioTrack track, int sampleRate) {
        // Head position, read as unsigned, converted to ms. At 8000 Hz, 16000 samples give 2000
        // ms.
        return (int) ((track.getPlaybackHeadPosition() & 0xFFFFFFFFL) * 1000 / sampleRate);
    }

    /**
     * Reports the played position when it has moved on by a frame or more since the last report.
     */
    private void reportProgress(AudioTrack track, int sampleRate, int startMs, int[] reported) {
        int position = startMs + playedMs(track, sampleRate);
        // reported starts at -1, so the first position is always sent. After that a report goes
        // out only once the position has moved a frame or more: with 20 ms frames and a last
        // report of 1000, 1015 is skipped and 1020 is sent.
        if (position - reported[0] < AMRConstant.FRAME_DURATION && reported[0] >= 0) return;
        reported[0] = position;
        PlayProgressCallBack current = callBack;
        if (current != null) current.onProgressChange(position);
    }
}
