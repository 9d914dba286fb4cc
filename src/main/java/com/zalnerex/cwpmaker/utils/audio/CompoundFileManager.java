/*
 * Edits AMR recordings one frame at a time. loopAmrFrame is the one parser. It skips the header,
 * reads 4096-byte chunks, sizes each frame from its header byte and a per-variant table, and hands
 * each frame to an AmrReadCallBack, which can skip it, take its bytes or stop the walk. Seeking,
 * duration, overwrite, splice and range delete all run on that walk. Splice and delete build a
 * ".copy" file and swap it in only after the walk succeeds.
 */
package com.zalnerex.cwpmaker.utils.audio;

import android.util.Log;

import com.xh.common.util.other.FileUtils;
import com.xh.microrecord.constant.AMRConstant;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

public class CompoundFileManager {

    private static final String TAG = "CompoundFileManager";

    private static class CompoundFileUtilHolder {
        static CompoundFileManager sCompoundFileUtil = new CompoundFileManager();
    }

    public static CompoundFileManager getInstance() {
        return CompoundFileUtilHolder.sCompoundFileUtil;
    }

    /**
     * Returns the byte offset just past the first frame whose end time reaches seekTime. With
     * seekTime 100 that is the header length plus the sizes of the first 5 frames. A seekTime of 0
     * gives the header length.
     */
    public int seekByTime(final long seekTime, File file) throws IOException {
        // No walk is needed here: the header length is already the first frame's offset, 6 bytes
        // when readHeader reports type 1 and 9 otherwise.
        if (seekTime <= 0) return AMRConstant.readHeader(file) == 1 ? 6 : 9;
        return loopAmrFrame(file, new AmrReadCallBack() {
            @Override
            public boolean onInterceptReadFrame(int frameTimeMscSecond) {
                return frameTimeMscSecond >= seekTime;
            }
        });
    }

    /**
     * Returns the offset just past the frame at which onInterceptReadFrame returned true, or the
     * offset reached when reads run out. For each frame the callback gets skipProcessFrameData,
     * then processFrameData with the bytes if the frame was not skipped, then
     * onInterceptReadFrame, each with the frame's end time. For a frame split across chunks,
     * processFrameData waits for the next chunk. A hook may start a nested walk, because each walk
     * has its own buffers and file.
     */
    public int loopAmrFrame(File file, AmrReadCallBack readCallBack) throws IOException {
        RandomAccessFile randomAccessFile = null;
        int audioIndex;
        try {
            int type = AMRConstant.readHeader(file);
            audioIndex = type == 1 ? 6 : 9;
            int[] frameLength = type == 1 ? AMRConstant.AMR_NB_PACKED_SIZE : AMRConstant.AMR_WB_PACKED_SIZE;

            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(audioIndex);

            long fileLength = file.length();
            byte[] buffer = new byte[4096];
            byte[] frameBuffer = null;
            // startIndex is where the next chunk begins in the file and audioIndex is where the
            // next frame begins, so their difference places that frame inside a fresh chunk.
            int startIndex = audioIndex;
            int endIndex = 0;
            int allFrameTimeMscSecond = 0;
            int currentFrameLength = 0;
            int allFrame = 0;
            out:
            while (audioIndex <= fileLength) {
                int readBytesSize = randomAccessFile.read(buffer, 0, 4096);
                if (readBytesSize == -1) break;
                // Taken before startIndex advances, so it is relative to this chunk. After a split
                // frame it equals the bytes still owed: a 33-byte frame with 10 bytes in the old
                // chunk gives 23, which is also endIndex, copied in at offset 10.
                int frameIndex = audioIndex - startIndex;
                startIndex += readBytesSize;

                // Finish the frame that was split across the previous buffer
                if (endIndex != 0 && !readCallBack.skipProcessFrameData(allFrameTimeMscSecond)) {
                    System.arraycopy(buffer, 0, frameBuffer, currentFrameLength - endIndex, endIndex);
                    readCallBack.processFrameData(frameBuffer);
                }

                do {
                    // The next frame starts at or past this chunk's end, as happens after a split
                    // frame. audioIndex already points at it, so the loop reads the next chunk.
                    if (frameIndex >= readBytesSize) {
                        continue out;
                    }
                    // Frame type is stored in bits 3-6 of the frame header byte
                    int frameType = buffer[frameIndex] >> 3 & 15;
                    int size = frameLength[frameType];
                    currentFrameLength = size;
                    allFrame++;
                    // Counted before the hooks run, so every time is a frame end time: the first
                    // frame reports one FRAME_DURATION, never 0.
                    allFrameTimeMscSecond = allFrame * AMRConstant.FRAME_DURATION;
                    if (!readCallBack.skipProcessFrameData(allFrameTimeMscSecond)) {
                        // Copies only the part of the frame inside this chunk. endIndex keeps the
                        // rest, and delivery waits for the next chunk.
                        int temp = readBytesSize - frameIndex;
                        temp = Math.min(temp, size);
                        endIndex = size - temp;

                        // The same array is reused while frames keep the same size, so a callback
                        // must use the bytes before returning, since later frames overwrite them.
                        if (frameBuffer == null || frameBuffer.length != size) {
                            frameBuffer = new byte[size];
                        }
                        System.arraycopy(buffer, frameIndex, frameBuffer, 0, temp);

                        if (endIndex == 0) {
                            readCallBack.processFrameData(frameBuffer);
                        }
                    }

                    // Skipped frames are passed over without a copy but still advance the offset
                    // and the time.
                    audioIndex += size;
                    frameIndex += size;
                } while (!readCallBack.onInterceptReadFrame(allFrameTimeMscSecond));
                break out;
            }
            return audioIndex;
        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
    }

    /**
     * Overwrites recordFile from byte offset seek with all of tempFile's frames, leaving out its
     * header. Writing does not truncate, so old bytes past the written span stay: a 1 s take
     * written over the first second of a 5 s file keeps the other 4 s.
     */
    public void copy(File recordFile, File tempFile, long seek) throws Exception {
        RandomAccessFile recordRandom = new RandomAccessFile(recordFile, "rw");
        RandomAccessFile tempRandom = new RandomAccessFile(tempFile, "rw");
        recordRandom.seek(seek);
        tempRandom.seek(AMRConstant.readHeader(tempFile) == 1 ? 6 : 9);
        byte[] buffer = new byte[4096];
        int size;
        while ((size = tempRandom.read(buffer)) != -1) {
            recordRandom.write(buffer, 0, size);
        }
        recordRandom.close();
        tempRandom.close();
    }

    /**
     * Rewrites oldAudioFile with the frames of insertAudioFile spliced in before the first frame
     * whose time exceeds insertTime. Returns the new length in ms, or the old one when a read or
     * write fails. Frames are copied raw under the old file's header, so both files must use the
     * same AMR variant.
     */
    public int insertAudioFile(File oldAudioFile, File insertAudioFile, long insertTime) {
        if (oldAudioFile == null || !oldAudioFile.exists()) {
            return 0;
        }
        byte[] amrHeader = AMRConstant.readAmrHeader(oldAudioFile);
        if (amrHeader == null) return 0;
        // Counts the frames written from both files; it is an array so the anonymous callback can
        // update it.
        final int[] frameCount = new int[1];

        File tempFile = new File(oldAudioFile.getParent(), oldAudioFile.getName() + ".copy");
        FileUtils.createFileByDeleteOldFile(tempFile);
        try (BufferedOutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile))) {
            fileOutputStream.write(amrHeader);
            var insertCallBack = new AmrReadCallBack() {
                boolean interceptInsertPosition = true;

                @Override
                boolean skipProcessFrameData(long frameTimeMscSecond) {
                    // The first frame ending past insertTime triggers the splice before its own
                    // bytes are copied, so the insert lands just ahead of it. With insertTime 100
                    // and 20 ms frames, the old frames ending at 20 to 100 come first, then the
                    // insert, then the rest. The flag is cleared first so that the nested walk's
                    // own hook calls do nothing.
                    if (interceptInsertPosition && frameTimeMscSecond > insertTime) {
                        interceptInsertPosition = false;
                        try {
                            loopAmrFrame(insertAudioFile, this);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                    }
                    return false;
                }

                @Override
                void processFrameData(byte[] data) {
                    writeAudioData(data);
                }

                void writeAudioData(byte[] data) {
                    frameCount[0]++;
                    try {
                        fileOutputStream.write(data);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            };
            loopAmrFrame(oldAudioFile, insertCallBack);
            // An insert time at or past the end: the take goes after the last frame.
            if (insertCallBack.interceptInsertPosition) {
                insertCallBack.interceptInsertPosition = false;
                loopAmrFrame(insertAudioFile, insertCallBack);
            }
            fileOutputStream.close();
        } catch (IOException | UncheckedIOException e) {
            // The old file stays as it was; only the partial copy goes.
            e.printStackTrace();
            FileUtils.deleteFile(tempFile);
            return (int) getDuration(oldAudioFile);
        }
        // Reached only after every write succeeded. The insert file is consumed, and the copy
        // takes the old file's name.
        FileUtils.deleteFile(oldAudioFile);
        FileUtils.deleteFile(insertAudioFile);
        FileUtils.rename(tempFile, oldAudioFile.getName());
        int frameTime = frameCount[0] * AMRConstant.FRAME_DURATION;
        Log.e(TAG, " duration:" + frameTime);
        return frameTime;
    }

    /**
     * Drops frames whose end time lies in [startTime, endTime) and returns the remaining length in
     * ms (the whole length, the file unchanged, when a read or write fails). With 100 and 200, the
     * frames ending at 100 to 180 ms go: 5 frames, or 100 ms.
     */
    public int deleteAudio(File oldAudioFile, final long startTime, final long endTime) {
        if (oldAudioFile == null || !oldAudioFile.exists()) {
            return 0;
        }
        byte[] amrHeader = AMRConstant.readAmrHeader(oldAudioFile);
        if (amrHeader == null) return 0;

        final int[] frameCount = new int[1];
        File tempFile = new File(oldAudioFile.getParent(), oldAudioFile.getName() + ".copy");
        FileUtils.createFileByDeleteOldFile(tempFile);
        try (BufferedOutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile))) {
            fileOutputStream.write(amrHeader);
            loopAmrFrame(oldAudioFile, new AmrReadCallBack() {
                @Override
                boolean skipProcessFrameData(long frameTimeMscSecond) {
                    // Skipped frames are neither written nor counted, and equal start and end
                    // times drop nothing.
                    return frameTimeMscSecond >= startTime && frameTimeMscSecond < endTime;
                }

                @Override
                void processFrameData(byte[] data) {
                    frameCount[0]++;
                    try {
                        fileOutputStream.write(data);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            });
            fileOutputStream.close();
        } catch (IOException | UncheckedIOException e) {
            // The old file stays as it was; only the partial copy goes.
            e.printStackTrace();
            FileUtils.deleteFile(tempFile);
            return (int) getDuration(oldAudioFile);
        }

        FileUtils.deleteFile(oldAudioFile);
        FileUtils.rename(tempFile, oldAudioFile.getName());
        int frameTime = frameCount[0] * AMRConstant.FRAME_DURATION;
        Log.d(TAG, "startTime:" + startTime + " endTime:" + endTime + " duration:" + frameTime);
        return frameTime;
    }

    /**
     * Keeps the last end time seen, which is the frame count times FRAME_DURATION: 250 frames of
     * 20 ms give 5000. A file with no frames gives 0, and a read error returns the time reached so
     * far.
     */
    public long getDuration(File audioFile) {
        final int[] audioDuration = {0};
        try {
            loopAmrFrame(audioFile, new AmrReadCallBack() {
                @Override
                public boolean onInterceptReadFrame(int frameTimeMscSecond) {
                    audioDuration[0] = frameTimeMscSecond;
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return audioDuration[0];
    }

    /**
     * Each default gives a full, passive walk that never stops, never skips and ignores the bytes;
     * callers override only what they need.
     */
    private abstract class AmrReadCallBack {
        boolean onInterceptReadFrame(int frameTimeMscSecond) {
            return false;
        }

        void processFrameData(byte[] data) {
        }

        boolean skipProcessFrameData(long frameTimeMscSecond) {
            return false;
        }
    }
}
