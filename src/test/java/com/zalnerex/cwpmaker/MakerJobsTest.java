package com.zalnerex.cwpmaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.xh.player.action.base.BaseAction;
import com.xh.player.model.MouseAction;
import com.zalnerex.cwpmaker.guide.ui.GuideDialogFragment;
import com.zalnerex.cwpmaker.guide.ui.GuideView;
import com.zalnerex.cwpmaker.other.model.IMakerModel;
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.widget.FloatingPictureView;
import com.zalnerex.cwpmaker.widget.MakerPDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Maker jobs from the program's start: a picture from the album (14), the first-run guide (19), a PDF scroll (21). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MakerJobsTest {

    /** Starts MainActivity with the host's extras (key, value, ...), opens the Maker it starts and, if asked, records. */
    private static MakerActivity start(boolean record, String... extras) throws Exception {
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                SystemClock.sleep(20); // a real microphone gives 20 ms of sound per 20 ms
                return size;
            }
        });
        ShadowMediaCodec.addEncoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(640, 33,
                (in, out) -> out.put((byte) 0x14).put(new byte[32])));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i < extras.length; i += 2) {
            launch.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(2); // unpacking runs on a worker thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (record) {
            maker.findViewById(R.id.layoutRecordContainer).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the 3-2-1 countdown
            for (int i = 0; i < 100 && !model(maker).isRecording(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue(model(maker).isRecording());
        }
        return maker;
    }

    private static IMakerModel model(MakerActivity maker) throws Exception {
        Field field = MakerPresenter.class.getDeclaredField("makerModel");
        field.setAccessible(true);
        return (IMakerModel) field.get(maker.makerPresenter);
    }

    /** A finger on the screen, in window coordinates. */
    private static void finger(MakerActivity maker, long down, long time, int action, float x, float y) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.pressure = 1f;
        maker.dispatchTouchEvent(MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[]{p},
                new MotionEvent.PointerCoords[]{c}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private static int count(IMakerModel model, MouseAction type) {
        int count = 0;
        for (BaseAction action : model.getAllRecordActions()) {
            count += action.getAction() == type ? 1 : 0;
        }
        return count;
    }

    @Test
    public void anAlbumPictureIsCroppedPlacedAndReFloatedByAFingerLongPressWhileRecording() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        MakerActivity maker = start(true);
        ShadowActivity shadow = shadowOf(maker);
        maker.findViewById(R.id.btnSelectResource).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_choose_from_album).performClick();
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup floating = maker.findViewById(R.id.floatImageContainer);
        ViewGroup placed = maker.findViewById(R.id.imageContainer);
        floating.getChildAt(0).findViewById(R.id.iv_ok_sel_image).performClick();
        IMakerModel model = model(maker);
        for (int i = 0; i < 100 && (placed.getChildCount() == 0 || !model.isRecording()); i++) {
            Thread.sleep(50); // the picture is written off the main thread, and recording resumes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(0, floating.getChildCount());
        assertEquals(1, count(model, MouseAction.WM_INSERT_STANDARDPICTURES));
        assertTrue(model.isRecording());

        View picture = placed.getChildAt(0);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        finger(maker, down, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finger(maker, down, down + 1000, MotionEvent.ACTION_UP, x, y);
        assertEquals(0, placed.getChildCount());
        assertTrue(floating.getChildAt(0) instanceof FloatingPictureView);
        assertEquals(1, count(model, MouseAction.WM_DELETE_PICTURES));
        assertEquals(0, count(model, MouseAction.LBUTTONDOWN));
    }

    @Test
    public void aFirstStartShowsTheGuideAndASecondDoesNot() throws Exception {
        String tag = GuideView.class.getSimpleName();
        assertTrue(start(false).getSupportFragmentManager().findFragmentByTag(tag) instanceof GuideDialogFragment);
        assertNull(start(false).getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void aFingerDragOnAPdfCourseWhileRecordingScrollsItAndIsRecorded() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "course.pdf");
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n"
                + "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 600 800]>> endobj\n"
                + "4 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 600 800]>> endobj\n"
                + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes("ISO-8859-1"));
        MakerActivity maker = start(true, "courseware_type", "PDF", "path", pdf.getPath());
        MakerPDFView pages = maker.findViewById(R.id.pdf_view);
        IMakerModel model = model(maker);
        int opening = count(model, MouseAction.PDF_SCROLL); // the position recording starts at
        long down = SystemClock.uptimeMillis();
        finger(maker, down, down, MotionEvent.ACTION_DOWN, 640, 500);
        for (int i = 1; i <= 10; i++) {
            finger(maker, down, down + 20 * i, MotionEvent.ACTION_MOVE, 640, 500 - 30 * i);
        }
        finger(maker, down, down + 220, MotionEvent.ACTION_UP, 640, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages.getCurrentYOffset() < -250);
        assertTrue(count(model, MouseAction.PDF_SCROLL) > opening);
        assertEquals(0, count(model, MouseAction.LBUTTONDOWN));
        Thread.sleep(1100); // the record control drops a second click within a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        maker.findViewById(R.id.layoutRecordContainer).performClick(); // pause: the microphone is let go
        for (int i = 0; i < 100 && !model.isRecordPause(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
