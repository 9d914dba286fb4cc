/*
 * Drives the Maker through Robolectric on a 1280x720 landscape screen. Native graphics are on so
 * the handwriting board's bitmap can be read pixel by pixel. Each test starts the Maker through
 * MakerHost and feeds it stylus strokes and clicks. It then checks board pixels, the enabled state
 * of buttons and the kinds of actions the model recorded. Click helpers idle the main looper so
 * posted work has run before anything is asserted. record gives a fixed two-stroke timeline that
 * the preview, save and exit tests reuse.
 */
package com.zalnerex.cwpmaker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnotor.xh_handwriting.HandWritingView;
import com.xh.player.action.base.BaseAction;
import com.xh.player.action.ppt.PowerPointAreaAction;
import com.xh.player.action.ppt.PowerPointPenAction;
import com.xh.player.model.MouseAction;
import com.zalnerex.cwpmaker.other.model.impl.MakerModel;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Maker from the launcher start: geometry, area tools, clear/undo/redo, preview, save, exit, panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MakerTest {

    /**
     * Set by start; every helper reads it, so start must run first in each test.
     */
    private MakerActivity maker;

    /** The launcher start with the host's extras, on a device whose speaker plays in real time. */
    private void start(String... extras) throws Exception {
        // Parks for pcm.length * 0.5 s / sample rate. For example, 32000 bytes at 16000 Hz park 1
        // s, the play time of 16000 16-bit mono samples.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> LockSupport.parkNanos(pcm.length * 500_000_000L / format.getSampleRate()));
        maker = MakerHost.start(extras);
    }

    private List<MouseAction> actions() throws Exception {
        // Keeps only each recorded action's MouseAction kind, in record order, so a test can
        // compare the list's tail with List.of.
        List<MouseAction> kinds = new ArrayList<>();
        for (BaseAction action : MakerHost.model(maker).getAllRecordActions()) {
            kinds.add(action.getAction());
        }
        return kinds;
    }

    private BaseAction last() throws Exception {
        List<BaseAction> all = MakerHost.model(maker).getAllRecordActions();
        // Throws IndexOutOfBoundsException when nothing has been recorded.
        return all.get(all.size() - 1);
    }

    private boolean inked(int x, int y) {
        // The board is the container's first child; x and y must lie inside its bitmap or getPixel
        // throws.
        HandWritingView board = (HandWritingView) ((ViewGroup) maker.findViewById(R.id.handWritingViewContainer)).getChildAt(0);
        // The top 8 bits of the ARGB pixel are its alpha, so a pixel with alpha 0 counts as blank.
        return (board.getBitmap().getPixel(x, y) >>> 24) > 0;
    }

    /** A stylus through the window, from the first point to the last. */
    private void stylus(float... xy) {
        MakerHost.stylus(maker::dispatchTouchEvent, xy);
    }

    private void click(int id) {
        maker.findViewById(id).performClick();
        // Idling runs what the click posted, such as button state changes, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A button's popup, then an item in it. */
    private void pick(int button, int item) {
        click(button);
        // The latest popup the application saw, so the click on button must have opened it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** About 2 s of voice: a stroke at y 300 after 0.3 s, one at y 500 after 1.6 s, then paused. */
    private void record() throws Exception {
        MakerHost.record(maker);
        // MakerHost.pass moves time on, so the two strokes are recorded 1.3 s apart, a gap the
        // preview test relies on.
        MakerHost.pass(300);
        stylus(400, 300, 450, 300, 500, 300);
        MakerHost.pass(1300);
        stylus(400, 500, 450, 500, 500, 500);
        MakerHost.pause(maker, 300);
    }

    @Test
    public void aShapeFromTheToolsPopupIsMovedWhileEditedAndSavedAsAGeometryAction() throws Exception {
        start();
        // The rectangle tool turns the next stroke into an editable shape from (400,300) to
        // (500,400).
        pick(R.id.btnTools, R.id.btn_rectangle);
        stylus(400, 300, 500, 400, 500, 400);
        assertTrue(maker.hasGeometryView());
        // Clearing is disabled while a shape is being edited.
        assertFalse(maker.findViewById(R.id.btnClearCanvas).isEnabled());
        stylus(450, 350, 480, 370, 510, 390); // dragged from inside: moved by (60, 40)
        stylus(900, 600, 900, 600); // a tap outside saves it
        assertFalse(maker.hasGeometryView());
        PowerPointPenAction shape = (PowerPointPenAction) last();
        assertEquals(MouseAction.WM_GEOMETRIC_VIEW, shape.getAction());
        // The dragged corner is saved: 500 + 60 = 560 and 400 + 40 = 440, within 3 px.
        assertEquals(560f, shape.getAxisX(), 3f);
        assertEquals(440f, shape.getAxisY(), 3f);
        // (560,400) lies on the moved right edge, which spans y 340 to 440; x 400 is blank since
        // the left edge moved to 460.
        assertTrue(inked(560, 400));
        assertFalse(inked(400, 350));
    }

    @Test
    public void copyMoveClearAndCaptureFromTheAreaPopupAreRecorded() throws Exception {
        start();
        // A line at y 300 from x 400 to 550 for the area tools to work on.
        stylus(400, 300, 450, 300, 500, 300, 550, 300);
        pick(R.id.btnAreaAction, R.id.btn_area_copy);
        // Each area tool takes two strokes: one marks the rectangle (380,280) to (600,320) around
        // the line, the next drags it 100 px down.
        stylus(380, 280, 600, 320, 600, 320);
        stylus(450, 300, 450, 350, 450, 400);
        // Copy keeps the line at y 300 and adds one at y 400.
        assertTrue(inked(475, 300) && inked(475, 400));
        pick(R.id.btnAreaAction, R.id.btn_area_move);
        stylus(380, 380, 600, 420, 600, 420);
        stylus(450, 400, 450, 450, 450, 500);
        // Move takes the copy from y 400 to 500 and leaves y 400 blank.
        assertTrue(inked(475, 500) && !inked(475, 400));
        pick(R.id.btnAreaAction, R.id.btn_area_clear);
        stylus(380, 280, 600, 320, 600, 320);
        // Clear on the first rectangle erases the original line.
        assertFalse(inked(475, 300));
        List<MouseAction> kinds = actions();
        assertEquals(List.of(MouseAction.AREA_COPY, MouseAction.AREA_MOVE, MouseAction.AREA_CLEAR), kinds.subList(kinds.size() - 3, kinds.size()));
        // The AREA_MOVE action, second from the end, keeps its drag as offset 500 - 400 = 100.
        assertEquals(100f, ((PowerPointAreaAction) MakerHost.model(maker).getAllRecordActions().get(kinds.size() - 2)).getOffsetY(), 0f);

        pick(R.id.btnAreaAction, R.id.btn_area_capture);
        // The capture rectangle (300,450) to (650,550) holds the moved line and becomes one
        // floating image.
        stylus(300, 450, 650, 550, 650, 550);
        ViewGroup floating = maker.findViewById(R.id.floatImageContainer);
        assertEquals(1, floating.getChildCount());
        floating.getChildAt(0).findViewById(R.id.iv_ok_sel_image).performClick();
        // Polls at most 100 times 16 ms for the floating image to leave.
        for (int i = 0; i < 100 && floating.getChildCount() > 0; i++) {
            MakerHost.pass(16); // the picture is written on a worker thread
        }
        PowerPointPenAction picture = (PowerPointPenAction) last();
        assertEquals(MouseAction.WM_INSERT_STANDARDPICTURES_STATIC, picture.getAction());
        // The confirmed picture is recorded and placed as one child of the image container.
        assertEquals(1, ((ViewGroup) maker.findViewById(R.id.imageContainer)).getChildCount());
    }

    @Test
    public void clearUndoAndRedoFromTheMakersButtonsWithTheirEnabledStates() throws Exception {
        start();
        // Undo starts disabled with nothing drawn.
        assertFalse(maker.findViewById(R.id.btnRevoke).isEnabled());
        stylus(400, 300, 450, 300, 500, 300);
        assertTrue(maker.findViewById(R.id.btnRevoke).isEnabled());
        assertFalse(maker.findViewById(R.id.btnRecovery).isEnabled());
        click(R.id.btnRevoke);
        assertFalse(inked(450, 300));
        // Undoing the only stroke disables undo and enables redo; the redo below reverses both.
        assertFalse(maker.findViewById(R.id.btnRevoke).isEnabled());
        assertTrue(maker.findViewById(R.id.btnRecovery).isEnabled());
        click(R.id.btnRecovery);
        assertTrue(inked(450, 300));
        assertFalse(maker.findViewById(R.id.btnRecovery).isEnabled());
        // Clearing goes through a confirm item in the clear button's popup and also disables undo.
        pick(R.id.btnClearCanvas, R.id.btn_real_clear_canvas);
        assertFalse(inked(450, 300));
        assertFalse(maker.findViewById(R.id.btnRevoke).isEnabled());
        List<MouseAction> kinds = actions();
        // Undo, redo and clear are themselves recorded, in the order they were done.
        assertEquals(List.of(MouseAction.HANDWRITING_REVOKE, MouseAction.HANDWRITING_RECOVERY, MouseAction.CLEAR_CANVAS),
                kinds.subList(kinds.size() - 3, kinds.size()));
    }

    @Test
    public void thePreviewBringsTheStrokesBackInTimeAndAScrubRebuildsTheBoard() throws Exception {
        start();
        record();
        click(R.id.btnWaveToggle);
        click(R.id.btnPreview);
        // The preview begins on a cleared board.
        assertFalse(inked(450, 300) || inked(450, 500));
        // Waits at most 100 times 48 ms, 4.8 s, for the first stroke to return; the second, 1.3 s
        // later, is still missing then.
        for (int i = 0; i < 100 && !inked(450, 300); i++) {
            MakerHost.pass(48);
        }
        assertTrue(inked(450, 300));
        assertFalse(inked(450, 500));
        // Then waits while the model is in PREVIEW_ING, after which both strokes are back.
        for (int i = 0; i < 100 && MakerHost.model(maker).equalsStatus(MakerModel.PREVIEW_ING); i++) {
            MakerHost.pass(48);
        }
        assertTrue(inked(450, 500));

        View wave = maker.findViewById(R.id.waveSurfaceView);
        long down = SystemClock.uptimeMillis();
        // A drag on the wave from x 300 to 325; the events carry times 500 ms apart but are
        // dispatched at once.
        wave.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 20, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, 312, 20, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_MOVE, 325, 20, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 325, 20, 0));
        MakerHost.pass(1000); // the wave reports the new time 300 ms after the drag
        // The board is rebuilt for the scrubbed time, which falls between the strokes, so only the
        // first is redrawn.
        assertTrue(inked(450, 300));
        assertFalse(inked(450, 500));
    }

    @Test
    public void saveBroadcastsThePackedCourseWithTheHostsExtrasAndFinishes() throws Exception {
        // Extras are key, value pairs: course type, the broadcast action to send on save, and two
        // values returned to the host.
        start("courseware_type", "NONE", "upload_broadcast_receiver", "com.host.SAVED", "hoid", "7", "course_extra_data", "lesson 3");
        record();
        click(R.id.btnSaveCourse);
        // Polls up to 4.8 s for the Maker to finish after saving.
        for (int i = 0; i < 100 && !maker.isFinishing(); i++) {
            MakerHost.pass(48);
        }
        assertTrue(maker.isFinishing());
        Intent saved = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.host.SAVED", saved.getAction());
        // The hoid extra comes back under ho_id, while course_extra_data keeps its key.
        assertEquals("7", saved.getStringExtra("ho_id"));
        assertEquals("lesson 3", saved.getStringExtra("course_extra_data"));
        long actionBytes = 0, audioBytes = 0;
        // The path extra names a 7z archive; the action file and the .amr audio entries must both
        // hold bytes.
        try (SevenZFile cwp = new SevenZFile(new File(saved.getStringExtra("path")))) {
            for (SevenZArchiveEntry entry : cwp.getEntries()) {
                actionBytes += entry.getName().endsWith("VideoRecordFile/android_make") ? entry.getSize() : 0;
                audioBytes += entry.getName().endsWith(".amr") ? entry.getSize() : 0;
            }
        }
        assertTrue(actionBytes > 0 && audioBytes > 0);
    }

    @Test
    public void beforeRecordingTwoExitPressesLeave() throws Exception {
        start();
        click(R.id.btnExit);
        // The first press only warns with a toast.
        assertFalse(maker.isFinishing());
        assertEquals(maker.getString(R.string.press_exit_btn_again), ShadowToast.getTextOfLatestToast());
        click(R.id.btnExit);
        assertTrue(maker.isFinishing());
    }

    @Test
    public void afterARecordingBackAsksAndLeavingWithoutSavingFinishes() throws Exception {
        start();
        record();
        // With a recording made, back opens the ExitDialogFragment instead of leaving.
        maker.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment exit = (DialogFragment) maker.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment");
        assertTrue(exit.getDialog().isShowing());
        assertFalse(maker.isFinishing());
        // Choosing no leaves without saving, so no broadcast is sent.
        exit.getDialog().findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(maker.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void helpDialogWavePanelAndSaveStripToggle() throws Exception {
        start();
        click(R.id.btnHelpCenter);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The save item switches the dialog's content page; its first text child holds the save
        // help.
        help.findViewById(R.id.tv_help_4_save).performClick();
        ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(R.id.fl_content_root)).getChildAt(0);
        assertEquals(maker.getString(R.string.maker_help_4_save), ((TextView) page.getChildAt(0)).getText().toString());
        help.findViewById(R.id.iv_close).performClick();
        assertFalse(help.isShowing());

        View panel = maker.findViewById(R.id.layoutPreview);
        // The panel starts hidden, and each toggle click flips it between GONE and VISIBLE.
        assertEquals(View.GONE, panel.getVisibility());
        click(R.id.btnWaveToggle);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.btnWaveToggle);
        assertEquals(View.GONE, panel.getVisibility());

        View toggle = maker.findViewById(R.id.img_toggle_expand_tool);
        View tools = maker.findViewById(R.id.layout_save_tools);
        // The save strip starts open, with a positive width and a selected toggle.
        int open = tools.getLayoutParams().width;
        assertTrue(toggle.isSelected() && open > 0);
        toggle.performClick();
        // 300 ms of looper time lets the width change finish; collapsing gives width 0, and
        // reopening restores the first width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(toggle.isSelected());
        assertEquals(0, tools.getLayoutParams().width);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(open, tools.getLayoutParams().width);
    }
}
