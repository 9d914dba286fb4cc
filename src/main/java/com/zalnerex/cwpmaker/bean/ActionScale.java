/*
 * Multiplies the positions and sizes stored in recorded player actions by one factor, changing
 * each action in place. The public scale method checks the action's runtime type against seven
 * classes in a fixed order and hands it to the private overload for the first match. Actions of
 * any other type are left unchanged. Each overload reads a value through its getter and writes the
 * product back through its setter, truncating toward zero wherever the setter takes an int.
 */
package com.zalnerex.cwpmaker.bean;

import android.graphics.RectF;

import com.xh.handwriting.GeometryViewHandler;
import com.xh.player.action.base.BaseAction;
import com.xh.player.action.pdf.PDFAreaAction;
import com.xh.player.action.pdf.PDFGeometricViewAction;
import com.xh.player.action.pdf.PDFPenAction;
import com.xh.player.action.pdf.PdfPicInsertAction;
import com.xh.player.action.ppt.PowerPointAreaAction;
import com.xh.player.action.ppt.PowerPointPenAction;
import com.xh.player.action.ppt.VideoInsertAction;

public class ActionScale {

    public static void scale(BaseAction action, float scale) {
        // An exact factor of 1 returns early, because every product would equal its input anyway.
        if (scale == 1f) {
            return;
        }
        // The first matching instanceof wins, so if one of these classes extends another, this
        // order decides which overload runs.
        if (action instanceof PowerPointPenAction) {
            scale(scale, (PowerPointPenAction) action);
        } else if (action instanceof PowerPointAreaAction) {
            scale(scale, (PowerPointAreaAction) action);
        } else if (action instanceof PdfPicInsertAction) {
            scale(scale, (PdfPicInsertAction) action);
        } else if (action instanceof PDFPenAction) {
            scale((PDFPenAction) action, scale);
        } else if (action instanceof PDFAreaAction) {
            scale((PDFAreaAction) action, scale);
        } else if (action instanceof VideoInsertAction) {
            scale((VideoInsertAction) action, scale);
        } else if (action instanceof PDFGeometricViewAction) {
            scale((PDFGeometricViewAction) action, scale);
        }
    }


    /**
     * The axis point is scaled here, and the geometry stroke is passed through GeometryViewHandler
     * with the same factor.
     */
    private static void scale(PDFGeometricViewAction action, float scale) {
        action.setAxisX(action.getAxisX() * scale);
        action.setAxisY(action.getAxisY() * scale);
        action.setGeoStroke(
                GeometryViewHandler.scalePDFGeometryViewCoordinate(action.getGeoStroke(), scale));
    }

    private static void scale(VideoInsertAction action, float scale) {
        // The int casts truncate toward zero, so with scale 0.5 a width of 15 gives 7.5, which
        // becomes 7.
        action.setX((int) (action.getX() * scale));
        action.setY((int) (action.getY() * scale));
        action.setWidth((int) (action.getWidth() * scale));
        action.setHeight((int) (action.getHeight() * scale));
    }

    private static void scale(PDFAreaAction action, float scale) {
        action.setOffsetX(action.getOffsetX() * scale);
        action.setOffsetY(action.getOffsetY() * scale);
        // The rectangle returned by getRectF is changed through its fields and no setter is
        // called, so all four edges are multiplied by the same factor.
        RectF rect = action.getRectF();
        rect.left *= scale;
        rect.right *= scale;
        rect.bottom *= scale;
        rect.top *= scale;
    }

    private static void scale(PDFPenAction action, float scale) {
        action.setAxisX(action.getAxisX() * scale);
        action.setAxisY(action.getAxisY() * scale);
        // The rubber size is truncated like the other int fields, so 5 * 1.5 = 7.5 is stored as 7.
        action.setRubberSize((int) (action.getRubberSize() * scale));
    }


    /**
     * The PowerPoint pen keeps more coordinates than the PDF pen: the axis point, the scroll
     * offset, the inserted picture box, the geometric points and the rubber size all take the
     * factor.
     */
    private static void scale(float scale, PowerPointPenAction action) {
        action.setAxisX(action.getAxisX() * scale);
        action.setAxisY(action.getAxisY() * scale);
        // The scroll values are ints and are truncated toward zero, so -3 * 0.5 = -1.5 becomes -1.
        action.setScrollX((int) (action.getScrollX() * scale));
        action.setScrollY((int) (action.getScrollY() * scale));

        action.setPicLeft(action.getPicLeft() * scale);
        action.setPicTop(action.getPicTop() * scale);
        action.setPicWidth(action.getPicWidth() * scale);
        action.setPicHeight(action.getPicHeight() * scale);

        action.setGeometricPoints(
                GeometryViewHandler.scaleGeometryViewCoordinate(action.getGeometricPoints(), scale));

        action.setRubberSize((int) (action.getRubberSize() * scale));
    }

    /**
     * This does the same as the PDF area overload and also scales the int scroll offset.
     */
    private static void scale(float scale, PowerPointAreaAction action) {
        action.setOffsetX(action.getOffsetX() * scale);
        action.setOffsetY(action.getOffsetY() * scale);
        RectF rect = action.getRectF();
        rect.left *= scale;
        rect.right *= scale;
        rect.bottom *= scale;
        rect.top *= scale;

        action.setScrollX((int) (action.getScrollX() * scale));
        action.setScrollY((int) (action.getScrollY() * scale));
    }

    /**
     * Only the picture's left, top, width and height are scaled; they stay floats, so no rounding
     * happens.
     */
    private static void scale(float scale, PdfPicInsertAction action) {
        action.setPicLeft(action.getPicLeft() * scale);
        action.setPicTop(action.getPicTop() * scale);
        action.setPicWidth(action.getPicWidth() * scale);
        action.setPicHeight(action.getPicHeight() * scale);
    }
}
