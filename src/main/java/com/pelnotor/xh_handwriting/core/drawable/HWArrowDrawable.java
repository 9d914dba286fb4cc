package com.pelnotor.xh_handwriting.core.drawable;

import android.graphics.Path;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HWGlobalConfig;

/**
 * A line from the first to the last point with an arrowhead at the last point. It is drawn like a
 * pen stroke and is not editable afterwards.
 */
public class HWArrowDrawable extends HWLineDrawable {

    public HWArrowDrawable(DrawType drawType, HWDrawableConfig config) {
        super(drawType, config);
    }

    @Override
    protected Path getLinePath(Path path, float x1, float y1, float x2, float y2) {
        return obtainArrowPath(path, x1, y1, x2, y2, HWGlobalConfig.AXIS_ARROW_HEIGHT,
                HWGlobalConfig.AXIS_OTHER_LENGTH);
    }
}
