/*
 * Shared context that every state reads and writes: the media path, separate audio and video
 * extractors, decoder tracks keyed by track index, the output surface holder, media size and
 * duration, and the Job of the running work loop.
 */
package com.zalnerex.cwpmaker.videolibrary.state

import android.media.MediaExtractor
import android.view.SurfaceHolder
import com.zalnerex.cwpmaker.videolibrary.state.codec.CodecTrack
import com.zalnerex.cwpmaker.videolibrary.state.codec.MediaTimeProvider
import kotlinx.coroutines.Job

interface IStatePlayer : MediaTimeProvider {
    val path: String
    val audioExtractor: MediaExtractor
    val videoExtractor: MediaExtractor
    val videoCodecTracks: MutableMap<Int, CodecTrack>
    val audioCodecTracks: MutableMap<Int, CodecTrack>
    val holder: SurfaceHolder
    var duration: Long
    var progress: Long
    var videoWidth: Int
    var videoHeight: Int
    var videoWidthAndHeight: Pair<Int, Int>
    var job: Job?

    fun onProgressChanged(progress: Long)
}
