/*
 * Starts MainActivity through MakerHost with launch extras and checks what it hands to
 * MakerActivity. It reads the intent started next, the unzip progress at that moment and the
 * database rows kept for unzipped picture zips. One test checks the blank board and pen tool from
 * a plain launch. Another checks that a zip is unzipped once and reused, and that a truncated zip
 * is refused. The last runs the 3-2-1 countdown on looper time and draws a stroke while recording.
 */
package com.zalnerex.cwpmaker;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xh.common.base.MakerApplication;
import com.xh.player.model.MouseAction;
import com.zalnerex.cwpmaker.bean.ImageZip;
import com.zalnerex.cwpmaker.other.model.IMakerModel;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the program's start: a blank board, a picture zip, the 3-2-1 countdown and a pen stroke recorded on the board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest {

    /**
     * Read by start when the Maker's intent appears; -1 until start has run.
     */
    private int progressWhenMakerStarts = -1;

    /** The launcher start with no extras, followed to the Maker it opens. */
    private MakerActivity startFromLauncher() throws InterruptedException {
        // MakerHost.maker follows the intent start returns to the running Maker.
        return MakerHost.maker(start());
    }

    /** Starts MainActivity with the given extras (key, value, ...); returns the intent it opens the Maker with. */
    private Intent start(String... extras) throws InterruptedException {
        MainActivity main = MakerHost.main(MakerHost.launch(extras));
        ProgressBar progress = main.findViewById(R.id.pb_unzip_progress);
        // The intent MainActivity started next; null would mean the Maker was never opened.
        Intent next = MakerHost.next();
        assertNotNull(next);
        // Read at this moment so a test can check the unzip reached 100 before the Maker opened.
        progressWhenMakerStarts = progress.getProgress();
        assertTrue(main.isFinishing());
        assertEquals(MakerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aLauncherStartOpensABlankBoardAfterFullProgress() throws Exception {
        MakerActivity maker = startFromLauncher();
        assertEquals(100, progressWhenMakerStarts);
        // With no extras the course type is NONE.
        assertEquals("NONE", maker.makerPresenter.getCourseType());
        View board = ((ViewGroup) maker.findViewById(R.id.handWritingViewContainer)).getChildAt(0);
        // A non-zero size shows the board was laid out on the 1280x720 screen.
        assertTrue(board.getWidth() > 0 && board.getHeight() > 0);
        assertTrue(MakerHost.model(maker).getAllRecordActions().isEmpty());
        // the presenter sets the pen as the tool, and the record control is there to start
        assertTrue(maker.findViewById(R.id.btnColorPen).isSelected());
        assertTrue(maker.findViewById(R.id.btnColorPen).isEnabled());
        assertTrue(maker.findViewById(R.id.layoutRecordContainer).isEnabled());
    }

    @Test
    public void aPictureZipIsUnzippedOnceAndFoundAgainByItsMd5AndABrokenOneIsToasted() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"1.png", "2.png"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry holds its own name as bytes, so the two files differ.
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        String first = start("courseware_type", "IMAGES_ZIP", "path", zip.getPath()).getStringExtra("cwpArchiverPath");
        // The folder handed to the Maker holds both unzipped files.
        assertEquals(2, new File(first).list().length);
        List<ImageZip> rows = MakerApplication.getAppContext().getDaoSession().getImageZipDao().loadAll();
        // One database row maps this zip to its unzip folder.
        assertEquals(1, rows.size());
        assertEquals(first, rows.get(0).getImageUnzipPath());
        // the same zip again: the cached folder, no second unzip
        assertEquals(first, start("courseware_type", "IMAGES_ZIP", "path", zip.getPath()).getStringExtra("cwpArchiverPath"));
        assertEquals(1, MakerApplication.getAppContext().getDaoSession().getImageZipDao().loadAll().size());

        // a zip cut short: the unzip fails, the user is told and can go back, nothing is cached
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(broken))) {
            out.putNextEntry(new ZipEntry("3.png"));
            byte[] noise = new byte[20000];
            // The fixed seed gives the same noise each run; random bytes barely compress, so the
            // entry stays near 20000 bytes.
            new Random(3).nextBytes(noise);
            out.write(noise);
        }
        // Keeping only the first 5000 bytes cuts the file inside that entry's data.
        Files.write(broken.toPath(), Arrays.copyOf(Files.readAllBytes(broken.toPath()), 5000));
        MainActivity main = MakerHost.main(MakerHost.launch("courseware_type", "IMAGES_ZIP", "path", broken.getPath()));
        // No Maker is opened after the failed unzip.
        assertNull(MakerHost.next());
        assertEquals("微课解压失败", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Still one row: the broken zip is not recorded.
        assertEquals(1, MakerApplication.getAppContext().getDaoSession().getImageZipDao().loadAll().size());
    }

    @Test
    public void aPenStrokeWhileRecordingIsRecordedAsAnAction() throws Exception {
        MakerActivity maker = startFromLauncher();
        // The click starts a countdown driven by main looper time.
        maker.findViewById(R.id.layoutRecordContainer).performClick();
        TextView countDown = maker.findViewById(R.id.tvRecordCountDown);
        for (String second : new String[]{"3", "2", "1"}) { // shown in the record control, over its button
            assertEquals(View.VISIBLE, countDown.getVisibility());
            assertEquals(View.GONE, maker.findViewById(R.id.btnRecord).getVisibility());
            assertEquals(second, countDown.getText().toString());
            // Each digit lasts one second of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.GONE, countDown.getVisibility());
        // One more second after the countdown lets recording start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IMakerModel model = MakerHost.model(maker);
        assertTrue(model.isRecording());
        // the countdown disables the tools; the presenter gives them back once recording runs
        assertTrue(maker.findViewById(R.id.btnColorPen).isEnabled());
        assertTrue(maker.findViewById(R.id.btnTools).isEnabled());

        View board = ((ViewGroup) maker.findViewById(R.id.handWritingViewContainer)).getChildAt(0);
        // The stroke goes to the board itself rather than the window; three points give one down
        // and one up action.
        MakerHost.stylus(board::dispatchTouchEvent, 100, 100, 200, 150, 300, 200);
        assertEquals(1, MakerHost.count(model, MouseAction.LBUTTONDOWN));
        assertEquals(1, MakerHost.count(model, MouseAction.LBUTTONUP));
        MakerHost.pause(maker); // the microphone is let go
    }
}
