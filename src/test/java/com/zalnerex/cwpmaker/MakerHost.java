package com.zalnerex.cwpmaker;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.xh.player.action.base.BaseAction;
import com.xh.player.model.MouseAction;
import com.zalnerex.cwpmaker.other.model.IMakerModel;
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays the host and the device for the tests: the launcher start with a host's extras, the microphone and codec feed, stylus input. */
public final class MakerHost {

    /** The device's microphone: a steady tone, 20 ms of sound per 20 ms of real time. */
    public static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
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
    };

    private MakerHost() {
    }

    /** The microphone and the AMR-WB codec: one 33-byte frame per 20 ms, the tone back from each. */
    public static void feed() {
        ShadowAudioRecord.setSource(MICROPHONE);
        ShadowMediaCodec.addEncoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(640, 33,
                (in, out) -> out.put((byte) 0x14).put((byte) 0x0b).put(new byte[31])));
        ShadowMediaCodec.addDecoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(64, 640, (in, out) -> {
            for (int i = 0; i < 320 && in.hasRemaining(); i++) {
                out.putShort((short) (i % 2 == 0 ? 3000 : -3000));
            }
        }));
    }

    /** The launcher intent with the host's extras (key, value, ...). */
    public static Intent launch(String... extras) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            launch.putExtra(extras[i], extras[i + 1]);
        }
        return launch;
    }

    /** MainActivity started from the intent, on the fed device. */
    public static MainActivity main(Intent launch) {
        feed();
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Runs the main looper while the activity started last works on a worker thread; the intent it starts, or null. */
    public static Intent next() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** Starts MainActivity with the host's extras and follows it to the Maker it opens. */
    public static MakerActivity start(String... extras) throws InterruptedException {
        return start(launch(extras));
    }

    public static MakerActivity start(Intent launch) throws InterruptedException {
        MainActivity main = main(launch);
        Intent next = next();
        assertNotNull(next);
        assertTrue(main.isFinishing());
        return maker(next);
    }

    /** The Maker opened with the intent, after its first second. */
    public static MakerActivity maker(Intent next) {
        assertEquals(MakerActivity.class.getName(), next.getComponent().getClassName());
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return maker;
    }

    /** Opens the resource center from the Maker's resource button; the intent it is started with. */
    public static Intent resourceCenter(MakerActivity maker) {
        maker.findViewById(R.id.btnSelectResource).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.choose_resource_list).performClick();
        return shadowOf(maker).getNextStartedActivity();
    }

    /** Saves the course with the Save button; the path of the package the save broadcast gives. */
    public static String save(MakerActivity maker) throws InterruptedException {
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
        return saved;
    }

    /** The Maker's model: MakerPresenter.makerModel, by reflection. */
    public static IMakerModel model(MakerActivity maker) throws Exception {
        Field field = MakerPresenter.class.getDeclaredField("makerModel");
        field.setAccessible(true);
        return (IMakerModel) field.get(maker.makerPresenter);
    }

    /** How many of the recorded actions are of the type. */
    public static int count(IMakerModel model, MouseAction type) {
        int count = 0;
        for (BaseAction action : model.getAllRecordActions()) {
            count += action.getAction() == type ? 1 : 0;
        }
        return count;
    }

    /** Waits on real time (the recorder and player threads) while the main looper runs as long. */
    public static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 16) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Starts recording from the record control, through the 3-2-1 countdown. */
    public static void record(MakerActivity maker) throws Exception {
        maker.findViewById(R.id.layoutRecordContainer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (int i = 0; i < 100 && !model(maker).isRecording(); i++) {
            pass(48);
        }
        assertTrue(model(maker).isRecording());
    }

    /** Pauses recording, 1.1 s after the record click at the soonest. */
    public static void pause(MakerActivity maker) throws Exception {
        pause(maker, 1100);
    }

    /** Pauses recording after millis of real time: the control drops a click within a second of the last, and any while the wave animates. */
    public static void pause(MakerActivity maker, long millis) throws Exception {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        maker.findViewById(R.id.layoutRecordContainer).performClick();
        for (int i = 0; i < 100 && !model(maker).isRecordPause(); i++) {
            pass(48); // the take is closed and merged on the recorder's thread
        }
        assertTrue(model(maker).isRecordPause());
    }

    /** A stylus or a finger (the tool) at (x, y); the board writes with a stylus only. */
    public static MotionEvent touch(int tool, long down, long time, int action, float x, float y) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = tool;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.pressure = 1f;
        return MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[]{p}, new MotionEvent.PointerCoords[]{c},
                0, 0, 1f, 1f, 0, 0, tool == MotionEvent.TOOL_TYPE_STYLUS ? InputDevice.SOURCE_STYLUS : InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** A stylus stroke given to the window or a view, from the first point (x, y, ...) to the last, 20 ms apart. */
    public static void stylus(Predicate<MotionEvent> to, float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            to.test(touch(MotionEvent.TOOL_TYPE_STYLUS, down, down + i * 10, action, xy[i], xy[i + 1]));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PDF of two 600×800 pages. */
    public static File pdf(File file) throws Exception {
        Files.write(file.toPath(), ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n"
                + "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 600 800]>> endobj\n"
                + "4 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 600 800]>> endobj\n"
                + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes("ISO-8859-1"));
        return file;
    }

    /** Adds an entry to a 7z package, as a course's .cwp is packed. */
    public static void put(SevenZOutputFile out, String name, byte[] data) throws Exception {
        SevenZArchiveEntry entry = new SevenZArchiveEntry();
        entry.setName(name);
        out.putArchiveEntry(entry);
        out.write(data);
        out.closeArchiveEntry();
    }
}
