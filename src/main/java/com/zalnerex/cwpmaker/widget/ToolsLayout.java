/*
 * A LinearLayout that, whenever a touch gesture begins anywhere inside it, first calls the
 * registered callback's closeSaveTool and then dispatches the event to its children as usual.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zalnerex.cwpmaker.other.ui.impl.SaveToolView;

public class ToolsLayout extends LinearLayout {
    private SaveToolView.CloseSaveToolViewCall closeSaveToolViewCall;

    public ToolsLayout(Context context) {
        super(context);
    }

    public ToolsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first finger down of a gesture triggers the close. Move and up events pass
        // straight through, and this override never consumes an event. The callback is expected to
        // be set before the first touch reaches this layout.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN){
            closeSaveToolViewCall.closeSaveTool();
        }
        return super.dispatchTouchEvent(event);
    }

    public void setCloseSaveToolViewCall(SaveToolView.CloseSaveToolViewCall closeSaveToolViewCall) {
        this.closeSaveToolViewCall = closeSaveToolViewCall;
    }
}
