/*
 * Records one second of fed sound into an AMR file with MediaRecorderManager and checks the file's
 * header, frame size, length and duration. The test then rebuilds the wave with AmrWaveDecoder and
 * expects the values reported while recording. A second test plays the take with
 * MediaPlayerManager and checks its progress and completion reports. setUpDevice installs a
 * per-recording sound source and a fake AMR-WB encoder and decoder before each test. record() is
 * shared: it waits until all wave values have come, then stops and releases the recorder.
 */
package com.zalnerex.cwpmaker.utils.audio;

import android.media.AudioRecord;
import android.os.Looper;

import com.xh.microrecord.constant.AMRConstant;
import com.xh.player.util.audio.AmplitudeCalculator;
import com.zalnerex.cwpmaker.utils.AmrWaveDecoder;
import com.zalnerex.cwpmaker.utils.ViewHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A take is recorded from fed PCM through MediaRecorderManager (AudioRecord, MediaCodec encoder),
 * its wave is rebuilt by AmrWaveDecoder and it is played by MediaPlayerManager (MediaCodec decoder,
 * AudioTrack). The device's microphone and codecs are Robolectric's shadows: the fake AMR-WB
 * encoder writes 33-byte frames carrying the frame's peak / 256, the fake decoder turns a frame
 * back into 320 samples of that peak.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordPlayTest {

    /**
     * 50 frames of 320 samples are 16000 samples, one second at AMR-WB's 16 kHz rate and 20 ms a
     * frame.
     */
    private static final int FRAMES = 50;
    private static final int FRAME_SAMPLES = 320;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Peak of frame k, a multiple of 256 so the fake codecs carry it exactly. */
    private static int peak(int frame) {
        // Frame 0 peaks at 512 and frame 49 at 25600, below the short limit of 32767. The encoder
        // keeps peak >> 8, and the decoder shifts it back by << 8, so the value survives the round
        // trip.
        return 512 * (frame + 1);
    }

    @Before
    public void setUpDevice() {
        // each AudioRecord gets its own second of sound: one left recording by an earlier test takes none of this one's
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new ConcurrentHashMap<>();
        // computeIfAbsent gives each AudioRecord one source with its own counter, so every
        // recording gets the full second.
        ShadowAudioRecord.setSourceProvider(audioRecord -> sources.computeIfAbsent(audioRecord, record -> new ShadowAudioRecord.AudioRecordSource() {
            final int[] fed = {0};

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // Once all 16000 samples are handed out, the source reports -1.
                if (fed[0] == FRAMES * FRAME_SAMPLES) return -1; // the source ends after 1 s
                // Never hands out more than is left: with 100 samples left and a size of 640,
                // count is 100.
                int count = Math.min(size, FRAMES * FRAME_SAMPLES - fed[0]);
                for (int i = 0; i < count; i++, fed[0]++) {
                    int value = peak(fed[0] / FRAME_SAMPLES);
                    // The sign alternates, so the absolute peak of each frame is exactly
                    // peak(frame).
                    buffer[offset + i] = (short) (fed[0] % 2 == 0 ? value : -value);
                }
                return count;
            }
        }));
        // Input buffers of 640 bytes hold one 320-sample frame, and every output frame is 33
        // bytes.
        ShadowMediaCodec.addEncoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(FRAME_SAMPLES * 2, 33, (in, out) -> {
            if (!in.hasRemaining()) return; // end of stream
            int max = 0;
            // The PCM shorts are read in native byte order before their largest absolute value is
            // taken.
            in.order(ByteOrder.nativeOrder());
            while (in.remaining() >= 2) max = Math.max(max, Math.abs(in.getShort()));
            // 1 + 1 + 31 = 33 bytes; for frame 49, 25600 >> 8 puts 100 in byte 1.
            out.put((byte) 0x14).put((byte) (max >> 8)).put(new byte[31]); // frame type 2: 12.65 kbit/s
        }));
        ShadowMediaCodec.addDecoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(64, FRAME_SAMPLES * 2, (in, out) -> {
            // Input under 2 bytes carries no frame and yields no output.
            if (in.remaining() < 2) return;
            in.get();
            // Byte 1 back to a sample: 100 << 8 = 25600; & 0xff keeps the byte unsigned.
            short value = (short) ((in.get() & 0xff) << 8);
            out.order(ByteOrder.nativeOrder());
            for (int i = 0; i < FRAME_SAMPLES; i++) out.putShort(value);
        }));
    }

    /** Records the fed second into dir/take.amr; returns the wave values reported while recording. */
    private List<Integer> record(File dir, long[] duration) throws Exception {
        List<Integer> wave = Collections.synchronizedList(new ArrayList<>());
        List<Long> times = Collections.synchronizedList(new ArrayList<>());
        // FRAMES / 2 = 25 reports, one wave value per two 20 ms frames, that is per 40 ms.
        CountDownLatch allFrames = new CountDownLatch(FRAMES / 2);
        MediaRecorderManager manager = new MediaRecorderManager(dir.getPath() + File.separator, "take.amr");
        manager.setRecordCallBack(new IRecordCallBack() {
            @Override
            public boolean onSkipFrame(long currentTime) {
                return false;
            }

            @Override
            public void onRecordProgress(int recordIndex, int progressChange, long currentTime) {
                // Wave values must arrive numbered 0, 1, 2… with no gap or repeat.
                assertEquals(wave.size(), recordIndex);
                wave.add(progressChange);
                times.add(currentTime);
                allFrames.countDown();
            }

            @Override
            public void onMicBusy() {
            }

            @Override
            public void onCompoundFileFinished(long audioTime) {
                duration[0] = audioTime;
            }
        });
        manager.startRecord(new int[]{0, 0});
        // Waits up to 10 s for all 25 reports, which the recorder sends from its own thread.
        assertTrue(allFrames.await(10, TimeUnit.SECONDS));
        manager.stopRecord(IMediaRecorderManager.MODE_COVER);
        manager.onDestroy();
        // The reports run from 40 ms to 1000 ms: 25 values, 40 ms apart.
        assertEquals(40L, (long) times.get(0));
        assertEquals(1000L, (long) times.get(times.size() - 1));
        return wave;
    }

    @Test
    public void recordedTakeIsAnAmrFileOfOneFramePer20Ms_andItsWaveIsRestoredPer40Ms() throws Exception {
        long[] duration = {0};
        List<Integer> recordedWave = record(folder.getRoot(), duration);
        File take = new File(folder.getRoot(), "take.amr");
        assertEquals(1000, duration[0]);
        assertEquals(2, AMRConstant.readHeader(take));
        assertEquals(33, AMRConstant.readFrameLength(take));
        // 9 header bytes plus 50 × 33 frame bytes make 1659 bytes.
        assertEquals(9 + FRAMES * 33, take.length());
        // 50 frames × 20 ms give 1000 ms.
        assertEquals(1000, CompoundFileManager.getInstance().getDuration(take));
        assertEquals(FRAMES / 2, recordedWave.size());
        // The last wave value comes from frame 49's peak of 25600.
        assertEquals(new AmplitudeCalculator().calculateAmplitude(peak(FRAMES - 1), 0), (int) recordedWave.get(FRAMES / 2 - 1));
        // No temporary take is left behind after the cover.
        assertTrue(!new File(folder.getRoot(), "temp_maker_audio.amr").exists());

        List<List<Integer>> restored = new ArrayList<>();
        CountDownLatch decoded = new CountDownLatch(1);
        AmrWaveDecoder decoder = new AmrWaveDecoder();
        decoder.setAmrWaveDecodeCallBack(new AmrWaveDecoder.AmrWaveDecodeCallBack() {
            @Override
            public void onDecodeProgress(int progress) {
            }

            @Override
            public void onDecodeComplete(List<Integer> list) {
                restored.add(list);
                decoded.countDown();
            }
        });
        decoder.decodeAmr(take.getPath());
        assertTrue(decoded.await(10, TimeUnit.SECONDS));
        // one value per 40 ms, the same as while recording
        assertEquals(recordedWave, restored.get(0));
    }

    @Test
    public void mediaPlayerManagerReportsProgressAndCompletion() throws Exception {
        record(folder.getRoot(), new long[1]);
        ViewHandler.initViewHandler();
        List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        List<Float> percents = Collections.synchronizedList(new ArrayList<>());
        int[] completed = {0};
        MediaPlayerManager player = new MediaPlayerManager(new File(folder.getRoot(), "take.amr").getPath());
        player.setMediaPlayerObserver(new MediaPlayerManager.MediaPlayerObserver() {
            @Override
            public void onPlayProcess(int position, float percent, int startTime, int startIndex) {
                progress.add(position);
                percents.add(percent);
            }

            @Override
            public void onPlayComplete() {
                completed[0]++;
            }

            @Override
            public void onStopByError() {
                throw new AssertionError("play error");
            }
        });
        player.initPlayer();
        assertEquals(1000, player.getMediaPlayerDuration());
        // The first position reported is checked below as 420.
        player.startPlayer(new int[]{10, 400});
        long end = System.currentTimeMillis() + 10_000;
        // Callbacks come through the main looper, so it is run in a loop until completion, for at
        // most 10 s.
        while (completed[0] == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, completed[0]);
        // from the start time on, every 20 ms to the end
        assertTrue(progress.size() >= 30);
        assertEquals(420, (int) progress.get(0));
        for (int i = 1; i < progress.size(); i++) {
            // Positions never go back and never jump more than 40 ms.
            assertTrue(progress.get(i) - progress.get(i - 1) <= 40 && progress.get(i) >= progress.get(i - 1));
        }
        assertEquals(1000, (int) progress.get(progress.size() - 1));
        // The last report is at the full length, 100 %.
        assertEquals(1f, percents.get(percents.size() - 1), 0f);
    }
}
