/*
 * Exposes the maker model to the player as an IActionModelProvider. Each property reads the model
 * again on every access instead of holding its own copy.
 */
package com.zalnerex.cwpmaker.other.presenter.impl

import android.graphics.Bitmap
import android.util.Pair
import com.xh.player.action.base.BaseAction
import com.xh.player.action.pdf.PDFStrokesAction
import com.xh.player.presenter.IActionModelProvider
import com.zalnerex.cwpmaker.other.model.IMakerModel

class ActionModelProviderImpl(private val makerModel: IMakerModel) : IActionModelProvider {

    override val allActions: List<BaseAction>
        get() = makerModel.allRecordActions

    override val pptIndexFile: String?
        get() = makerModel.pptIndexFile

    override val cwpBgPictures: Array<Pair<Bitmap, IntArray>>
        get() = makerModel.cwpBgPictures

    /**
     * PDF stroke actions never get a note path here; this always returns null.
     */
    override fun getStrokeActionNotePath(action: PDFStrokesAction): String? {
        return null
    }

}
