package com.zalnerex.cwpmaker.ppt.model;

import com.zalnerex.cwpmaker.bean.BaseAction;

public class PowerPointFullScreenAction extends BaseAction {
    private boolean fullScreen;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public PowerPointFullScreenAction(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void serialize(StringBuilder sb) {
        super.serialize(sb);
        sb.append(getAction().getValue()).append(",");
        sb.append(getTime()).append(",");
        sb.append(getPptIndex()).append(",");
        sb.append(fullScreen ? 1 : 0).append(",");
        sb.append("\n");
    }
}
