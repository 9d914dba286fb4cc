package com.zalnerex.cwpmaker;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xh.player.action.base.BaseAction;
import com.zalnerex.cwpmaker.other.model.IMakerModel;
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.utils.CwpCrashUtils;
import com.zalnerex.velrotro7za.CwpCallback;
import com.zalnerex.velrotro7za.VelrotroCwpTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course files from the program's start: import courseware (5), re-edit a saved course (6), crash rescue (8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CourseFilesTest {

    private static Intent launch(String... extras) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            launch.putExtra(extras[i], extras[i + 1]);
        }
        return launch;
    }

    /** Starts MainActivity with the intent and follows it to the Maker it opens. */
    private static MakerActivity start(Intent launch) throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(2); // unpacking runs on a worker thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return maker;
    }

    private static IMakerModel model(MakerActivity maker) throws Exception {
        Field field = MakerPresenter.class.getDeclaredField("makerModel");
        field.setAccessible(true);
        return (IMakerModel) field.get(maker.makerPresenter);
    }

    private static List<String> actions(MakerActivity maker) throws Exception {
        List<String> actions = new ArrayList<>();
        for (BaseAction action : model(maker).getAllRecordActions()) {
            actions.add(action.getAction() + "@" + action.getTime());
        }
        return actions;
    }

    /** A blank board on which two stylus strokes are recorded with voice, then paused. */
    private static MakerActivity recordTwoStrokes() throws Exception {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) (i % 2 == 0 ? 3000 : -3000);
                }
                return size;
            }
        });
        ShadowMediaCodec.addEncoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(640, 33,
                (in, out) -> out.put((byte) 0x14).put((byte) 0x0b).put(new byte[31])));
        ShadowMediaCodec.addDecoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(64, 640, (in, out) -> {
            for (int i = 0; i < 320; i++) {
                out.putShort((short) (i % 2 == 0 ? 3000 : -3000));
            }
        }));
        MakerActivity maker = start(launch());
        maker.findViewById(R.id.layoutRecordContainer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the 3-2-1 countdown
        View board = ((ViewGroup) maker.findViewById(R.id.handWritingViewContainer)).getChildAt(0);
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        for (int stroke = 0; stroke < 2; stroke++) {
            long down = SystemClock.uptimeMillis();
            int[] moves = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < 3; i++) {
                MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
                c.x = 100 + 100 * i;
                c.y = 100 + 150 * stroke + 50 * i;
                c.pressure = 1f;
                board.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, moves[i], 1, new MotionEvent.PointerProperties[]{p},
                        new MotionEvent.PointerCoords[]{c}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0));
            }
            Thread.sleep(300); // the strokes lie apart in time
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(1100); // the record control drops a second click within a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        maker.findViewById(R.id.layoutRecordContainer).performClick();
        for (int i = 0; i < 100 && !model(maker).isRecordPause(); i++) {
            Thread.sleep(50); // the take is closed and merged on the recorder's thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(model(maker).isRecordPause());
        assertEquals(6, model(maker).getAllRecordActions().size()); // down, move, up twice
        return maker;
    }

    @Test
    public void importedCoursewareShowsItsPictures() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson");
        new File(dir, "sec/ObjectFile").mkdirs();
        StringBuilder tcwe = new StringBuilder("NewLayer L|lesson,1,1,sec,sec,sec,sec,sec,00:10\n");
        int[][] pictures = {{100, 80, 400, 250}, {600, 400, 300, 200}};
        for (int i = 0; i < 2; i++) {
            int[] at = pictures[i];
            try (FileOutputStream out = new FileOutputStream(new File(dir, "sec/p" + i + ".png"))) {
                Bitmap.createBitmap(at[2], at[3], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Files.write(new File(dir, "sec/ObjectFile/p" + i).toPath(), ("X1=" + at[0] + "\nY1=" + at[1] + "\nX2=" + (at[0] + at[2])
                    + "\nY2=" + (at[1] + at[3]) + "\nGraphic=[sec\\p" + i + ".png]\n").getBytes(StandardCharsets.UTF_8));
            tcwe.append("Object Picture\n  ObjectName sec\\ObjectFile\\p").append(i).append("\nEnd\n");
        }
        Files.write(new File(dir, "lesson.tcwe").toPath(), tcwe.toString().getBytes(StandardCharsets.UTF_8));
        File cwep = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson.cwep");
        assertEquals(0, VelrotroCwpTools.CompressCwp(cwep.getPath(), dir.getPath(), new CwpCallback() {
            public void onScanBegin() {}
            public void onScanEnd(int count) {}
            public void onTinyProgress(int index, int count, int done) {}
            public void onHugeProgress(int total, int done) {}
            public void onCleanBegin() {}
            public void onCleanEnd() {}
        }));

        MakerActivity maker = start(launch("courseware_type", "CWP", "path", cwep.getPath()));
        ViewGroup images = maker.findViewById(R.id.imageContainer);
        assertEquals(2, images.getChildCount());
        for (int i = 0; i < 2; i++) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) images.getChildAt(i).getLayoutParams();
            int[] at = {params.leftMargin, params.topMargin, params.width, params.height};
            assertArrayEquals(pictures[i], at);
        }
    }

    @Test
    public void aSavedCourseReopensWithItsActions() throws Exception {
        MakerActivity maker = recordTwoStrokes();
        List<String> recorded = actions(maker);
        maker.findViewById(R.id.btnSaveCourse).performClick();
        String saved = null;
        for (int i = 0; i < 300 && saved == null; i++) {
            Thread.sleep(20); // packing runs on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                saved = broadcast.hasExtra("path") ? broadcast.getStringExtra("path") : saved;
            }
        }
        assertNotNull(saved);

        MakerActivity reopened = start(launch("courseware_type", "COURSE", "path", saved));
        assertEquals(recorded, actions(reopened));
    }

    @Test
    public void aCrashReopensTheCourseInReEditWithItsActions() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null); // one application per process: its handler alone
        CwpCrashUtils.init();
        MakerActivity maker = recordTwoStrokes();
        List<String> recorded = actions(maker);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        MakerActivity reopened = start(relaunch);
        assertTrue(model(reopened).isReEditMode());
        assertEquals(recorded, actions(reopened));
    }
}
