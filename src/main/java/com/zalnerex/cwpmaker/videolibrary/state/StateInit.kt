/*
 * Prepares playback for the player's path. Both extractors are pointed at the same path. Then the
 * audio extractor's audio tracks and the video extractor's video tracks are each selected, given a
 * decoder configured for their MIME type, and stored as a CodecTrack under their track index. The
 * video pass also records the frame size and the longest video duration. init must run before the
 * inherited start or seekTo, because those only iterate the maps filled here; the playback
 * overrides in this class are empty.
 */
package com.zalnerex.cwpmaker.videolibrary.state

import android.media.MediaCodec
import android.media.MediaFormat
import com.zalnerex.cwpmaker.videolibrary.state.codec.CodecTrack
import com.zalnerex.cwpmaker.videolibrary.utils.LogUtils
import com.zalnerex.cwpmaker.videolibrary.utils.MediaExtractorUtils
import kotlin.math.max

class StateInit(iStatePlayer: IStatePlayer) : IState(iStatePlayer) {
    override fun start(progress: Long) {
        TODO("Not yet implemented")
    }

    override fun pause() {
    }

    override fun pause(progress: Long) {
    }

    /**
     * setDataSource must come first, because both prepare steps read trackCount and track formats
     * from the extractors.
     */
    override fun init() {
        iStatePlayer.run {
            this.audioExtractor.setDataSource(this.path)
            this.videoExtractor.setDataSource(this.path)
            prepareAudio()
            prepareVideo()
        }
    }

    /**
     * Every audio track is selected, so a file with two audio tracks gets two decoders in
     * audioCodecTracks.
     */
    private fun prepareAudio(): IStatePlayer = iStatePlayer.apply {
        val trackCount = this.audioExtractor.trackCount
        for (i in 0 until trackCount) {
            if (MediaExtractorUtils.isAudio(i, audioExtractor)) {
                this.audioExtractor.selectTrack(i)
                val mediaFormat = this.audioExtractor.getTrackFormat(i)
                addAudioTrack(i, mediaFormat)
            }
        }
    }

    /**
     * The decoder is configured with no surface and flags 0, so it decodes and hands its output
     * back as buffers instead of rendering it.
     */
    private fun addAudioTrack(
        index: Int, format: MediaFormat
    ): IStatePlayer = iStatePlayer.apply {
        LogUtils.d(TAG, "添加音频轨 index: $index")
        val mime = format.getString(MediaFormat.KEY_MIME)
        // createDecoderByType throws when no decoder supports the MIME type, and the exception
        // leaves init without finishing.
        val codec = MediaCodec.createDecoderByType(mime)
        codec.configure(format, null, null, 0)
        val audioCodecTrack = CodecTrack(
            this,
            this.audioExtractor,
            index,
            format,
            codec,
            true
        )
        this.audioCodecTracks[index] = audioCodecTrack
    }

    private fun prepareVideo(): IStatePlayer = iStatePlayer.apply {
        val trackCount = this.videoExtractor.trackCount
        for (i in 0 until trackCount) {
            if (MediaExtractorUtils.isVideo(i, videoExtractor)) {
                val mediaFormat = this.videoExtractor.getTrackFormat(i)
                val width = MediaExtractorUtils.getMediaFormatInteger(mediaFormat, MediaFormat.KEY_WIDTH)
                val height = MediaExtractorUtils.getMediaFormatInteger(mediaFormat, MediaFormat.KEY_HEIGHT)
                // Only a nonzero width and height replace videoWidthAndHeight: a track reporting 0
                // x 720 leaves the earlier pair, and a later valid track overwrites an earlier
                // one.
                if (width != null && width != 0 && height != null && height != 0) {
                    LogUtils.d(TAG, "视频宽高：${width} x $height")
                    this.videoWidthAndHeight = Pair(width, height)
                }
                this.videoExtractor.selectTrack(i)
                // The format is read again after selectTrack, and this second copy is the one
                // handed to the decoder.
                val sampleFormat = this.videoExtractor.getTrackFormat(i)
                addVideoTrack(i, sampleFormat)
                if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                    val duration = mediaFormat.getLong(MediaFormat.KEY_DURATION)
                    // Keeps the longest video duration, in microseconds: from 0, a track of
                    // 5,000,000 gives 5,000,000, and a later track of 3,000,000 leaves it
                    // unchanged. Audio durations are not counted.
                    this.duration = max(duration, this.duration)
                }
            }
        }
    }

    private fun addVideoTrack(
        index: Int, format: MediaFormat
    ): IStatePlayer = iStatePlayer.apply {
        LogUtils.d(TAG, "添加视频轨 index: $index")
        val mime = format.getString(MediaFormat.KEY_MIME)
        val codec = MediaCodec.createDecoderByType(mime)
        // Decoded frames render to the holder's surface, so the holder must already have a valid
        // surface when init runs.
        codec.configure(format, this.holder.surface, null, 0)
        val videoCodecTrack = CodecTrack(
            this,
            this.videoExtractor,
            index,
            format,
            codec,
            true
        )
        this.videoCodecTracks[index] = videoCodecTrack
    }

    companion object {
        const val TAG = "StateUninitialized"
    }
}
