package com.xh.common.listener;

/**
 * Result of extracting an archive with Z7Extractor. Callers override the protected hooks
 * onError(String) and onSuccess(), and onProgress(long) if they show progress. The extractor
 * reports through the public methods, which follow the callbacks of lib7z's IExtractCallback:
 * onGetFileNum once with the entry count, onProgress(name, size) per extracted entry, then
 * onSucceed or onError(code, message).
 */
public abstract class ExtractCallBack {

    private int fileNum;
    private int extractedNum;

    /**
     * Percent done, 0 to 100, after each entry. Does nothing by default.
     */
    protected void onProgress(long percent) {
    }

    protected abstract void onError(String error);

    protected abstract void onSuccess();

    /**
     * The number of entries about to be extracted; restarts the count.
     */
    public void onGetFileNum(int fileNum) {
        this.fileNum = fileNum;
        this.extractedNum = 0;
    }

    /**
     * One entry extracted: with 4 entries, the calls report 25, 50, 75 and 100. Nothing is reported
     * when the count is unknown.
     */
    public void onProgress(String name, long size) {
        extractedNum++;
        if (fileNum > 0) {
            onProgress(Math.min(100L, extractedNum * 100L / fileNum));
        }
    }

    public void onError(int errorCode, String message) {
        onError(message);
    }

    public void onSucceed() {
        onSuccess();
    }
}
