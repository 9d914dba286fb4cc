package com.xh.player.action.ppt;

import android.graphics.RectF;

import com.xh.player.action.base.BaseAction;

/**
 * An area clear (type 2), copy (3) or move (4) on the board, with the board scroll and page it was
 * made on; the offsets are the distance a copied or moved area went.
 */
public class PowerPointAreaAction extends BaseAction {

    private RectF rectF = new RectF();
    private int actionType;
    private float offsetX;
    private float offsetY;

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, getScrollX());
        field(sb, getScrollY());
        field(sb, getPptIndex());
        field(sb, rectF.left);
        field(sb, rectF.top);
        field(sb, rectF.right);
        field(sb, rectF.bottom);
        field(sb, actionType);
        field(sb, offsetX);
        field(sb, offsetY);
    }

    @Override
    public Object clone() {
        PowerPointAreaAction clone = (PowerPointAreaAction) super.clone();
        clone.rectF = new RectF(rectF);
        return clone;
    }
}
