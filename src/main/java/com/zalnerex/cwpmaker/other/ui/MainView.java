/*
 * Callbacks for a main screen: archive completion, progress updates, version name and keyCode.
 */
package com.zalnerex.cwpmaker.other.ui;

public interface MainView {
    void onArchiveComplete();
    void updateProgress(int progress);
    void setVersionName(String name);
    void keyCode();
}
