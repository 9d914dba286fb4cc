/*
 * Contract for recording takes from a start position and stopping them in one of two modes,
 * MODE_COVER or MODE_INSERT.
 */
package com.zalnerex.cwpmaker.utils.audio;

public interface IMediaRecorderManager {

    void startRecord(int[] position);

    void stopRecord();

    void stopRecord(int mode);

    void setRecordCallBack(IRecordCallBack recordCallBack);

    void setFormat(int format);

    void onDestroy();

    String getAudioFile();

    long getCurrentAudioTime();

    int MODE_COVER = 0;
    int MODE_INSERT = 1;

}
