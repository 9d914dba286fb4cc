/*
 * A floating drawing panel that wraps a HandWritingView in eight drag points plus ok and cancel
 * buttons, and lets the user move the whole panel or resize it. A press on a drag point runs
 * onTouch first, which sets scale mode and turns drawing off. The same down event then reaches
 * onTouchEvent, which records the start size, margins and anchor point, and later moves resize
 * from that snapshot. A press elsewhere moves the panel, clamped to screenWidth and screenHeight,
 * which stay 0 until their setters are called. Layout params are cached in a field that the
 * setLayoutParams override keeps in sync, and an optional observer hears about cancel, save and
 * attach.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.xh.common.util.other.ScreenUtils;
import com.xh.common.util.other.Util;
import com.zalnerex.cwpmaker.R;
import com.pelnotor.xh_handwriting.HandWritingView;

public class FloatingContainer extends RelativeLayout
		implements View.OnTouchListener, View.OnClickListener {

	public static final String TAG = "FloatingPicAdView";

	public static final String CLASS_NAME = FloatingContainer.class.getName();
	/**
	 * EVENT_DRAG moves the whole panel. EVENT_SCALE resizes it from the pressed drag point.
	 */
	private static final int EVENT_DRAG = 0;

	private static final int EVENT_SCALE = 1;

	/**
	 * 画板可以缩放的最小值
	 */
	private static final int MIN_SCALE_WIDTH = 100;

	/**
	 * 缩放的临界点
	 */
	private static final int MOVE_PADDING = 4;

	/**
	 * Half the drag pointer drawable's width minus 2dp, using integer division. It insets the
	 * handwriting view, sets the starting negative margins, and gives the slack allowed past the
	 * screen edges when dragging.
	 */
	private int dragPointWidth;

	/**
	 * Every id here must exist in the inflated layout, because initDragPoints calls setTag on each
	 * view it finds without a null check.
	 */
	int[] dragPointViews =
			new int[] { R.id.left_top_drag_point, R.id.center_top_drag_point,
					R.id.right_top_drag_point, R.id.right_center_drag_point, R.id.center_left_drag_point, R.id.bottom_left_drag_point,
					R.id.bottom_center_drag_point, R.id.bottom_right_drag_point };

	/**
	 * 可以在水平方向缩放的dragPoint
	 */
	int[] scaleXDragPointViews =
			new int[] { R.id.left_top_drag_point, R.id.right_top_drag_point,
					R.id.bottom_left_drag_point, R.id.bottom_right_drag_point, R.id.center_left_drag_point, R.id.right_center_drag_point };

	/**
	 * 可以在垂直方向缩放的dragPoint
	 */
	int[] scaleYDragPointViews =
			new int[] { R.id.left_top_drag_point, R.id.right_top_drag_point,
					R.id.bottom_left_drag_point, R.id.bottom_right_drag_point, R.id.center_top_drag_point, R.id.bottom_center_drag_point };
	/**
	 * 拖动时需要反转的X偏移
	 */
	int[] needReverseXDragPoints =
			new int[] { R.id.left_top_drag_point, R.id.center_left_drag_point,
					R.id.bottom_left_drag_point,};
	/**
	 * 拖动时需要反转的Y偏移
	 */
	int[] needReverseYDragPoints =
			new int[] { R.id.left_top_drag_point, R.id.center_top_drag_point, R.id.right_top_drag_point,};
	/**
	 * 可以直接编辑的画图
	 */
	private HandWritingView handWritingView;
	private DrawingPanelObserver drawingPanelObserver;
	/**
	 * Raw screen touch point at the down that started a resize. Scale biases are measured from
	 * here, not from the previous move.
	 */
	int lastDragX;
	int lastDragY;
	/**
	 * Cached params, cast to FrameLayout params, so the parent must supply that type. The
	 * setLayoutParams override and onTouchEvent both refresh it.
	 */
	FrameLayout.LayoutParams layoutParams;

	// 当前的事件类型
	int currentEventType = EVENT_DRAG;

	// 按下时的触摸时间
	long timeDragActionDown = 0;

	private Scroller mScroller;

	/**
	 * Raw screen position of the last handled event. Drag offsets are relative to it.
	 */
	int lastX;

	int lastY;

	/**
	 * Both stay 0 until the setters run, so until then eventDrag clamps the panel to a range only
	 * dragPointWidth wide.
	 */
	int screenWidth = 0;
	int screenHeight = 0;

	/**
	 * 按下拖动点时,手写板的宽高
	 */
	int handwritingWidthOnDown = 0;
	int handwritingHeightOnDown = 0;

	/**
	 * Screen position of the drag point opposite the pressed one, which acts as the anchor while
	 * resizing.
	 */
	float[] maxDistanceDragPoint = new float[2];

	/**
	 * Set by onTouch together with EVENT_SCALE, so the scale code, which only runs in that mode,
	 * sees it non-null.
	 */
	View currentDragPoint = null;

	/**
	 * Distance from the anchor at the down. Later moves compare against it to decide between
	 * growing and shrinking.
	 */
	double lastDistance = 0;
	/**
	 * Margins at the down. Each move recomputes the new margins from these, so the result does not
	 * build up across moves.
	 */
	float lastDragLeftMargin;
	float lastDragTopMargin;

	/**
	 * Every constructor ends in initView, so the layout, drag points and cached layoutParams exist
	 * before any setter is called.
	 */
	public FloatingContainer(Context context) {
		super(context);
		initView(context);
	}

	public FloatingContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FloatingContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * 取消,完成,关闭窗体
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_cancel_sel_image:
				if (drawingPanelObserver != null) {
					drawingPanelObserver.onDrawingPanelCancel(this);
				}
				break;
			case R.id.iv_ok_sel_image:
				okSelImage(true);
				break;
		}
	}

	/**
	 * Does nothing when no observer is set. The flag is passed through unchanged.
	 */
	public void okSelImage(boolean finishActivity) {
		if (this.drawingPanelObserver != null) {
			drawingPanelObserver.onDrawingPanelSaved(this,finishActivity);
		}
	}

	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;

		// Only the width is clamped here; setScreenHeight never changes the height. This relies on
		// initView having already set layoutParams.
		if (screenWidth < layoutParams.width) {
			layoutParams.width = screenWidth;
			setLayoutParams(layoutParams);
		}

	}

	public void initView(Context context) {
		// With a non-null root, inflate attaches the layout to this container and returns this
		// container, so rootView is this view.
		RelativeLayout rootView =
				(RelativeLayout) LayoutInflater.from(context).inflate(R.layout.drawing_panel, this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Goes through the override and is replaced by initLayoutParams at the end of initView.
		rootView.setLayoutParams(layoutParams);
		handWritingView =
				rootView.findViewById(R.id.hand_write_view_in_drawing_panel);
		handWritingView.setRubberBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		ImageView okSelPicIv = rootView.findViewById(R.id.iv_ok_sel_image);
		ImageView cancelSelPicIv = rootView.findViewById(R.id.iv_cancel_sel_image);

		// Example: a 40px drawable at density 3 gives 40 / 2 - 6 = 14.
		dragPointWidth = ContextCompat.getDrawable(context, R.drawable.drag_pointer).getIntrinsicWidth() / 2 - Util.dpToPx(2f, getResources());
		RelativeLayout.LayoutParams layoutParams1 =
				(LayoutParams) handWritingView.getLayoutParams();
		// Insets the handwriting view so the drag points can sit over its edges.
		layoutParams1.setMargins(dragPointWidth, dragPointWidth, dragPointWidth, dragPointWidth);
		cancelSelPicIv.setOnClickListener(this);
		okSelPicIv.setOnClickListener(this);
		mScroller = new Scroller(context);
		initDragPoints();
		// Must run last, because it sets the layoutParams field that setScreenWidth and the touch
		// code read.
		initLayoutParams();
	}

	private void initLayoutParams() {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int screenHeight = ScreenUtils.getScreenHeight(getContext());
		// Example: a 1080x2340 screen starts the panel at 540x1170, placed at the top-left with
		// the points hanging dragPointWidth off screen.
		layoutParams.width = ScreenUtils.getScreenWidth(getContext()) / 2;
		layoutParams.height = screenHeight / 2;

		layoutParams.leftMargin = -getDragPointWidth();
		layoutParams.topMargin = -getDragPointWidth();
		setLayoutParams(layoutParams);
	}

	@Override public void setLayoutParams(ViewGroup.LayoutParams params) {
		layoutParams = (FrameLayout.LayoutParams) params;
		super.setLayoutParams(params);
	}

	public int getDragPointWidth() {
		return dragPointWidth;
	}

	/**
	 * drag point 的 触摸判断.
	 */
	@Override public boolean onTouch(View v, MotionEvent event) {
		// 只关心按下
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN is handled here. Scale mode ends in resetEventType on up or cancel.
			currentEventType = EVENT_SCALE;
			currentDragPoint = v;
			// 进入缩放模式时,不允许作画
			handWritingView.setCanDraw(false);
		}

		// Returning false leaves the event unconsumed, so the down can go on to the container,
		// which records the scale start state.
		return false;
	}

	private void initDragPoints() {
		for (int dragPointId : dragPointViews) {
			View view = findViewById(dragPointId);
			// All four tags default to false before initDragPointsState sets some of them to true.
			// This way the boolean casts in eventScale never see null.
			view.setTag(R.id.needScaleX, false);
			view.setTag(R.id.needScaleY, false);
			view.setTag(R.id.needReverseX, false);
			view.setTag(R.id.needReverseY, false);
			view.setOnTouchListener(this);
			//初始化dragPoint的状态
			initDragPointsState(view);
		}
	}

	/**
	 * The observer only hears about the attach if it was set beforehand.
	 */
	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (drawingPanelObserver != null) {
			drawingPanelObserver.onDrawingPanelAdd(handWritingView);
		}
	}

	/**
	 * 初始化每个拖动点的能力
	 */

	private void initDragPointsState(View view) {
		//初始化是否需要缩放的状态
		int viewId = view.getId();
		// Corner points scale both axes and middle edge points scale one. The reverse flags mark
		// the left column and the top row, whose moves must also shift the matching margin.
		for (int id : scaleXDragPointViews) {
			if (id == viewId) {
				view.setTag(R.id.needScaleX, true);
				break;
			}
		}
		for (int id : scaleYDragPointViews) {
			if (id == viewId) {
				view.setTag(R.id.needScaleY, true);
				break;
			}
		}
		//初始化X方向是否需要反转
		for (int id : needReverseXDragPoints) {
			if (id == viewId) {
				view.setTag(R.id.needReverseX, true);
				break;
			}
		}
		//初始化Y方向是否需要反转
		for (int id : needReverseYDragPoints) {
			if (id == viewId) {
				view.setTag(R.id.needReverseY, true);
				break;
			}
		}
	}

	@Override public void computeScroll() {
		super.computeScroll();
		// While a scroller animation runs, each frame scrolls the parent and invalidates to ask
		// for another frame.
		if (mScroller.computeScrollOffset()) {
			View picAdViewContainer = (View) this.getParent();
			picAdViewContainer.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
		}
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		// Re-read on every event, in case outside code replaced the params.
		layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		// Keeps ancestors from intercepting the rest of the gesture. Multi-pointer events are
		// consumed; only a lifted pointer updates lastX and lastY to the pointer that stays down.
		requestDisallowInterceptTouchEvent(true);

		if (event.getPointerCount() == 1) {
			singlePointTouch(event);
		} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// Picks the pointer that stays down: 1 if pointer 0 lifted, otherwise 0.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			// Adds the view's screen offset (raw minus local for pointer 0) to the other pointer's
			// local position. Example: the view at screen x 200 with pointer 1 at local 120 gives
			// 320.
			lastX = (int) (event.getX(index) + event.getRawX() - event.getX());
			lastY = (int) (event.getY(index) + event.getRawY() - event.getY());
		}
		// Always consumes the event, so this container receives the whole gesture.
		return true;
	}

	/**
	 * 单点触摸的处理逻辑
	 */
	private void singlePointTouch(MotionEvent event) {
		switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				// Moves that arrive within half the tap timeout of the down are dropped and lastX
				// is not updated. The first move handled therefore measures from the down point.
				if (isWithinHalfTapTimeout()) {
					return;
				}
				if (currentEventType == EVENT_DRAG) {
					eventDrag(event);
				} else if (currentEventType == EVENT_SCALE) {
					eventScale(event);
				}
				// Updated after handling, so drag offsets are per move. Scaling measures from
				// lastDragX instead.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;

			case MotionEvent.ACTION_DOWN:
				timeDragActionDown = System.currentTimeMillis();
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				// True only when onTouch on a drag point has already switched the mode for this
				// gesture.
				if (currentEventType == EVENT_SCALE) {
					handwritingWidthOnDown = handWritingView.getWidth();
					handwritingHeightOnDown = handWritingView.getHeight();
					lastDragX = lastX;
					lastDragY = lastY;
					maxDistanceDragPoint = getMaxDistanceDragPoint(event.getRawX(), event.getRawY());
					lastDistance = distanceScaleEnLarge(event.getRawX(), event.getRawY(), maxDistanceDragPoint);
					lastDragLeftMargin = layoutParams.leftMargin;
					lastDragTopMargin = layoutParams.topMargin;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				resetEventType();
				break;

			default:
				break;
		}
	}

	/**
	 * Shifts the panel by the finger offset, then clamps it between -dragPointWidth and the screen
	 * size plus dragPointWidth, keeping the width. Example: dragPointWidth 14, left 10 and offset
	 * -40 give -30, which is clamped to -14.
	 */
	private void eventDrag(MotionEvent event) {
		int finalLeft;
		int finalTop;
		int finalRight;
		int finalBottom;
		int viewLeft = getLeft();
		int viewRight = getRight();
		int offsetX = (int) event.getRawX() - lastX;
		finalLeft = viewLeft + offsetX;
		finalRight = viewRight + offsetX;
		if (finalLeft < 0 - dragPointWidth) {
			finalLeft = 0 - dragPointWidth;
			finalRight = finalLeft + layoutParams.width;
		}
		// Applied after the left clamp, so a panel wider than the allowed range ends up fixed to
		// the right bound.
		if (finalRight > screenWidth + dragPointWidth) {
			finalRight = screenWidth + dragPointWidth;
			finalLeft = finalRight - layoutParams.width;
		}

		int viewTop = getTop();
		int viewBottom = getBottom();
		int offsetY = (int) event.getRawY() - lastY;
		finalTop = viewTop + offsetY;
		finalBottom = viewBottom + offsetY;

		if (finalTop < 0 - dragPointWidth) {
			finalTop = 0 - dragPointWidth;
			finalBottom = finalTop + layoutParams.height;
		}
		if (finalBottom > screenHeight + dragPointWidth) {
			finalBottom = screenHeight + dragPointWidth;
			finalTop = finalBottom - layoutParams.height;
		}

		// layout moves the panel at once. The margins are then stored so the next layout pass
		// keeps the position, but setLayoutParams is not called here.
		layout(finalLeft, finalTop, finalRight, finalBottom);
		layoutParams.leftMargin = getLeft();
		layoutParams.topMargin = getTop();
	}

	private void resetEventType() {
		// Only scale mode needs undoing, which includes turning drawing back on.
		if (currentEventType != EVENT_SCALE) {
			return;
		}
		currentEventType = EVENT_DRAG;
		lastDistance =  0;
		handWritingView.setCanDraw(true);
	}

	/**
	 * 判断是不是超出边缘了.
	 */
	private boolean outOfEdgeState(MotionEvent event) {
		View parent = (View) getParent();
		int[] parentViewLocationArr = new int[2];
		parent.getLocationOnScreen(parentViewLocationArr);
		// Strict comparisons, so a touch exactly on the parent's edge counts as outside.
		return !(event.getRawX() > parentViewLocationArr[0] && event.getRawX() < parentViewLocationArr[0] + parent.getWidth() && event.getRawY() > parentViewLocationArr[1]
				&& event.getRawY() < parentViewLocationArr[1] + parent.getHeight());
	}

	private boolean isWithinHalfTapTimeout() {
		// Integer division, so a 100ms tap timeout gives a 50ms window.
		return System.currentTimeMillis() - timeDragActionDown < ViewConfiguration.getTapTimeout() / 2;
	}

	/**
	 * 画板缩放的事件处理
	 */
	private void eventScale(MotionEvent event) {
		if (handWritingView.isGeometryEditable()) {
			// Saves any geometry edit in progress before the panel changes size.
			handWritingView.saveGeometryView();
		}

		if (outOfEdgeState(event)) {
			// While the finger is outside the parent, moves leave the size unchanged.
			return;
		}

		boolean needHorizontalScale = (boolean) currentDragPoint.getTag(R.id.needScaleX);
		boolean needVerticalScale = (boolean) currentDragPoint.getTag(R.id.needScaleY);
		boolean needReverseX = (boolean) currentDragPoint.getTag(R.id.needReverseX);
		boolean needReverseY = (boolean) currentDragPoint.getTag(R.id.needReverseY);
		// The panel grows when the finger is farther from the anchor than at the down, and shrinks
		// otherwise.
		boolean canDrawSizeEnLarge = distanceScaleEnLarge(event.getRawX(), event.getRawY(), maxDistanceDragPoint) > lastDistance;
		int finalHeight;
		int finalWidth;
		int finalLeftMargin;
		int finalTopMargin;
		int finalDragWidth;
		int finalDragHeight;
		float biasX = Math.abs(event.getRawX() - lastDragX);
		float biasY = Math.abs(event.getRawY() - lastDragY);

		// 拖动距离时，因为多了扩充宽度，所以要稍微减小拖动距离
		finalDragWidth = handwritingWidthOnDown + dragPointWidth + MOVE_PADDING;
		// Base size for this move. Example: a 500px handwriting width gives 500 + 14 + 4 = 518.
		finalDragHeight = handwritingHeightOnDown + dragPointWidth + MOVE_PADDING;

		finalWidth = finalDragWidth;
		finalHeight = finalDragHeight;
		finalLeftMargin = layoutParams.leftMargin;
		finalTopMargin = layoutParams.topMargin;
		// Corner points scale both sides by one rate, the finger's diagonal travel divided by the
		// base diagonal. Example: base 518x718 with a move of (30,40) gives 50/885.35 ≈ 0.0565,
		// for a size of 547x758.
		if (needHorizontalScale && needVerticalScale) {
			float dragRate =
					(float) (Math.sqrt(biasX * biasX + biasY * biasY) / Math.sqrt(finalDragWidth * finalDragWidth + finalDragHeight * finalDragHeight));
			finalWidth = (int) (finalDragWidth + finalDragWidth * (canDrawSizeEnLarge ? dragRate : -dragRate));
			finalHeight = (int) (finalDragHeight + finalDragHeight * (canDrawSizeEnLarge ? dragRate : -dragRate));

			// 根据拖动方向修改margin
			finalTopMargin = (int) (lastDragTopMargin - finalDragHeight * (canDrawSizeEnLarge ? dragRate : -dragRate));
			// The margin moves by the same amount as the size, so for left or top points the
			// opposite edge stays in place.
			finalLeftMargin = (int) (lastDragLeftMargin - finalDragWidth * (canDrawSizeEnLarge ? dragRate : -dragRate));
		} else {
			// Middle edge points change one side by the raw finger travel on that axis.
			if (needHorizontalScale) {
				float dragBias = canDrawSizeEnLarge ? biasX : -biasX;
				finalWidth = (int) (finalDragWidth + dragBias);
				finalLeftMargin = (int) (lastDragLeftMargin - dragBias);
			}
			if (needVerticalScale) {
				float dragBias = canDrawSizeEnLarge ? biasY : -biasY;
				finalHeight = (int) (finalDragHeight + dragBias);
				finalTopMargin = (int) (lastDragTopMargin - dragBias);
			}
		}

		// Besides returning the result, this writes the new width and height into layoutParams
		// when they are within bounds.
		boolean onWidthBeyondLimit = onWidthBeyondLimit(needHorizontalScale, needVerticalScale, canDrawSizeEnLarge, finalWidth, finalHeight);

		/*
         *如果向负方向拖动时,需要修改marginLeft和marginTop
         */
		if (needReverseX) {
			// Right and bottom points never move the margins, so the panel grows from its fixed
			// left and top edges.
			if (!onWidthBeyondLimit) {
				layoutParams.leftMargin = finalLeftMargin;
			}
		}

		if (needReverseY) {
			if (!onWidthBeyondLimit) {
				layoutParams.topMargin = finalTopMargin;
			}
		}

		// Commits the size and margin changes and refreshes the cached field.
		setLayoutParams(layoutParams);
	}

	/**
	 * 判断拖动距离是否超过最大限制
	 */
	private boolean onWidthBeyondLimit(boolean horizontalScale, boolean verticalScale, boolean canDrawSizeEnLarge, int finalWidth, int finalHeight) {
		//边界缩的最小判定
		boolean widthBeyondMinLimit = finalWidth < MIN_SCALE_WIDTH && !canDrawSizeEnLarge;
		// Minimum limits apply only while shrinking, and maximum limits only while growing.
		boolean heightBeyondMinLimit = finalHeight < MIN_SCALE_WIDTH && !canDrawSizeEnLarge;

		//边界放大最大判定
		View picAdViewContainer = (View) getParent();
		// The width may reach the parent width plus both drag-point overhangs. The height is
		// capped at the parent height.
		float maxWidth = picAdViewContainer.getWidth() + (dragPointWidth * 2);
		float maxHeight = picAdViewContainer.getHeight();

		// && binds tighter than ||, so only the axes being scaled are checked. A rejected change
		// leaves layoutParams untouched.
		if (horizontalScale && (widthBeyondMinLimit || finalWidth > maxWidth && canDrawSizeEnLarge) || verticalScale && (heightBeyondMinLimit || (finalHeight > maxHeight
				&& canDrawSizeEnLarge))) {
			return true;
		} else {
			layoutParams.width = finalWidth;
			layoutParams.height = finalHeight;
			return false;
		}
	}
	/**
	 * 根据id获取拖动点在屏幕上的位置
	 */
	private int[] findPointById(int id) {
		View dragPoint = findViewById(id);
		int[] pointer = new int[2];
		// Gives the point view's top-left corner, not its center, in screen coordinates.
		dragPoint.getLocationOnScreen(pointer);
		return pointer;
	}

	/**
	 * 获取距离当前按下点最远的拖动点
	 */
	private float[] getMaxDistanceDragPoint(float touchEventX, float touchEventY){

		int targetPointerId = -1;
		// Each point maps to the one across the panel: corner to corner, edge to edge.
		switch (currentDragPoint.getId()) {
			case R.id.left_top_drag_point:
				targetPointerId = R.id.bottom_right_drag_point;
				break;
			case R.id.center_top_drag_point:
				targetPointerId = R.id.bottom_center_drag_point;
				break;
			case R.id.bottom_center_drag_point:
				targetPointerId = R.id.center_top_drag_point;
				break;
			case R.id.bottom_right_drag_point:
				targetPointerId = R.id.left_top_drag_point;
				break;
			case R.id.right_top_drag_point:
				targetPointerId = R.id.bottom_left_drag_point;
				break;
			case R.id.bottom_left_drag_point:
				targetPointerId = R.id.right_top_drag_point;
				break;
			case R.id.center_left_drag_point:
				targetPointerId = R.id.right_center_drag_point;
				break;
			case R.id.right_center_drag_point:
				targetPointerId = R.id.center_left_drag_point;
				break;
		}

		int[] target = findPointById(targetPointerId);
		return new float[]{target[0], target[1]};
	}

	/**
	 * 根据距离锁定的点的距离判断是否放大
	 */
	private double distanceScaleEnLarge(float touchPointX, float touchPointY, float[] maxDistanceDragPoint) {

		//即将过去的手指触摸点坐标
		float touchPointXFuture = touchPointX - maxDistanceDragPoint[0];
		// Vector from the anchor to the touch.
		float touchPointYFuture = touchPointY - maxDistanceDragPoint[1];
		//当前dragPoint的坐标
		int[] newDragPoint = new int[2];
		// Read live, so it reflects the panel's current layout during the resize.
		currentDragPoint.getLocationOnScreen(newDragPoint);


		//如果目标点拖动方向和当前拖动点方向相同,则不计入距离,否则即使反向拉动,也会显示为放大状态
		if ((newDragPoint[0] > maxDistanceDragPoint[0]) ? touchPointXFuture < 0 : touchPointXFuture > 0 ) {
			touchPointXFuture = 0;
		}
		if ((newDragPoint[1] > maxDistanceDragPoint[1]) ? touchPointYFuture < 0 : touchPointYFuture > 0) {
			touchPointYFuture = 0;
		}


		// Euclidean length of the remaining components.
		return Math.sqrt(touchPointXFuture * touchPointXFuture + touchPointYFuture * touchPointYFuture);
	}

	public Bitmap getBitmap() {
		return handWritingView.getBitmap();
	}

	public void setDrawingPanelObserver(
			DrawingPanelObserver drawingPanelObserver) {
		this.drawingPanelObserver = drawingPanelObserver;
	}

	/**
	 * Cancel comes from the cancel button, saved from the ok button or okSelImage, and add from
	 * onAttachedToWindow.
	 */
	public interface DrawingPanelObserver{
		public void onDrawingPanelCancel(FloatingContainer view);
		public void onDrawingPanelSaved(FloatingContainer view, boolean finish);
		public void onDrawingPanelAdd(HandWritingView floatingView);
	}
}
