/*
 * Inserts a video card while recording and checks how it is recorded, replayed and restored. A
 * local HTTP server serves the clip, and Robolectric's media shadows give it a length and a first
 * frame. A scripted AudioRecord source lets the test hold the audio thread, so the delete falls at
 * a known point in a frame. The test compares the recorded VIDEO_ actions, then replays them while
 * watching the image container. Finally it saves and reopens the course and waits for the clip to
 * be downloaded again.
 */
package com.zalnerex.cwpmaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.xh.server.ResourceServer;
import com.zalnerex.cwpmaker.bean.ResourceInfo;
import com.zalnerex.cwpmaker.other.model.IMakerModel;
import com.zalnerex.cwpmaker.other.ui.impl.MakerActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video card inserted while recording; its play, pause, volume and delete are recorded and previewed, its video found again on re-edit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoCardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** While set, the microphone rests after each odd 20 ms frame of a take (up to a second). */
    private final AtomicBoolean hold = new AtomicBoolean();
    /**
     * Set by the audio thread once a rest begins, so the test knows the hold has taken effect.
     */
    private final AtomicBoolean resting = new AtomicBoolean();
    private HttpServer server;

    @After
    public void stopServer() {
        // Stops at once, with no delay, so the next test can start its own server.
        server.stop(0);
    }

    /** The Maker from the launcher start, recording. */
    private MakerActivity startRecording() throws Exception {
        MakerActivity maker = MakerHost.start();
        // Frames are counted per AudioRecord, so a recording restarted with a new AudioRecord
        // counts from 0 again.
        Map<AudioRecord, AtomicInteger> frames = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int frame = frames.computeIfAbsent(record, r -> new AtomicInteger()).getAndIncrement();
                // The samples come from MakerHost.MICROPHONE; only the timing is changed here.
                int read = MakerHost.MICROPHONE.readInShortArray(buffer, offset, size, blocking);
                try {
                    // Only odd-numbered frames rest, in 20 ms sleeps; clearing hold ends a rest
                    // within one sleep.
                    for (int i = 0; i < 50 && hold.get() && frame % 2 == 1; i++) {
                        resting.set(true);
                        Thread.sleep(20);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the rest reports 0 shorts read.
                    return 0;
                }
                return read;
            }
        });
        MakerHost.record(maker);
        return maker;
    }

    @Test
    public void aVideoCardInsertedWhileRecordingIsPlayedPausedMutedAndDeletedOnTheRecord() throws Exception {
        File video = tmp.newFile("clip.mp4");
        // 1024 zero bytes will do: the shadows supply the clip's length and frame.
        Files.write(video.toPath(), new byte[1024]);
        server = ResourceServer.start(tmp.getRoot(), 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file://" + video.getPath()),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A 64x36 frame at time 0 for the card's first-frame image.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        MakerActivity maker = startRecording();
        IMakerModel model = MakerHost.model(maker);
        assertTrue(model.isRecording());

        // the resource button, then the resource center's video comes back as its result
        Thread.sleep(300);
        // Lets the recording run before the resource result arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ResourceInfo info = new ResourceInfo();
        info.setType(1);
        info.setDownloadFilePath(video.getPath());
        // The url uses the port the server reports, since it was started on port 0.
        info.setZipUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/files/clip.mp4");
        // Request code 14 with the ResourceInfo under data delivers the clip as the resource
        // center's result.
        shadowOf(maker).receiveResult(MakerHost.resourceCenter(maker), 14, new Intent().putExtra("data", info));
        ViewGroup card = (ViewGroup) ((ViewGroup) maker.findViewById(R.id.floatImageContainer)).getChildAt(0);
        ((ViewGroup) card.getChildAt(1)).getChildAt(0).performClick(); // confirm places it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(model.isRecording());

        ViewGroup controls = (ViewGroup) card.getChildAt(3); // play, volume, full screen, delete
        // Play, then 100 ms real and 500 ms looper time before the same button pauses.
        controls.getChildAt(0).performClick();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controls.getChildAt(0).performClick(); // pause: no frame on screen yet, the card's first frame stands in
        controls.getChildAt(1).performClick();
        hold.set(true); // the delete falls on an odd 20 ms frame
        resting.set(false);
        // Waits up to 1 s for the audio thread to rest, so the delete lands during the hold.
        for (int i = 0; i < 100 && !resting.get(); i++) {
            Thread.sleep(10);
        }
        controls.getChildAt(3).performClick(); // the recording stops and restarts by itself
        hold.set(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(model.isRecording());
        ViewGroup placed = maker.findViewById(R.id.imageContainer);
        // The deleted card has left the image container.
        assertEquals(0, placed.getChildCount());

        MakerHost.pause(maker);
        // Only VIDEO_ actions are compared, in record order.
        assertEquals(List.of("VIDEO_INSERT", "VIDEO_START", "VIDEO_PAUSE", "VIDEO_VOLUME", "VIDEO_DELETE"),
                model.getAllRecordActions().stream().map(action -> action.getAction().name())
                        .filter(name -> name.startsWith("VIDEO_")).collect(Collectors.toList()));

        // preview from the start: the card comes back, plays, pauses, is muted and goes again
        List<View> shown = new ArrayList<>();
        placed.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Collects each card the preview adds.
                shown.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        maker.findViewById(R.id.btnPreviewPlay).performClick();
        // Polls up to 500 times 10 ms, running the main looper on each pass.
        for (int i = 0; i < 500 && model.getCurrentStatus() != 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, model.getCurrentStatus()); // the preview ended
        assertEquals(1, shown.size());
        // Exactly one card is replayed, its volume control ends at alpha 0.4, and the replayed
        // delete empties the container.
        assertEquals(0.4f, ((ViewGroup) ((ViewGroup) shown.get(0)).getChildAt(3)).getChildAt(1).getAlpha(), 0f);
        assertEquals(0, placed.getChildCount());

        // saved, then reopened by a host that gives no url-to-path map: the video is downloaded again
        IMakerModel reopened = MakerHost.model(MakerHost.start("courseware_type", "COURSE", "path", MakerHost.save(maker)));
        // MakerHost.save gives the saved course's path, reopened as a COURSE.
        Map<String, String> restored = reopened.getVideoUrlPathMap();
        // The map fills once the download finishes; polls up to 2 s.
        for (int i = 0; i < 100 && restored.isEmpty(); i++) {
            MakerHost.pass(20);
        }
        assertEquals(1, restored.size());
        // The downloaded file has the clip's length, 1024 bytes.
        assertEquals(video.length(), new File(restored.values().iterator().next()).length());
    }
}
