/*
 * Draws one draggable handle of a range selection as a bitmap and moves it with touch drags.
 * Positions are content coordinates; offsetX is subtracted only to build the hit rectangle in
 * touch coordinates, and drags are corrected for any change of offsetX during the gesture. A drag
 * is clamped to minPosition..maxPosition and then to the visible band, and a clamp at a band edge
 * asks the callback to scroll by a fixed step. Every accepted touch event reports the new position
 * through the callback, so it must be set before touches arrive.
 */
package com.zalnerex.cwpmaker.cursor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.zalnerex.cwpmaker.widget.IWaveRangeCursor;

class WaveRangeCursor implements IWaveRangeCursor {

  private static final String TAG     = "WaveRangeCursor";

  private Bitmap              cursorBitmap;

  private int                 position           = 0;
  private int                 offsetX            = 0;
  private int                 offsetY            = 0;
  private int                 cursorLength       = 0;
  private int                 minPosition        = 0;
  private int                 maxPosition        = 0;
  private int                 downOffset         = 0;
  private float               downPosition       = 0;
  private Paint               paint              = null;
  private boolean             left               = false;
  private Rect                rect               = null;
  private boolean             touchEnable        = true;
  private float               downX              = 0;

  private boolean             intercept;
  /**
   * Scroll amount sent for each move event that hits a band edge: +10 at the left edge, -10 at the
   * right.
   */
  private final int           cursorOverMoveStep = 10;

  WaveRangeCursor(boolean left, int mPosition, Bitmap cursorBitmap) {
    this.left = left;
    position = mPosition;
    paint = new Paint();
    setCursorBitmap(cursorBitmap);
    rect = new Rect();
  }

  public void setTouchEnable(boolean touchEnable) {
    this.touchEnable = touchEnable;
  }

  public boolean getTouchEnable() {
    return touchEnable;
  }

  @Override
  public void setPosition(int mPosition) {
    position = mPosition;
    // The null check lets positions be set before setOverRangeCallBack, which then syncs the
    // listener itself.
    if (overRangeCallBack != null) overRangeCallBack.onPositionChange(this, mPosition);
  }

  void setMinPosition(int minPosition) {
    this.minPosition = minPosition;
  }

  @Override
  public void setCursorLength(int cursorLength) {
    this.cursorLength = cursorLength;
  }

  @Override
  public void setMaxPosition(int maxPosition) {
    this.maxPosition = maxPosition;
  }

  @Override
  public void setOffsetX(int offsetX) {
    this.offsetX = offsetX;
    computeRect();
  }

  int getPosition() {
    return position;
  }

  int getMaxPosition() {
    return maxPosition;
  }

  /**
   * Returns the bitmap width, not the cursorLength field.
   */
  int getCursorLength() {
    return cursorBitmap.getWidth();
  }

  private void computeRect() {
    int width = cursorBitmap.getWidth();
    // A left handle sits to the left of position so its right edge marks it; position 300, offsetX
    // 100 and width 20 give a rectangle left of 180 for a left handle and 200 for a right one.
    rect.left = position - offsetX - (left ? width : 0);
    rect.top = offsetY;
    rect.bottom = rect.top + cursorBitmap.getHeight();
    rect.right = rect.left + cursorBitmap.getWidth();
  }

  @Override
  public void onDraw(Canvas canvas) {
    int position = this.position;
    // Same horizontal shift as computeRect; the y of -height/2 centres the bitmap vertically on
    // the canvas origin.
    position = left ? position - cursorBitmap.getWidth() : position;
    canvas.drawBitmap(cursorBitmap, position, -cursorBitmap.getHeight() / 2f, paint);
  }


  @Override
  public boolean onTouch(MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      computeRect();
      // The hit test runs only on ACTION_DOWN, so a gesture that starts outside the rectangle, or
      // while touch is disabled, is ignored until the next down.
      intercept = hitInRect(event);
    }
    if (!intercept) return false;
    boolean finish = false;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        computeRect();
        downPosition = this.position;
        downOffset = offsetX;
        downX = event.getX();
        break;
      case MotionEvent.ACTION_MOVE:
        float dx = event.getX() - downX;
        // Adds the scroll since the down event: if offsetX grows from 100 to 110 while the finger
        // stays still, dx becomes 10 and the handle moves 10 in content coordinates.
        dx -= (downOffset - offsetX);
        position = (int) (downPosition + dx);
        if (position < minPosition) {
          position = minPosition;
        } else if (position > maxPosition) {
          position = maxPosition;
        }
        // Band edges: offsetX 100, width 20 and cursorLength 500 give 120 and 580, so a position
        // of 115 becomes 120 and onOverRange(10) is sent.
        int limitLeft = offsetX + cursorBitmap.getWidth();
        int limitRight = offsetX + cursorLength - cursorBitmap.getWidth();
        int overOffset = 0;
        if (this.position <= limitLeft) {
          overOffset = cursorOverMoveStep;
          this.position = limitLeft;
        } else if (this.position >= limitRight) {
          this.position = limitRight;
          overOffset = -cursorOverMoveStep;
        }
        if (overOffset != 0) overRangeCallBack.onOverRange(overOffset);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        finish = true;
        intercept = false;
        break;
    }
    // Reported for down, move and up alike; onTouchFinish follows only on up or cancel, and
    // returning true consumes the gesture.
    overRangeCallBack.onPositionChange(this, position);
    if (finish) overRangeCallBack.onTouchFinish();
    return true;
  }

  @Override
  public void setOffsetY(int offsetY) {
    this.offsetY = offsetY;
  }

  private boolean hitInRect(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    return touchEnable && rect.contains(x, y);
  }

  interface CursorOverRangeCallBack {
    void onOverRange(int offset);
    void onPositionChange(WaveRangeCursor cursor, int position);
    void onTouchFinish();
  }

  private CursorOverRangeCallBack overRangeCallBack;

  void setOverRangeCallBack(CursorOverRangeCallBack overrangeCall) {
    overRangeCallBack = overrangeCall;
    // Pushes the current position at once so the listener starts in sync.
    overrangeCall.onPositionChange(this, position);
  }

  public void setCursorBitmap(Bitmap cursorBitmap) {
    this.cursorBitmap = cursorBitmap;
  }
}
