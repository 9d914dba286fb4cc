package com.xh.player.presenter

import android.graphics.Bitmap
import android.util.Pair
import com.xh.player.action.base.BaseAction
import com.xh.player.action.pdf.PDFStrokesAction

/**
 * The course ActionDispatcher replays: its actions in time order, the PowerPoint index file (null
 * for other courses) and the background pictures with their [left, top].
 */
interface IActionModelProvider {

    val allActions: List<BaseAction>

    val pptIndexFile: String?

    val cwpBgPictures: Array<Pair<Bitmap, IntArray>>

    /**
     * The note directory to load for a strokes action, null to use the action's own.
     */
    fun getStrokeActionNotePath(action: PDFStrokesAction): String?
}
