/*
 * Builds a small 7z course package in a temporary folder and checks that opening it by intent
 * leads from ReSplashActivity to ReMakerActivity with the package unpacked. course() writes the
 * package entries. The test then starts the splash activity with the package path and takes the
 * intent it started. It launches ReMakerActivity from that intent and runs the main looper's
 * posted work. Last it checks the board height, the picture's place and size, the order of picture
 * and board, and the total time text.
 */
package com.zalnerex.cwpmaker.other;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.common.base.MakerApplication;
import com.zalnerex.cwpmaker.MakerHost;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.other.ui.impl.ReMakerActivity;
import com.zalnerex.cwpmaker.other.ui.impl.ReSplashActivity;

import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ReSplashActivity unpacks the course package of its cwp_path and opens ReMakerActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReSplashTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A course of one section "1" with a 40×30 picture at (10, 20) and two pen actions, with 5 s of sound. */
    private File course() throws Exception {
        // A blank 40×30 image, PNG-encoded in memory, so its pixel size matches the 40×30 box the
        // object file gives below.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        File cwp = tmp.newFile("lesson.cwp");
        try (SevenZOutputFile out = new SevenZOutputFile(cwp)) {
            // Each put gives an entry path inside the archive and its bytes; the text entries are
            // encoded as GBK.
            MakerHost.put(out, "CourseWare100FenPackage.tmp", "CourseWarecweFileName=lesson.cwe\nUrl=local\n".getBytes("GBK"));
            // The "00:05" field in the layer line is the string the total-time view is later
            // expected to show.
            MakerHost.put(out, "lesson.tcwe", ("ScaleInfo 1280,720,720\n"
                    + "NewLayer L1|Fractions,1,1,1-android_make,android_make,1,1,1,00:05,1.0,compile_xh_hand_write,0\n"
                    + "Object Picture\n  ObjectName 1\\ObjectFile\\pic1\nEnd\n").getBytes("GBK"));
            // The box runs from (10, 20) to (50, 50): width 50 − 10 = 40 and height 50 − 20 = 30,
            // which are the margins and size asserted on the picture view.
            MakerHost.put(out, "1/ObjectFile/pic1", "X1=10\nY1=20\nX2=50\nY2=50\nGraphic=[1\\ObjectFile\\pic1.png]\n".getBytes("GBK"));
            MakerHost.put(out, "1/ObjectFile/pic1.png", png.toByteArray());
            // The 9-byte AMR-WB header followed by 250 zero-filled 18-byte frames; at 20 ms a
            // frame that is 5 s of sound.
            MakerHost.put(out, "1/VoiceFile/1-android_make.amr", Arrays.copyOf("#!AMR-WB\n".getBytes("ISO-8859-1"), 9 + 250 * 18));
            // Two pen events: a press at (100, 100) and a release at (120, 110).
            MakerHost.put(out, "1/VideoRecordFile/android_make",
                    ("WM_LBUTTONDOWN,100,100,0,1,0,0,0,2,5,15,Blue,clWhite,1,0,0,0,0,0,0,0,,0,,1,0,\n"
                    + "WM_LBUTTONUP,120,110,0,2,0,0,0,2,5,15,Blue,clWhite,2,0,0,0,0,0,0,0,,0,,1,0,\n").getBytes("GBK"));
        }
        return cwp;
    }

    @Test
    public void aCoursePackageOpensTheSecondRecordingScreenWithItsSection() throws Exception {
        MakerApplication.APP_ALIVE_FLAG = null; // a fresh process, started by intent
        // the host has granted the storage permission the splash screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ReSplashActivity.class)
                .putExtra("cwp_path", course().getAbsolutePath());
        // setup() runs create, start and resume, so the splash activity has already started its
        // successor and finished when this returns.
        ReSplashActivity splash = Robolectric.buildActivity(ReSplashActivity.class, start).setup().get();
        Intent next = MakerHost.next();
        assertNotNull(next);
        assertTrue(splash.isFinishing());
        assertEquals(ReMakerActivity.class.getName(), next.getComponent().getClassName());
        // One unpack folder is expected, and it must hold the board file lesson.tcwe.
        String[] paths = next.getStringArrayExtra("unZipCwpPaths");
        assertEquals(1, paths.length);
        assertTrue(new File(paths[0], "lesson.tcwe").isFile());

        // The recording screen is built from the very intent the splash screen sent, so it sees
        // the same unpack paths.
        ReMakerActivity reMaker = Robolectric.buildActivity(ReMakerActivity.class, next).setup().get();
        assertFalse(reMaker.isFinishing());
        // Runs the tasks posted to the main looper, which include the setup that depends on the
        // finished layout.
        shadowOf(Looper.getMainLooper()).idle();
        // set up once laid out: the board is at least 3968 px high
        assertEquals(3968, reMaker.findViewById(R.id.hand_write_view_re_maker).getLayoutParams().height);
        // the section's picture is laid out under the board at its place and size
        FrameLayout board = reMaker.findViewById(R.id.frame_layout_main_re_maker);
        // Child 0 is the picture and child 1 the board, so the board is drawn over the picture.
        View picture = board.getChildAt(0);
        assertEquals(ImageView.class, picture.getClass());
        assertEquals(10, ((ViewGroup.MarginLayoutParams) picture.getLayoutParams()).leftMargin);
        assertEquals(20, ((ViewGroup.MarginLayoutParams) picture.getLayoutParams()).topMargin);
        assertEquals(40, picture.getLayoutParams().width);
        assertEquals(30, picture.getLayoutParams().height);
        assertEquals(R.id.hand_write_view_re_maker, board.getChildAt(1).getId());
        // Matches the "00:05" given in the layer line of lesson.tcwe.
        assertEquals("00:05", ((TextView) reMaker.findViewById(R.id.tv_total_time_re_maker)).getText().toString());
    }
}
