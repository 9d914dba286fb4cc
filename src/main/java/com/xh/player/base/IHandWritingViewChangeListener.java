package com.xh.player.base;

import com.pelnotor.xh_handwriting.DrawType;

/**
 * What a handwriting view reports: the pen or shape type changed, and a shape edit view was
 * opened (true) or closed (false).
 */
public interface IHandWritingViewChangeListener {
    void onDrawTypeChange(DrawType drawType);

    void onGeometryViewChange(boolean hasGeometryView);
}
