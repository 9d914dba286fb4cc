/*
 * Holds one stroke or shape: its raw path string, type code, colour, points, bounding box and pen
 * settings. clone gives a copy whose pointsList is independent of the original's.
 */
package com.pelnotor.xh_handwriting.inner;

import com.pelnotor.xh_handwriting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PathInfo implements Cloneable {

    public String path;// 当前手写内容的path对象原始字符串
    public int drawType;// 手写图形的类型
    public int color;// 手写颜色
    public List<PointInfo> pointsList;
    public float left;// 图形区域最左边
    public float top;// 图形区域最上面
    public float right;// 图形区域最右边
    public float bottom;// 图形区域最下面
    /**
     * Not read or written anywhere here.
     */
    public float paintSizeThreshold;
    
    public boolean marked;// 是否是标记笔
    /**
     * Starts at 0 unless it is set.
     */
    public int strokeType = 0;// 笔锋

    @Override
    public PathInfo clone() throws CloneNotSupportedException {
        // Object.clone copies every field, including the pointsList reference, so the steps below
        // swap in a copied list.
        PathInfo info = (PathInfo) super.clone();
        // When this check fails, the clone keeps sharing the original's pointsList reference.
        if (Utils.isListNotEmpty(this.pointsList)) {
            List<PointInfo> tempPointsList = Utils.deepCopy(this.pointsList);// 深克隆
            // If Utils.deepCopy gives null, each PointInfo is cloned by hand; that copy is enough
            // because PointInfo has only primitive fields.
            if (tempPointsList == null) {
                info.pointsList = new ArrayList<>(this.pointsList.size());
                for (int i = 0; i < this.pointsList.size(); i++) {
                    PointInfo pointInfo = this.pointsList.get(i);
                    info.pointsList.add(pointInfo.clone());
                }
            } else {
                info.pointsList = tempPointsList;
            }
        }
        return info;
    }

    @Override
    public String toString() {
        // pointsList prints through the list's toString, which calls PointInfo.toString for each
        // point.
        return "PathInfo{" +
                "path='" + path + '\'' +
                ", drawType=" + drawType +
                ", color=" + color +
                ", pointsList=" + pointsList +
                ", left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                ", paintSizeThreshold=" + paintSizeThreshold +
                ", marked=" + marked +
                ", strokeType=" + strokeType +
                '}';
    }
}
