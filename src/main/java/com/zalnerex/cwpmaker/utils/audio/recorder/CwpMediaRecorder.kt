/*
 * Wraps one platform MediaRecorder behind ICwpRecorder. init() sets the source, bit rate, format,
 * encoder and output file. start() prepares and starts recording, stop() halts it, and release()
 * frees the recorder. Calls must come in that order, because MediaRecorder rejects configuration
 * or starting out of sequence.
 */
package com.zalnerex.cwpmaker.utils.audio.recorder

import android.media.MediaRecorder
import com.xh.microrecord.audio.IAudioProvider
import com.xh.microrecord.audio.ICwpRecorder
import java.io.IOException

/**
 * 使用系统自带的MediaRecoder
 */
class CwpMediaRecorder : ICwpRecorder {
    private val mMediaRecorder = MediaRecorder()
    /**
     * The source is set before the output format, and the encoder after it, which is the order
     * MediaRecorder requires.
     */
    override fun init(audioSource: Int, bitRate: Int, outputFormat: Int, audioEncoder: Int, outputFile: String) {
        mMediaRecorder.setAudioSource(audioSource)// 设置音频源
        mMediaRecorder.setAudioEncodingBitRate(bitRate)// 设置编码比特率
        mMediaRecorder.setOutputFormat(outputFormat)// 设置输出格式
        mMediaRecorder.setAudioEncoder(audioEncoder)// 设置音频编码器
        mMediaRecorder.setOutputFile(outputFile)// 设置输出文件
    }

    override fun setUp(audioRecord: IAudioProvider) {

    }

    override fun start() {
        try {
            // prepare() runs here rather than in init(), so an IOException from a bad output file
            // is only printed, and start() returns without recording.
            mMediaRecorder.prepare()
            mMediaRecorder.start()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * On failure the recorder is reset here and needs init() again before it can be used.
     */
    override fun stop() {
        try {
            mMediaRecorder.stop()
        } catch (e: Exception) {
            e.printStackTrace()
            mMediaRecorder.reset()
        }
    }

    override fun release() {
        // reset() returns the recorder to idle before release() frees its native resources; the
        // object cannot be used afterwards.
        mMediaRecorder.reset()
        mMediaRecorder.release()
    }

    override fun getMaxAmplitude(): Int {
        // MediaRecorder reports the peak sampled since the previous call, so each poll starts a
        // new measuring window.
        return mMediaRecorder.maxAmplitude
    }

    override fun setFrameCallBack(frameCallBack: ICwpRecorder.FrameCallBack) {

    }
}
