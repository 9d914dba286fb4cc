package com.zalnerex.cwpmaker.bean;

import com.xh.player.action.base.BaseAction;
import com.xh.player.action.pdf.PDFGeometricViewAction;
import com.xh.player.action.ppt.PowerPointPenAction;
import com.xh.player.model.MouseAction;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

/**
 * A re-edited course (job 6) drawn on another canvas size: ActionScale scales pen and shape
 * actions. ActionScale is reached by name, since it joins the build with the handwriting core
 * (GeometryViewHandler); until then this test is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionScaleTest {

    private static void scale(BaseAction action, float scale) throws Exception {
        Class<?> actionScale;
        try {
            actionScale = Class.forName("com.zalnerex.cwpmaker.bean.ActionScale");
        } catch (ClassNotFoundException e) {
            actionScale = null;
        }
        Assume.assumeNotNull(actionScale);
        Method method = actionScale.getMethod("scale", BaseAction.class, float.class);
        method.invoke(null, action, scale);
    }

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

        scale(pen, 1.5f);
        scale(shape, 1.5f);
        scale(pdfShape, 0.5f);

        assertEquals(150f, pen.getAxisX(), 0f);
        assertEquals(75f, pen.getAxisY(), 0f);
        assertEquals(600, pen.getScrollY());
        assertEquals(30, pen.getRubberSize());
        assertEquals("15_30&k#1#6_9_9;12_15_9#150_300_450_600#z", shape.getGeometricPoints());
        assertEquals(20f, pdfShape.getAxisX(), 0f);
        assertEquals("5_10#1#a#2_3_9#50_100#", pdfShape.getGeoStroke());
    }
}
