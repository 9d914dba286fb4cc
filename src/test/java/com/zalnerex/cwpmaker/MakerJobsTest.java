/*
 * Drives the Maker from the program's start through three jobs. An album picture goes through the
 * picker and the cropper, is placed on the board, and is lifted back to floating by a finger
 * long-press while recording. The first-run guide dialog shows on a first start but not on a
 * second. A finger drag on a PDF course while recording scrolls it. startRecording replaces the
 * shared tone microphone with a silent one and starts recording. Each test then checks recorded
 * actions by counting them per MouseAction, and checks that a finger never records LBUTTONDOWN.
 */
package com.zalnerex.cwpmaker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.xh.player.model.MouseAction;
import com.zalnerex.cwpmaker.guide.ui.GuideDialogFragment;
import com.zalnerex.cwpmaker.guide.ui.GuideView;
import com.zalnerex.cwpmaker.other.model.IMakerModel;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Maker from the program's start: a picture from the album, the first-run guide, a PDF scroll. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MakerJobsTest {

    /** The Maker from the launcher start with the host's extras (key, value, ...), recording. */
    private static MakerActivity startRecording(String... extras) throws Exception {
        // Starting runs MakerHost.feed, which installs the tone microphone; the source set below
        // replaces it for this test.
        MakerActivity maker = MakerHost.start(extras);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                SystemClock.sleep(20); // the looper's clock, not real time: silence as fast as it is read
                // Returns the full size without writing, so the buffer is read as it stands.
                return size;
            }
        });
        MakerHost.record(maker);
        return maker;
    }

    /** A finger on the screen, in window coordinates. */
    private static void finger(MakerActivity maker, long down, long time, int action, float x, float y) {
        // The event goes to the activity, so it passes through the whole window as a real touch
        // would.
        maker.dispatchTouchEvent(MakerHost.touch(MotionEvent.TOOL_TYPE_FINGER, down, time, action, x, y));
    }

    @Test
    public void anAlbumPictureIsCroppedPlacedAndReFloatedByAFingerLongPressWhileRecording() throws Exception {
        // Written to the app's cache directory so the picked Uri points to a file the app can
        // read.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        MakerActivity maker = startRecording();
        ShadowActivity shadow = shadowOf(maker);
        maker.findViewById(R.id.btnSelectResource).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_choose_from_album).performClick();
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The cropper is only created; whatever result it has set by then is handed back as the
        // crop request's result.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup floating = maker.findViewById(R.id.floatImageContainer);
        ViewGroup placed = maker.findViewById(R.id.imageContainer);
        // Confirms the floating picture, which moves it from the floating layer to the placed one.
        floating.getChildAt(0).findViewById(R.id.iv_ok_sel_image).performClick();
        IMakerModel model = MakerHost.model(maker);
        // Waits at most 100 × 48 ms of real time until the picture is placed and recording has
        // resumed.
        for (int i = 0; i < 100 && (placed.getChildCount() == 0 || !model.isRecording()); i++) {
            MakerHost.pass(48); // the picture is written off the main thread, and recording resumes
        }
        assertEquals(0, floating.getChildCount());
        assertEquals(1, MakerHost.count(model, MouseAction.WM_INSERT_STANDARDPICTURES));
        assertTrue(model.isRecording());

        View picture = placed.getChildAt(0);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        // The picture's centre in window coordinates: at (100, 50) and 200×150 it is (200, 125).
        float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        finger(maker, down, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 1 s of the looper's clock is what turns the press into a long-press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finger(maker, down, down + 1000, MotionEvent.ACTION_UP, x, y);
        assertEquals(0, placed.getChildCount());
        assertTrue(floating.getChildAt(0) instanceof FloatingPictureView);
        assertEquals(1, MakerHost.count(model, MouseAction.WM_DELETE_PICTURES));
        // No LBUTTONDOWN shows the finger was not taken as writing.
        assertEquals(0, MakerHost.count(model, MouseAction.LBUTTONDOWN));
    }

    @Test
    public void aFirstStartShowsTheGuideAndASecondDoesNot() throws Exception {
        // The guide fragment is looked up by the GuideView class's simple name as its tag.
        String tag = GuideView.class.getSimpleName();
        assertTrue(MakerHost.start().getSupportFragmentManager().findFragmentByTag(tag) instanceof GuideDialogFragment);
        // Both starts run in one test, so whatever the first start stored is still there for the
        // second.
        assertNull(MakerHost.start().getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void aFingerDragOnAPdfCourseWhileRecordingScrollsItAndIsRecorded() throws Exception {
        File pdf = MakerHost.pdf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "course.pdf"));
        MakerActivity maker = startRecording("courseware_type", "PDF", "path", pdf.getPath());
        MakerPDFView pages = maker.findViewById(R.id.pdf_view);
        IMakerModel model = MakerHost.model(maker);
        MakerHost.pass(500); // the start of recording settles (its rendering and the position it starts at)
        int opening = MakerHost.count(model, MouseAction.PDF_SCROLL); // the position recording starts at
        long down = SystemClock.uptimeMillis();
        // x = 640 is the middle of the 1280 dp wide screen.
        finger(maker, down, down, MotionEvent.ACTION_DOWN, 640, 500);
        // Ten moves, 20 ms apart, each 30 px higher: y goes 470, 440, … 200, a 300 px drag
        // upwards.
        for (int i = 1; i <= 10; i++) {
            finger(maker, down, down + 20 * i, MotionEvent.ACTION_MOVE, 640, 500 - 30 * i);
        }
        finger(maker, down, down + 220, MotionEvent.ACTION_UP, 640, 200);
        shadowOf(Looper.getMainLooper()).idle();
        // A y offset below -250 means the pages moved by most of the 300 px drag.
        assertTrue(pages.getCurrentYOffset() < -250);
        assertTrue(MakerHost.count(model, MouseAction.PDF_SCROLL) > opening);
        assertEquals(0, MakerHost.count(model, MouseAction.LBUTTONDOWN));
        MakerHost.pause(maker); // the microphone is let go
    }
}
