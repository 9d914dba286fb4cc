/*
 * A text view that draws its own top icon, optional right icon and text, centered as one block,
 * and swaps icons and text color between a normal and a pressed look. The pressed look follows
 * touch down, up and cancel, and also marks a disabled view, since setClickEnable and setBtnStyle
 * apply it when clickEnable is false. onLayout caches a StaticLayout of the text and the block's
 * total height, which onDraw uses to center everything vertically. Drawables and colors are read
 * from the ToolButton styleable only in the two-argument constructor.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zalnerex.cwpmaker.R;

/**
 * ToolButton与ToolTextView的父类
 */
public class ToolTextView extends AppCompatTextView {
	private static final String TAG = "ToolButton";

	private int textNormalColor;
	private int textPressedColor;

	/**
	 * When false, touches are not handled at all and the pressed look stays on.
	 */
	private boolean clickEnable = true;

	private Drawable drawableTopNormal, drawableRightNormal;
	private Drawable drawableTopPressed, drawableRightPressed;

	private StaticLayout layout;
	
	/**
	 * Text height plus drawable padding plus top icon height, set in onLayout and used by onDraw.
	 */
	private int contentHeight = 0;

	/**
	 * Bound to the thread that creates the view.
	 */
	private Handler handler = new Handler();

	public ToolTextView(Context context) {
		super(context);
	}
	
	public ToolTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ToolButton);

		obtainParams(array);
		array.recycle();
	}

	public ToolTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setClickEnable(final boolean enable) {
		
		// Posted so callers on other threads have the change applied on the view's creating
		// thread.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				clickEnable = enable;
				setClickable(enable);
				onPressStatusChange(!enable);
			}
		});
	}

	private void obtainParams(TypedArray array) {

		drawableTopNormal = array
				.getDrawable(R.styleable.ToolButton_drawableTopNormal);
		drawableTopPressed = array
				.getDrawable(R.styleable.ToolButton_drawableTopPressed);

		drawableRightNormal = array
				.getDrawable(R.styleable.ToolButton_drawableRightNormal);
		drawableRightPressed = array
				.getDrawable(R.styleable.ToolButton_drawableRightPressed);

		// Both colors default to white when the attribute is missing.
		textNormalColor = array.getColor(R.styleable.ToolButton_textNormalColor, Color.WHITE);
		textPressedColor = array.getColor(R.styleable.ToolButton_textPressedColor, Color.WHITE);
		
		switchTextColor(false);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach resets the view to its normal look.
		initState();
	}

	private void initState() {
		onPressStatusChange(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!clickEnable) {
			// Returning false skips the parent's click handling, so no click fires.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onPressStatusChange(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onPressStatusChange(false);
			break;
		}
		return super.onTouchEvent(event);
	}

	private void onPressStatusChange(boolean isPressed) {
		switchDrawable(isPressed);
		switchTextColor(isPressed);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		String text = getText().toString();
		// The text layout is rebuilt only when the text has changed.
		if (layout != null && layout.getText().equals(text)) {
			return;
		}
		// Layout width is exactly the measured text width, so the text stays on one line unless it
		// contains line breaks.
		int width = (int) getPaint().measureText(text);
		layout = new StaticLayout(text, getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		
		Drawable topDrawable = getTopDrawable();
		// Example: text 40 px tall, padding 8 px and icon 48 px give contentHeight 96.
		contentHeight = layout.getHeight() + getCompoundDrawablePadding()
				+ (topDrawable != null ? topDrawable.getIntrinsicHeight() : 0);

	}

	private void switchDrawable(boolean isPressed) {
		Drawable top = isPressed ? drawableTopPressed : drawableTopNormal;
		// With no top drawable for this state the right icon is not switched either.
		if (top == null) {
			return;
		}
		setDrawableTop(top);

		Drawable right = isPressed ? drawableRightPressed : drawableRightNormal;
		if (right != null) {
			setDrawableRight(right);
		}
	}

	public void setBtnStyle(int topNormalRes, int topPressedRes, int res) {
		drawableTopNormal = getDrawable(topNormalRes);
		drawableTopPressed = getDrawable(topPressedRes);
		// -1 keeps the current text.
		if (res != -1) {
			setStrRes(res);
		}
		onPressStatusChange(!clickEnable);
	}

	public void setBtnStyle(int topPressed) {
		drawableTopPressed = getDrawable(topPressed);
		onPressStatusChange(!clickEnable);
	}


	public void setStrRes(int res) {
		setText(getResources().getString(res));
	}

	private Drawable getDrawable(int res) {
		return ContextCompat.getDrawable(getContext(), res);
	}

	private void setDrawableTop(Drawable drawable) {
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		Drawable[] drawables = getCompoundDrawables();
		// Replaces only the top slot, keeping the left, right and bottom drawables.
		setCompoundDrawables(drawables[0], drawable, drawables[2], drawables[3]);
	}

	private void setDrawableRight(Drawable drawable) {
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], drawable, drawables[3]);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// super.onDraw is not called, so the text and icons are drawn only here.
		Drawable top = getTopDrawable();

		int boundWidth = getWidth();
		int boundHeight = getHeight();

		int topWidth = top != null ? top.getIntrinsicWidth() : 0;
		int topHeight = top != null ? top.getIntrinsicHeight() : 0;
		int dx = (boundWidth - topWidth) / 2;
		// Example: height 120 and contentHeight 96 give dy 12, with the text drawn below the icon
		// and padding.
		int dy = (boundHeight - contentHeight) / 2;
		if (top != null) {
			canvas.save();
			canvas.translate(dx, dy);
			top.draw(canvas);
			canvas.restore();
		}

		Drawable right = getRightDrawable();
		if (right != null) {

			// Right icon starts half its own width past the top icon's right edge: width 200, top
			// icon 48, right icon 16 give 124 + 8 = 132, bottom-aligned with the top icon.
			dx = (boundWidth + topWidth) / 2
					+ right.getIntrinsicWidth() / 2;
			int rightDy = dy + topHeight - right.getIntrinsicHeight();
			canvas.save();
			canvas.translate(dx, rightDy);
			right.draw(canvas);
			canvas.restore();
		}
		
		// Uses the layout built in onLayout and centers the text horizontally.
		dx = (boundWidth - layout.getWidth()) / 2;
		dy += topHeight + getCompoundDrawablePadding();
		canvas.translate(dx, dy);
		layout.draw(canvas);

	}

	private Drawable getTopDrawable() {
		return getCompoundDrawables()[1];
	}

	private Drawable getRightDrawable() {
		return getCompoundDrawables()[2];
	}

	private void switchTextColor(boolean isPressed) {
		int color = isPressed ? textPressedColor : textNormalColor;
		setTextColor(color);
		// The paint color is set too because the StaticLayout draws with getPaint.
		getPaint().setColor(color);
	}

}
