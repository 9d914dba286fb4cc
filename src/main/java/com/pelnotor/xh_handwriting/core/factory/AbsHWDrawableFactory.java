/*
 * Turns a DrawType into a drawable object. The public initHWDrawable switches on the type and
 * hands the same type and config to one abstract hook per shape family, so a subclass only decides
 * which concrete class to build. Some types share one hook (LINE and DASHLINE, TRIANGLE and
 * TRAPEZIUM, OVAL and CIRCLE, ARC and ARC2), so the hook also receives the type to tell them
 * apart. Any constant not listed goes to initDefaultHWDrawable. The result type H is inferred from
 * the caller's assignment, so the caller chooses the static type it expects.
 */
package com.pelnotor.xh_handwriting.core.factory;

import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWDrawableConfig;

public abstract class AbsHWDrawableFactory {

    /**
     * A null type throws NullPointerException at the switch before any hook runs. H is erased, so
     * a hook's object that is not the caller's H only fails with ClassCastException where the
     * caller assigns the result.
     */
    public <H extends HWAbsBaseDrawable> H initHWDrawable(DrawType type, HWDrawableConfig drawableConfig) {
        switch (type) {
            case CURVE:
                return this.initCurveHWDrawable(type, drawableConfig);
            case DASH:
                return this.initDashHWDrawable(type, drawableConfig);
            case LINE:
            // LINE falls through to DASHLINE's branch, so both reach initLineHWDrawable with their
            // own type value.
            case DASHLINE:
                return this.initLineHWDrawable(type, drawableConfig);
            case ARROW:
                return this.initArrowHWDrawable(type, drawableConfig);
            case MARKER_CURVE:
                return this.initMarkerCurveHWDrawable(type, drawableConfig);
            case TRIANGLE:
            // TRIANGLE falls through, so both shapes go to one hook.
            case TRAPEZIUM:
                return this.initTriangleOrTrapeziumHWDrawable(type, drawableConfig);
            case RECTANGLE:
                return this.initRectangleHWDrawable(type, drawableConfig);
            case OVAL:
            // OVAL and CIRCLE share the oval hook; only the passed type separates them.
            case CIRCLE:
                return this.initOvalHWDrawable(type, drawableConfig);
            case CIRCLE_INCLUSIVE_CENTER:
                return this.initCircleInclusiveCenterHWDrawable(type, drawableConfig);
            case COORDINATE:
                return this.initCoordinateHWDrawable(type, drawableConfig);
            case NUMBER_AXIS:
                return this.initNumberAxisHWDrawable(type, drawableConfig);
            case ARC:
            // ARC and ARC2 share one hook in the same way.
            case ARC2:
                return this.initArcHWDrawable(type, drawableConfig);
            case PARALLELOGRAM:
                return this.initParallelogramHWDrawable(type, drawableConfig);
            case RHOMBUS:
                return this.initRhombusHWDrawable(type, drawableConfig);
            case CUBE:
                return this.initCubeHWDrawable(type,drawableConfig);
            case CYLINDER:
                return this.initCylinderHWDrawable(type,drawableConfig);
            case CONE:
                return this.initConeHWDrawable(type,drawableConfig);
            // Every DrawType constant without its own case ends up here, including any constant
            // added to the enum later without a matching case.
            default:
                return this.initDefaultHWDrawable(type, drawableConfig);
        }

    }

    /**
     * Each hook must return a subclass of HWAbsBaseDrawable built from the given type and config;
     * it is called only through initHWDrawable's switch.
     */
    protected abstract <H extends HWAbsBaseDrawable> H initCurveHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initDashHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initLineHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initArrowHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initMarkerCurveHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initTriangleOrTrapeziumHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initRectangleHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initParallelogramHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initRhombusHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initOvalHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initCircleInclusiveCenterHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initCoordinateHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initNumberAxisHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    protected abstract <H extends HWAbsBaseDrawable> H initArcHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    /**
     * Fallback hook for types the switch does not name.
     */
    protected abstract <H extends HWAbsBaseDrawable> H initDefaultHWDrawable(DrawType type,HWDrawableConfig drawableConfig);

    /**
     * The last three hooks name their first parameter drawType, but it carries the same DrawType
     * value as type does in the others.
     */
    protected abstract <H extends HWAbsBaseDrawable> H initCubeHWDrawable(DrawType drawType,HWDrawableConfig drawableConfig);
    protected abstract <H extends HWAbsBaseDrawable> H initCylinderHWDrawable(DrawType drawType,HWDrawableConfig drawableConfig);
    protected abstract <H extends HWAbsBaseDrawable> H initConeHWDrawable(DrawType drawType,HWDrawableConfig drawableConfig);

}
