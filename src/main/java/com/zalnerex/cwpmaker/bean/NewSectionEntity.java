/*
 * Describes one section stored under an unpacked directory: its folder, its audio and action file
 * names, its pictures, its total time and the drawing actions parsed from the action file.
 * getAudioFile and getActionFile build paths relative to cwpUnZipPath, while initActions puts that
 * root in front to open the action file. initActions reads the file line by line and splits each
 * comma-separated line with splitString into indexed fields that fill one Action. It then passes
 * that Action to deleteExcessAction, which checks it against the last kept action to keep press,
 * move and release in order. Parsed numbers are cached in floatMap across all lines.
 */
package com.zalnerex.cwpmaker.bean;

import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.xh.player.model.MouseAction;
import com.xh.xhcore.common.util.XHLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewSectionEntity implements Serializable {
    private static final String TAG = "NewSectionEntity";
    /**
     * Root directory that initActions prefixes to the section path; the audio and action getters
     * leave it out, so their results are relative to it.
     */
    private String cwpUnZipPath;
    public void setCwpUnZipPath(String cwpUnZipPath) {
        this.cwpUnZipPath = cwpUnZipPath;
    }

    public String getCwpUnZipPath() {
        return this.cwpUnZipPath;
    }

    private int sequence;

    public int getSequence() {
        return this.sequence;
    }

    void setSequence(int sequence) {
        this.sequence = sequence;
    }

    private String name;


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Section folder name; it is the middle part of every built path and is also passed to
     * Action.setPicPath for picture fields.
     */
    private String directory;
    /**
     * audioFile and actionFile hold bare file names; the getters below join them with the
     * directory and a fixed subfolder.
     */
    private String audioFile;

    private String totalTime;
    private static final String DIRECTORY_AUDIO = "VoiceFile";
    private static final String DIRECTORY_RECORD = "VideoRecordFile";

    private String actionFile;

    private List<PictureEntity> pictures = new ArrayList<>();

    private final List<Bitmap> unzipBackgroundPics = new ArrayList<>();//解压的数据

    /**
     * Action文件里面的数据
     */
    private List<Action> actions = new ArrayList<>();

    public String getAudioFile() {
        XHLog.i(TAG, "audioFile =" + this.audioFile);
        // Example: directory "s1" and audioFile "a.mp3" give "s1/VoiceFile/a.mp3" with Android's
        // "/" separator, without the cwpUnZipPath root.
        return getDirectory() + File.separator + DIRECTORY_AUDIO + File.separator + audioFile;
    }

    void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public List<Action> getActions() {
        // Returns the field itself, not a copy, so changes made by the caller change what the
        // entity holds.
        return actions;
    }

    void setActionFile(String actionFile) {
        this.actionFile = actionFile;
    }

    public String getActionFile() {
        // Same layout as getAudioFile but under VideoRecordFile; initActions reads this same path
        // with cwpUnZipPath in front.
        return getDirectory() + File.separator + DIRECTORY_RECORD + File.separator + actionFile;
    }

    /**
     * Must run after cwpUnZipPath, directory and actionFile are set; an unset one becomes the text
     * "null" inside the path, the file is not found and the error is only logged.
     */
    void initActions() {
        String actionFilePath = cwpUnZipPath + File.separator + getDirectory() + File.separator + DIRECTORY_RECORD + File.separator + actionFile;
        XHLog.i("initActions", "actionFilePath=" + actionFilePath);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(actionFilePath)));
            String lineText = reader.readLine();
            while (lineText != null) {
                lineText = lineText.trim();
                // Blank or whitespace-only lines are skipped without producing an Action.
                if (lineText.length() == 0) {
                    lineText = reader.readLine();
                    continue;
                }
                final Action action = new Action();
                // Fields arrive in ascending index order, so field 14 sets hasPic before the
                // picture fields 15, 16, 19, 20 and 21 test it.
                splitString(lineText, ",", new SplitCall() {
                    public void splitCall(int i, String str) {
                        switch (i) {
                            case 14:
                                if ("1".equals(str)) {
                                    action.setHasPic(true);
                                } else {
                                    action.setHasPic(false);
                                }
                                return;
                            // Field 21 is a picture path resolved against the section directory
                            // when field 14 was "1", otherwise a video path.
                            case 21:
                                if (action.isHasPic()) {
                                    action.setPicPath(directory, str);
                                } else if (str != null) {
                                    action.setVideoPath(str);
                                }
                                return;
                            case 15:
                                if (action.isHasPic()) {
                                    action.setPicLeft(parseFloat(str));
                                }
                                return;
                            case 16:
                                if (action.isHasPic()) {
                                    action.setPicTop(parseFloat(str));
                                }
                                return;
                            case 19:
                                if (action.isHasPic()) {
                                    action.setPicWidth(parseFloat(str));
                                }
                                return;
                            case 20:
                                if (action.isHasPic()) {
                                    action.setPicHeight(parseFloat(str));
                                }
                                return;
                            case 11:
                                action.setPenColor(str);
                                return;
                            case 24:
                                // Empty pressure and page fields are skipped; an empty value in
                                // the other numeric fields reaches parseFloat or parseLong and
                                // throws NumberFormatException.
                                if (!TextUtils.isEmpty(str)) {
                                    action.setPressure(parseFloat(str));
                                }
                                return;
                            case 25:
                                if (!TextUtils.isEmpty(str)) {
                                    action.setPptIndex(Integer.parseInt(str));
                                }
                                return;
                            case 23:
                                action.setVideoTitle(str);
                                return;
                            case 9:
                                // Fractions are truncated toward zero, e.g. "2.7" gives a pen size
                                // of 2.
                                action.setPenSize((int) parseFloat(str));
                                return;
                            case 10:
                                // Stored rubber size is twice the field, e.g. "3.5" truncates to 3
                                // and becomes 6.
                                action.setRubberSize(((int) parseFloat(str)) * 2);
                                return;
                            case 6:
                                action.setScrollY((int) parseFloat(str));
                                return;
                            case 5:
                                action.setScrollX((int) parseFloat(str));
                                return;
                            case 0:
                                action.setAction(str);
                                return;
                            case 1:
                                action.setAxisX(parseFloat(str));
                                return;
                            case 2:
                                action.setAxisY(parseFloat(str));
                                return;
                            case 4:
                                action.setTime(Long.parseLong(str));
                                return;
                            // Field 13 also sets the time and, being handled after field 4,
                            // overwrites it when both are present.
                            case 13:
                                action.setTime(Long.parseLong(str));
                                return;
                            case 8:
                                action.setStatus((int) parseFloat(str));
                                return;
                            default:
                                return;
                        }
                    }
                });
                // A leading MOUSEMOVE is dropped; any other first action is kept as is, and later
                // ones are checked against the last kept action.
                if (actions.size() == 0) {
                    if (action.getAction() != MouseAction.MOUSEMOVE) {
                        actions.add(action);
                    }
                } else {
                    deleteExcessAction(actions.get(actions.size() - 1), action, actions);
                }
                lineText = reader.readLine();
            }
            try {
                reader.close();
            } catch (IOException e) {
                XHLog.e(NewSectionEntity.class.getName(), e.getLocalizedMessage());
            }
        } catch (FileNotFoundException e2) {
            XHLog.e(NewSectionEntity.class.getName(), e2.getLocalizedMessage());
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e3) {
                    XHLog.e(NewSectionEntity.class.getName(), e3.getLocalizedMessage());
                }
            }
        } catch (IOException e4) {
            e4.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e5) {
                    XHLog.e(NewSectionEntity.class.getName(), e5.getLocalizedMessage());
                }
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    XHLog.e(NewSectionEntity.class.getName(), e.getLocalizedMessage());
                }
            }
            throw th;
        }
    }

    @NonNull
    private float parseFloat(String str) {
        Float val = floatMap.get(str);
        if (val == null) {
            val = Float.parseFloat(str);
            floatMap.put(str, val);
        }
        return val;
    }

    // Drops moves and button-ups that follow no press, and closes an open stroke before a new press
    private void deleteExcessAction(Action lastAction, Action thisAction, List<Action> actions) {
        // Example: DOWN, MOVE, DOWN makes the second DOWN first add an LBUTTONUP copied from that
        // MOVE, giving DOWN, MOVE, UP, DOWN.
        if (thisAction.getAction() == MouseAction.LBUTTONDOWN) {
            switch (lastAction.getAction()) {
                case LBUTTONDOWN:
                case MOUSEMOVE:
                    actions.add(repairAction(lastAction, MouseAction.LBUTTONUP.getValue()));
                    break;
            }
            actions.add(thisAction);
        } else if (thisAction.getAction() == MouseAction.LBUTTONUP) {
            switch (lastAction.getAction()) {
                case LBUTTONDOWN:
                case MOUSEMOVE:
                    actions.add(thisAction);
                    break;
            }
        } else if (thisAction.getAction() == MouseAction.MOUSEMOVE) {
            switch (lastAction.getAction()) {
                case LBUTTONDOWN:
                case MOUSEMOVE:
                    actions.add(thisAction);
                    break;
            }
        } else {
            // Action types other than press, move and release are always kept, whatever came
            // before.
            actions.add(thisAction);
        }
    }

    @SuppressWarnings("unused")
    private void repairAction(Action lastAction, Action thisAction, List<Action> actions) {
        if (thisAction.getAction() == MouseAction.LBUTTONDOWN) {
            switch (lastAction.getAction()) {
                case LBUTTONDOWN:
                case MOUSEMOVE:
                    actions.add(repairAction(lastAction, MouseAction.LBUTTONUP.getValue()));
                    break;
            }
            actions.add(thisAction);
        } else if (thisAction.getAction() == MouseAction.LBUTTONUP) {
            switch (lastAction.getAction()) {
                case LBUTTONDOWN:
                case MOUSEMOVE:
                    actions.add(thisAction);
                    break;
            }
        } else if (thisAction.getAction() == MouseAction.MOUSEMOVE) {
            switch (lastAction.getAction()) {
                case LBUTTONUP:
                    actions.add(repairAction(thisAction, MouseAction.LBUTTONDOWN.getValue()));
                    break;
            }
            actions.add(thisAction);
        }
    }

    /**
     * Cache keyed by exact field text; it lives as long as the entity, so it grows with every
     * distinct number string parsed.
     */
    private HashMap<String, Float> floatMap = new HashMap<>();

    // Passes every field to the callback, including empty ones and a trailing empty field
    private void splitString(String strIn, String cut, SplitCall call) {
        // Example with cut ",": "a,,b," calls back (0,"a"), (1,""), (2,"b"), (3,""); the loop
        // stops once no separator remains and k is set to the string length.
        int i = 0, j = 0;
        int cutLen = cut.length();
        int k;
        do {
            k = strIn.indexOf(cut, i);
            if (k == -1) {
                k = strIn.length();
            }
            String subStr = strIn.substring(i, k);
            call.splitCall(j++, subStr);
            i = k + cutLen;
        } while (k != strIn.length());
    }

    /**
     * Receives each field's zero-based position and its text from splitString.
     */
    interface SplitCall {
        void splitCall(int i, String str);
    }

    /**
     * Builds a synthetic action of the given type at the same point and time as the source,
     * copying status, pen color, scroll and sizes but no picture, video, pressure or page fields.
     */
    private Action repairAction(Action action, String actionName) {
        Action temp = new Action();
        temp.setAction(actionName);
        temp.setAxisX(action.getAxisX());
        temp.setAxisY(action.getAxisY());
        temp.setStatus(action.getStatus());
        temp.setPenColor(action.getPenColor());
        temp.setTime(action.getTime());
        temp.setMscSecondTime(action.getMscSecondTime());
        temp.setScrollX(action.getScrollX());
        temp.setScrollY(action.getScrollY());
        temp.setRubberSize(action.getRubberSize());
        temp.setPenSize(action.getPenSize());
        return temp;
    }

    public String getDirectory() {
        return this.directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getTotalTime() {
        return this.totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public List<PictureEntity> getPictures() {
        return this.pictures;
    }

    public void addPicture(PictureEntity entity) {
        pictures.add(entity);
    }

    @Override
    public String toString() {
        // Prints the raw audio and action file names, not the resolved paths, plus the picture and
        // action counts.
        return directory + ",audioFile=" + audioFile + ",totalTime=" + totalTime + ",Action = " + actionFile + ",Pictures = " + pictures.size() + ",Actions = " + actions.size();
    }
}
