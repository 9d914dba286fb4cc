/*
 * Round-trips recorded courseware actions through their one-line text form. Actions of the
 * PowerPoint, PDF and video kinds are built with known fields and serialized into a single buffer.
 * read() then parses them back the way the reader does: it takes each line's first comma token as
 * the action name and hands the rest to ActionReader.switchReadAction. The reader is bound to a
 * section whose directory is DIR, which is the directory picture paths are expected under. A
 * second test feeds lines in an older layout, along with lines that should not become actions.
 */
package com.xh.player.model;

import android.graphics.RectF;

import com.xh.player.action.base.BaseAction;
import com.xh.player.action.pdf.PDFAreaAction;
import com.xh.player.action.pdf.PDFClearCanvasAction;
import com.xh.player.action.pdf.PDFGeometricViewAction;
import com.xh.player.action.pdf.PDFPenAction;
import com.xh.player.action.pdf.PDFRecoveryAction;
import com.xh.player.action.pdf.PDFRevokeAction;
import com.xh.player.action.pdf.PDFScrollAction;
import com.xh.player.action.pdf.PDFZoomAction;
import com.xh.player.action.pdf.PdfPicDelAction;
import com.xh.player.action.pdf.PdfPicInsertAction;
import com.xh.player.action.ppt.PowerPointAreaAction;
import com.xh.player.action.ppt.PowerPointClearCanvasAction;
import com.xh.player.action.ppt.PowerPointEffectAction;
import com.xh.player.action.ppt.PowerPointFullScreenAction;
import com.xh.player.action.ppt.PowerPointMediaAction;
import com.xh.player.action.ppt.PowerPointPenAction;
import com.xh.player.action.ppt.PowerPointRecoveryAction;
import com.xh.player.action.ppt.PowerPointRevokeAction;
import com.xh.player.action.ppt.VideoDeleteAction;
import com.xh.player.action.ppt.VideoInsertAction;
import com.xh.player.action.ppt.VideoPauseAction;
import com.xh.player.action.ppt.VideoStartAction;
import com.xh.player.action.ppt.VideoVolumeAction;
import com.zalnerex.cwpmaker.bean.SectionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The action file: lines as MakerModel.saveCourseWare writes them (BaseAction.serialize) read
 * back the way MakerModel.readCourseActionsFromCWP reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionReaderTest {

    /**
     * Section directory given to the reader; picture and thumbnail paths are expected back as DIR
     * + "/StandardPicture/<name>".
     */
    private static final String DIR = "/data/course/1600000000000";

    /**
     * Sets the mouse action and time and returns the same object with its own static type. An
     * action can thus be built inline in the written list and still be set up through its subclass
     * setters.
     */
    private static <T extends BaseAction> T at(T action, MouseAction mouseAction, long time) {
        action.setAction(mouseAction);
        action.setTime(time);
        return action;
    }

    /**
     * Mirrors the reader's per-line loop: split on newlines (String.split drops the empty piece
     * after the last newline), trim, then tokenize on commas. A null result is skipped, so the
     * returned list can be shorter than the number of lines.
     */
    private static List<BaseAction> read(String file) {
        SectionEntity section = new SectionEntity();
        section.setDirectory(DIR);
        ActionReader reader = new ActionReader(section);
        List<BaseAction> actions = new ArrayList<>();
        for (String line : file.split("\n")) {
            ActionReader.ActionStringTokenizer tokenizer = new ActionReader.ActionStringTokenizer(line.trim(), ",");
            // The tokenizer is shared: nextToken here consumes the action name, so
            // switchReadAction starts at the first field after it.
            BaseAction action = reader.switchReadAction(tokenizer, MouseAction.toEnum(tokenizer.nextToken()));
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    @Test
    public void everyActionTypeReadsBackWithItsTypeTimeAndFields() {
        PowerPointPenAction down = at(new PowerPointPenAction(), MouseAction.LBUTTONDOWN, 120);
        down.setAxisX(10.5f);
        down.setAxisY(20.25f);
        down.setStatus(2);
        down.setPenSize(4f);
        down.setPenColor(0xFFFF0000);
        down.setRubberSize(25);
        down.setPressure(0.75f);
        down.setPptIndex(3);
        down.setScrollX(5);
        down.setScrollY(600);
        // A scroll line sets only its scroll offset; the other pen fields stay at their defaults
        // and must still survive the round trip.
        PowerPointPenAction scroll = at(new PowerPointPenAction(), MouseAction.WM_VSCROLL, 130);
        scroll.setScrollY(900);
        PowerPointPenAction shape = at(new PowerPointPenAction(), MouseAction.WM_GEOMETRIC_VIEW, 140);
        // The point string is treated as opaque; it only has to come back identical.
        shape.setGeometricPoints("1#2_3_4_5&0#;#9#10_20_30_40");
        shape.setPenColor(0x12345678);
        PowerPointPenAction picture = at(new PowerPointPenAction(), MouseAction.WM_INSERT_STANDARDPICTURES, 150);
        // setPicPath takes a directory and a name, and the read-back path is expected as DIR +
        // "/StandardPicture/a_image" (see the check on read.get(3)).
        picture.setPicPath(DIR, "a_image");
        picture.setPicLeft(10);
        picture.setPicTop(20);
        picture.setPicWidth(300);
        picture.setPicHeight(200);
        PowerPointPenAction pictureDelete = at(new PowerPointPenAction(), MouseAction.WM_DELETE_PICTURES, 160);
        pictureDelete.setPicPath(DIR, "a_image");
        PowerPointAreaAction area = at(new PowerPointAreaAction(), MouseAction.AREA_MOVE, 170);
        area.setRectF(new RectF(1, 2, 30, 40));
        area.setActionType(4);
        area.setOffsetX(-5.5f);
        area.setOffsetY(7f);
        area.setPptIndex(2);
        PowerPointClearCanvasAction clear = at(new PowerPointClearCanvasAction(), MouseAction.CLEAR_CANVAS, 180);
        clear.setPptIndex(1);
        PowerPointEffectAction effect = at(new PowerPointEffectAction(), MouseAction.WM_PPT_ANIMATION, 190);
        effect.setPptIndex(2);
        effect.setStep(3);
        effect.setTrigger(5);
        effect.setBack(true);
        // The full-screen flag is passed to the constructor rather than set through a setter.
        PowerPointFullScreenAction fullScreen = at(new PowerPointFullScreenAction(true), MouseAction.WM_PPT_FULLSCREEN, 200);
        PowerPointMediaAction media = at(new PowerPointMediaAction(), MouseAction.WM_PPT_MEDIA_ACTION, 210);
        media.setMediaType(7);
        media.setType(10001);
        media.setCurrentTime(2567);
        media.setIndex(1);
        media.setParam(1L);
        media.setPptIndex(2);
        PDFPenAction pdfPen = at(new PDFPenAction(), MouseAction.PDF_PEN_MOVE, 220);
        pdfPen.setAxisX(1.5f);
        pdfPen.setAxisY(2.5f);
        pdfPen.setPenColor(0xFF0000FF);
        pdfPen.setRubberSize(21);
        pdfPen.setPressure(0.5f);
        PDFAreaAction pdfArea = at(new PDFAreaAction(), MouseAction.PDF_AREA_CLEAR, 230);
        pdfArea.setRectF(new RectF(5, 6, 7, 8));
        pdfArea.setActionType(2);
        PDFGeometricViewAction pdfShape = at(new PDFGeometricViewAction(), MouseAction.PDF_GEOMETRIC_VIEW, 240);
        pdfShape.setGeoStroke("3#1_2_3_4#");
        pdfShape.setAxisX(9f);
        PDFScrollAction pdfScroll = at(new PDFScrollAction(), MouseAction.PDF_SCROLL, 250);
        pdfScroll.setPage(2);
        pdfScroll.setPositionOffset(0.25f);
        pdfScroll.setCurrentOffsetY(-1.75f);
        PDFZoomAction pdfZoom = at(new PDFZoomAction(), MouseAction.PDF_ZOOM, 260);
        pdfZoom.setZoom(1.5f);
        pdfZoom.setPointX(0.5f);
        PdfPicInsertAction pdfPicture = at(new PdfPicInsertAction(), MouseAction.PDF_PIC_INSERT, 270);
        pdfPicture.setPicPath(DIR + "/StandardPicture/b_image");
        pdfPicture.setPicWidth(64);
        PdfPicDelAction pdfPictureDelete = at(new PdfPicDelAction(), MouseAction.PDF_PIC_DEL, 280);
        pdfPictureDelete.setPicPath(DIR + "/StandardPicture/b_image");
        VideoInsertAction videoInsert = at(new VideoInsertAction(), MouseAction.VIDEO_INSERT, 300);
        videoInsert.setVideoUrl("http://host/v.mp4?videoId=1");
        videoInsert.setVideoPath("/sdcard/download/v.mp4");
        videoInsert.setX(10);
        videoInsert.setY(20);
        videoInsert.setWidth(320);
        videoInsert.setHeight(180);
        videoInsert.setThumbnailPath(DIR + "/StandardPicture/1_image");
        VideoStartAction videoStart = at(new VideoStartAction(), MouseAction.VIDEO_START, 310);
        videoStart.setVideoUrl("http://host/v.mp4?videoId=1");
        videoStart.setProgress(1500);
        VideoPauseAction videoPause = at(new VideoPauseAction(), MouseAction.VIDEO_PAUSE, 320);
        videoPause.setVideoUrl("http://host/v.mp4?videoId=1");
        videoPause.setProgress(2500);
        VideoVolumeAction videoVolume = at(new VideoVolumeAction(), MouseAction.VIDEO_VOLUME, 330);
        videoVolume.setVideoUrl("http://host/v.mp4?videoId=1");
        videoVolume.setVolume(0f);
        VideoDeleteAction videoDelete = at(new VideoDeleteAction(), MouseAction.VIDEO_DELETE, 340);
        videoDelete.setVideoUrl("http://host/v.mp4?videoId=1");

        // Times are not sorted: the PDF revoke and recovery at 242 and 243 come before the PDF
        // shape at 240. The checks below therefore also show that reading keeps line order instead
        // of sorting by time.
        List<BaseAction> written = Arrays.asList(down, scroll, shape, picture, pictureDelete, area, clear,
                at(new PowerPointRevokeAction(), MouseAction.HANDWRITING_REVOKE, 181),
                at(new PowerPointRecoveryAction(), MouseAction.HANDWRITING_RECOVERY, 182),
                effect, fullScreen, media, pdfPen, pdfArea,
                at(new PDFClearCanvasAction(), MouseAction.PDF_CLEAR_CANVAS, 241),
                at(new PDFRevokeAction(), MouseAction.PDF_REVOKE, 242),
                at(new PDFRecoveryAction(), MouseAction.PDF_RECOVERY, 243),
                pdfShape, pdfScroll, pdfZoom, pdfPicture, pdfPictureDelete,
                videoInsert, videoStart, videoPause, videoVolume, videoDelete);
        // Each serialize call appends its action's line to the same builder, so the builder ends
        // up holding the whole action file in list order.
        StringBuilder file = new StringBuilder();
        for (BaseAction action : written) {
            action.serialize(file);
        }

        List<BaseAction> read = read(file.toString());

        // A dropped or extra line would shift every later index, so the count is checked before
        // the pairwise comparison.
        assertEquals(written.size(), read.size());
        for (int i = 0; i < written.size(); i++) {
            BaseAction expected = written.get(i);
            BaseAction actual = read.get(i);
            assertEquals(expected.getClass(), actual.getClass());
            assertEquals(expected.getAction(), actual.getAction());
            assertEquals(expected.getTime(), actual.getTime());
            // Every field is on the line, so equal lines mean equal fields
            assertEquals(expected.toString(), actual.toString());
        }
        // Spot checks by list position: 0 is the pen down, 3 the picture insert, 5 the area move,
        // 9 the effect, 11 the media action, 22 the video insert and 24 the video pause.
        PowerPointPenAction pen = (PowerPointPenAction) read.get(0);
        assertEquals(0xFFFF0000, pen.getPenColor());
        assertEquals(25, pen.getRubberSize());
        assertEquals(600, pen.getScrollY());
        assertEquals(3, pen.getPptIndex());
        PowerPointPenAction readPicture = (PowerPointPenAction) read.get(3);
        assertEquals(DIR + "/StandardPicture/a_image", readPicture.getPicPath());
        // The picture width set as the int 300 is read back as the float 300.
        assertEquals(300f, readPicture.getPicWidth(), 0f);
        assertEquals(new RectF(1, 2, 30, 40), ((PowerPointAreaAction) read.get(5)).getRectF());
        assertEquals(true, ((PowerPointEffectAction) read.get(9)).isBack());
        assertEquals(2567, ((PowerPointMediaAction) read.get(11)).getCurrentTime());
        assertEquals("http://host/v.mp4?videoId=1", ((VideoInsertAction) read.get(22)).getVideoUrl());
        assertEquals(DIR + "/StandardPicture/1_image", ((VideoInsertAction) read.get(22)).getThumbnailPath());
        // No thumbnail was set on the pause action, and it must come back as null rather than as a
        // path.
        assertNull(((VideoPauseAction) read.get(24)).getThumbnailPath());
    }

    /**
     * Only the first line is expected to become an action. The right-button line and the video
     * line with the non-numeric "oops" field must not, and read() drops them.
     */
    @Test
    public void linesOfThePcFormatAndUnknownActionsRead() {
        // An older line: whole-number axes, colour name, half rubber size, no pressure/page/geometry fields
        String pcLine = "WM_LBUTTONDOWN,100,200,0,3000,0,40,0,2,3,10,Blue,clWhite,3000,0,0,0,0,0,0,0,null,3000,null,\n"
                + "WM_RBUTTONDOWN,1,2,0,3100,\n"
                + "VIDEO_START,oops,\n";
        List<BaseAction> read = read(pcLine);

        assertEquals(1, read.size());
        PowerPointPenAction pen = (PowerPointPenAction) read.get(0);
        assertEquals(MouseAction.LBUTTONDOWN, pen.getAction());
        // The time is the fourth field after the name (100, 200, 0, 3000).
        assertEquals(3000, pen.getTime());
        assertEquals(100f, pen.getAxisX(), 0f);
        assertEquals(40, pen.getScrollY());
        assertEquals(20, pen.getRubberSize());
        // The colour name Blue on the line is expected as the int colour 0xFF0000FF, the same
        // value the PDF pen used in the first test.
        assertEquals(0xFF0000FF, pen.getPenColor());
        // The literal null tokens on the line must not turn into a picture path.
        assertNull(pen.getPicPath());
    }
}
