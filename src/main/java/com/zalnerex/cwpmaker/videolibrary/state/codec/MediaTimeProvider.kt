package com.zalnerex.cwpmaker.videolibrary.state.codec

/**
 * The clock a CodecTrack renders its video frames by.
 */
interface MediaTimeProvider {
    /** The player's current time, µs. */
    fun getNowUs(): Long

    /** The real time (on the getNowUs clock) at which media time mediaTimeUs is due. */
    fun getRealTimeUsForMediaTime(mediaTimeUs: Long): Long

    /** One display refresh, ns; a video frame is let go this much before its due time. */
    fun getVsyncDurationNs(): Long
}
