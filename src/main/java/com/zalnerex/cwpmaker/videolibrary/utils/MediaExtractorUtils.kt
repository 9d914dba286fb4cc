/*
 * Finds tracks in a MediaExtractor by MIME prefix and reads optional integers from a MediaFormat.
 * The index lookups scan tracks in order and return the first match, or NULL_INDEX (-1) when none
 * matches; a missing MIME counts as no match.
 */
package com.zalnerex.cwpmaker.videolibrary.utils

import android.media.MediaExtractor
import android.media.MediaFormat

internal object MediaExtractorUtils {

    const val VIDEO = "video/"
    const val AUDIO = "audio/"
    const val NULL_INDEX = -1

    /**
     * For tracks with MIME audio/mp4a-latm and video/avc, this returns 1.
     */
    fun getVideoTrackIndex(extractor: MediaExtractor): Int {
        for (trackIndex in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(trackIndex)
            val mime = format.getString(MediaFormat.KEY_MIME) ?: ""
            if (mime.startsWith(VIDEO)) {
                return trackIndex
            }
        }
        return NULL_INDEX
    }

    fun getAudioTrackIndex(extractor: MediaExtractor): Int {
        for (trackIndex in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(trackIndex)
            val mime = format.getString(MediaFormat.KEY_MIME) ?: ""
            if (mime.startsWith(AUDIO)) {
                return trackIndex
            }
        }
        return NULL_INDEX
    }

    /**
     * A track with no MIME entry is reported as neither audio nor video.
     */
    fun isAudio(index: Int, extractor: MediaExtractor): Boolean {
        val format = extractor.getTrackFormat(index)
        val mime = format.getString(MediaFormat.KEY_MIME)
        return mime?.startsWith(AUDIO) ?: false
    }

    fun isVideo(index: Int, extractor: MediaExtractor): Boolean {
        val format = extractor.getTrackFormat(index)
        val mime = format.getString(MediaFormat.KEY_MIME)
        return mime?.startsWith(VIDEO) ?: false
    }

    /**
     * Returns null for an absent key instead of calling getInteger on it.
     */
    fun getMediaFormatInteger(format: MediaFormat, key: String): Int? {
        return if (format.containsKey(key)) {
            format.getInteger(key)
        } else {
            null
        }
    }
}
