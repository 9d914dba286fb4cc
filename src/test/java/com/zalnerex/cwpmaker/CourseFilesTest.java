/*
 * Runs the maker activity under Robolectric and checks how it opens course files. One test builds
 * a lesson folder with two pictures and their object files, packs it with VelrotroCwpTools into a
 * .cwep file, and checks that opening it places each picture at the written coordinates. The other
 * tests record two strokes, reopen the course after a save or after a simulated crash, and compare
 * the action lists. actions() reduces each recorded action to "ACTION@time", so those comparisons
 * cover only type, time and order.
 */
package com.zalnerex.cwpmaker;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xh.player.action.base.BaseAction;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.utils.CwpCrashUtils;
import com.zalnerex.velrotro7za.CwpCallback;
import com.zalnerex.velrotro7za.VelrotroCwpTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course files from the program's start: import courseware, re-edit a saved course, crash rescue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CourseFilesTest {

    private static List<String> actions(MakerActivity maker) throws Exception {
        List<String> actions = new ArrayList<>();
        for (BaseAction action : MakerHost.model(maker).getAllRecordActions()) {
            actions.add(action.getAction() + "@" + action.getTime());
        }
        return actions;
    }

    /** A blank board on which two stylus strokes are recorded with voice, then paused. */
    private static MakerActivity recordTwoStrokes() throws Exception {
        MakerActivity maker = MakerHost.start();
        MakerHost.record(maker);
        // The board is the first child of the handwriting container, and the touches are
        // dispatched to it directly.
        View board = ((ViewGroup) maker.findViewById(R.id.handWritingViewContainer)).getChildAt(0);
        // y takes only 100 and 250, giving two strokes, each through three points from (100,y) to
        // (300,y+100).
        for (int y = 100; y < 400; y += 150) {
            MakerHost.stylus(board::dispatchTouchEvent, 100, y, 200, y + 50, 300, y + 100);
            Thread.sleep(300); // the strokes lie apart in time
        }
        MakerHost.pause(maker);
        assertEquals(6, MakerHost.model(maker).getAllRecordActions().size()); // down, move, up twice
        return maker;
    }

    @Test
    public void importedCoursewareShowsItsPictures() throws Exception {
        // The lesson folder holds a .tcwe index at the top and, under sec, one PNG and one object
        // file per picture.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson");
        new File(dir, "sec/ObjectFile").mkdirs();
        // The NewLayer line opens the layer the two Picture objects belong to; its fields are used
        // as given.
        StringBuilder tcwe = new StringBuilder("NewLayer L|lesson,1,1,sec,sec,sec,sec,sec,00:10\n");
        int[][] pictures = {{100, 80, 400, 250}, {600, 400, 300, 200}};
        for (int i = 0; i < 2; i++) {
            int[] at = pictures[i];
            try (FileOutputStream out = new FileOutputStream(new File(dir, "sec/p" + i + ".png"))) {
                // Each PNG is blank but sized to the width and height of its entry in pictures.
                Bitmap.createBitmap(at[2], at[3], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The object file stores corners, not sizes: for {100, 80, 400, 250} it writes X1=100,
            // Y1=80, X2=500, Y2=330, and Graphic names the PNG with a backslash path.
            Files.write(new File(dir, "sec/ObjectFile/p" + i).toPath(), ("X1=" + at[0] + "\nY1=" + at[1] + "\nX2=" + (at[0] + at[2])
                    + "\nY2=" + (at[1] + at[3]) + "\nGraphic=[sec\\p" + i + ".png]\n").getBytes(StandardCharsets.UTF_8));
            tcwe.append("Object Picture\n  ObjectName sec\\ObjectFile\\p").append(i).append("\nEnd\n");
        }
        Files.write(new File(dir, "lesson.tcwe").toPath(), tcwe.toString().getBytes(StandardCharsets.UTF_8));
        File cwep = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson.cwep");
        // A return of 0 is taken as success; the callbacks only report progress and are left
        // empty.
        assertEquals(0, VelrotroCwpTools.CompressCwp(cwep.getPath(), dir.getPath(), new CwpCallback() {
            public void onScanBegin() {}
            public void onScanEnd(int count) {}
            public void onTinyProgress(int index, int count, int done) {}
            public void onHugeProgress(int total, int done) {}
            public void onCleanBegin() {}
            public void onCleanEnd() {}
        }));

        // Extras are given as key/value pairs; courseware_type CWP opens the packed file rather
        // than a saved course.
        MakerActivity maker = MakerHost.start("courseware_type", "CWP", "path", cwep.getPath());
        ViewGroup images = maker.findViewById(R.id.imageContainer);
        assertEquals(2, images.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Each child's margins must equal X1 and Y1 and its size X2-X1 by Y2-Y1. At mdpi one
            // dp is one pixel, so these are the same numbers either way.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) images.getChildAt(i).getLayoutParams();
            int[] at = {params.leftMargin, params.topMargin, params.width, params.height};
            assertArrayEquals(pictures[i], at);
        }
    }

    @Test
    public void aSavedCourseReopensWithItsActions() throws Exception {
        MakerActivity maker = recordTwoStrokes();
        List<String> recorded = actions(maker);
        // save returns the path that is reopened as a COURSE, and the reopened actions must match
        // those recorded, in order.
        MakerActivity reopened = MakerHost.start("courseware_type", "COURSE", "path", MakerHost.save(maker));
        assertEquals(recorded, actions(reopened));
    }

    @Test
    public void aCrashReopensTheCourseInReEditWithItsActions() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null); // one application per process: its handler alone
        CwpCrashUtils.init();
        MakerActivity maker = recordTwoStrokes();
        List<String> recorded = actions(maker);
        // The handler is invoked directly rather than by throwing, so the test thread carries on
        // to inspect the alarm it scheduled.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The relaunch is the Intent saved in the PendingIntent of the next scheduled alarm, which
        // the crash handler is expected to have set.
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        MakerActivity reopened = MakerHost.start(relaunch);
        // Starting from that Intent must land in re-edit mode with the recorded actions restored.
        assertTrue(MakerHost.model(reopened).isReEditMode());
        assertEquals(recorded, actions(reopened));
    }
}
