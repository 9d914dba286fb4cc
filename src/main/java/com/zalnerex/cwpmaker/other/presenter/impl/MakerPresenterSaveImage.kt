/*
 * Hands saving a bitmap into the section directory to the model and returns the model's string
 * result.
 */
package com.zalnerex.cwpmaker.other.presenter.impl

import android.graphics.Bitmap

internal inline fun MakerPresenter.saveImage(
    bitmap: Bitmap,
    fileName: String
): String = makerModel.saveImageToSectionDir(bitmap, fileName)
