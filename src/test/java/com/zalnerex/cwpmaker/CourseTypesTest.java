package com.zalnerex.cwpmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnotor.xh_handwriting.ScrollHandWritingCoreView;
import com.pelnotor.xh_handwriting.ScrollHandWritingView;
import com.xh.player.action.base.BaseAction;
import com.xh.player.ppt.PowerPointJsInterface;
import com.xh.player.widget.RecordPDFView;
import com.zalnerex.cwpmaker.other.model.IMakerModel;
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.ppt.PowerPointConstant;
import com.zalnerex.cwpmaker.widget.FloatingPictureView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Course backgrounds from the host's extras: a picture (2), a PDF (3), a PPT package (4) and its bridge (20). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CourseTypesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts MainActivity from the launcher intent with the host's type and path; the Maker it opens, or null. */
    private MakerActivity start(String type, File path) throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch.putExtra("courseware_type", type).putExtra("path", path.getPath());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(2); // unpacking runs on a worker thread
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return maker;
    }

    private static IMakerModel model(MakerActivity maker) throws Exception {
        Field field = MakerPresenter.class.getDeclaredField("makerModel");
        field.setAccessible(true);
        return (IMakerModel) field.get(maker.makerPresenter);
    }

    private File picture(int width) throws Exception {
        File png = tmp.newFile(width + ".png");
        ImageIO.write(new BufferedImage(width, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    private MakerActivity startPpt() throws Exception {
        File zip = tmp.newFile("lesson.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lesson/index.html"));
            out.write("<html>slides</html>".getBytes("UTF-8"));
        }
        return start("PPT", zip);
    }

    /** Waits on real time (the recorder and player threads) while the main looper runs. */
    private static void pass(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void aPictureFloatsOnTheBoardAndOneOf4096PxIsRefused() throws Exception {
        MakerActivity maker = start("IMAGE", picture(400));
        ViewGroup floating = maker.findViewById(R.id.floatImageContainer);
        assertEquals(1, floating.getChildCount());
        assertTrue(floating.getChildAt(0) instanceof FloatingPictureView);
        assertEquals(1, model(maker).getStandardPictureList().size());

        assertNull(start("IMAGE", picture(4096)));
        assertEquals("图片超过4k，无法录制！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPdfIsCopiedIntoTheSectionAndItsPagesCountedUnderTheWritingLayer() throws Exception {
        File pdf = tmp.newFile("course.pdf");
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
                + "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n"
                + "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 600 800]>> endobj\n"
                + "4 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 600 800]>> endobj\n"
                + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes("ISO-8859-1"));
        MakerActivity maker = start("PDF", pdf);
        RecordPDFView pages = maker.findViewById(R.id.pdf_view);
        assertEquals(2, pages.getPageCount());
        ScrollHandWritingView board = (ScrollHandWritingView) ((ViewGroup) maker.findViewById(R.id.handWritingViewContainer)).getChildAt(0);
        Field height = ScrollHandWritingCoreView.class.getDeclaredField("pdfTotalHeight");
        height.setAccessible(true);
        assertEquals(pages.getDocLength(), height.getInt(board.scrollCoreView), 3); // as long as both pages (heights truncated)
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(new File(model(maker).getPDFResourcePath()).toPath()));
    }

    @Test
    public void aPptPackageIsExtractedAndItsIndexIsWhatTheWebViewLoads() throws Exception {
        MakerActivity maker = startPpt();
        String url = shadowOf((WebView) maker.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("/lesson/index.html?recording=1"));
        File index = new File(url.substring("file://".length(), url.indexOf('?')));
        assertEquals("<html>slides</html>", new String(Files.readAllBytes(index.toPath()), "UTF-8"));
    }

    @Test
    public void thePagesStepMediaAndFullScreenWhileRecordingAreRecordedAndReplayedToThePage() throws Exception {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20); // a real microphone gives 20 ms of sound per 20 ms
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(buffer, offset, offset + size, (short) 3000);
                return size;
            }
        });
        ShadowMediaCodec.addEncoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(640, 33,
                (in, out) -> out.put((byte) 0x14).put(new byte[32])));
        ShadowMediaCodec.addDecoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(64, 640,
                (in, out) -> out.put(new byte[640])));
        MakerActivity maker = startPpt();
        WebView web = maker.findViewById(R.id.web_view);
        // no JavaScript runs here: the test plays the page's part through its bridge
        PowerPointJsInterface page = (PowerPointJsInterface) shadowOf(web).getJavascriptInterface(PowerPointJsInterface.INTERFACE_NAME);
        page.sendCurrentTimeLine(0, 0, 2, false, 0); // loaded, on its first page
        page.callOnAnimateComplete();
        maker.findViewById(R.id.layoutRecordContainer).performClick();
        pass(4000); // the 3-2-1 countdown
        page.sendCurrentTimeLine(0, 1, 2, false, 1000);
        pass(300);
        page.sendMediaTimeLineExactly(7, PowerPointConstant.MEDIA_TYPE_START, 0.5, 1, 0, 0);
        pass(300);
        page.sendFullScreen(true);
        pass(300);
        maker.findViewById(R.id.layoutRecordContainer).performClick();
        pass(500);
        List<String> recorded = new ArrayList<>();
        for (BaseAction action : model(maker).getAllRecordActions()) {
            recorded.add(action.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("PowerPointEffectAction", "PowerPointEffectAction", "PowerPointMediaAction",
                "PowerPointFullScreenAction"), recorded);

        List<String> told = new ArrayList<>(); // from here each url the web view is given reaches its client
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                told.add(url);
            }
        });
        maker.findViewById(R.id.btnPreviewPlay).performClick();
        pass(100);
        page.sendCurrentTimeLine(0, 0, 2, false, 0); // the page is loaded again for the preview
        page.callOnAnimateComplete(); // and set to its state at the start
        page.callOnAnimateComplete(); // which turns its animations back on
        pass(2500);
        int from = told.indexOf("javascript:setEff(1)");
        assertTrue(told.toString(), from > 0);
        assertEquals(Arrays.asList("javascript:goSyncExec(0,1,2,false)", "javascript:setMediaTimeLineExactly(7,10001,0.500,1,0)",
                "javascript:setFullscreen(true)"), told.subList(from + 1, from + 4));
    }
}
