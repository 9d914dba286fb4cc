package com.zalnerex.cwpmaker.bean;

import com.xh.common.constant.Setting;
import com.xh.xhcore.common.util.XHLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One unpacked course package (second recording). initCourse reads its board file, named by
 * CourseWare100FenPackage.tmp, in Setting.FILE_ENCODING: each "NewLayer" line gives a section
 * (getTmpEntities), each "ObjectName" line after it a picture of that section. initSection reads
 * a section's actions and makes it ready (getEntities).
 */
public class UnZipCwp {

    private static final String TAG = "UnZipCwp";
    private static final String KEY_PICTURE_NAME = "ObjectName ";

    private final String unZipCwpPath;
    private final List<NewSectionEntity> tmpEntities = new ArrayList<>();
    private final List<NewSectionEntity> entities = new ArrayList<>();

    public UnZipCwp(String unZipCwpPath) {
        this.unZipCwpPath = unZipCwpPath;
    }

    /**
     * Leaves no sections when the package file or the board file can't be read in the encoding.
     */
    public void initCourse() {
        File boardFile = getBoardFile();
        if (boardFile == null || !boardFile.isFile()) {
            XHLog.e(TAG, "no board file in " + unZipCwpPath);
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(boardFile), Setting.FILE_ENCODING))) {
            NewSectionEntity section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith(Setting.KEY_NEW_LAYER)) {
                    section = newSection(line.substring(Setting.KEY_NEW_LAYER.length()).split(","));
                    tmpEntities.add(section);
                } else if (line.startsWith(KEY_PICTURE_NAME) && section != null) {
                    // e.g. "ObjectName 1\ObjectFile\pic1": the picture file of section "1"
                    String picPath = line.substring(KEY_PICTURE_NAME.length());
                    if (picPath.contains(section.getDirectory())) {
                        picPath = picPath.replace("-ObjectPic", "").replace('\\', '/');
                        section.addPicture(new PictureEntity(picPath, unZipCwpPath));
                    }
                }
            }
        } catch (IOException e) {
            XHLog.e(TAG, "initCourse: " + e.getLocalizedMessage());
        }
    }

    /**
     * The .tcwe of the name in CourseWare100FenPackage.tmp ("lesson.cwe" gives lesson.tcwe).
     */
    private File getBoardFile() {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(unZipCwpPath, Setting.PACKAGE_NAME)), Setting.FILE_ENCODING)) {
            p.load(in);
        } catch (IOException e) {
            XHLog.e(TAG, "getBoardFile: " + e.getLocalizedMessage());
            return null;
        }
        String cweName = p.getProperty(Setting.COURSE_WARECWE_FILE_NAME);
        if (cweName == null || cweName.lastIndexOf('.') < 0) {
            return null;
        }
        return new File(unZipCwpPath, cweName.substring(0, cweName.lastIndexOf('.')) + ".tcwe");
    }

    /**
     * Fields of a NewLayer line: 0 "layer|name", 3 audio file name without extension, 4 action
     * file name, 7 section directory, 8 total time.
     */
    private NewSectionEntity newSection(String[] args) {
        NewSectionEntity section = new NewSectionEntity();
        section.setSequence(tmpEntities.size() + 1);
        String[] names = args[0].split("\\|");
        section.setName(names.length > 1 ? names[1] : names[0]);
        if (args.length > 7) {
            section.setDirectory(args[7]);
            section.setAudioFile(findAudioFile(args[7], args[3]));
            section.setActionFile(args[4]);
        }
        if (args.length > 8) {
            section.setTotalTime(args[8]);
        }
        return section;
    }

    /**
     * The file in the section's VoiceFile folder whose name without extension is audioName; an
     * .mp3 of that name when none is there.
     */
    private String findAudioFile(String directory, String audioName) {
        File[] files = new File(unZipCwpPath + File.separator + directory + File.separator + "VoiceFile").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith(audioName + ".")) {
                    return f.getName();
                }
            }
        }
        return audioName + ".mp3";
    }

    public List<NewSectionEntity> getTmpEntities() {
        return tmpEntities;
    }

    /**
     * Reads the actions of section index (its cwpUnZipPath set) and adds it to the ready sections.
     */
    public void initSection(int index) {
        NewSectionEntity section = tmpEntities.get(index);
        section.initActions();
        entities.add(section);
    }

    public List<NewSectionEntity> getEntities() {
        return entities;
    }
}
