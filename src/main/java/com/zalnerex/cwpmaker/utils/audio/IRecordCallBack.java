/*
 * Receives a recorder's frame-skip queries, progress points, busy-microphone signal and final
 * merged duration.
 */
package com.zalnerex.cwpmaker.utils.audio;

public interface IRecordCallBack {
    boolean onSkipFrame(long currentTime);

    void onRecordProgress(int recordIndex,int progressChange, long currentTime);

    void onMicBusy();

    void onCompoundFileFinished(long duration);
}
