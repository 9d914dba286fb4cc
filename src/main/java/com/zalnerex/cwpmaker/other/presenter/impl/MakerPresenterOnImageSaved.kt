/*
 * Turns a floating picture into a recorded insert action. The bitmap is saved under a timestamped
 * name, the floating view is removed, and an insert action covering the picture's on-screen
 * rectangle is passed to the action pipeline.
 */
package com.zalnerex.cwpmaker.other.presenter.impl

import com.xh.common.util.time.DateUtils
import com.xh.player.model.MouseAction
import com.zalnerex.cwpmaker.R
import com.zalnerex.cwpmaker.widget.FloatingPictureView

internal suspend fun MakerPresenter.onImageSaved(picView: FloatingPictureView) {
    // If the view holds no bitmap, nothing happens, not even the progress dialog.
    val bitmap = picView.bitmap ?: return
    makerView.showProgressDialog(R.string.saving)
    val fileName = DateUtils.getCurTimeMillis().toString() + "_image"
    val params = createLayoutParams(picView, bitmap)
    io {
        saveImage(bitmap, fileName)
    }
    makerView.hideProgressDialog()
    makerView.removeMainChild(picView)
    checkAutoStartRecord()
    // handwriting type 3 inserts the picture into the PDF
    val action = if (makerModel.handWritingType == 3) makerModel.obtainPdfImageInsertAction(
        MouseAction.PDF_PIC_INSERT,
        params.leftMargin.toFloat(),
        params.topMargin.toFloat(),
        (params.leftMargin + bitmap.width).toFloat(),
        (params.topMargin + bitmap.height).toFloat(),
        fileName
    )
    else makerModel.obtainImageInsertAction(
        if (makerModel.isBeforeRecord)
            MouseAction.WM_INSERT_STANDARDPICTURES_STATIC
        else MouseAction.WM_INSERT_STANDARDPICTURES,
        params.leftMargin.toFloat(),
        params.topMargin.toFloat(),
        (params.leftMargin + bitmap.width).toFloat(),
        (params.topMargin + bitmap.height).toFloat(),
        fileName
    )
    // The rectangle runs from the margins to the margins plus the bitmap size: margins (100, 50)
    // with a 200x80 bitmap give (100, 50, 300, 130).
    switchActionEvent(action)
}
