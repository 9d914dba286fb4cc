/*
 * Robolectric tests of the handwriting board, drawn with native graphics. Each board is an 800×600
 * view laid out by hand and fed stylus events built by MakerHost.touch. Results are checked
 * through the board's bitmap pixels and its core view's path list. drag turns a list of points
 * into one DOWN, ten interpolated MOVEs per segment and one UP, all timed by a counter the test
 * shares. The tests cover pen, rubber, undo and redo, the geometry shapes from drawing to saved
 * and scaled strings, PDF scroll offsets, area move and its replay, and restoring a stroke string
 * onto a new board.
 */
package com.pelnotor.xh_handwriting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelnotor.xh_handwriting.core.drawable.HWAbsBaseDrawable;
import com.pelnotor.xh_handwriting.core.drawable.HWEditDrawable;
import com.pelnotor.xh_handwriting.core.factory.HWDrawableFactory;
import com.pelnotor.xh_handwriting.inner.PathInfo;
import com.xh.handwriting.BaseGeometryViewListener;
import com.xh.handwriting.GeometryViewHandler;
import com.xh.handwriting.IHandWritingViewChangeListener;
import com.xh.handwriting.MakerHandWritingViewWrapper;
import com.xh.handwriting.MakerPDFHandWritingViewWrapper;
import com.zalnerex.cwpmaker.MakerHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The writing board: pen, rubber, undo/redo, the geometry shapes, area move and the
 * stroke strings, through the Maker's handwriting views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandWritingBoardTest {

    /**
     * Board size in pixels; layout gives every board exactly this size, so the pixel probes below
     * stay inside its bitmap.
     */
    private static final int W = 800;
    private static final int H = 600;
    private static final int PEN = Color.RED;

    private Activity activity;
    /**
     * Event clock shared by every touch in a test: each event lands 20 ms after the previous one,
     * even across drags, while its down time stays 0.
     */
    private long time;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MakerHandWritingViewWrapper newBoard() {
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        MakerHandWritingViewWrapper view = new MakerHandWritingViewWrapper(activity, attrs);
        // The view is never put in a window, so it is measured and laid out here to get its
        // 800×600 size.
        layout(view);
        view.setPenColor(PEN);
        view.setPaintSizeThreshold(6);
        return view;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
    }

    private static HandWritingScrollCoreView core(HandWritingView view) {
        // The wrapper's first child is the core view, which holds the path list and the
        // stroke-string conversion.
        return (HandWritingScrollCoreView) view.getChildAt(0);
    }

    private void touch(View view, int action, float x, float y) {
        time += 20;
        MotionEvent event = MakerHost.touch(MotionEvent.TOOL_TYPE_STYLUS, 0, time, action, x, y); // the board writes with a stylus only
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** DOWN at the first point, MOVE through the others in 10 steps each, UP at the last. */
    private void drag(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            for (int s = 1; s <= 10; s++) {
                // Linear steps toward the next point: from (100,100) to (300,100) the MOVEs land
                // at x 120, 140, … 300, so the last MOVE already sits on that point.
                touch(view, MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10f,
                        xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10f);
            }
        }
        // UP repeats the last point, so a two-point drag sends 12 events and a three-point one
        // sends 22.
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static boolean inked(HandWritingView view, int x, int y) {
        // Only alpha is read, so ink of any colour counts and a fully transparent pixel is blank.
        return Color.alpha(view.getBitmap().getPixel(x, y)) > 0;
    }

    private static int inkCount(HandWritingView view) {
        Bitmap bitmap = view.getBitmap();
        int count = 0;
        // Samples every second pixel on each axis, which is 400 × 300 = 120000 probes on an
        // 800×600 bitmap.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void penStrokeReachesCallbackAndIsDrawn_undoRedo_rubber() {
        MakerHandWritingViewWrapper view = newBoard();
        List<Integer> actions = new ArrayList<>();
        view.setMotionEventCallback(ev -> actions.add(ev.getActionMasked()));

        drag(view, 100, 100, 300, 100);
        // The callback gets one DOWN, ten MOVEs and one UP, in that order.
        assertEquals(12, actions.size());
        assertEquals(MotionEvent.ACTION_DOWN, (int) actions.get(0));
        assertEquals(MotionEvent.ACTION_UP, (int) actions.get(11));
        assertEquals(1, core(view).getPathInfoList().size());
        // The stroke's middle, (200,100), must carry exactly the pen colour.
        assertEquals(PEN, view.getBitmap().getPixel(200, 100));
        assertFalse(inked(view, 200, 200));

        drag(view, 100, 200, 300, 200);
        assertTrue(inked(view, 200, 200));
        // undo takes the second stroke off, redo puts it back
        assertTrue(view.canBackward());
        view.backward();
        assertFalse(inked(view, 200, 200));
        assertTrue(inked(view, 200, 100));
        assertTrue(view.canForward());
        view.forward();
        assertTrue(inked(view, 200, 200));
        assertFalse(view.canForward());

        // the rubber wipes the whole stroke it crosses, and only that one
        view.setToRubber();
        // A vertical wipe at x 150 crosses only the y-100 stroke. Its far end at x 250 turns blank
        // too, so the whole stroke is gone, while the y-200 stroke remains.
        drag(view, 150, 60, 150, 140);
        assertEquals(1, core(view).getPathInfoList().size());
        assertFalse(inked(view, 250, 100));
        assertTrue(inked(view, 200, 200));
        // The wipe can be undone like a stroke: backward brings the wiped line back.
        view.backward();
        assertTrue(inked(view, 250, 100));

        // a stroke can't be drawn while drawing is not allowed
        view.setToWriting();
        view.setCanDraw(false);
        drag(view, 100, 400, 300, 400);
        assertFalse(inked(view, 200, 400));
    }

    @Test
    public void everyShapeIsDrawnEditedSavedAndScaled() {
        DrawType[] shapes = {DrawType.TRIANGLE, DrawType.TRAPEZIUM, DrawType.RECTANGLE, DrawType.OVAL,
                DrawType.CIRCLE, DrawType.CIRCLE_INCLUSIVE_CENTER, DrawType.COORDINATE, DrawType.NUMBER_AXIS,
                DrawType.ARC, DrawType.ARC2, DrawType.PARALLELOGRAM, DrawType.RHOMBUS, DrawType.CUBE, DrawType.CYLINDER,
                DrawType.CONE};
        for (DrawType type : shapes) {
            // The factory is checked on a throwaway board of its own, before the board under test
            // is built.
            HWAbsBaseDrawable drawable = new HWDrawableFactory().initHWDrawable(type, core(newBoard()));
            assertTrue(type + " editable", drawable instanceof HWEditDrawable);

            MakerHandWritingViewWrapper view = newBoard();
            List<Boolean> geometryViews = new ArrayList<>();
            view.setViewChangeListener(new IHandWritingViewChangeListener() {
                @Override
                public void onDrawTypeChange(DrawType drawType) {
                }

                @Override
                public void onGeometryViewChange(boolean hasGeometryView) {
                    geometryViews.add(hasGeometryView);
                }
            });
            List<String> saved = new ArrayList<>();
            view.setGeometryViewListener(new BaseGeometryViewListener() {
                @Override
                public void onSaveGeometryView(String strokes, float right, float bottom) {
                    saved.add(strokes);
                }

                @Override
                public void onCancelGeometryView() {
                }
            });
            assertTrue(view.setDrawType(type));
            drag(view, 200, 150, 400, 330);
            assertTrue(type + " edit view", view.isGeometryEditable());
            assertEquals(type + "", Boolean.TRUE, geometryViews.get(geometryViews.size() - 1));

            // drag the first drag point 20 px away from the shape's centre
            ViewGroup editView = (ViewGroup) view.getChildAt(1);
            FrameLayout.LayoutParams editParams = (FrameLayout.LayoutParams) editView.getLayoutParams();
            RelativeLayout.LayoutParams pointParams =
                    (RelativeLayout.LayoutParams) editView.getChildAt(0).getLayoutParams();
            float px = editParams.leftMargin + pointParams.leftMargin + pointParams.width / 2f;
            float py = editParams.topMargin + pointParams.topMargin + pointParams.height / 2f;
            // The drag moves 20 px on each axis away from the drawn box's centre, (300,240), which
            // is the middle of 200..400 and 150..330.
            float dx = Math.signum(px - 300) * 20;
            float dy = Math.signum(py - 240) * 20;
            drag(view, px, py, px + dx, py + dy);

            // a touch outside saves it
            drag(view, 790, 590, 790, 590);
            assertFalse(type + " saved", view.isGeometryEditable());
            assertEquals(type + "", Boolean.FALSE, geometryViews.get(geometryViews.size() - 1));
            assertEquals(type + "", 1, saved.size());
            PathInfo shape = view.getGeometryPathInfo();
            assertEquals(type.getCode(), shape.drawType);
            // At least one edge must differ from the drawn box (200,150)-(400,330), showing that
            // the point drag changed the saved shape.
            assertTrue(type + " reshaped", shape.left != 200 || shape.top != 150 || shape.right != 400
                    || shape.bottom != 330);
            assertTrue(type + " drawn", inkCount(view) > 20);
            assertEquals(1, core(view).getPathInfoList().size());

            // the saved string scales, and the scaled string draws the shape twice as large
            String scaled = GeometryViewHandler.scaleGeometryViewCoordinate(saved.get(0), 2f);
            MakerHandWritingViewWrapper replay = newBoard();
            replay.restoreToGeometryOnly(scaled);
            PathInfo restored = core(replay).getPathInfoList().get(0);
            assertEquals(type.getCode(), restored.drawType);
            assertEquals(type + "", shape.right * 2, restored.right, 2f);
            assertEquals(type + "", shape.bottom * 2, restored.bottom, 2f);
            assertEquals(shape.pointsList.size(), restored.pointsList.size());
        }
    }

    @Test
    public void arrowAndDashAreStrokes_pdfShapeStringScales() {
        MakerHandWritingViewWrapper view = newBoard();
        // Arrow and dash are not geometry types, so an arrow drag ends as a plain path with no
        // edit view.
        assertFalse(GeometryViewHandler.isGeometryViewDrawType(DrawType.ARROW));
        assertFalse(GeometryViewHandler.isGeometryViewDrawType(DrawType.DASH));
        view.setDrawType(DrawType.ARROW);
        drag(view, 100, 100, 300, 100);
        assertFalse(view.isGeometryEditable());
        assertEquals(1, core(view).getPathInfoList().size());

        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        MakerPDFHandWritingViewWrapper pdf = new MakerPDFHandWritingViewWrapper(activity, attrs);
        layout(pdf);
        List<String> saved = new ArrayList<>();
        pdf.setGeometryViewListener(new BaseGeometryViewListener() {
            @Override
            public void onSaveGeometryView(String strokes, float right, float bottom) {
                saved.add(strokes);
            }

            @Override
            public void onCancelGeometryView() {
            }
        });
        // scrolled 100 px down the document: the shape is stored in document coordinates
        pdf.scroll(0, -100);
        pdf.onScrollStop();
        pdf.setDrawType(DrawType.RECTANGLE);
        drag(pdf, 200, 150, 400, 330);
        pdf.saveGeometryView();
        // The drawn bottom of 330 plus the 100 px scroll gives 430 in document coordinates.
        assertEquals(430f, pdf.getGeometryPathInfo().bottom, 0.5f);
        String scaled = GeometryViewHandler.scalePDFGeometryViewCoordinate(saved.get(0), 0.5f);
        MakerPDFHandWritingViewWrapper replay = new MakerPDFHandWritingViewWrapper(activity, attrs);
        layout(replay);
        replay.restoreToGeometryOnly(scaled);
        PathInfo restored = core(replay).getPathInfoList().get(0);
        assertEquals(DrawType.RECTANGLE.getCode(), restored.drawType);
        // Halving gives 430 × 0.5 = 215 on the unscrolled replay board.
        assertEquals(215f, restored.bottom, 1f);
        // The left edge halves from 200 to 100 and the top from 250 to 125, so (100,140) lies on
        // the outline.
        assertTrue(inked(replay, 100, 140));
    }

    @Test
    public void areaMoveTakesTheStrokesWithIt() {
        MakerHandWritingViewWrapper view = newBoard();
        drag(view, 100, 100, 200, 100);
        drag(view, 500, 500, 600, 500);
        List<Object[]> saves = new ArrayList<>();
        view.setAreaOperationListener(new HandWritingView.IAreaActionListener() {
            @Override
            public void onSave(RectF rect, int type, float offsetX, float offsetY) {
                saves.add(new Object[]{new RectF(rect), type, offsetX, offsetY});
            }

            @Override
            public void onCancel(int type) {
            }
        });
        assertTrue(view.setActionType(HandWritingScrollCoreView.ACTION_TYPE_AREA_MOVE));
        // This drag selects (50,50)-(250,150), which holds the first stroke but not the second.
        drag(view, 50, 50, 250, 150);
        assertTrue(view.isEditable());
        // Dragging from inside the selection, (150,100), down to (150,300) ends the edit and gives
        // the offset (0,200) that the callback reports.
        drag(view, 150, 100, 150, 300);
        assertFalse(view.isEditable());
        assertEquals(1, saves.size());
        assertEquals(HandWritingScrollCoreView.ACTION_TYPE_AREA_MOVE, saves.get(0)[1]);
        assertEquals(0f, (float) saves.get(0)[2], 0.01f);
        assertEquals(200f, (float) saves.get(0)[3], 0.01f);
        // The first stroke now sits 200 px lower, while the second stroke, outside the selection,
        // stays at y 500.
        assertFalse(inked(view, 150, 100));
        assertTrue(inked(view, 150, 300));
        assertTrue(inked(view, 550, 500));

        // replaying the recorded action on a board with the same strokes gives the same picture
        MakerHandWritingViewWrapper replay = newBoard();
        drag(replay, 100, 100, 200, 100);
        drag(replay, 500, 500, 600, 500);
        // Replaying the saved rect with offset (0,200) over the same two strokes must match the
        // first board pixel for pixel, and backward undoes it.
        replay.restoreActionType((RectF) saves.get(0)[0], HandWritingScrollCoreView.ACTION_TYPE_AREA_MOVE, 0, 200);
        assertTrue(view.getBitmap().sameAs(replay.getBitmap()));
        replay.backward();
        assertTrue(inked(replay, 150, 100));
    }

    @Test
    public void strokeStringRestoredOnCleanBoardDrawsTheSame() {
        MakerHandWritingViewWrapper view = newBoard();
        drag(view, 100, 100, 200, 180, 300, 120);
        view.setDrawType(DrawType.DASHLINE);
        drag(view, 100, 300, 400, 300);
        view.setDrawType(DrawType.OVAL);
        drag(view, 450, 150, 650, 300);
        // The oval is saved before the type switch, so the list holds four paths: the pen line,
        // the dash line, the oval and the blue curve.
        view.saveGeometryView();
        view.setDrawType(DrawType.CURVE);
        view.setPenColor(Color.BLUE);
        view.setPaintSizeThreshold(2);
        drag(view, 500, 450, 700, 500);
        HandWritingScrollCoreView core = core(view);
        String strokes = core.listToStrokes(core.getPathInfoList());
        assertNotNull(strokes);

        MakerHandWritingViewWrapper clean = newBoard();
        // the recorded form, with "_" for ","
        clean.restoreToGeometryOnly(GeometryViewHandler.convert(strokes));
        assertEquals(4, core(clean).getPathInfoList().size());
        // The restored board's bitmap must equal the drawn one, and must not be empty.
        assertTrue(view.getBitmap().sameAs(clean.getBitmap()));
        assertNotEquals(0, inkCount(clean));
    }
}
