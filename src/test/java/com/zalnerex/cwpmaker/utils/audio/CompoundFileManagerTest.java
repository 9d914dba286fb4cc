package com.zalnerex.cwpmaker.utils.audio;

import com.xh.microrecord.constant.AMRConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The frame edits of a re-recording on AMR-WB files written here: 33-byte frames (20 ms each)
 * whose bytes 1-2 number them. 200 frames span several of the 4096-byte chunks the editor reads,
 * so frames cut by a chunk boundary are covered too.
 */
@RunWith(RobolectricTestRunner.class)
public class CompoundFileManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CompoundFileManager manager = CompoundFileManager.getInstance();

    private File amr(String name, List<Integer> ids) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(AMRConstant.AMR_WB_HEADER);
        for (int id : ids) {
            byte[] frame = new byte[33];
            frame[0] = 0x14; // frame type 2, 12.65 kbit/s
            frame[1] = (byte) (id >> 8);
            frame[2] = (byte) id;
            data.write(frame);
        }
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), data.toByteArray());
        return file;
    }

    private static List<Integer> frames(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals(0, (data.length - 9) % 33);
        List<Integer> ids = new ArrayList<>();
        for (int at = 9; at < data.length; at += 33) ids.add((data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff));
        return ids;
    }

    private static List<Integer> range(int from, int to) {
        return IntStream.range(from, to).boxed().collect(Collectors.toList());
    }

    private static List<Integer> concat(List<Integer>... parts) {
        List<Integer> all = new ArrayList<>();
        for (List<Integer> part : parts) all.addAll(part);
        return all;
    }

    @Test
    public void coverOverwritesFromTheStartTime() throws Exception {
        File record = amr("record.amr", range(0, 200));
        // a take from 1000 ms: the first 50 frames stay, the take's 130 frames follow, the old rest after them
        manager.copy(record, amr("take.amr", range(1000, 1130)), manager.seekByTime(1000, record));
        assertEquals(concat(range(0, 50), range(1000, 1130), range(180, 200)), frames(record));
        assertEquals(4000, manager.getDuration(record));

        // from 0 nothing of the old start stays; a take past the end makes the file longer
        manager.copy(record, amr("take0.amr", range(2000, 2003)), manager.seekByTime(0, record));
        assertEquals(2000, (int) frames(record).get(0));
        manager.copy(record, amr("take1.amr", range(3000, 3010)), manager.seekByTime(3980, record));
        assertEquals(concat(range(2000, 2003), range(3, 50), range(1000, 1130), range(180, 199), range(3000, 3010)),
                frames(record));
    }

    @Test
    public void insertPutsTheTakeAtTheTime_andDeleteDropsARange() throws Exception {
        File record = amr("record.amr", range(0, 200));
        File take = amr("take.amr", range(1000, 1100));
        assertEquals(6000, manager.insertAudioFile(record, take, 1500));
        assertEquals(concat(range(0, 75), range(1000, 1100), range(75, 200)), frames(record));
        assertFalse(take.exists());

        // at the end
        assertEquals(6100, manager.insertAudioFile(record, amr("end.amr", range(2000, 2005)), 6000));
        assertEquals(concat(range(0, 75), range(1000, 1100), range(75, 200), range(2000, 2005)), frames(record));

        // the frames ending from 1520 to 3500 ms: the whole inserted take
        assertEquals(4100, manager.deleteAudio(record, 1520, 3520));
        assertEquals(concat(range(0, 75), range(75, 200), range(2000, 2005)), frames(record));
        assertEquals(4100, manager.getDuration(record));
    }
}
