// Stand-in for the maker's xhcore framework (com.zalnerex.velrotro7za, its native 7-Zip wrapper), which is not served.
package com.zalnerex.velrotro7za;

import android.util.Log;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Packs a course folder into a .cwp (a 7z archive) and unpacks it, over commons-compress. Each
 * call returns 0 on success and 1 on failure; see CwpCallback for the progress calls.
 */
public class VelrotroCwpTools {

    private static final String TAG = "VelrotroCwpTools";

    /**
     * Package description inside every .cwp: its CourseWarecweFileName names the course's .tcwe
     * (as "<name>.cwe"). Written as GBK, like the rest of the package's text.
     */
    private static final String PACKAGE_NAME = "CourseWare100FenPackage.tmp";
    private static final String PACKAGE_CWE_KEY = "CourseWarecweFileName";

    /**
     * Per-section folders of the recorded voice and actions.
     */
    private static final List<String> RECORDING_DIRS = Arrays.asList("VoiceFile", "VideoRecordFile");

    /**
     * Unpacks the whole archive cwp into destDir.
     */
    public static int UncompressCwp(String destDir, String cwp, CwpCallback callback) {
        return uncompress(destDir, cwp, false, callback);
    }

    /**
     * Unpacks src into destDir without the recorded voice and actions (VoiceFile and
     * VideoRecordFile folders): an imported courseware keeps its pages and pictures, and is then
     * recorded anew.
     */
    public static int UncompressCwpSub(String destDir, String src, CwpCallback callback) {
        return uncompress(destDir, src, true, callback);
    }

    /**
     * Packs everything under srcDir (paths relative to it) into destCwp, which may lie inside
     * srcDir. If srcDir holds no CourseWare100FenPackage.tmp, one naming the .tcwe at its top is
     * added to the archive.
     */
    public static int CompressCwp(String destCwp, String srcDir, CwpCallback callback) {
        callback.onScanBegin();
        File root = new File(srcDir);
        File dest = new File(destCwp);
        List<File> items = new ArrayList<>();
        if (!collect(root, dest.getAbsoluteFile(), items)) {
            Log.e(TAG, "CompressCwp: cannot list " + srcDir);
            return 1;
        }
        long totalBytes = 0;
        for (File item : items) {
            totalBytes += item.isFile() ? item.length() : 0;
        }
        int count = items.size();
        callback.onScanEnd(count);

        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        String rootPath = root.getAbsolutePath();
        long doneBytes = 0;
        byte[] buffer = new byte[256 * 1024];
        try (SevenZOutputFile out = new SevenZOutputFile(dest)) {
            for (int i = 0; i < count; i++) {
                File item = items.get(i);
                String name = item.getAbsolutePath().substring(rootPath.length() + 1).replace(File.separatorChar, '/');
                out.putArchiveEntry(out.createArchiveEntry(item, name));
                if (item.isFile()) {
                    try (InputStream in = new FileInputStream(item)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            doneBytes += read;
                            reportBytes(callback, totalBytes, doneBytes);
                        }
                    }
                }
                out.closeArchiveEntry();
                callback.onTinyProgress(i, count, i + 1);
            }
            String cweName = new File(root, PACKAGE_NAME).exists() ? null : findCweName(root);
            if (cweName != null) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(PACKAGE_NAME);
                entry.setLastModifiedDate(new Date());
                out.putArchiveEntry(entry);
                out.write((PACKAGE_CWE_KEY + "=" + cweName + "\r\n").getBytes(Charset.forName("GBK")));
                out.closeArchiveEntry();
            }
            out.finish();
        } catch (IOException e) {
            Log.e(TAG, "CompressCwp: " + destCwp, e);
            dest.delete();
            return 1;
        }
        callback.onCleanBegin();
        callback.onCleanEnd();
        return 0;
    }

    private static int uncompress(String destDir, String archive, boolean withoutRecording, CwpCallback callback) {
        callback.onScanBegin();
        File root = new File(destDir);
        try (SevenZFile sevenZFile = new SevenZFile(new File(archive))) {
            int count = 0;
            long totalBytes = 0;
            for (SevenZArchiveEntry entry : sevenZFile.getEntries()) {
                if (isWanted(entry, withoutRecording)) {
                    count++;
                    totalBytes += entry.isDirectory() ? 0 : entry.getSize();
                }
            }
            callback.onScanEnd(count);

            root.mkdirs();
            int index = 0;
            long doneBytes = 0;
            byte[] buffer = new byte[256 * 1024];
            SevenZArchiveEntry entry;
            while ((entry = sevenZFile.getNextEntry()) != null) {
                if (!isWanted(entry, withoutRecording)) {
                    continue;
                }
                File target = new File(root, entryPath(entry));
                if (entry.isDirectory()) {
                    if (!target.isDirectory() && !target.mkdirs()) {
                        throw new IOException("cannot create " + target);
                    }
                } else {
                    File parent = target.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("cannot create " + parent);
                    }
                    try (OutputStream out = new FileOutputStream(target)) {
                        int read;
                        while ((read = sevenZFile.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            doneBytes += read;
                            reportBytes(callback, totalBytes, doneBytes);
                        }
                    }
                }
                callback.onTinyProgress(index, count, index + 1);
                index++;
            }
        } catch (IOException e) {
            Log.e(TAG, "uncompress: " + archive, e);
            return 1;
        }
        callback.onCleanBegin();
        callback.onCleanEnd();
        return 0;
    }

    /**
     * Archives made on Windows may separate folders with '\'.
     */
    private static String entryPath(SevenZArchiveEntry entry) {
        return entry.getName().replace('\\', '/');
    }

    private static boolean isWanted(SevenZArchiveEntry entry, boolean withoutRecording) {
        if (!withoutRecording) {
            return true;
        }
        for (String part : entryPath(entry).split("/")) {
            if (RECORDING_DIRS.contains(part)) {
                return false;
            }
        }
        return true;
    }

    private static void reportBytes(CwpCallback callback, long totalBytes, long doneBytes) {
        int totalKb = (int) ((totalBytes + 1023) / 1024);
        if (totalKb > 0) {
            callback.onHugeProgress(totalKb, (int) ((doneBytes + 1023) / 1024));
        }
    }

    /**
     * Adds the folders and files under dir, depth first in name order, leaving out skip (the
     * archive being written). False when dir cannot be listed.
     */
    private static boolean collect(File dir, File skip, List<File> items) {
        File[] children = dir.listFiles();
        if (children == null) {
            return false;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.getAbsoluteFile().equals(skip)) {
                continue;
            }
            items.add(child);
            if (child.isDirectory() && !collect(child, skip, items)) {
                return false;
            }
        }
        return true;
    }

    /**
     * "<name>.cwe" for the first <name>.tcwe directly in root, or null when there is none.
     */
    private static String findCweName(File root) {
        File[] children = root.listFiles();
        if (children == null) {
            return null;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName();
            if (child.isFile() && name.endsWith(".tcwe")) {
                return name.substring(0, name.length() - ".tcwe".length()) + ".cwe";
            }
        }
        return null;
    }
}
