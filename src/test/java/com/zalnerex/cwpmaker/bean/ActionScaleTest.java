/*
 * Builds a pen action, a shape action and a PDF shape action by hand. It scales each one and
 * checks every scaled field against numbers worked out from the factor.
 */
package com.zalnerex.cwpmaker.bean;

import com.xh.player.action.pdf.PDFGeometricViewAction;
import com.xh.player.action.ppt.PowerPointPenAction;
import com.xh.player.model.MouseAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * A re-edited course drawn on another canvas size: ActionScale scales pen and shape
 * actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionScaleTest {

    @Test
    public void penAndShapeActionsScaleToTheNewCanvas() throws Exception {
        PowerPointPenAction pen = new PowerPointPenAction();
        pen.setAction(MouseAction.MOUSEMOVE);
        pen.setAxisX(100);
        pen.setAxisY(50);
        pen.setScrollY(400);
        pen.setRubberSize(20);
        PowerPointPenAction shape = new PowerPointPenAction();
        shape.setAction(MouseAction.WM_GEOMETRIC_VIEW);
        shape.setGeometricPoints("10_20&k#1#4_6_9;8_10_9#100_200_300_400#z");
        PDFGeometricViewAction pdfShape = new PDFGeometricViewAction();
        pdfShape.setAxisX(40);
        pdfShape.setGeoStroke("10_20#1#a#4_6_9#100_200#");

        ActionScale.scale(pen, 1.5f);
        ActionScale.scale(shape, 1.5f);
        ActionScale.scale(pdfShape, 0.5f);

        // At 1.5: x 100 and y 50 become 150 and 75, scroll 400 becomes 600, and rubber size 20
        // becomes 30.
        assertEquals(150f, pen.getAxisX(), 0f);
        assertEquals(75f, pen.getAxisY(), 0f);
        assertEquals(600, pen.getScrollY());
        assertEquals(30, pen.getRubberSize());
        // Letters, the lone 1 and the last number of each triple are kept, so at 1.5 4_6_9 becomes
        // 6_9_9.
        assertEquals("15_30&k#1#6_9_9;12_15_9#150_300_450_600#z", shape.getGeometricPoints());
        assertEquals(20f, pdfShape.getAxisX(), 0f);
        // At 0.5 the PDF stroke halves the same way: 4_6_9 becomes 2_3_9 and 100_200 becomes
        // 50_100.
        assertEquals("5_10#1#a#2_3_9#50_100#", pdfShape.getGeoStroke());
    }
}
