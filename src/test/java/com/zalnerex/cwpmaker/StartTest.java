package com.zalnerex.cwpmaker;

import android.content.Intent;
import android.media.AudioFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xh.common.base.MakerApplication;
import com.xh.player.action.base.BaseAction;
import com.xh.player.model.MouseAction;
import com.zalnerex.cwpmaker.bean.ImageZip;
import com.zalnerex.cwpmaker.other.model.IMakerModel;
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs from the program's start: a blank board (1), a picture zip (7), the 3-2-1 countdown and a pen stroke recorded on the board (9, 10). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest {

    private int progressWhenMakerStarts = -1;

    /** The launcher start with no extras, followed to the Maker it opens. */
    private MakerActivity startFromLauncher() throws InterruptedException {
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class, start()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return maker;
    }

    /** Starts MainActivity with the given extras (key, value, ...); returns the intent it opens the Maker with. */
    private Intent start(String... extras) throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            launch.putExtra(extras[i], extras[i + 1]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ProgressBar progress = main.findViewById(R.id.pb_unzip_progress);
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(2); // unpacking runs on a worker thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        progressWhenMakerStarts = progress.getProgress();
        assertTrue(main.isFinishing());
        assertEquals(MakerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The board writes with a stylus only. */
    private static MotionEvent stylus(long down, long time, int action, float x, float y) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.pressure = 1f;
        return MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[]{p},
                new MotionEvent.PointerCoords[]{c}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_STYLUS, 0);
    }

    private static IMakerModel model(MakerActivity maker) throws Exception {
        Field field = MakerPresenter.class.getDeclaredField("makerModel");
        field.setAccessible(true);
        return (IMakerModel) field.get(maker.makerPresenter);
    }

    @Test
    public void aLauncherStartOpensABlankBoardAfterFullProgress() throws Exception {
        MakerActivity maker = startFromLauncher();
        assertEquals(100, progressWhenMakerStarts);
        assertEquals("NONE", maker.makerPresenter.getCourseType());
        View board = ((ViewGroup) maker.findViewById(R.id.handWritingViewContainer)).getChildAt(0);
        assertTrue(board.getWidth() > 0 && board.getHeight() > 0);
        assertTrue(model(maker).getAllRecordActions().isEmpty());
        // the presenter sets the pen as the tool, and the record control is there to start
        assertTrue(maker.findViewById(R.id.btnColorPen).isSelected());
        assertTrue(maker.findViewById(R.id.btnColorPen).isEnabled());
        assertTrue(maker.findViewById(R.id.layoutRecordContainer).isEnabled());
    }

    @Test
    public void aPictureZipIsUnzippedOnceAndFoundAgainByItsMd5() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"1.png", "2.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        String first = start("courseware_type", "IMAGES_ZIP", "path", zip.getPath()).getStringExtra("cwpArchiverPath");
        assertEquals(2, new File(first).list().length);
        List<ImageZip> rows = MakerApplication.getAppContext().getDaoSession().getImageZipDao().loadAll();
        assertEquals(1, rows.size());
        assertEquals(first, rows.get(0).getImageUnzipPath());
        // the same zip again: the cached folder, no second unzip
        assertEquals(first, start("courseware_type", "IMAGES_ZIP", "path", zip.getPath()).getStringExtra("cwpArchiverPath"));
        assertEquals(1, MakerApplication.getAppContext().getDaoSession().getImageZipDao().loadAll().size());
    }

    @Test
    public void aPenStrokeWhileRecordingIsRecordedAsAnAction() throws Exception {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20); // a real microphone gives 20 ms of sound per 20 ms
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
                (in, out) -> out.put((byte) 0x14).put(new byte[32])));
        MakerActivity maker = startFromLauncher();
        maker.findViewById(R.id.layoutRecordContainer).performClick();
        TextView countDown = maker.findViewById(R.id.tvRecordCountDown);
        for (String second : new String[]{"3", "2", "1"}) { // shown in the record control, over its button
            assertEquals(View.VISIBLE, countDown.getVisibility());
            assertEquals(View.GONE, maker.findViewById(R.id.btnRecord).getVisibility());
            assertEquals(second, countDown.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.GONE, countDown.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IMakerModel model = model(maker);
        assertTrue(model.isRecording());
        // the countdown disables the tools; the presenter gives them back once recording runs
        assertTrue(maker.findViewById(R.id.btnColorPen).isEnabled());
        assertTrue(maker.findViewById(R.id.btnTools).isEnabled());

        View board = ((ViewGroup) maker.findViewById(R.id.handWritingViewContainer)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(stylus(down, down, MotionEvent.ACTION_DOWN, 100, 100));
        board.dispatchTouchEvent(stylus(down, down + 20, MotionEvent.ACTION_MOVE, 200, 150));
        board.dispatchTouchEvent(stylus(down, down + 40, MotionEvent.ACTION_UP, 300, 200));
        shadowOf(Looper.getMainLooper()).idle();

        int down0 = 0, up = 0;
        for (BaseAction action : model.getAllRecordActions()) {
            down0 += action.getAction() == MouseAction.LBUTTONDOWN ? 1 : 0;
            up += action.getAction() == MouseAction.LBUTTONUP ? 1 : 0;
        }
        assertEquals(1, down0);
        assertEquals(1, up);
        Thread.sleep(1100); // the record control drops a second click within a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // and any tap while the wave animates
        maker.findViewById(R.id.layoutRecordContainer).performClick(); // pause: the microphone is let go
        for (int i = 0; i < 100 && !model.isRecordPause(); i++) {
            Thread.sleep(50); // the take is closed and merged on the recorder's thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(model.isRecordPause());
    }
}
