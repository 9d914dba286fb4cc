/*
 * Holds the current drawing-tool state for a handwriting board and turns toolbar button view ids
 * into internal status codes, pen colours and icon resources. setSelectId chooses the pen family
 * (coloured pen, no-path pen, rubber, area tools), setCurrentToolTypeByViewId chooses the stroke
 * or shape inside it, and setPenColorWithoutTransparentByViewId chooses the colour. Each of these
 * reports the result through IRecordStatusChangeListener, so setRecordStatusChangeListener must be
 * called before any of them, because they invoke the listener without a null check.
 * convertToolTypeToDrawType turns the status codes kept in currentActionType into DrawType values,
 * and currentDrawTypeIsGeometric and isNoPathPen classify them.
 */
package com.zalnerex.cwpmaker.bean;

import android.graphics.Color;

import com.xh.player.action.base.BasePenAction;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.utils.ColorUtil;
import com.pelnotor.xh_handwriting.DrawType;
import com.pelnotor.xh_handwriting.HandWritingScrollCoreView;

public class RecordStatusParams {

    private static final String TAG = "RecordStatusParams";
    /**
     * Status codes stored in currentActionType are compared as plain ints, so each must stay
     * distinct. STATUS_RUBBER is also the value isRubber compares a BasePenAction's status
     * against.
     */
    private static final int STATUS_PEN = 2;
    /**
     * isNoPathPen matches both no-path codes. convertToolTypeToDrawType maps them to the same
     * DrawType as the ordinary pen and line, CURVE and LINE.
     */
    static final int STATUS_NO_PATH_PEN = 1000;
    static final int STATUS_NO_PATH_PEN_LINE = 1001;
    public static final int STATUS_RUBBER = 7;
    private static final int STATUS_LINE = 10;
    /**
     * Pen widths are multiples of the standard width of 2, so BIG_PEN_SIZE is 4 and
     * SUPER_BIG_PEN_SIZE is 6. penSize also starts at 2.
     */
    private static final int STANDARD_PEN_SIZE = 2;
    public static final int DEFAULT_PEN_SIZE = STANDARD_PEN_SIZE;
    public static final int DEFAULT_AXIS_UNIT = 50;
    public static final int BIG_PEN_SIZE = STANDARD_PEN_SIZE * 2;
    public static final int SUPER_BIG_PEN_SIZE = STANDARD_PEN_SIZE * 3;

    public static final int ACTION_AREA_CAPTURE = -1000;

    /**
     * Shape codes are 3 and 11 to 27. All of them except STATUS_ARROW, STATUS_DASH_LINE and
     * STATUS_DASH count as geometric in currentDrawTypeIsGeometric.
     */
    private static final int STATUS_ARROW = 3;
    private static final int STATUS_TRIANGLE = 11;
    private static final int STATUS_RECTANGLE = 12;
    private static final int STATUS_TRAPEZIUM = 13;
    private static final int STATUS_OVAL = 14;
    private static final int STATUS_COORDINATE = 15;
    private static final int STATUS_NUMBER_AXIS = 16;
    private static final int STATUS_DASH_LINE = 17;
    private static final int STATUS_CIRCLE_CENTER = 18;
    private static final int STATUS_COMPASSES = 19;
    private static final int STATUS_CIRCLE = 20;
    private static final int STATUS_DASH = 21;
    private static final int STATUS_CUBE = 22;
    private static final int STATUS_DIAMOND = 23;
    private static final int STATUS_PARALLELOGRAM = 24;
    private static final int STATUS_CYLINDER = 25;
    private static final int STATUS_CONE = 26;
    private static final int STATUS_ARC = 27;

    public int getHandWritingActionType() {
        return handWritingActionType;
    }

    public void setHandWritingActionType(int handWritingActionType) {
        this.handWritingActionType = handWritingActionType;
    }

    public int getAxisUnit() {
        return axisUnit;
    }

    public void setAxisUnit(int axisUnit) {
        this.axisUnit = axisUnit;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }
    public int getRubberSize() {
        return rubberSize;
    }

    public void setRubberSize(int rubberSize) {
        this.rubberSize = rubberSize;
    }

    private float penSize = STANDARD_PEN_SIZE;
    private int rubberSize = 20;
    /**
     * Starts as pen. Inside this class only setToolTypePen, setToolTypeNoPathPen and the rubber
     * branch of setSelectId change it, so choosing a shape tool keeps whatever value was already
     * there.
     */
    private int handWritingActionType = HandWritingScrollCoreView.ACTION_TYPE_PEN;
    private int axisUnit = DEFAULT_AXIS_UNIT;

    //选中无痕笔时画笔颜色固定为蓝色，其他画笔的颜色记录在这里
    private int penColorWithoutTransparent = ColorUtil.BLUE;
    /**
     * penIconRes and penText are resource ids that change together with penColorWithoutTransparent
     * in setPenColorWithoutTransparentByViewId. They start out matching the blue default.
     */
    private int penIconRes = R.drawable.pen_blue_normal;
    private int penText = R.string.blue_pen;
    /**
     * This is the icon reported in onLineToolsChange. Pen and line tools use the generic selector,
     * and each shape tool uses its own small icon.
     */
    private int toolIcon = R.drawable.selector_icon_select_geo_tools;
    /**
     * Status code of the active tool. It starts as STATUS_PEN to match the initial selectId.
     */
    private int currentActionType = STATUS_PEN;
    private int blackBoardScrollX;

    /**
     * True for both no-path codes, whether the curve button or the straight-line button led to
     * them.
     */
    public boolean isNoPathPen() {
        return currentActionType == STATUS_NO_PATH_PEN || currentActionType == STATUS_NO_PATH_PEN_LINE;
    }

    private int blackBoardScrollY;

    public int getBlackBoardScrollX() {
        return blackBoardScrollX;
    }

    public void setBlackBoardScrollX(int blackBoardScrollX) {
        this.blackBoardScrollX = blackBoardScrollX;
    }

    public int getBlackBoardScrollY() {
        return blackBoardScrollY;
    }

    public void setBlackBoardScrollY(int blackBoardScrollY) {
        this.blackBoardScrollY = blackBoardScrollY;
    }

    /**
     * Gives the same value as getPenSize, since both read penSize.
     */
    public float getPenStrokeSize() {
        return penSize;
    }

    /**
     * Goes through getPenColor, so while the no-path pen is selected this gives the blue string
     * whatever colour is stored.
     */
    public String getPenStringColor() {
        return ColorUtil.colorToString(getPenColor());
    }

    public int getCurrentToolType() {
        return currentActionType;
    }

    /**
     * Codes with no case, including STATUS_RUBBER (7), fall to the default and draw as CURVE. For
     * example, 11 gives TRIANGLE and 1001 gives LINE. STATUS_COMPASSES maps to ARC2, while
     * STATUS_ARC maps to ARC.
     */
    public static DrawType convertToolTypeToDrawType(int currentToolType) {
        switch (currentToolType) {
            case STATUS_PEN:
                return DrawType.CURVE;
            case STATUS_LINE:
                return DrawType.LINE;
            case STATUS_TRIANGLE:
                return DrawType.TRIANGLE;
            case STATUS_RECTANGLE:
                return DrawType.RECTANGLE;
            case STATUS_TRAPEZIUM:
                return DrawType.TRAPEZIUM;
            case STATUS_OVAL:
                return DrawType.OVAL;
            case STATUS_COORDINATE:
                return DrawType.COORDINATE;
            case STATUS_NUMBER_AXIS:
                return DrawType.NUMBER_AXIS;
            case STATUS_DASH_LINE:
                return DrawType.DASHLINE;
            case STATUS_CIRCLE_CENTER:
                return DrawType.CIRCLE_INCLUSIVE_CENTER;
            case STATUS_COMPASSES:
                return DrawType.ARC2;
            case STATUS_CIRCLE:
                return DrawType.CIRCLE;
            case STATUS_DASH:
                return DrawType.DASH;
            case STATUS_ARROW:
                return DrawType.ARROW;
            case STATUS_CUBE:
                return DrawType.CUBE;
            case STATUS_DIAMOND:
                return DrawType.RHOMBUS;
            case STATUS_PARALLELOGRAM:
                return DrawType.PARALLELOGRAM;
            case STATUS_CYLINDER:
                return DrawType.CYLINDER;
            case STATUS_CONE:
                return DrawType.CONE;
            case STATUS_ARC:
                return DrawType.ARC;
            case STATUS_NO_PATH_PEN:
                return DrawType.CURVE;
            case STATUS_NO_PATH_PEN_LINE:
                return DrawType.LINE;
            default:
                return DrawType.CURVE;

        }
    }

    /**
     * Works by exclusion: any code not in this list, even an unknown one, counts as geometric. For
     * example, STATUS_OVAL (14) gives true, while STATUS_DASH (21) and STATUS_RUBBER (7) give
     * false.
     */
    public boolean currentDrawTypeIsGeometric() {
        if (currentActionType != STATUS_PEN
                && currentActionType != STATUS_ARROW
                && currentActionType != STATUS_RUBBER
                && currentActionType != STATUS_LINE
                && currentActionType != STATUS_DASH_LINE
                && currentActionType != STATUS_DASH
                && currentActionType != STATUS_NO_PATH_PEN
                && currentActionType != STATUS_NO_PATH_PEN_LINE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * View id of the selected pen-family button. It decides whether the no-path pen is active, and
     * so which colour getPenColor returns. Only setSelectId changes it.
     */
    private int selectId = R.id.mPenView;

    private boolean noPathPenSelected() {
        return selectId == R.id.btnNoColorPen;
    }

    /**
     * Only the curve and straight-line buttons follow the no-path pen choice. Every shape button
     * sets its own code even while the no-path pen is selected, and getPenColor keeps returning
     * blue because selectId is not touched. An unknown id changes nothing but still fires
     * onLineToolsChange with the current values.
     */
    public void setCurrentToolTypeByViewId(int viewId) {
        switch (viewId) {
            case R.id.btn_curve_line:
                // Both helpers also fire onUpdateToolSelectId, so this branch sends two callbacks.
                if (noPathPenSelected()) {
                    setToolTypeNoPathPen();
                } else {
                    setToolTypePen();
                }
                break;
            case R.id.btn_dash_line:
                currentActionType = STATUS_DASH_LINE;
                toolIcon = R.drawable.selector_icon_select_geo_tools;
                break;
            case R.id.btn_dash_curve_line:
                currentActionType = STATUS_DASH;
                toolIcon = R.drawable.selector_icon_select_geo_tools;
                break;
            case R.id.btn_line:
                // With btnNoColorPen selected, the line becomes code 1001, so isNoPathPen stays
                // true.
                currentActionType = noPathPenSelected() ? STATUS_NO_PATH_PEN_LINE : STATUS_LINE;
                toolIcon = R.drawable.selector_icon_select_geo_tools;
                break;
            case R.id.btn_triangle:
                currentActionType = STATUS_TRIANGLE;
                toolIcon = R.drawable.selector_ic_triangle_small;
                break;
            case R.id.btn_rectangle:
                currentActionType = STATUS_RECTANGLE;
                toolIcon = R.drawable.selector_ic_rect_small;
                break;
            case R.id.btn_trapezium:
                currentActionType = STATUS_TRAPEZIUM;
                toolIcon = R.drawable.selector_ic_trapezium_small;
                break;
            case R.id.btn_oval:
                currentActionType = STATUS_OVAL;
                toolIcon = R.drawable.selector_ic_oval_small;
                break;
            case R.id.btn_coordinate:
                currentActionType = STATUS_COORDINATE;
                toolIcon = R.drawable.selector_ic_coordinate_small;
                break;
            case R.id.btn_number_axis:
                currentActionType = STATUS_NUMBER_AXIS;
                toolIcon = R.drawable.selector_ic_number_axis_small;
                break;
            case R.id.btn_circle_inclusive_center:
                currentActionType = STATUS_CIRCLE_CENTER;
                toolIcon = R.drawable.selector_ic_circle_center_small;
                break;
            case R.id.btn_compasses:
                currentActionType = STATUS_COMPASSES;
                toolIcon = R.drawable.selector_ic_compasses_small;
                break;
            case R.id.btn_arc:
                currentActionType = STATUS_ARC;
                toolIcon = R.drawable.selector_ic_compasses_small;
                break;
            case R.id.btn_circle:
                currentActionType = STATUS_CIRCLE;
                toolIcon = R.drawable.selector_ic_circle_small;
                break;
            case R.id.btn_arrow:
                currentActionType = STATUS_ARROW;
                toolIcon = R.drawable.selector_icon_arrow_small;
                break;
            case R.id.btn_cube:
                currentActionType = STATUS_CUBE;
                toolIcon = R.drawable.selector_icon_cube_small;
                break;
            case R.id.btn_cone:
                currentActionType = STATUS_CONE;
                toolIcon = R.drawable.selector_icon_cone_small;
                break;
            case R.id.btn_cylinder:
                currentActionType = STATUS_CYLINDER;
                toolIcon = R.drawable.selector_icon_cylinder_small;
                break;
            case R.id.btn_parallelogram:
                currentActionType = STATUS_PARALLELOGRAM;
                toolIcon = R.drawable.selector_icon_parallelogram_small;
                break;
            case R.id.btn_diamond:
                currentActionType = STATUS_DIAMOND;
                toolIcon = R.drawable.selector_icon_diamond_small;
                break;
            default:
                break;
        }
        // Fired after the switch, so the listener receives the icon and code already updated.
        recordStatusChangeListener.onLineToolsChange(toolIcon, currentActionType);
    }

    /**
     * Shared by the curve button and the coloured-pen branches of setSelectId. It resets the tool
     * to a freehand curve with the generic icon and tells the listener to mark the curve button.
     */
    private void setToolTypePen() {
        currentActionType = STATUS_PEN;
        setHandWritingActionType(HandWritingScrollCoreView.ACTION_TYPE_PEN);
        toolIcon = R.drawable.selector_icon_select_geo_tools;
        recordStatusChangeListener.onUpdateToolSelectId(R.id.btn_curve_line);
    }

    /**
     * Identical to setToolTypePen except for the status code. The switch to blue comes from
     * selectId, not from this method.
     */
    private void setToolTypeNoPathPen() {
        currentActionType = STATUS_NO_PATH_PEN;
        setHandWritingActionType(HandWritingScrollCoreView.ACTION_TYPE_PEN);
        toolIcon = R.drawable.selector_icon_select_geo_tools;
        recordStatusChangeListener.onUpdateToolSelectId(R.id.btn_curve_line);
    }

    /**
     * The result depends on selectId, not on currentActionType. While btnNoColorPen is selected it
     * is ColorUtil.BLUE, even if a shape tool is active; otherwise it is the last colour stored by
     * setPenColorWithoutTransparentByViewId.
     */
    public int getPenColor() {

        int penColor;
        if (noPathPenSelected()) {
            penColor = ColorUtil.BLUE;
        } else {
            penColor = penColorWithoutTransparent;
        }
        return penColor;
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        // Stored before the switch because getPenColor reads selectId, which makes
        // onWritePenChange report blue for btnNoColorPen. An id that matches no case is still
        // stored and becomes what isSelected compares against, without changing the tool.
        this.selectId = selectId;
        switch (selectId) {
            // Rubber sets code 7 and the rubber action type. It fires only onUpdateToolSelectId,
            // not the line-tool or colour callbacks.
            case R.id.btn_rubber:
                setHandWritingActionType(HandWritingScrollCoreView.ACTION_TYPE_RUBBER);
                currentActionType = STATUS_RUBBER;
                recordStatusChangeListener.onUpdateToolSelectId(R.id.btn_curve_line);
                break;
            // The area tools and the coloured-pen buttons reset to the ordinary pen. The callbacks
            // arrive in the order onUpdateToolSelectId, onLineToolsChange, onWritePenChange.
            case R.id.btnColorPen:
            case R.id.btn_area_copy:
            case R.id.btn_area_clear:
            case R.id.btn_area_move:
            case R.id.mPenView:
                setToolTypePen();
                recordStatusChangeListener.onLineToolsChange(toolIcon, currentActionType);
                recordStatusChangeListener.onWritePenChange(getPenColor(), currentActionType);
                break;
            case R.id.btnNoColorPen:
                setToolTypeNoPathPen();
                recordStatusChangeListener.onLineToolsChange(toolIcon, currentActionType);
                recordStatusChangeListener.onWritePenChange(getPenColor(), currentActionType);
                break;
            default:
                break;
        }
    }

    public boolean isSelected(int viewId) {
        return viewId == selectId;
    }

    //设置画笔颜色
    public void setPenColorWithoutTransparentByViewId(int viewId) {
        // Each case updates the icon, label and colour together, and an unknown id leaves all
        // three unchanged. The listener is called in every case with getPenColor, so while the
        // no-path pen is selected it receives blue, and the new colour only shows once another pen
        // is chosen.
        switch (viewId) {
            case R.id.btn_black_color:
                penIconRes = R.drawable.pen_black_normal;
                penText = R.string.black_pen;
                penColorWithoutTransparent = Color.BLACK;
                break;
            case R.id.btn_red_color:
                penIconRes = R.drawable.pen_red_normal;
                penText = R.string.red_pen;
                penColorWithoutTransparent = ColorUtil.RED;
                break;
            case R.id.btn_blue_color:
                penIconRes = R.drawable.pen_blue_normal;
                penText = R.string.blue_pen;
                penColorWithoutTransparent = ColorUtil.BLUE;
                break;
            case R.id.btn_withe_color:
                penIconRes = R.drawable.pen_white_normal;
                penText = R.string.white_pen;
                penColorWithoutTransparent = Color.WHITE;
                break;
            case R.id.btn_yellow_color:
                penIconRes = R.drawable.pen_yellow_normal;
                penText = R.string.yellow_pen;
                penColorWithoutTransparent = ColorUtil.YELLOW;
                break;
            case R.id.btn_gray_color:
                penIconRes = R.drawable.pen_gray_normal;
                penText = R.string.gary_pen;
                penColorWithoutTransparent = ColorUtil.GRAY;
                break;
            case R.id.btn_light_green_color:
                penIconRes = R.drawable.pen_light_green_normal;
                penText = R.string.light_green_pen;
                penColorWithoutTransparent = ColorUtil.LIGHT_GREEN;
                break;
            case R.id.btn_dark_green_color:
                penIconRes = R.drawable.pen_dark_green_normal;
                penText = R.string.dark_green_pen;
                penColorWithoutTransparent = ColorUtil.DARK_GREEN;
                break;
            default:
                break;
        }
        recordStatusChangeListener.onWritePenChange(getPenColor(), currentActionType);
    }

    /**
     * Compares the action's recorded status with 7, so it only fits actions recorded with these
     * status codes. basePenAction must be non-null.
     */
    public static boolean isRubber(BasePenAction basePenAction) {
        return basePenAction.getStatus() == RecordStatusParams.STATUS_RUBBER;
    }

    public int getPenIconRes() {
        return penIconRes;
    }

    public int getPenText() {
        return penText;
    }

    public int getCurrentActionType() {
        return currentActionType;
    }

    private IRecordStatusChangeListener recordStatusChangeListener;

    /**
     * Must be set before setSelectId, setCurrentToolTypeByViewId or
     * setPenColorWithoutTransparentByViewId is used. A later call replaces the earlier listener.
     */
    public void setRecordStatusChangeListener(IRecordStatusChangeListener recordStatusChangeListener) {
        this.recordStatusChangeListener = recordStatusChangeListener;

    }

    //图形list
    public boolean isGeometricToolView(int viewId) {
        // Works by exclusion on view ids: only the four line buttons give false. Any other id,
        // even one unrelated to the tool panel, gives true.
        switch (viewId) {
            case R.id.btn_curve_line:
            case R.id.btn_dash_line:
            case R.id.btn_dash_curve_line:
            case R.id.btn_line:
                return false;
            default:
                return true;
        }
    }

    /**
     * Callbacks through which this state pushes changes to the UI: the tool icon with the status
     * code, the pen colour as an int with the status code, and the button id to mark as selected.
     */
    public interface IRecordStatusChangeListener {
        void onLineToolsChange(int drawableId, int currentAction);

        void onWritePenChange(int penColorASInt, int currentActionType);

        void onUpdateToolSelectId(int viewId);
    }

}
