/*
 * Pairs a begin handle and an end handle into one range selector, builds their bitmaps, keeps them
 * at least MIN_LENGTH apart and draws two strokes between them along the top and bottom edges.
 * initCursorDrawable creates the handles, so it must run before any method that uses them. Each
 * handle reports to this group, which narrows the other handle's bound and forwards position
 * changes, edge scrolls and touch end to a WaveRangeOverMoveCall. That listener is wired to the
 * handles only in setWaveRangeOverMoveCall, so handles rebuilt later need that call again.
 */
package com.zalnerex.cwpmaker.cursor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.xh.xhcore.common.util.DensityUtil;
import com.zalnerex.cwpmaker.widget.CursorDrawable;
import com.zalnerex.cwpmaker.widget.IWaveRangeCursor;

public class WaveRangeCursorGroup implements IWaveRangeCursor, WaveRangeCursor.CursorOverRangeCallBack {

  private WaveRangeCursor beginCursor;
  private WaveRangeCursor endCursor;

  /**
   * Gap, beyond the begin bitmap width, that setPosition puts between begin and end.
   */
  private static final int CURSOR_DEFAULT_LENGTH = 50;
  /**
   * Smallest allowed distance between the two handle positions.
   */
  private static final int MIN_LENGTH            = 5;
  private static final int COLOR_NORMAL          = Color.parseColor("#B3FFFFFF");
  private static final int COLOR_FREEZE          = Color.parseColor("#B3B2B2B2");
  private int height;
  private int cursorMode=1;
  /**
   * Selects the freeze colour of the mask and the freeze look of both bitmaps.
   */
  private boolean freezeMode = false;
  private Paint maskPaint = new Paint();
  private Bitmap leftCursorBitmap;
  private Bitmap rightCursorBitmap;

  public WaveRangeCursorGroup() {
    maskPaint.setColor(COLOR_NORMAL);
    maskPaint.setStyle(Paint.Style.STROKE);
    maskPaint.setStrokeWidth(DensityUtil.dp2px(4.0F));
  }

  public void setFreezeMode(boolean freezeMode){
    this.freezeMode=freezeMode;
    refreshMode();
  }

  @Override
  public void setTouchEnable(boolean touchEnable) {
    // Both handles share the flag; getTouchEnable reports true only when both are enabled.
    beginCursor.setTouchEnable(touchEnable);
    endCursor.setTouchEnable(touchEnable);
  }

  @Override
  public boolean getTouchEnable() {
    return beginCursor.getTouchEnable() && endCursor.getTouchEnable();
  }

  public void initCursorDrawable(int height) {
    this.height = height;
    maskPaint.setColor(freezeMode?COLOR_FREEZE:COLOR_NORMAL);
    // Bitmaps are rebuilt only when missing or when the height changed. Each rebuild replaces both
    // handles, so positions return to their defaults and the callback wiring is gone until
    // setWaveRangeOverMoveCall runs again. When both bitmaps are rebuilt, the second initCursors
    // call gives the end handle the new right bitmap.
    if (leftCursorBitmap == null|| leftCursorBitmap.getHeight()!=height) {
      CursorDrawable drawable = new CursorDrawable(true,cursorMode,height);
      drawable.setFreeze(freezeMode);
      leftCursorBitmap = drawable.drawCursorBitmap();
      initCursors();
    }

    if (rightCursorBitmap == null || rightCursorBitmap.getHeight()!=height) {
      // the right cursor keeps mode 1, every other mode falls back to 0
      int mode=cursorMode == 1?1:0;
      CursorDrawable drawable = new CursorDrawable(false, mode, height);
      drawable.setFreeze(freezeMode);
      rightCursorBitmap = drawable.drawCursorBitmap();
      initCursors();
    }
  }

  /**
   * Rebuilds both bitmaps with the freeze flag and swaps them into the existing cursors, keeping
   * their positions. Before initCursorDrawable there are no cursors yet; the mode is kept for it.
   */
  private void refreshMode(){
    if (beginCursor == null) return;
    CursorDrawable drawable = new CursorDrawable(true,cursorMode,height);
    drawable.setFreeze(freezeMode);
    leftCursorBitmap = drawable.drawCursorBitmap();

    int mode=cursorMode == 1?1:0;
    drawable = new CursorDrawable(false, mode, height);
    drawable.setFreeze(freezeMode);
    rightCursorBitmap = drawable.drawCursorBitmap();

    beginCursor.setCursorBitmap(leftCursorBitmap);
    endCursor.setCursorBitmap(rightCursorBitmap);

    maskPaint.setColor(freezeMode?COLOR_FREEZE:COLOR_NORMAL);
  }

  public void setCursorMode(int mode){
    cursorMode=mode;
    refreshMode();
  }

  private void initCursors(){

    beginCursor = new WaveRangeCursor(true, 0, leftCursorBitmap);
    // The end handle starts at the begin bitmap's width, just right of a begin handle at 0.
    endCursor = new WaveRangeCursor(false, beginCursor.getCursorLength(), rightCursorBitmap);
  }

  public int getAtLeastLength() {
    // Matches the span that setPosition leaves between begin and end.
    return leftCursorBitmap.getWidth() + CURSOR_DEFAULT_LENGTH;
  }

  @Override
  public void setPosition(int mPosition) {
    // Example: bitmap width 20, end maximum 300, request 250: moveRight is 320, which exceeds 300
    // by 20, so begin goes to 230 and end to 300, keeping the default span.
    int moveRight = mPosition + beginCursor.getCursorLength() + CURSOR_DEFAULT_LENGTH;

    if (moveRight > endCursor.getMaxPosition()) {
      mPosition = mPosition - (moveRight - endCursor.getMaxPosition());
    }
    beginCursor.setPosition(mPosition);

    moveRight = beginCursor.getPosition() + beginCursor.getCursorLength() + CURSOR_DEFAULT_LENGTH;
    endCursor.setPosition(moveRight);
  }

  public void setRawPosition(int mPosition){
    beginCursor.setPosition(mPosition);
    int moveRight = beginCursor.getPosition() + beginCursor.getCursorLength() + CURSOR_DEFAULT_LENGTH;
    // Unlike setPosition, begin stays where asked and only end is clamped: begin 250 with the
    // numbers above puts end at 300, a span of only 50.
    moveRight=Math.min(moveRight,endCursor.getMaxPosition());
    endCursor.setPosition(moveRight);
  }
  private void checkPositionOutOfBound() {
    if (endCursor.getPosition() > endCursor.getMaxPosition())
      endCursor.setPosition(endCursor.getMaxPosition());
    // If begin has reached end, it is pulled back MIN_LENGTH but not below 0.
    if (beginCursor.getPosition() >= endCursor.getPosition()) {
      beginCursor.setPosition(Math.max(endCursor.getPosition() - MIN_LENGTH, 0));
    }
  }

  public void setEndPosition(int mPostion) {
    endCursor.setPosition(mPostion);
  }

  @Override
  public void setCursorLength(int cursorLength) {
    beginCursor.setCursorLength(cursorLength);
    endCursor.setCursorLength(cursorLength);
  }

  @Override
  public void setMaxPosition(int maxPosition) {
    // Non-positive maxima are ignored.
    if(maxPosition<=0) return;
    endCursor.setMaxPosition(maxPosition);
    // Begin's bound comes from end's position before the clamp below; if end is clamped, its
    // setPosition callback narrows begin's bound again.
    beginCursor.setMaxPosition(endCursor.getPosition() - MIN_LENGTH);
    checkPositionOutOfBound();
  }

  @Override
  public void setOffsetX(int offsetX) {
    beginCursor.setOffsetX(offsetX);
    endCursor.setOffsetX(offsetX);
  }

  @Override
  public void onDraw(Canvas canvas) {
    beginCursor.onDraw(canvas);
    endCursor.onDraw(canvas);

    int beginPosition = beginCursor.getPosition();
    int endPosition = endCursor.getPosition();
    // Lines are inset by half the stroke so the stroke stays within ±height/2; a height of 100 and
    // a stroke of 8 give y values of -46 and 46.
    float posA=-height/2f+maskPaint.getStrokeWidth()/2;
    float posB=height/2f-maskPaint.getStrokeWidth()/2;
    canvas.drawLine(beginPosition, posA, endPosition, posA, maskPaint);
    canvas.drawLine(beginPosition, posB, endPosition, posB, maskPaint);
  }

  @Override
  public boolean onTouch(MotionEvent event) {
    // Short-circuit gives the begin handle first claim; end sees the event only when begin does
    // not consume it, so overlapping hits go to begin.
    return beginCursor.onTouch(event) || endCursor.onTouch(event);
  }

  @Override
  public void setOffsetY(int offsetY) {
    beginCursor.setOffsetY(offsetY);
    endCursor.setOffsetY(offsetY);
  }

  @Override
  public void onOverRange(int overOffset) {
    waveRangeOverMoveCall.onOverMove(overOffset);
  }

  @Override
  public void onPositionChange(WaveRangeCursor changedCursor, int position) {
    if (changedCursor == beginCursor) {
      // Keeps MIN_LENGTH between the handles: begin at 100 sets end's minimum to 105, and end at
      // 200 sets begin's maximum to 195.
      endCursor.setMinPosition(position + MIN_LENGTH);
    } else {
      beginCursor.setMaxPosition(position - MIN_LENGTH);
    }

    waveRangeOverMoveCall.onCursorPositionChange(beginCursor.getPosition(), endCursor.getPosition());
  }

  @Override
  public void onTouchFinish() {
    waveRangeOverMoveCall.onTouchFinish();
  }

  public interface WaveRangeOverMoveCall {
    void onOverMove(int offset);
    void onCursorPositionChange(int begin, int end);
    void onTouchFinish();
  }

  private WaveRangeOverMoveCall waveRangeOverMoveCall;

  public void setWaveRangeOverMoveCall(WaveRangeOverMoveCall waveRangeOverMoveCall) {
    this.waveRangeOverMoveCall = waveRangeOverMoveCall;
    // Each registration immediately reports that handle's position, so the listener receives two
    // onCursorPositionChange calls here.
    beginCursor.setOverRangeCallBack(this);
    endCursor.setOverRangeCallBack(this);
  }
}
