/*
 * A test loop that plays a file's video track onto a surface. init() opens the file, selects the
 * video track and configures a MediaCodec decoder with the holder's surface. run() feeds extracted
 * samples in and releases decoded frames to the surface, paced by presentation time. init() must
 * be called before start(); otherwise run() finds no decoder and returns. The loop ends at end of
 * stream, after which the codec and extractor are freed.
 */
package com.zalnerex.cwpmaker.videolibrary

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.SurfaceHolder
import com.zalnerex.cwpmaker.videolibrary.utils.LogUtils
import com.zalnerex.cwpmaker.videolibrary.utils.MediaExtractorUtils
import java.io.IOException
import java.nio.ByteBuffer

/**
 * 视频文件的解码线程，测试播放流程
 */
@Deprecated("测试视频解析线程")
class VideoDecoderThread : Thread {

    companion object {
        const val TAG = "VideoDecoderThread"
        const val VIDEO = "video/"
    }

    private val extractor = MediaExtractor()

    private var decoder: MediaCodec? = null

    private var filePath: String? = null

    constructor(target: Runnable) : super(target)

    @Throws(IOException::class)
    fun init(surfaceHolder: SurfaceHolder, filePath: String) {
        this.filePath = filePath

        extractor.setDataSource(filePath)

        val videoTrackIndex = MediaExtractorUtils.getVideoTrackIndex(extractor)
        val trackFormat = extractor.getTrackFormat(videoTrackIndex)
        val mime = trackFormat.getString(MediaFormat.KEY_MIME) ?: ""
        extractor.selectTrack(videoTrackIndex)
        decoder = MediaCodec.createDecoderByType(mime)
        // Passing the surface makes the codec render frames straight to it, so run() never reads
        // pixel data.
        decoder?.configure(trackFormat, surfaceHolder.surface, null, 0)
    }

    override fun run() {
        // super.run() first runs the Runnable given to the constructor, on this thread, before
        // decoding begins.
        super.run()
        // A local non-null copy; with no decoder configured, the thread ends here.
        val decoder = this.decoder ?: return
        // 开启解码，开始读取 extractor 数据，将其拿到解码器中解码
        decoder.start()

        val info = MediaCodec.BufferInfo()
        // Once the EOS-flagged input is queued, no more input is requested, but output keeps
        // draining until the EOS flag comes out.
        var inputDone = false
        // Wall-clock time zero for pacing: a frame at 2,000,000 µs waits until 2000 ms after this
        // point.
        val startMs = System.currentTimeMillis()

        while (!interrupted()) {
            // input buffer
            if (!inputDone) { // 结束后就是 true 了
                // 返回可填充数据的输入缓冲区的索引，10 毫秒内没有则返回-1
                val index = decoder.dequeueInputBuffer(10000)
                // A negative index means no input buffer freed up within the 10 ms timeout, and
                // the pass moves on to draining output.
                if (index >= 0) {
                    val inputBuffer: ByteBuffer? = decoder.getInputBuffer(index)
                    if (inputBuffer == null) continue
                    // read the sample data into the ByteBuffer.
                    val chunkSize = extractor.readSampleData(inputBuffer, 0)
                    // readSampleData returns a negative size once the extractor has no more
                    // samples.
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        LogUtils.d(TAG, "读取完成")
                        decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        // presentationTimeUs
                        val presentationTimeUs = extractor.sampleTime
                        // 提交解码数据，开始解码
                        decoder.queueInputBuffer(index, 0, chunkSize, presentationTimeUs, 0)
                        // extractor 中 sampleData 迭代到下一个 sample
                        extractor.advance()
                    }
                }
            }
            // output buffer
            val outIndex = decoder.dequeueOutputBuffer(info, 10000)
            // These status codes carry no frame, so nothing is released; format and buffer changes
            // need no handling because output goes to the surface.
            when (outIndex) {
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED,
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED,
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                }
                else -> {
                    // The buffer's content is never read; a null result skips the frame.
                    decoder.getOutputBuffer(outIndex) ?: continue
                    // 按照解析时候的速度，休眠播放
                    while (info.presentationTimeUs / 1000 > System.currentTimeMillis() - startMs) {
                        try {
                            sleep(10)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                            // An interrupt ends the wait early, and the frame is rendered at once.
                            break
                        }
                    }
                    // If a valid surface was specified when configuring the codec, passing true renders this output buffer to the surface.
                    decoder.releaseOutputBuffer(outIndex, true)
                }
            }
            // All decoded frames have been rendered, we can stop playing now
            if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break
            }
        }

        // MediaCodec must be stopped before it is released; the extractor goes last.
        this.decoder?.stop()
        this.decoder?.release()
        extractor.release()
    }
}
