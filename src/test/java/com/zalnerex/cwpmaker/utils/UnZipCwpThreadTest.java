/*
 * Runs UnZipCwpThread on 7z course packages and records what its observer reports. pack() writes a
 * descriptor whose text is encoded in a chosen charset, a board file and a voice file. unzip()
 * starts the thread and waits on a latch that the complete or error callback releases. The tests
 * then check the unpack folder, the board file path, the last progress value, a board file named
 * in GBK, and the error report for bytes that are not an archive.
 */
package com.zalnerex.cwpmaker.utils;

import com.zalnerex.cwpmaker.MakerHost;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The re-edit unpack of a course package, through VelrotroCwpTools. */
@RunWith(RobolectricTestRunner.class)
public class UnZipCwpThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Slot 0 holds the unpack path or "error", slot 1 the board file path, slot 2 the last
     * progress percent.
     */
    private final String[] result = new String[3];

    /**
     * The descriptor names the .cwe file; tmpCharset decides how that name is encoded, while the
     * board file's entry name is given separately.
     */
    private File pack(String cweName, Charset tmpCharset, String tcweName) throws Exception {
        File cwp = tmp.newFile("course.cwp");
        try (SevenZOutputFile out = new SevenZOutputFile(cwp)) {
            MakerHost.put(out, "CourseWare100FenPackage.tmp", ("CourseWarecweFileName=" + cweName + "\nUrl=\n").getBytes(tmpCharset));
            MakerHost.put(out, tcweName, "ScaleInfo 1280,720,720\n".getBytes("GBK"));
            MakerHost.put(out, "1/VoiceFile/1-android_make.amr", "#!AMR-WB\n".getBytes("ISO-8859-1"));
        }
        return cwp;
    }

    private void unzip(File cwp, File dir) throws Exception {
        // The thread reports from its own thread, so the latch lets the test wait for either the
        // complete or the error callback.
        CountDownLatch done = new CountDownLatch(1);
        UnZipCwpThread thread = new UnZipCwpThread(cwp.getAbsolutePath());
        thread.setUnZipCwpPath(dir.getAbsolutePath());
        thread.registerUnZipCwpObserver(new UnZipCwpThread.UnZipCwpObserver() {
            @Override
            public void onUnZipCwpProcess(int percent) {
                result[2] = String.valueOf(percent);
            }

            @Override
            public void onUnZipCwpComplete(String path, String whiteBoardPath) {
                result[0] = path;
                result[1] = whiteBoardPath;
                done.countDown();
            }

            @Override
            public void onUnZipCwpError() {
                result[0] = "error";
                done.countDown();
            }
        });
        thread.start();
        // Fails the test if neither callback arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void unpacksTheCourseAndNamesItsBoardFile() throws Exception {
        File dir = new File(tmp.getRoot(), "unzip");
        unzip(pack("lesson.cwe", Charset.forName("UTF-8"), "lesson.tcwe"), dir);
        assertEquals(dir.getAbsolutePath(), result[0]);
        assertEquals(new File(dir, "lesson.tcwe").getAbsolutePath(), result[1]);
        assertTrue(new File(dir, "1/VoiceFile/1-android_make.amr").isFile());
        // The last progress value reported is 100.
        assertEquals("100", result[2]);
    }

    @Test
    public void findsAGbkNamedBoardFileOnTheSecondTry() throws Exception {
        File dir = new File(tmp.getRoot(), "unzip");
        // The descriptor is written in GBK rather than UTF-8, and the board file still has to be
        // found under its Chinese name.
        unzip(pack("分数.cwe", Charset.forName("GBK"), "分数.tcwe"), dir);
        assertEquals(new File(dir, "分数.tcwe").getAbsolutePath(), result[1]);
        assertTrue(new File(result[1]).isFile());
    }

    @Test
    public void aBrokenPackageIsReportedAsAnError() throws Exception {
        File cwp = tmp.newFile("broken.cwp");
        try (FileOutputStream out = new FileOutputStream(cwp)) {
            out.write("not an archive".getBytes("UTF-8"));
        }
        unzip(cwp, new File(tmp.getRoot(), "unzip"));
        // The file is plain text, not a 7z archive, so the error callback is expected instead of
        // completion.
        assertEquals("error", result[0]);
    }
}
