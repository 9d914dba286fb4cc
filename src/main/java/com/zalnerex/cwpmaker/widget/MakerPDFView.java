/*
 * Extends RecordPDFView so that zoom requests are ignored and touches reach the PDF view only when
 * allowed: while a linked handwriting view reports itself editable, every touch is refused;
 * otherwise touches pass through only when scrollEnable is true.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.xh.player.widget.RecordPDFView;

public class MakerPDFView extends RecordPDFView {

    private IHandWritingView handWritingView;
    private boolean scrollEnable = true;


    public MakerPDFView(Context context, AttributeSet attrs ) {
        super( context, attrs );
    }


    @Override
    public void zoomCenteredRelativeTo(float dhScale, PointF dCenter) {
        // Returns without calling super, so this zoom entry point never changes the scale.
        return ;
    }

    @Override
    public void moveRelativeTo(float dx, float dy) {
        super.moveRelativeTo(dx, dy);

    }

    @Override
    public void moveTo(float offsetX, float offsetY, boolean earlyReturn) {
        super.moveTo(offsetX, offsetY, earlyReturn);

    }

    public boolean isScrollEnable() {
        return scrollEnable;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if( handWritingView != null ){
            // 判断 handWritingView 是否是可画状态
            if(this.handWritingView.isEditable()){
                return false;
            }
        }
        // When scrollEnable is false the && short-circuits, so super never sees the event and
        // false is returned.
        return scrollEnable && super.dispatchTouchEvent(ev);
    }

    public void setHandWritingView(IHandWritingView handWritingView) {
        this.handWritingView = handWritingView;
    }
}
