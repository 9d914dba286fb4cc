/*
 * A PathInfo with editing state added: points for drag handles, a redraw flag, and saved bounds
 * that can be copied back. Cloning keeps PathInfo's deep copy of pointsList and deep-copies
 * extraDragPoints the same way.
 */
package com.pelnotor.xh_handwriting.inner;

import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GeometryEditPathInfo extends PathInfo {

    public List<PointInfo> extraDragPoints;// 编辑时拖拽区域的点集合
    public boolean isInvalidate;// 是否重绘制
    /**
     * These four hold a copy of left, top, right and bottom; nothing here writes or reads them.
     */
    public float tempLeft;
    public float tempRight;
    public float tempTop;
    public float tempBottom;// 临时存储left,top,right,bottom方便恢复

    @Override
    public GeometryEditPathInfo clone() throws CloneNotSupportedException {
        // PathInfo.clone has already replaced pointsList; every other field is still a copy of the
        // original's values and references.
        GeometryEditPathInfo info = (GeometryEditPathInfo) super.clone();
        // When this check fails, extraDragPoints keeps the reference Object.clone copied, so both
        // objects share that same list.
        if (Utils.isListNotEmpty(this.extraDragPoints)) {
            List<PointInfo> tempExtraDragPoints = Utils.deepCopy(this.extraDragPoints);
            // A null from Utils.deepCopy falls back to cloning each point one by one.
            if (tempExtraDragPoints == null) {
                info.extraDragPoints = new ArrayList<>(this.extraDragPoints.size());
                for (int i = 0; i < this.extraDragPoints.size(); i++) {
                    PointInfo pointInfo = this.extraDragPoints.get(i);
                    info.extraDragPoints.add(pointInfo.clone());
                }
            } else {
                info.extraDragPoints = tempExtraDragPoints;
            }
        }
        return info;
    }
}
