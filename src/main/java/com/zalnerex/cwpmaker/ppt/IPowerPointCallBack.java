/*
 * Receives slide events from the presentation page as filled action objects: one method each for
 * animation steps, media playback and full-screen changes.
 */
package com.zalnerex.cwpmaker.ppt;

import com.xh.player.action.ppt.PowerPointEffectAction;
import com.xh.player.action.ppt.PowerPointFullScreenAction;
import com.xh.player.action.ppt.PowerPointMediaAction;

public interface IPowerPointCallBack {
    void obtainPowerPointAction(PowerPointEffectAction powerPointEffectAction);

    void obtainPowerPointMediaAction(PowerPointMediaAction mediaAction);

    void obtainPowerPointFullScreenAction(PowerPointFullScreenAction isFullScreen);
}
