package com.xh.player.action.pdf;

import com.xh.player.action.base.BaseAction;

/**
 * The PDF position after a scroll: the page, the position offset (0..1 over the document) and the
 * x/y offsets as fractions of the view width and height.
 */
public class PDFScrollAction extends BaseAction {

    private int page;
    private float positionOffset;
    private float currentOffsetX;
    private float currentOffsetY;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public float getPositionOffset() {
        return positionOffset;
    }

    public void setPositionOffset(float positionOffset) {
        this.positionOffset = positionOffset;
    }

    public float getCurrentOffsetX() {
        return currentOffsetX;
    }

    public void setCurrentOffsetX(float currentOffsetX) {
        this.currentOffsetX = currentOffsetX;
    }

    public float getCurrentOffsetY() {
        return currentOffsetY;
    }

    public void setCurrentOffsetY(float currentOffsetY) {
        this.currentOffsetY = currentOffsetY;
    }

    @Override
    protected void serializeFields(StringBuilder sb) {
        field(sb, page);
        field(sb, positionOffset);
        field(sb, currentOffsetX);
        field(sb, currentOffsetY);
    }
}
