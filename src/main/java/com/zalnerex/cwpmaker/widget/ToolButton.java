/*
 * A ToolTextView with click sounds turned off in each constructor; its performClick only defers to
 * the parent.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * toolBar的按钮
 */
public class ToolButton extends ToolTextView {

	public ToolButton(Context context) {
		super(context);
		setSoundEffectsEnabled(false);
	}

	public ToolButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSoundEffectsEnabled(false);
	}

	public ToolButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSoundEffectsEnabled(false);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

}
