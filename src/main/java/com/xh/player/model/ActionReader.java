/*
 * Turns one tokenized line of an action file into an action object, using the MouseAction already
 * parsed from the line. The PC pen-style events use a fixed 26-field layout that carries its own
 * time. Every other event starts with a time field followed by fields particular to its type. A
 * missing field reads as empty and becomes 0, null or false, so short lines still build an action.
 * A RuntimeException makes the whole line null. Picture and thumbnail names are rebuilt as files
 * under the section's StandardPicture directory, which comes from sectionEntity.
 */
package com.xh.player.model;

import android.graphics.RectF;

import com.xh.player.action.base.BaseAction;
import com.xh.player.action.base.BaseGeometricViewAction;
import com.xh.player.action.base.BasePenAction;
import com.xh.player.action.base.BaseVideoAction;
import com.xh.player.action.pdf.PDFAreaAction;
import com.xh.player.action.pdf.PDFClearCanvasAction;
import com.xh.player.action.pdf.PDFGeometricViewAction;
import com.xh.player.action.pdf.PDFPenAction;
import com.xh.player.action.pdf.PDFRecoveryAction;
import com.xh.player.action.pdf.PDFRevokeAction;
import com.xh.player.action.pdf.PDFScrollAction;
import com.xh.player.action.pdf.PDFStrokesAction;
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
import com.zalnerex.cwpmaker.utils.ColorUtil;

import java.io.File;

/**
 * Reads the lines of an action file back into actions: the inverse of BaseAction.serialize and
 * of each type's fields. The caller has already taken field 0 (the MouseAction value).
 */
public class ActionReader {

    /**
     * Subdirectory of the section directory that picturePath puts picture names under.
     */
    private static final String DIRECTORY_STANDARD_PICTURE = "StandardPicture";

    /**
     * Supplies the section directory used for every picture and thumbnail path.
     */
    private final BaseSectionEntity sectionEntity;

    public ActionReader(BaseSectionEntity sectionEntity) {
        this.sectionEntity = sectionEntity;
    }

    /**
     * Null for an action this player does not replay (UNKNOWN and the PC maker's other mouse
     * events) and for a line whose fields do not parse.
     */
    public BaseAction switchReadAction(ActionStringTokenizer tokenizer, MouseAction mouseAction) {
        if (mouseAction == null) {
            return null;
        }
        // A bad number or field makes the line null instead of failing the whole file.
        try {
            BaseAction action = read(tokenizer, mouseAction);
            // The mouse action is stored on the action so the dispatcher can tell apart events
            // that share one class, such as LBUTTONDOWN and WM_VSCROLL.
            if (action != null) {
                action.setAction(mouseAction);
            }
            return action;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private BaseAction read(ActionStringTokenizer t, MouseAction mouseAction) {
        // These eight events share the PC pen layout, which holds its time in fields 4 and 13, so
        // they skip the common leading time field.
        switch (mouseAction) {
            case LBUTTONDOWN:
            case MOUSEMOVE:
            case LBUTTONUP:
            case WM_VSCROLL:
            case WM_INSERT_STANDARDPICTURES:
            case WM_INSERT_STANDARDPICTURES_STATIC:
            case WM_DELETE_PICTURES:
            case WM_GEOMETRIC_VIEW:
                return readPowerPointPenAction(t);
            default:
                break;
        }
        // For every other layout, time is the first field after the MouseAction.
        long time = parseLong(next(t));
        BaseAction action;
        switch (mouseAction) {
            case AREA_CLEAR:
            case AREA_COPY:
            case AREA_MOVE: {
                PowerPointAreaAction area = new PowerPointAreaAction();
                // Field order: scrollX, scrollY, page index, the rectangle as four floats, area
                // type, then the x and y offsets.
                area.setScrollX(parseInt(next(t)));
                area.setScrollY(parseInt(next(t)));
                area.setPptIndex(parseInt(next(t)));
                area.setRectF(readRectF(t));
                area.setActionType(parseInt(next(t)));
                area.setOffsetX(parseFloat(next(t)));
                area.setOffsetY(parseFloat(next(t)));
                action = area;
                break;
            }
            case CLEAR_CANVAS:
                // Clear, revoke and recovery on a page carry only the page index.
                action = readPptIndex(new PowerPointClearCanvasAction(), t);
                break;
            case HANDWRITING_REVOKE:
                action = readPptIndex(new PowerPointRevokeAction(), t);
                break;
            case HANDWRITING_RECOVERY:
                action = readPptIndex(new PowerPointRecoveryAction(), t);
                break;
            case WM_PPT_ANIMATION: {
                PowerPointEffectAction effect = new PowerPointEffectAction();
                effect.setPptIndex(parseInt(next(t)));
                effect.setStep(parseInt(next(t)));
                effect.setTrigger(parseInt(next(t)));
                // The back and full-screen flags accept "1" or "true" in any case; anything else
                // is false.
                effect.setBack(parseFlag(next(t)));
                action = effect;
                break;
            }
            case WM_PPT_FULLSCREEN: {
                PowerPointFullScreenAction fullScreen = new PowerPointFullScreenAction();
                fullScreen.setPptIndex(parseInt(next(t)));
                fullScreen.setFullScreen(parseFlag(next(t)));
                action = fullScreen;
                break;
            }
            case WM_PPT_MEDIA_ACTION: {
                PowerPointMediaAction media = new PowerPointMediaAction();
                media.setPptIndex(parseInt(next(t)));
                media.setMediaType(parseInt(next(t)));
                media.setType(parseInt(next(t)));
                media.setCurrentTime(parseInt(next(t)));
                media.setIndex(parseInt(next(t)));
                media.setParam(parseLong(next(t)));
                action = media;
                break;
            }
            case PDF_PEN_DOWN:
            case PDF_PEN_MOVE:
            case PDF_PEN_UP: {
                PDFPenAction pen = new PDFPenAction();
                pen.setAxisX(parseFloat(next(t)));
                pen.setAxisY(parseFloat(next(t)));
                pen.setStatus(parseInt(next(t)));
                pen.setPenSize(parseFloat(next(t)));
                pen.setPenColor(parseInt(next(t)));
                pen.setRubberSize(parseInt(next(t)));
                pen.setPressure(parseFloat(next(t)));
                action = pen;
                break;
            }
            case PDF_AREA_CLEAR:
            case PDF_AREA_COPY:
            case PDF_AREA_MOVE: {
                PDFAreaAction area = new PDFAreaAction();
                area.setRectF(readRectF(t));
                area.setActionType(parseInt(next(t)));
                area.setOffsetX(parseFloat(next(t)));
                area.setOffsetY(parseFloat(next(t)));
                action = area;
                break;
            }
            // PDF clear, revoke and recovery have no fields besides the time.
            case PDF_CLEAR_CANVAS:
                action = new PDFClearCanvasAction();
                break;
            case PDF_REVOKE:
                action = new PDFRevokeAction();
                break;
            case PDF_RECOVERY:
                action = new PDFRecoveryAction();
                break;
            case PDF_GEOMETRIC_VIEW: {
                BaseGeometricViewAction geometry = new PDFGeometricViewAction();
                geometry.setAxisX(parseFloat(next(t)));
                geometry.setAxisY(parseFloat(next(t)));
                geometry.setStatus(parseInt(next(t)));
                geometry.setPenSize(parseFloat(next(t)));
                geometry.setPenColor(parseInt(next(t)));
                // The geometry stroke is kept as text; empty or "null" reads as null.
                geometry.setGeoStroke(text(next(t)));
                action = geometry;
                break;
            }
            case PDF_PIC_INSERT: {
                PdfPicInsertAction insert = new PdfPicInsertAction();
                // The written path is cut down to its file name and put under StandardPicture.
                insert.setPicPath(picturePath(next(t)));
                insert.setPicLeft(parseFloat(next(t)));
                insert.setPicTop(parseFloat(next(t)));
                insert.setPicWidth(parseFloat(next(t)));
                insert.setPicHeight(parseFloat(next(t)));
                action = insert;
                break;
            }
            case PDF_PIC_DEL: {
                PdfPicDelAction delete = new PdfPicDelAction();
                delete.setPicPath(picturePath(next(t)));
                action = delete;
                break;
            }
            case PDF_SCROLL: {
                PDFScrollAction scroll = new PDFScrollAction();
                scroll.setPage(parseInt(next(t)));
                scroll.setPositionOffset(parseFloat(next(t)));
                scroll.setCurrentOffsetX(parseFloat(next(t)));
                scroll.setCurrentOffsetY(parseFloat(next(t)));
                action = scroll;
                break;
            }
            case PDF_ZOOM: {
                PDFZoomAction zoom = new PDFZoomAction();
                zoom.setPointX(parseFloat(next(t)));
                zoom.setPointY(parseFloat(next(t)));
                zoom.setZoom(parseFloat(next(t)));
                action = zoom;
                break;
            }
            case PDF_STROKES_ACTION: {
                PDFStrokesAction strokes = new PDFStrokesAction();
                strokes.setNoteDir(text(next(t)));
                action = strokes;
                break;
            }
            case VIDEO_INSERT: {
                // readVideoUrl goes first because every video action's first field after the time
                // is the URL.
                VideoInsertAction insert = readVideoUrl(new VideoInsertAction(), t);
                insert.setVideoPath(text(next(t)));
                insert.setX(parseInt(next(t)));
                insert.setY(parseInt(next(t)));
                insert.setWidth(parseInt(next(t)));
                insert.setHeight(parseInt(next(t)));
                // The thumbnail is stored by name only and rebuilt under StandardPicture.
                insert.setThumbnailPath(picturePath(next(t)));
                action = insert;
                break;
            }
            case VIDEO_START: {
                VideoStartAction start = readVideoUrl(new VideoStartAction(), t);
                start.setProgress(parseInt(next(t)));
                action = start;
                break;
            }
            case VIDEO_PAUSE: {
                VideoPauseAction pause = readVideoUrl(new VideoPauseAction(), t);
                pause.setProgress(parseInt(next(t)));
                pause.setThumbnailPath(picturePath(next(t)));
                action = pause;
                break;
            }
            case VIDEO_DELETE:
                action = readVideoUrl(new VideoDeleteAction(), t);
                break;
            case VIDEO_VOLUME: {
                VideoVolumeAction volume = readVideoUrl(new VideoVolumeAction(), t);
                volume.setVolume(parseFloat(next(t)));
                action = volume;
                break;
            }
            default:
                // Events not listed here give null and skip setTime.
                return null;
        }
        // Time is set once here, so each case reads only its own fields.
        action.setTime(time);
        return action;
    }

    /**
     * The PC line of PowerPointPenAction; fields after 23 may be missing in older files.
     */
    private BaseAction readPowerPointPenAction(ActionStringTokenizer t) {
        // Index 0 stays unused so that array indices match the PC field numbers, since field 0 was
        // already taken. Trailing fields missing from older lines become "".
        String[] fields = new String[27];
        for (int i = 1; i < fields.length; i++) {
            fields[i] = next(t);
        }
        PowerPointPenAction action = new PowerPointPenAction();
        action.setAxisX(parseFloat(fields[1]));
        action.setAxisY(parseFloat(fields[2]));
        // Time comes from field 13, or from field 4 when field 13 is empty.
        action.setTime(parseLong(fields[13].isEmpty() ? fields[4] : fields[13]));
        // Scroll and status may be written as decimals. They are parsed as float and truncated, so
        // "12.7" gives 12.
        action.setScrollX((int) parseFloat(fields[5]));
        action.setScrollY((int) parseFloat(fields[6]));
        action.setStatus((int) parseFloat(fields[8]));
        action.setPenSize(parseFloat(fields[9]));
        // Rubber size is doubled: "3.5" gives 7.
        action.setRubberSize((int) (parseFloat(fields[10]) * 2));
        action.setPenColor(ColorUtil.toColor(fields[11]));
        // Picture fields are read only when field 14 is "1". Width and height are right minus left
        // and bottom minus top: a left of 100 and a right of 300 give a width of 200. Field 21 is
        // reduced to its file name.
        if ("1".equals(fields[14])) {
            float left = parseFloat(fields[15]);
            float top = parseFloat(fields[16]);
            action.setPicLeft(left);
            action.setPicTop(top);
            action.setPicWidth(parseFloat(fields[19]) - left);
            action.setPicHeight(parseFloat(fields[20]) - top);
            action.setPicPath(sectionEntity.getDirectoryAbsolutePath(), fileName(fields[21]));
        }
        // Pressure and page index are set only when present, so older lines keep the action's
        // defaults.
        if (!fields[24].isEmpty()) {
            action.setPressure(parseFloat(fields[24]));
        }
        if (!fields[25].isEmpty()) {
            action.setPptIndex(parseInt(fields[25]));
        }
        // The last field holds the geometry points; empty reads as null.
        action.setGeometricPoints(text(fields[26]));
        return action;
    }

    private static BaseAction readPptIndex(BaseAction action, ActionStringTokenizer t) {
        action.setPptIndex(parseInt(next(t)));
        return action;
    }

    private static <T extends BaseVideoAction> T readVideoUrl(T action, ActionStringTokenizer t) {
        // Generic, so each caller keeps the concrete type for its own setters.
        action.setVideoUrl(text(next(t)));
        return action;
    }

    private static RectF readRectF(ActionStringTokenizer t) {
        float left = parseFloat(next(t));
        float top = parseFloat(next(t));
        float right = parseFloat(next(t));
        float bottom = parseFloat(next(t));
        return new RectF(left, top, right, bottom);
    }

    /**
     * A picture name of the line, as a file of the section's StandardPicture directory.
     */
    private String picturePath(String field) {
        String name = fileName(field);
        if (name == null) {
            return null;
        }
        return sectionEntity.getDirectoryAbsolutePath() + File.separator + DIRECTORY_STANDARD_PICTURE
                + File.separator + name;
    }

    /**
     * The last part of a path written with either separator ("/a.png" or "x\\a.png" give "a.png").
     */
    private static String fileName(String field) {
        String value = text(field);
        if (value == null) {
            return null;
        }
        // Takes the later of the two separators. With neither, both indices are -1 and the whole
        // value is kept.
        return value.substring(Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\')) + 1);
    }

    /**
     * A missing field reads as empty.
     */
    private static String next(ActionStringTokenizer t) {
        // Trims each field, so " 12 " gives "12".
        return t.hasMoreElements() ? t.nextToken().trim() : "";
    }

    /**
     * Empty and "null" (written by older versions for a missing text) read as null.
     */
    private static String text(String field) {
        return field.isEmpty() || "null".equals(field) ? null : field;
    }

    private static float parseFloat(String field) {
        // Empty reads as 0. Any other non-number throws, and switchReadAction turns that into a
        // null action.
        return field.isEmpty() ? 0f : Float.parseFloat(field);
    }

    private static int parseInt(String field) {
        return field.isEmpty() ? 0 : Integer.parseInt(field);
    }

    private static long parseLong(String field) {
        if (field.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(field);
        } catch (NumberFormatException e) {
            // Times written as decimals are truncated: "1234.9" gives 1234.
            return (long) Double.parseDouble(field);
        }
    }

    private static boolean parseFlag(String field) {
        return "1".equals(field) || "true".equalsIgnoreCase(field);
    }

    /**
     * Splits a line at each delimiter and, unlike java.util.StringTokenizer, keeps empty fields:
     * "a,,b," gives "a", "", "b". The empty text after a final delimiter is not a field.
     */
    public static class ActionStringTokenizer {
        private final String line;
        private final String delim;
        /**
         * Start of the next field. It moves past the delimiter after each token and reaches or
         * passes the line's length after the last one.
         */
        private int position;

        public ActionStringTokenizer(String line, String delim) {
            this.line = line;
            this.delim = delim;
        }

        public boolean hasMoreElements() {
            // For "a,,b," position reaches 5, the length, after "b", so no empty field follows the
            // final comma. An empty line has no fields.
            return position < line.length();
        }

        public String nextToken() {
            if (!hasMoreElements()) {
                throw new java.util.NoSuchElementException();
            }
            int end = line.indexOf(delim, position);
            if (end < 0) {
                end = line.length();
            }
            String token = line.substring(position, end);
            // Skips a delimiter of any length. When no delimiter is left, position goes past the
            // end and iteration stops.
            position = end + delim.length();
            return token;
        }
    }
}
