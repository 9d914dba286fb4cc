// Stand-in for the maker's xhcore framework (com.zalnerex.velrotro7za, its native 7-Zip wrapper), which is not served.
package com.zalnerex.velrotro7za;

/**
 * Progress of VelrotroCwpTools, called on the thread that runs the tool, in this order:
 * onScanBegin, onScanEnd, then per item onTinyProgress and onHugeProgress, and on success only
 * onCleanBegin and onCleanEnd.
 */
public interface CwpCallback {

    void onScanBegin();

    /**
     * count: number of items (files and folders) that will be handled.
     */
    void onScanEnd(int count);

    /**
     * After item index (from 0) of count is handled; done = index + 1.
     */
    void onTinyProgress(int index, int count, int done);

    /**
     * Sizes in KiB, so that done * 100 / total stays inside int. Not sent when total is 0.
     */
    void onHugeProgress(int total, int done);

    void onCleanBegin();

    /**
     * The archive work has ended successfully.
     */
    void onCleanEnd();
}
