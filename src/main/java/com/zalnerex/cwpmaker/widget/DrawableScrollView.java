/*
 * Extends a nested scroll view with a stylus area capture and with controllable scrolling. When
 * capture interception is on, stylus touches are kept away from scrolling. A drag builds a dashed
 * rectangle in the shared path, which dispatchDraw paints over the content, and lifting the stylus
 * renders that area into a new bitmap for the capture callback. Scrolling can be turned off for
 * touch, or frozen so that scrollTo drops requests; handlerAction remembers a dropped position and
 * unfreezing replays it. Scroll changes go to an optional recorder, and invalidation from any
 * thread but the main one is ignored.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import com.xh.common.util.other.Util;

public class DrawableScrollView extends NestedScrollView {

	private IScrollRecorder scrollRecorder;
	private static final String TAG="DrawableScrollView";

	/**
	 * Smallest capture size in dp, converted to pixels on each release; a smaller selection is
	 * discarded without a callback.
	 */
	private static final int MIN_WIDTH = 60;
	private static final int MIN_HEIGHT = 24;


	public interface IScrollRecorder {
		void onTouchScrollChange(int scrollx,int scrollY);
		void onScrollChange(int scrollx,int scrollY);
	}

	private boolean scrollEnable = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private Bitmap bitmap;
	private Canvas canvas;

	/**
	 * Start of the current stylus drag in view coordinates; it stays the fixed corner of the
	 * selection rectangle.
	 */
	private float downX = -1;
	private float downY = -1;
	/**
	 * Selection outline, shared by the touch handling that builds it and dispatchDraw that paints
	 * it; an empty path draws nothing.
	 */
	private Path path=new Path();
	private RectF captureRect=new RectF();

	/**
	 * Gates capture mode; while false every touch goes through normal scrolling.
	 */
	private boolean interceptTouchEvent=false;
	/**
	 * Position dropped while frozen, or -1 when nothing is waiting; -1 can serve as the marker
	 * because scrollTo refuses y == -1 anyway.
	 */
	private int lastScrollY = -1;
	public interface ICaptureCallBack {
		void onCapture(Bitmap bm,int left,int top);
	}

	public DrawableScrollView(Context context) {
		super(context);
		setWillNotDraw(false);
		initCaptureRectPaint();
	}

	public DrawableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		initCaptureRectPaint();
	}

	public DrawableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		initCaptureRectPaint();
	}

	public void setInterceptTouchEvent(boolean interceptTouchEvent){
		this.interceptTouchEvent=interceptTouchEvent;
	}
	public void setScrollEnable(boolean scrollEnable) {
		this.scrollEnable = scrollEnable;
	}

	public void setScrollRecorder(IScrollRecorder scrollRecorder){
		this.scrollRecorder=scrollRecorder;
	}

	private void initCaptureRectPaint(){
		//设置灰色
		paint.setColor(Color.GRAY);
		//设置画笔褶的宽度
		paint.setStrokeWidth(Util.dpToPx(2,getResources()));
		//设置画笔褶的类型
		paint.setStyle(Paint.Style.STROKE);
		//设置画笔抗锯齿
		paint.setAntiAlias(true);
		//设置画笔褶的样式
		//数组依次为实线长度、间隔长度、实线长度、间隔长度,最后一个参数是偏移量
		PathEffect effect = new DashPathEffect(new float[]{4, 8,4,8}, 1);
		paint.setPathEffect(effect);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bitmap.createBitmap throws on zero or negative sizes, so an empty size keeps the
		// previous bitmap.
		if(w<=0||h<=0){

		}else{
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			canvas = new Canvas(bitmap);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Capture handling comes first and consumes the event; otherwise, with scrolling disabled,
		// false is returned without letting the superclass scroll.
		if (checkEnableAreaCapture(event)) {
			return true;
		}
		return scrollEnable && super.onTouchEvent(event);
	}

	private boolean interceptAreaCapture(MotionEvent event){
		int toolType = event.getToolType(0);
		// Only the first pointer's tool type is checked, so a gesture whose first pointer is a
		// finger stays out of capture mode.
		return (interceptTouchEvent && toolType == MotionEvent.TOOL_TYPE_STYLUS);
	}

	@Override
	public void invalidate() {
		if(Looper.myLooper() != Looper.getMainLooper()){
			// 如果当前线程不是主线程
			return;
		}
		super.invalidate();
	}

	@Override
	public void onDrawForeground(Canvas canvas) {
		super.onDrawForeground(canvas);


	}
	@Override
	public void invalidate(Rect dirty) {
		if(Looper.myLooper() != Looper.getMainLooper()){
			// 如果当前线程不是主线程
			return;
		}
		super.invalidate(dirty);
	}

	// 截图相关的事件处理
	private ICaptureCallBack captureCallBack;

	private boolean checkEnableAreaCapture(MotionEvent event) {
		if (interceptAreaCapture(event)) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					// Rebuilt from scratch on every move, so the rectangle always spans from the
					// down point to the current stylus position, whichever way the drag goes.
					path.reset();
					float x = event.getX();
					float y = event.getY();
					path.moveTo(downX, downY);
					path.lineTo(downX, y);
					path.lineTo(x, y);
					path.lineTo(x, downY);
					path.close();
					break;
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:

					Log.d(TAG, "captureRect:" + captureRect);
					// The bounds come out with left and top as the smaller corner whatever the
					// drag direction. Resetting the path right after keeps the dashed outline out
					// of the bitmap that draw renders below.
					path.computeBounds(captureRect, false);
					path.reset();

					int left = (int) captureRect.left;
					int top = (int) captureRect.top;
					int width = (int) captureRect.width();
					int height = (int) captureRect.height();
					int realMinWidth = Util.dpToPx(MIN_WIDTH, getResources());
					int realMinHeight = Util.dpToPx(MIN_HEIGHT, getResources());
					// Example: dragging from (100, 50) to (400, 200) with the view scrolled by 300
					// gives a 300 by 150 bitmap with captureTop 350, provided both sides reach the
					// dp minimums.
					if (width >= realMinWidth
							&& height >= realMinHeight) {
						Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
						Canvas canvas = new Canvas(bm);
						int captureTop = top + getScrollY();
						// Shifting by the left edge and by the scroll-adjusted top puts the
						// selected area at the bitmap origin.
						canvas.translate(-left, -captureTop);
						draw(canvas);
						if (captureCallBack != null) {
							captureCallBack.onCapture(bm, left, captureTop);
						}
					}

					path.reset();
					break;
				// Any other action, such as cancel or an extra pointer, drops the selection.
				default:
					path.reset();
					break;
			}
			// Redraws so that dispatchDraw shows or clears the outline; in capture mode the event
			// is consumed whatever its action.
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The path holds view coordinates, so adding the scroll offset keeps the outline under the
		// stylus while the content is scrolled.
		canvas.translate(0, getScrollY());
		canvas.drawPath(path, paint);

	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if(scrollRecorder != null){
			scrollRecorder.onScrollChange(getScrollX(),getScrollY());
		}
	}

	public void handlerAction(int x,int y) {
		// Remembered while frozen, so that unfreezing replays the latest requested position that
		// was dropped; a scroll that went through leaves nothing to replay.
		lastScrollY = isFreezeScroll() ? y : -1;
		scrollTo(x, y);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	private boolean freezeScroll = false;

	public void setFreezeScroll(boolean freezeScroll) {
		this.freezeScroll = freezeScroll;
		// The flag is cleared before the replay because scrollTo ignores every request while
		// frozen.
		if(!freezeScroll){
			checkNeedReScroll();
		}
	}

	public boolean isFreezeScroll() {
		return freezeScroll;
	}

	private void checkNeedReScroll(){
		if (lastScrollY != -1) {
			scrollTo(getScrollX(), lastScrollY);
			lastScrollY = -1;
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		if(x==getScrollX()&&y==getScrollY()){
			return;
		}
		//ignore scroll up
		if (y == -1) {
			return;
		}
		if (isFreezeScroll()){
			return;
		}
		super.scrollTo(x, y);
	}

	/**
	 * Runs during the scroll view's own drag and fling movement, and reports the position after
	 * the superclass has applied it.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// The runnable reads the recorder without a null check, so it runs only behind this test.
		if(scrollRecorder != null){
			onTouchScrollChangeRunnable.run();
		}
	}

	private Runnable onTouchScrollChangeRunnable=new Runnable() {
		@Override
		public void run() {
			scrollRecorder.onTouchScrollChange(getScrollX(),getScrollY());
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		//内容无法滚动时不交给父类拦截事件
		boolean limited = getScrollY() == 0 && !canScrollVertically(1);
		int toolType = event.getToolType(0);
		// Capture mode always intercepts, so stylus strokes reach onTouchEvent even over children.
		// Outside capture mode a stylus is never intercepted and stays with the children. A finger
		// is intercepted only when the content can scroll.
		return interceptAreaCapture(event) ||
				(toolType != MotionEvent.TOOL_TYPE_STYLUS
						&& !(limited) && super.onInterceptTouchEvent(event));
	}

	@Override
	public boolean awakenScrollBars() {
		return super.awakenScrollBars();
	}

	public void setCaptureCallBack(ICaptureCallBack captureCallBack) {
		this.captureCallBack = captureCallBack;
	}
}
