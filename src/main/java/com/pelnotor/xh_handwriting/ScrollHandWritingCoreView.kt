/*
 * Draws handwriting over a scrollable area and files every stroke under a page number in pageMap.
 * New strokes are filed under curPage through onAddPathInfoChanged, and restored strokes go under
 * tmpPage through StrokeCallback. While scrolled is true, onDraw and drawStrokes skip the base
 * drawing and paint all strokes straight onto the Canvas captured in onDraw, shifted by the
 * negated event offsets. onScrollStop ends that mode: it runs on request or from the next touch
 * down, rebuilds the handwriting canvas at the current vertical offset, and redraws. Removed
 * strokes are dropped from every page, and clear empties every page.
 */
package com.pelnotor.xh_handwriting

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import com.pelnotor.xh_handwriting.inner.PathInfo
import com.pelnotor.xh_handwriting.inner.PointInfo
import com.pelnotor.xh_handwriting.utils.PaintUtils
import com.pelnotor.xh_handwriting.utils.Utils

open class ScrollHandWritingCoreView : HandWritingScrollCoreView {
    /**
     * Template paint that drawOnScroll hands to PaintUtils for each stroke; mPath is reused and
     * reset for each curve.
     */
    private val myPaint: Paint = PaintUtils.getNewPathPaint()
    private val mPath = Path()
    /**
     * 每一页的笔迹
     */
    private val pageMap = LinkedHashMap<Int, ArrayList<PathInfo>>()

    /**
     * Set by onScrollChange and cleared by onScrollStop; while it is true, onDraw and drawStrokes
     * take the scroll path.
     */
    var scrolled: Boolean = false

    /**
     * Page under which onAddPathInfoChanged files newly drawn strokes; it changes only through
     * setCurPage.
     */
    private var curPage: Int = 0

    /**
     * 0 means no height has been given, and validateHeight then reports Int.MAX_VALUE.
     */
    private var pdfTotalHeight: Int = 0

    /**
     * Last Canvas passed to onDraw; drawOnScroll draws nothing until onDraw has run once.
     */
    private var canvas: Canvas? = null

    /**
     * Page under which StrokeCallback files restored strokes; restoreToImage sets it before
     * appending.
     */
    private var tmpPage: Int = 0

    constructor(context: Context, width: Int, height: Int) : super(context, width, height) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        isLocalMode: Boolean,
        isAsync: Boolean
    )
            : super(context, attrs, defStyleAttr, isLocalMode, isAsync) {
        init()
    }

    constructor(context: Context, isLocalMode: Boolean) : super(context, isLocalMode) {
        init()
    }

    constructor(context: Context, isLocalMode: Boolean, isAsync: Boolean)
            : super(context, isLocalMode, isAsync) {
        init()
    }

    /**
     * Every constructor calls this, so mDelSamplingDelay starts at 0 through the override below.
     */
    fun init() {
        updateDelSamplingDelay()
    }

    /**
     * An empty string is ignored. The page list must exist before appendToImage, because
     * StrokeCallback.onEndPathInfo adds with list?.add and would silently drop strokes for a
     * missing page.
     */
    fun restoreToImage(str: String, page: Int) {
        if (TextUtils.isEmpty(str)) {
            return
        }
        tmpPage = page
        if (pageMap[page] == null) {
            pageMap[page] = ArrayList()
        }
        appendToImage(str)
    }

    /**
     * Unary minus applies after toInt, so an event offset of 120.7 gives 120 and then -120.
     */
    val offsetX: Int
        get() = -eventOffsetX().toInt()

    val offsetY: Int
        get() = -eventOffsetY().toInt()

    fun onScrollChange() {
        scrolled = true
        Log.i("ggg", "scrolled $scrolled")
    }

    /**
     * Serializes only the strokes filed under the given page through listToStrokes.
     */
    fun getStrokes(page: Int): String {
        return listToStrokes(pageMap[page])
    }

    fun setCurPage(page: Int) {
        curPage = page
    }

    /**
     * Appends to any existing list for the page; duplicates are not filtered.
     */
    fun addPageMap(page: Int, list: List<PathInfo>) {
        if (pageMap[page] == null) {
            pageMap[page] = ArrayList()
        }
        pageMap[page]!!.addAll(list)
    }

    /**
     * Does nothing; page tracking goes through setCurPage instead.
     */
    override fun onPageChanged(pageIndex: Int) {

    }

    override fun onDraw(canvas: Canvas) {
        this.canvas = canvas
        if (scrolled) {
            reDrawStrokes()
        } else {
            super.onDraw(canvas)
        }
    }

    override fun updateDelSamplingDelay() {
        mDelSamplingDelay = 0L
    }

    /**
     * Returns early while the view has no size or when no scroll is pending. scrolled is cleared
     * before reDrawStrokes so that drawStrokes takes the normal path onto the rebuilt handwriting
     * canvas rather than drawOnScroll.
     */
    open fun onScrollStop() {
        if (mWidth <= 0 || mHeight <= 0) {
            return
        }
        if (!scrolled) {
            return
        }
        scrolled = false
        Log.i("ggg", "scrolled $scrolled")
        // The old handwriting canvas is released before initCreateHWCScroll builds a new one at
        // the current vertical offset.
        if (mHandWritingCanvas != null) {
            mHandWritingCanvas!!.releaseCanvas()
        }
        initCreateHWCScroll(mWidth, mHeight, eventOffsetY().toInt())
        reDrawStrokes()
        invalidate()
    }

    override fun handleActionDown(
            event: MotionEvent?,
            pressure: Float,
            x: Float,
            y: Float
    ): Boolean {
        // A touch during scrolling first finalizes the scroll, so the new stroke lands on the
        // rebuilt canvas.
        if (scrolled) {
            onScrollStop()
        }
        return super.handleActionDown(event, pressure, x, y)
    }

    /**
     * Clears, then redraws mPathsList with isAppend false, so no action chain entries are recorded
     * again.
     */
    override fun reDrawStrokes() {
        if (mHandWritingCanvas != null) {
            mHandWritingCanvas!!.clearCanvas()
        }
        drawStrokes(mPathsList, false)
    }

    override fun validateHeight(): Float {
        return if (pdfTotalHeight == 0) {
            Int.MAX_VALUE.toFloat()
        } else {
            pdfTotalHeight.toFloat()
        }
    }

    /**
     * Returns on a null or empty list. Outside scrolling, each stroke goes through drawPathInfo
     * with a null canvas and paint and zero offsets, and recordActionChain runs only when isAppend
     * is true.
     */
    override fun drawStrokes(
        pathInfoList: MutableList<PathInfo>?,
        isAppend: Boolean
    ) {
        if (Utils.isListEmpty(pathInfoList)) return
        if (scrolled) {
            drawOnScroll(pathInfoList)
            return
        }
        for (info in pathInfoList!!) {
            drawPathInfo(null, info, null, 0F, 0F)
            if (isAppend) {
                recordActionChain(0, info)
            }
        }
    }

    /**
     * Curves are drawn first and all other draw types after them, so the others land on top.
     */
    private fun drawOnScroll(
        pathInfoList: MutableList<PathInfo>?
    ) {
        if (canvas == null) {
            return
        }
        val curveList = pathInfoList!!.filter { it.drawType == DrawType.CURVE.code }
        val otherList = pathInfoList.filter { it.drawType != DrawType.CURVE.code }
        val offsetX = -eventOffsetX()
        val offsetY = -eventOffsetY()
        for (info in curveList) {
            mPath.reset()
            // Reads pointsList[0], so every curve is expected to have at least one point.
            mPath.moveTo(info.pointsList[0].x + offsetX, info.pointsList[0].y + offsetY)
            for (i in 1 until info.pointsList.size) {
                val pastPosition: PointInfo =
                    info.pointsList.get(i - 1)
                val currentPosition: PointInfo =
                    info.pointsList.get(i)
                // Each segment uses the previous point as control and the midpoint as end. For
                // points (0,0),(10,0),(10,10) with zero offset, the segments end at (5,0) and then
                // (10,5), so the path stops at the midpoint of the last two points.
                mPath.quadTo(
                    pastPosition.x + offsetX,
                    pastPosition.y + offsetY,
                    (pastPosition.x + currentPosition.x) / 2 + offsetX,
                    (pastPosition.y + currentPosition.y) / 2 + offsetY
                )
            }
            val paint: Paint = PaintUtils.getPathPaintFromPathInfo(myPaint, info, false)
            if (info.drawType == DrawType.CURVE.code) {
                // Stroke width is recomputed from getPaintSizeThreshold with DEF_STROKE_WIDTH
                // passed in.
                paint.strokeWidth = PaintUtils.updateDefPaintSize(
                    PaintUtils.getPaintSizeThreshold(
                        info,
                        HWGlobalConfig.DEF_STROKE_WIDTH
                    )
                )
            }
            canvas!!.drawPath(mPath, paint)
        }

        for (info in otherList) {
            // Non-curve strokes are drawn by drawPathInfo on the captured canvas with the same
            // offsets.
            drawPathInfo(canvas, info, myPaint, offsetX, offsetY)
        }
    }

    override fun initStrokeCallback(isAppend: Boolean): StrokeCallback {
        return StrokeCallback(isAppend)
    }

    /**
     * Files the new stroke under curPage, creating that page's list when needed.
     */
    override fun onAddPathInfoChanged(pathInfo: PathInfo) {
        super.onAddPathInfoChanged(pathInfo)
        if (pageMap[curPage] == null) {
            pageMap[curPage] = ArrayList()
        }
        val list = pageMap[curPage]
        list?.add(pathInfo)
    }

    /**
     * The owning page is not tracked, so every page list is searched; remove drops the first equal
     * entry in each list.
     */
    override fun onRemovePathInfoChanged(pathInfo: PathInfo) {
        super.onRemovePathInfoChanged(pathInfo)
        for (list in pageMap.values) {
            list.remove(pathInfo)
        }
    }

    override fun clear() {
        super.clear()
        pageMap.clear()
    }

    /**
     * Sets the height that validateHeight reports; 0 restores the Int.MAX_VALUE fallback.
     */
    fun initPdfTotalHeight(height: Int) {
        pdfTotalHeight = height
        Log.i("ggg", "pdf总高度 $height")
    }

    /**
     * 把恢复出的笔迹记入 tmpPage 对应的页
     */
    protected inner class StrokeCallback : HWScrollStrokeCallbackInner {

        constructor(isAppend: Boolean) : super(isAppend)

        /**
         * When restoreToImage has not created the list for tmpPage, the stroke is dropped here.
         */
        override fun onEndPathInfo(pathInfo: PathInfo) {
            val list = pageMap[tmpPage]
            list?.add(pathInfo)
        }
    }


}
