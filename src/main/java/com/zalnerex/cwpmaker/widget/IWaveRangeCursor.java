/*
 * Declares a cursor that its host positions, bounds, offsets, draws onto a supplied Canvas and
 * forwards touch events to, with a readable and settable touch flag.
 */
package com.zalnerex.cwpmaker.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface IWaveRangeCursor {
    void setPosition( int point );
    void setCursorLength(int cursorLength);
    void setMaxPosition(int maxPosition);
    void setOffsetX(int offsetX);
    void setOffsetY(int offsetY);
    void onDraw(Canvas canvas);
    boolean onTouch( MotionEvent event);
    boolean getTouchEnable();
    void setTouchEnable(boolean touchEnable);
}
