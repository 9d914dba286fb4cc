/*
 * Runs ResourceCenterActivity against a local HTTP server that serves a folder of files and a
 * catalogue. The test calls the activity's downLoadFile as its web page would, then starts and
 * drives the download service by hand. pick() runs the main looper until the service has stopped
 * itself, sampling the progress dialog as it goes. An unknown id must give a 404 toast. A known id
 * must return the file to MakerActivity, which then floats the cropped picture. A second pick of
 * the same id, with the server stopped, must start no service.
 */
package com.zalnerex.resourcecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.xh.server.ResourceServer;
import com.zalnerex.cwpmaker.MakerHost;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.bean.ResourceInfo;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;
import com.zalnerex.cwpmaker.widget.DownLoadProcessView;
import com.zalnerex.cwpmaker.widget.FloatingPictureView;
import com.zalnerex.resourcecenter.resourcehelper.ResourceDownLoadService;
import com.zalnerex.resourcecenter.ui.impl.ResourceCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The resource center against the stand-in server over HTTP; the test plays the page's part on the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ResourceCenterTest {

    /**
     * The highest value read from the progress dialog's private progress field, over all picks so
     * far.
     */
    private int mostProgress;

    /** Picks the id as the page would and runs the download service it starts, as the system would, to its end. */
    private void pick(ResourceCenterActivity center, String id) throws Exception {
        // downLoadFile asks for a service; getNextStartedService takes that intent, and the
        // controller creates the service and delivers one start command.
        center.downLoadFile(id);
        ServiceController<ResourceDownLoadService> service = Robolectric.buildService(ResourceDownLoadService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Field progress = DownLoadProcessView.class.getDeclaredField("progress");
        progress.setAccessible(true);
        // Ends when the service has stopped itself and the main looper is idle, or after 15 s.
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end
                && !(shadowOf(service.get()).isStoppedBySelf() && main.isIdle()); ) {
            // When idle, it sleeps briefly so the download's background work can post tasks.
            // Otherwise it runs one task, so the dialog is sampled after each step.
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
            // Only a dialog with a progress bar is sampled; other dialogs are skipped.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.findViewById(R.id.progress_bar) != null) {
                mostProgress = Math.max(mostProgress, (int) progress.get(dialog.findViewById(R.id.progress_bar)));
            }
        }
    }

    @Test
    public void aPictureIsDownloadedWithProgressOnceAndFloatsInTheMakerAnUnknownIdIsToasted() throws Exception {
        File folder = Files.createTempDirectory("resources").toFile();
        ImageIO.write(new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "sea.png"));
        Files.write(new File(folder, "catalogue.txt").toPath(), "sea 7 sea.png The sea\n".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, and the URL built from it is passed to the
        // app through the xh.microServer property.
        HttpServer server = ResourceServer.start(folder, 0);
        System.setProperty("xh.microServer", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            MakerActivity maker = MakerHost.start();
            Intent open = MakerHost.resourceCenter(maker);
            ResourceCenterActivity center = Robolectric.buildActivity(ResourceCenterActivity.class, open).setup().get();
            WebView page = (WebView) ((ViewGroup) center.findViewById(R.id.rlWebContainer)).getChildAt(0);
            assertEquals(System.getProperty("xh.microServer"), shadowOf(page).getLastLoadedUrl());
            // The activity reports an empty token when no user is stored.
            assertEquals("", center.getToken()); // no user is stored

            // An id the catalogue lacks: the server's 404 shows as a toast, and the center stays
            // open.
            pick(center, "nowhere");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("404"));
            assertFalse(center.isFinishing());

            pick(center, "sea");
            // The sampled progress reached 100 before the center finished.
            assertEquals(100, mostProgress);
            assertTrue(center.isFinishing());
            assertEquals(14, shadowOf(center).getResultCode());
            ResourceInfo picture = (ResourceInfo) shadowOf(center).getResultIntent().getSerializableExtra("data");
            // The downloaded file is exactly as long as the served sea.png.
            assertEquals(new File(folder, "sea.png").length(), new File(picture.getDownloadFilePath()).length());
            // The center's result is handed to the maker, which starts the crop screen. The crop
            // result then comes back to it, and a FloatingPictureView appears.
            shadowOf(maker).receiveResult(open, 14, shadowOf(center).getResultIntent());
            Intent crop = shadowOf(maker).getNextStartedActivity();
            Activity cropped = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            shadowOf(maker).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropped).getResultIntent());
            assertTrue(((ViewGroup) maker.findViewById(R.id.floatImageContainer)).getChildAt(0) instanceof FloatingPictureView);

            server.stop(0); // the same id again comes from the database, with no request
            ResourceCenterActivity again = Robolectric.buildActivity(ResourceCenterActivity.class, open).setup().get();
            again.downLoadFile("sea");
            // No service is started the second time, yet the center still finishes with result
            // code 14.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            assertEquals(14, shadowOf(again).getResultCode());
        } finally {
            // Clears the property and stops the server even when an assertion fails.
            System.clearProperty("xh.microServer");
            server.stop(0);
        }
    }
}
