/*
 * Screen methods for a replace confirmation that runs a given download, and for showing, updating
 * and hiding download progress.
 */
package com.zalnerex.resourcecenter.ui;

import com.xh.xhcore.common.base.IBaseView;

public interface IResourceCenterView extends IBaseView {
    void showReplaceResourceDialog(Runnable downloadRun);

    void showDownloadProgress();

    void updateDownloadProgress(int progress);

    void hideDownloadProgress();
}
