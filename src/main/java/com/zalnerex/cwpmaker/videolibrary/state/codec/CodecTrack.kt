package com.zalnerex.cwpmaker.videolibrary.state.codec

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import java.util.ArrayDeque

/**
 * Decodes one track of an extractor with its codec, without blocking. doSomeWork feeds the codec
 * the track's next sample and takes decoded buffers; a video track renders each frame to the
 * codec's surface once its time is due on the MediaTimeProvider's clock, an audio track plays its
 * buffers through an AudioTrack in process(), whose play position is getAudioTimeUs.
 * limitQueueDepth: hold at most two decoded buffers at a time.
 */
class CodecTrack(
    private val timeProvider: MediaTimeProvider,
    private val extractor: MediaExtractor,
    private val trackIndex: Int,
    private val format: MediaFormat,
    private val codec: MediaCodec,
    private val limitQueueDepth: Boolean
) {
    private val isAudio = format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
    private val info = MediaCodec.BufferInfo()
    /** Decoded buffers not yet played: codec index to presentation time (µs). */
    private val pending = ArrayDeque<Pair<Int, Long>>()
    private var started = false
    private var sawInputEOS = false
    private var sawOutputEOS = false
    private var audioTrack: AudioTrack? = null
    private var sampleRate = 0
    /** Media time (µs) at which the AudioTrack's frame count starts. */
    private var audioBaseUs = 0L

    @Synchronized
    fun start() {
        if (!started) {
            codec.start()
            started = true
        }
        audioTrack?.play()
    }

    @Synchronized
    fun pause() {
        audioTrack?.pause()
    }

    /**
     * Moves to progress (µs): the key frame at or before it, the codec and audio emptied.
     */
    @Synchronized
    fun seekTo(progress: Long) {
        extractor.seekTo(progress, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        if (started) {
            codec.flush()
        }
        pending.clear()
        sawInputEOS = false
        sawOutputEOS = false
        audioTrack?.let {
            it.pause()
            it.flush()
        }
        audioBaseUs = progress
    }

    @Synchronized
    fun doSomeWork() {
        if (!started) return
        feedInput()
        drainOutput()
        if (!isAudio) renderDueFrames()
    }

    /**
     * Plays the decoded audio buffers (as much as the AudioTrack takes now).
     */
    @Synchronized
    fun process() {
        if (!started || !isAudio) return
        while (pending.isNotEmpty()) {
            val (index, _) = pending.peekFirst()!!
            val buffer = codec.getOutputBuffer(index) ?: break
            val track = audioTrack ?: break
            val size = buffer.remaining()
            val written = track.write(buffer, size, AudioTrack.WRITE_NON_BLOCKING)
            if (written <= 0) break
            if (written < size) break
            pending.pollFirst()
            codec.releaseOutputBuffer(index, false)
        }
    }

    /**
     * Frees the codec and the AudioTrack; the work job, if still running, finds the track stopped.
     */
    @Synchronized
    fun release() {
        started = false
        audioTrack?.release()
        audioTrack = null
        codec.release()
    }

    /**
     * The media time (µs) of the audio heard now.
     */
    @Synchronized
    fun getAudioTimeUs(): Long {
        val track = audioTrack ?: return audioBaseUs
        if (sampleRate == 0) return audioBaseUs
        return audioBaseUs + track.playbackHeadPosition.toLong() * 1_000_000L / sampleRate
    }

    private fun feedInput() {
        if (sawInputEOS || extractor.sampleTrackIndex != trackIndex && extractor.sampleTrackIndex >= 0) return
        val index = codec.dequeueInputBuffer(0)
        if (index < 0) return
        val buffer = codec.getInputBuffer(index) ?: return
        val size = extractor.readSampleData(buffer, 0)
        if (size < 0) {
            sawInputEOS = true
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        } else {
            codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
            extractor.advance()
        }
    }

    private fun drainOutput() {
        while (!sawOutputEOS && !(limitQueueDepth && pending.size >= 2)) {
            val index = codec.dequeueOutputBuffer(info, 0)
            when {
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    if (isAudio) createAudioTrack(codec.outputFormat)
                }
                index < 0 -> return
                else -> {
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) sawOutputEOS = true
                    if (info.size > 0 || !sawOutputEOS) {
                        pending.addLast(index to info.presentationTimeUs)
                    } else {
                        codec.releaseOutputBuffer(index, false)
                    }
                }
            }
        }
    }

    private fun renderDueFrames() {
        val earlyUs = timeProvider.getVsyncDurationNs() / 1000
        while (pending.isNotEmpty()) {
            val (index, timeUs) = pending.peekFirst()!!
            if (timeProvider.getRealTimeUsForMediaTime(timeUs) - earlyUs > timeProvider.getNowUs()) return
            pending.pollFirst()
            codec.releaseOutputBuffer(index, true)
        }
    }

    private fun createAudioTrack(outputFormat: MediaFormat) {
        audioTrack?.release()
        sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val channelMask = if (outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        val audioFormat = AudioFormat.Builder()
            .setSampleRate(sampleRate)
            .setChannelMask(channelMask)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .build()
        val bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT) * 2
        audioTrack = AudioTrack(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build(),
            audioFormat, bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE
        ).apply { play() }
    }
}
