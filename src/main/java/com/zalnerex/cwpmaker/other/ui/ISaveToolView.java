/*
 * Contract for a save-tool panel: show, hide, collapse, completion and click locking.
 */
package com.zalnerex.cwpmaker.other.ui;

public interface ISaveToolView {
    void closeTools();
    void show();
    void showComplete();
    void hide();
    void setEnable(boolean flag);
}
