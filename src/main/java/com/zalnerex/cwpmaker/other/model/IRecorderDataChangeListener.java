/*
 * Callbacks for reporting save results, maker start, recording start and status changes, cursor
 * hiding, and preview toggling.
 */
package com.zalnerex.cwpmaker.other.model;

public interface IRecorderDataChangeListener {

    void onSaveCourse(int saveSuccess);

    void onStartMaker();

    void onRecordStart(long totalTime, long totalTimeTemp, boolean isPause, boolean isVoiceClose);

    void onCursorHide(long totalTime, long totalDuration);

    void onRecordStatusChange(int status);


    void onPreviewStart(boolean isPreView);

}
