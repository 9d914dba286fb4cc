package com.zalnerex.cwpmaker.videolibrary.utils

import android.util.Log

/**
 * Debug logging of the video library.
 */
internal object LogUtils {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
