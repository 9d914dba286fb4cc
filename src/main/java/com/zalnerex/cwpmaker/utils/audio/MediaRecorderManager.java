/*
 * Records microphone takes into a temporary AMR file and merges each take into the main recording
 * when it stops. A take starts at a whole-file time and wave index, and the recorder's frame
 * times, which are relative to the take, are shifted by that start before they go to
 * IRecordCallBack. Every other frame becomes a progress point, computed in order on a single
 * worker thread. Stopping releases the recorder, then overwrites or splices the take through
 * CompoundFileManager, and waits for the last progress task. A 500 ms timer reports a busy
 * microphone unless a frame arrives first.
 */
package com.zalnerex.cwpmaker.utils.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.xh.common.util.other.FileUtils;
import com.xh.microrecord.audio.AudioRecordProvider;
import com.xh.microrecord.audio.CwpAudioRecorder;
import com.xh.microrecord.audio.ICwpRecorder;
import com.xh.microrecord.constant.AMRConstant;
import com.xh.player.util.audio.AmplitudeCalculator;
import com.xh.xhcore.common.util.XHLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MediaRecorderManager implements IMediaRecorderManager, ICwpRecorder.FrameCallBack {
    private final String TAG = "MediaRecorderManager";
    private static final String TEMP_AUDIO_NAME = "temp_maker_audio.amr";
    private IRecordCallBack recordCallBack;
    private long audioTimeWhenStartRecord = 0;
    private ICwpRecorder mMediaRecorder;
    /**
     * Uses one worker thread, so progress tasks run in submission order and currentRecordIndex is
     * advanced only there. The thread's priority is raised both through the Android process call
     * and through the Java thread priority.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor((Runnable r) -> {
        Thread thread = new Thread(() -> {
            android.os.Process.setThreadPriority(-1);
            r.run();
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    });
    private volatile Future recordProcessTask = null;
    /**
     * Bound to the looper of the thread that constructs this object, and the busy-mic timer runs
     * there.
     */
    private final Handler handler = new Handler();
    private final AmplitudeCalculator amplitudeCalculator = new AmplitudeCalculator();
    double lastAmplitude;
    private String tempRecordFilePath;
    private String recordFilePath;

    /**
     * The defaults are AMR-WB at 12650 bps. setFormat changes them, and the change takes effect at
     * the next startRecord.
     */
    private int outputFormat = MediaRecorder.OutputFormat.AMR_WB;
    private int audioEncoder = MediaRecorder.AudioEncoder.AMR_WB;
    private int audioEncodingBitRate = 12650;
    private int currentRecordIndex;
    private long currentRecordTime;

    private void setAudioEncodingBitRate(int audioEncodingBitRate) {
        this.audioEncodingBitRate = audioEncodingBitRate;
    }

    private void setOutputFormat(int outputFormat) {
        this.outputFormat = outputFormat;
    }

    private void setAudioEncoder(int audioEncoder) {
        this.audioEncoder = audioEncoder;
    }

    private volatile boolean checkMicBusy = false;

    private final Runnable micIsBusyTask = new Runnable() {
        @Override
        public void run() {
            setCheckMicBusy(false);
            if (recordCallBack != null) recordCallBack.onMicBusy();
        }
    };

    /**
     * Paths are joined by plain concatenation, so parentPath must end with a separator. Both files
     * are deleted here, so each manager starts with no recording.
     */
    public MediaRecorderManager(String parentPath, String recordFilePath) {
        tempRecordFilePath = parentPath + TEMP_AUDIO_NAME;
        this.recordFilePath = parentPath + recordFilePath;
        XHLog.i(TAG, "RecordFiles  tempRecordFilePath=" + tempRecordFilePath +
                " recordFilePath=" + this.recordFilePath);
        clearAudioFile();
    }


    private boolean isCheckMicBusy() {
        return checkMicBusy;
    }

    public void setCheckMicBusy(boolean checkMicBusy) {
        this.checkMicBusy = checkMicBusy;
    }

    @Override
    public void onDestroy() {
        releaseMediaRecord();
        if (executorService != null) {
            executorService.shutdown();
            setRecordCallBack(null);
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each take starts from an empty temp file. Errors are only printed, and with no frames
     * arriving the busy-mic timer then fires onMicBusy.
     */
    private void initAudioRecord() {
        File recordFile = new File(tempRecordFilePath);
        if (recordFile.exists()) recordFile.delete();
        try {
            new File(tempRecordFilePath).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mMediaRecorder = new CwpAudioRecorder();
            mMediaRecorder.setUp(new AudioRecordProvider());
            mMediaRecorder.setFrameCallBack(this);
            mMediaRecorder.init(MediaRecorder.AudioSource.MIC, audioEncodingBitRate, outputFormat, audioEncoder, tempRecordFilePath);
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearAudioFile() {
        FileUtils.deleteFilePath(tempRecordFilePath);
        FileUtils.deleteFilePath(recordFilePath);
    }

    @Override
    public void startRecord(int[] startPosition) {
        currentRecordIndex = startPosition[0];
        currentRecordTime = startPosition[1];
        releaseMediaRecord();
        // Taken before the recorder starts, so a frame read at once can't move the start time.
        countThisRecordTimeMscSecond();
        initAudioRecord();
        setCheckMicBusy(true);
        handler.postDelayed(micIsBusyTask, 500);
    }

    private void countThisRecordTimeMscSecond() {
        audioTimeWhenStartRecord = currentRecordTime;
    }

    public void stopRecord() {
        stopRecord(MODE_COVER);
    }

    /**
     * The recorder is released before merging, so the temp file is complete and no new frames
     * come; any mode other than MODE_INSERT overwrites. The wait afterwards covers only the last
     * progress task, but because the worker is single-threaded, all earlier tasks have run too.
     */
    public void stopRecord(int mode) {
        releaseMediaRecord();
        if (mode != MODE_INSERT) {
            compoundAudioFile();
        } else {
            insertAudioFile();
        }
        if (recordProcessTask != null) {
            try {
                recordProcessTask.get();
                Log.d(TAG, "停止录制");
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void compoundAudioFile() {
        try {
            CompoundFileManager compoundFileManager = CompoundFileManager.getInstance();
            File audioFile = new File(recordFilePath);
            if (audioFile.exists()) {
                File tempFile = new File(tempRecordFilePath);
                // Turns the take's start time into the byte offset after the frame ending there,
                // so the take overwrites from that point: a start of 100 with 20 ms frames writes
                // after the fifth frame.
                int seek = compoundFileManager.seekByTime(audioTimeWhenStartRecord, audioFile);
                compoundFileManager.copy(audioFile, tempFile, seek);
                tempFile.delete();
            } else {
                FileUtils.changeFileName(tempRecordFilePath, audioFile.getName());
            }
            if (recordCallBack != null) {
                recordCallBack.onCompoundFileFinished(compoundFileManager.getDuration(audioFile));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void insertAudioFile() {
        CompoundFileManager compoundFileManager = CompoundFileManager.getInstance();
        File audioFile = new File(recordFilePath);
        int duration;
        if (audioFile.exists()) {
            // Splices the take in after the frames ending at or before the start time; on failure
            // the returned duration is the old file's.
            duration = compoundFileManager.insertAudioFile(audioFile, new File(tempRecordFilePath), audioTimeWhenStartRecord);
        } else {
            FileUtils.changeFileName(tempRecordFilePath, audioFile.getName());
            duration = (int) compoundFileManager.getDuration(audioFile);
        }
        if (recordCallBack != null) {
            recordCallBack.onCompoundFileFinished(duration);
        }
    }

    private void releaseMediaRecord() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    @Override
    public String getAudioFile() {
        return recordFilePath;
    }

    /**
     * Updated on every reported frame to its whole-file time, the time of the wave's newest point,
     * so an action never lies after the point a later take starts from.
     */
    @Override
    public long getCurrentAudioTime() {
        return currentRecordTime;
    }

    @Override
    public boolean onSkipFrame(long currentTimeMscSecond) {
        // Converts to whole-file time: a take started at 3000 reports its 40 ms frame as 3040.
        long realTime = audioTimeWhenStartRecord + currentTimeMscSecond;
        if (recordCallBack != null) {
            return recordCallBack.onSkipFrame(realTime);
        }
        return false;
    }

    @Override
    public void onRecordFrame(long currentTimeMscSecond, int maxAmplitude) {
        // The first frame shows the microphone works, so the pending busy report is cancelled.
        if (isCheckMicBusy()) {
            setCheckMicBusy(false);
            handler.removeCallbacks(micIsBusyTask);
        }

        long realTime = audioTimeWhenStartRecord + currentTimeMscSecond;

        // Only report every other 20 ms frame
        if (realTime / AMRConstant.FRAME_DURATION % 2 != 0) {
            return;
        }
        // Set before submission, so getCurrentAudioTime moves with each reported frame even when
        // the worker lags behind.
        currentRecordTime = realTime;
        // The worker reads currentRecordIndex and advances it once per reported frame, so
        // consecutive points get consecutive indexes, starting at the index given to startRecord.
        recordProcessTask = executorService.submit(() -> {
            if (recordCallBack != null) {
                double amplitude = maxAmplitude;
                checkRecorderSilenceChanged(amplitude, currentRecordTime);
                int percent = amplitudeCalculator.calculateAmplitude(amplitude, currentRecordIndex);
                recordCallBack.onRecordProgress(currentRecordIndex, percent, realTime);
                currentRecordIndex++;
            }
        });
    }

    private void checkRecorderSilenceChanged(double amplitude, long currentTimeMscSecond) {
        // Logs only when the amplitude crosses 30 in either direction, and only then updates
        // lastAmplitude; a value of exactly 30 never counts as a crossing. With lastAmplitude at
        // 0, a first value of 45 logs.
        if ((amplitude < 30 && lastAmplitude > 30) || (amplitude > 30 && lastAmplitude < 30)) {
            Log.d(TAG, "amplitude:" + amplitude + " lastAmplitude: " + lastAmplitude + "  currentTime: " + currentTimeMscSecond);
            lastAmplitude = amplitude;
        }
    }

    public void setRecordCallBack(IRecordCallBack recordCallBack) {
        this.recordCallBack = recordCallBack;
    }

    @Override
    public void setFormat(int format) {
        // Format 1 selects AMR-NB at 12200 bps and format 2 selects AMR-WB at 12650. Any other
        // value keeps the current settings.
        switch (format) {
            case 1:
                setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                setAudioEncodingBitRate(12200);
                break;
            case 2:
                setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                setAudioEncodingBitRate(12650);
                break;
        }
    }
}
