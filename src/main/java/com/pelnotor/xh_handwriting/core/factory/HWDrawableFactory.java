/*
 * Builds a new drawable on every call by matching each hook of AbsHWDrawableFactory to one
 * constructor taking the type and config. No object is cached or reused, so two calls with the
 * same type give two separate drawables. CURVE, DASH and any unlisted type all get
 * HWCurveDrawable, and the types that share a hook share one class too. The type passed in is the
 * only thing that tells those drawables apart.
 */
package com.pelnotor.xh_handwriting.core.factory;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWArcDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWArrowDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCircleInclusiveCenterDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWConeDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCoordinateDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCubeDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCurveDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWCylinderDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWDrawableConfig;
import com.pelnotor.xh_handwriting.core.drawable.HWLineDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWMarkerCurveDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWNumberAxisDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWOvalDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWParallelogramDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWRectangleDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWRhombusDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWTriangleOrTrapeziumDrawable;

/**
 * Holds no state, so one instance can serve any number of initHWDrawable calls.
 */
public class HWDrawableFactory extends AbsHWDrawableFactory {

    @Override
    protected <H extends HWAbsBaseDrawable> H initCurveHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        // The cast to H is unchecked; the caller's expected type is only checked where it assigns
        // the result.
        return (H) new HWCurveDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initDashHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        // DASH builds the same class as CURVE; only the type value stored in the drawable differs.
        return (H) new HWCurveDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initLineHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        // Reached for both LINE and DASHLINE.
        return (H) new HWLineDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initArrowHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        return (H) new HWArrowDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initMarkerCurveHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        return (H) new HWMarkerCurveDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initTriangleOrTrapeziumHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        // Reached for both TRIANGLE and TRAPEZIUM; the constructor gets the type that decides
        // which shape it is.
        return (H) new HWTriangleOrTrapeziumDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initRectangleHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        return (H) new HWRectangleDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initParallelogramHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        return (H) new HWParallelogramDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initRhombusHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        return (H) new HWRhombusDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initOvalHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        // Reached for both OVAL and CIRCLE.
        return (H) new HWOvalDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initCircleInclusiveCenterHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        // Kept apart from the oval hook, so CIRCLE_INCLUSIVE_CENTER gets its own class, not
        // HWOvalDrawable.
        return (H) new HWCircleInclusiveCenterDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initCoordinateHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        return (H) new HWCoordinateDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initNumberAxisHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        return (H) new HWNumberAxisDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initArcHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        // Reached for both ARC and ARC2.
        return (H) new HWArcDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initDefaultHWDrawable(DrawType type,HWDrawableConfig drawableConfig) {
        // Any type without its own case in initHWDrawable becomes a curve drawable here, as CURVE
        // and DASH do.
        return (H) new HWCurveDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initCubeHWDrawable(DrawType type, HWDrawableConfig drawableConfig) {
        // CUBE, CYLINDER and CONE each get their own class and are not shared with other types.
        return (H) new HWCubeDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initCylinderHWDrawable(DrawType type, HWDrawableConfig drawableConfig) {
        return (H) new HWCylinderDrawable(type,drawableConfig);
    }

    @Override
    protected <H extends HWAbsBaseDrawable> H initConeHWDrawable(DrawType type, HWDrawableConfig drawableConfig) {
        return (H) new HWConeDrawable(type,drawableConfig);
    }
}
