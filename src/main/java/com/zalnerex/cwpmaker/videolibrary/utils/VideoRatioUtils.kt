/*
 * Fits a video's aspect ratio inside a maximum view box.
 */
package com.zalnerex.cwpmaker.videolibrary.utils

internal object VideoRatioUtils {
    fun calViewSize(
        videoWidth: Int,
        videoHeight: Int,
        maxViewWidth: Int,
        maxViewHeight: Int
    ): Pair<Int, Int> {
        // For a 1920x1080 video in a 1000x1000 box, 1.0 is not above 1.78, so width is 1000 and
        // height is 1080000/1920, which integer division makes 562.
        return if (maxViewWidth.toFloat() / maxViewHeight > videoWidth.toFloat() / videoHeight) {
            val height = maxViewHeight
            val width = height * videoWidth / videoHeight
            width to height
        } else {
            val width = maxViewWidth
            val height = width * videoHeight / videoWidth
            width to height
        }
    }
}
