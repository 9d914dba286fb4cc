/*
 * Checks that the Maker opens each course type the host names in its extras. A picture lands on
 * the floating layer, and one 4096 px wide is refused with a toast and opens no Maker. A PDF's
 * bytes reach the model's PDF path, its pages are measured under the handwriting board, and a PDF
 * picked to replace it takes its place. A zipped PPT package is extracted and its index loaded
 * into the web view. The last test acts as the page through the JavaScript bridge, records steps,
 * media and full screen, then previews and checks the javascript: URLs replayed to the page in
 * order.
 */
package com.zalnerex.cwpmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnotor.xh_handwriting.ScrollHandWritingCoreView;
import com.pelnotor.xh_handwriting.ScrollHandWritingView;
import com.xh.player.action.base.BaseAction;
import com.xh.player.ppt.PowerPointJsInterface;
import com.xh.player.widget.RecordPDFView;
import com.zalnerex.cwpmaker.bean.ResourceInfo;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.ppt.PowerPointConstant;
import com.zalnerex.cwpmaker.widget.FloatingPictureView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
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

/** Course backgrounds from the host's extras: a picture, a PDF, a PPT package and its bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CourseTypesTest {

    /**
     * TemporaryFolder gives each test its own directory, so fixed names such as lesson.zip or
     * course.pdf never meet an earlier test's file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The Maker from the launcher start with the host's type and path. */
    private static MakerActivity start(String type, File path) throws InterruptedException {
        // The host's two extras as key/value pairs: the course type and the file's path.
        return MakerHost.start("courseware_type", type, "path", path.getPath());
    }

    /**
     * A black PNG of the given width and 300 px high, named after its width; newFile throws if
     * that name already exists, so one test can ask for each width once.
     */
    private File picture(int width) throws Exception {
        File png = tmp.newFile(width + ".png");
        ImageIO.write(new BufferedImage(width, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    private MakerActivity startPpt() throws Exception {
        File zip = tmp.newFile("lesson.zip");
        // The stream must be closed, which writes the zip's directory, before the Maker reads the
        // package.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits under lesson/, so after extraction the index is found at
            // …/lesson/index.html.
            out.putNextEntry(new ZipEntry("lesson/index.html"));
            out.write("<html>slides</html>".getBytes("UTF-8"));
        }
        return start("PPT", zip);
    }

    @Test
    public void aPictureFloatsOnTheBoardAndOneOf4096PxIsRefused() throws Exception {
        // 400 px is below the limit, so the picture floats rather than being refused.
        MakerActivity maker = start("IMAGE", picture(400));
        ViewGroup floating = maker.findViewById(R.id.floatImageContainer);
        assertEquals(1, floating.getChildCount());
        assertTrue(floating.getChildAt(0) instanceof FloatingPictureView);
        assertEquals(1, MakerHost.model(maker).getStandardPictureList().size());

        // main is used rather than start, because start asserts that a Maker intent follows and
        // none should.
        MakerHost.main(MakerHost.launch("courseware_type", "IMAGE", "path", picture(4096).getPath()));
        assertNull(MakerHost.next());
        assertEquals("图片超过4k，无法录制！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPdfIsCopiedIntoTheSectionAndItsPagesCountedUnderTheWritingLayer() throws Exception {
        File pdf = MakerHost.pdf(tmp.newFile("course.pdf"));
        MakerActivity maker = start("PDF", pdf);
        RecordPDFView pages = maker.findViewById(R.id.pdf_view);
        assertEquals(2, pages.getPageCount());
        ScrollHandWritingView board = (ScrollHandWritingView) ((ViewGroup) maker.findViewById(R.id.handWritingViewContainer)).getChildAt(0);
        Field height = ScrollHandWritingCoreView.class.getDeclaredField("pdfTotalHeight");
        height.setAccessible(true);
        assertEquals(pages.getDocLength(), height.getInt(board.scrollCoreView), 3); // as long as both pages (heights truncated)
        File course = new File(MakerHost.model(maker).getPDFResourcePath());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(course.toPath()));

        // a PDF picked in the resource center to replace this one takes its place
        File other = MakerHost.pdf(tmp.newFile("other.pdf"));
        // Appending a line makes other.pdf longer than course.pdf, so the wait below can tell from
        // the length alone when the replacement has arrived.
        Files.write(other.toPath(), "% another\n".getBytes("ISO-8859-1"), StandardOpenOption.APPEND);
        ResourceInfo info = new ResourceInfo();
        info.setType(8);
        info.setDownloadFilePath(other.getPath());
        // The result is delivered as though the resource center, opened from the resource button,
        // had returned it, with the replace flag set.
        shadowOf(maker).receiveResult(MakerHost.resourceCenter(maker), 14,
                new Intent().putExtra("data", info).putExtra("isReplacePPTorPDF", true));
        // The copy is not in place at once: this polls up to 30 times, 100 ms each (about 3 s),
        // until the lengths match.
        for (int i = 0; i < 30 && course.length() != other.length(); i++) {
            MakerHost.pass(100);
        }
        assertArrayEquals(Files.readAllBytes(other.toPath()), Files.readAllBytes(course.toPath()));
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
        MakerActivity maker = startPpt();
        WebView web = maker.findViewById(R.id.web_view);
        // no JavaScript runs here: the test plays the page's part through its bridge
        PowerPointJsInterface page = (PowerPointJsInterface) shadowOf(web).getJavascriptInterface(PowerPointJsInterface.INTERFACE_NAME);
        page.sendCurrentTimeLine(0, 0, 2, false, 0); // loaded, on its first page
        page.callOnAnimateComplete();
        maker.findViewById(R.id.layoutRecordContainer).performClick();
        MakerHost.pass(4000); // the 3-2-1 countdown, and a second of recording
        page.sendCurrentTimeLine(0, 1, 2, false, 1000);
        MakerHost.pass(300);
        page.sendMediaTimeLineExactly(7, PowerPointConstant.MEDIA_TYPE_START, 0.5, 1, 0, 0);
        MakerHost.pass(300);
        page.sendFullScreen(true);
        MakerHost.pass(300);
        MakerHost.pause(maker);
        List<String> recorded = new ArrayList<>();
        // Collects the simple class name of each recorded action in recording order, so the
        // assertion checks both kinds and sequence.
        for (BaseAction action : MakerHost.model(maker).getAllRecordActions()) {
            recorded.add(action.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("PowerPointEffectAction", "PowerPointEffectAction", "PowerPointMediaAction",
                "PowerPointFullScreenAction"), recorded);

        List<String> told = new ArrayList<>(); // from here each url the web view is given reaches its client
        // Runs the page-load callbacks while the Maker's own client is still set, before the
        // test's client replaces it below.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // The Maker's client no longer receives callbacks from here on; every URL the preview
        // gives the web view is collected in told.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                told.add(url);
            }
        });
        maker.findViewById(R.id.btnPreviewPlay).performClick();
        MakerHost.pass(100);
        page.sendCurrentTimeLine(0, 0, 2, false, 0); // the page is loaded again for the preview
        page.callOnAnimateComplete(); // and set to its state at the start
        page.callOnAnimateComplete(); // which turns its animations back on
        MakerHost.pass(2500);
        // indexOf gives -1 when absent; requiring more than 0 also proves something was loaded
        // before setEff(1), e.g. told = [page, setEff(1), …] gives from = 1.
        int from = told.indexOf("javascript:setEff(1)");
        assertTrue(told.toString(), from > 0);
        // The three replays follow directly: the step without its time, the media call with
        // MEDIA_TYPE_START written as 10001 and 0.5 written as 0.500, then full screen.
        assertEquals(Arrays.asList("javascript:goSyncExec(0,1,2,false)", "javascript:setMediaTimeLineExactly(7,10001,0.500,1,0)",
                "javascript:setFullscreen(true)"), told.subList(from + 1, from + 4));
    }
}
