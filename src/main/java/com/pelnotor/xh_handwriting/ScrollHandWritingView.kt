/*
 * Hosts a scrolling handwriting core view, builds it from XML attributes or from an explicit size,
 * and forwards page, offset, scroll and stroke calls to it. The restore methods read a version
 * number from the stroke string. Below 2, a lazily built processor rebuilds path info, and the
 * core view appends that info after its scroll-stop handling. Otherwise the string goes straight
 * to the core view or the parent. The stroke scale is stored here so the processor can be built
 * with it.
 */
package com.pelnotor.xh_handwriting

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class ScrollHandWritingView : HandWritingScrollView
{
    constructor(context: Context) : super(context)
    {

    }

    constructor(context: Context, width: Int, height: Int) : super(context, width, height)
    {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {

    }

    lateinit var scrollCoreView: ScrollHandWritingCoreView

    override fun initCore(context: Context, attrs: AttributeSet?, layoutWidth: Int, layoutHeight: Int): HandWritingScrollCoreView
    {
        // With attributes, the core takes its local-mode and async flags from the HandWritingView
        // styleable, with HWGlobalConfig supplying defaults; without them it takes the layout
        // size. Either way, the layout size sets the LayoutParams below.
        val hwCoreView: ScrollHandWritingCoreView = if (attrs != null)
        {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.HandWritingView)
            val isLocalMode = ta.getBoolean(R.styleable.HandWritingView_is_local_mode, HWGlobalConfig.isDefLocalMode())
            val isAsync = ta.getBoolean(R.styleable.HandWritingView_is_async, HWGlobalConfig.isDefAsync())
            ta.recycle()
            ScrollHandWritingCoreView(context, isLocalMode, isAsync)
        } else
        {
            ScrollHandWritingCoreView(context, layoutWidth, layoutHeight)
        }
        // Registers this view as the core's editable listener and stores the core in both the
        // inherited field and scrollCoreView. Because scrollCoreView is lateinit, any method that
        // uses it throws until initCore has run.
        hwCoreView.setEditableListener(this)
        mHWScrollCoreView = hwCoreView
        scrollCoreView = mHWScrollCoreView as ScrollHandWritingCoreView
        addView(mHWScrollCoreView, FrameLayout.LayoutParams(layoutWidth, layoutHeight))
        return mHWScrollCoreView as HandWritingScrollCoreView
    }

    open fun restoreToImage(str: String, page: Int)
    {
        if (str.isEmpty()) return
        val version = getVersion(str)
        // Strokes older than version 2 are converted through the processor
        if (version < 2)
        {
            // The processor turns the string into path info; the core runs its scroll-stop
            // handling, draws those paths, then records them under the given page.
            getProcessor().isNeedConvert = true
            getProcessor().restoreCanvas(str)
            scrollCoreView.onScrollStop()
            scrollCoreView.appendToImage(getProcessor().pathInfoList)
            scrollCoreView.addPageMap(page, getProcessor().pathInfoList)
        } else
        {
            // From version 2 on, the core parses the string itself together with the page.
            scrollCoreView.restoreToImage(str, page)
        }
    }

    open fun onPageChange(page: Int)
    {
        scrollCoreView.onPageChanged(page)
    }

    override fun restoreToGeometryOnly(str: String)
    {
        if (str.isEmpty()) return
        val version = getVersion(str)
        if (version < 2)
        {
            getProcessor().isNeedConvert = true
            getProcessor().restoreCanvas(str)
            scrollCoreView.onScrollStop()
            scrollCoreView.appendToImage(getProcessor().pathInfoList)
        } else
        {
            super.restoreToGeometryOnly(str)
        }
    }

    override fun restoreToImage(str: String)
    {
        if (str.isEmpty()) return
        val version = getVersion(str)
        if (version < 2)
        {
            getProcessor().isNeedConvert = true
            getProcessor().restoreCanvas(str)
            scrollCoreView.onScrollStop()
            scrollCoreView.appendToImage(getProcessor().pathInfoList)
        } else
        {
            // From version 2 on, this overload passes the string to the parent's appendToImage,
            // not to a restore call.
            super.appendToImage(str)
        }
    }

    // The version number sits between the first "&" and the first "@"
    private fun getVersion(str: String): Float
    {
        // For "x&1.5@y", the start lands just after "&" and the end at "@", giving 1.5. With no
        // "&" the start is 0, and a string with no "@" makes substring throw.
        val startIndex = str.indexOf("&") + 1
        val endIndex = str.indexOf("@")
        return str.substring(startIndex, endIndex).toFloat()
    }

    private var processor: PdfHandWritingViewProcessor? = null

    private fun getProcessor(): PdfHandWritingViewProcessor
    {
        // Built once, on first use, with the current width, height and strokesScale. Later scale
        // changes do not reach a processor that already exists.
        if (processor == null) processor = PdfHandWritingViewProcessor(width, height, getStrokeScaleOffset())
        return processor!!
    }

    fun getStrokes(page: Int): String?
    {
        return scrollCoreView.getStrokes(page)
    }

    // Holds the last value passed to setStrokesScaleOffset and starts at 1.
    var strokesScale: Float = 1f

    override fun setStrokesScaleOffset(strokesScaleOffset: Float)
    {
        strokesScale = strokesScaleOffset
        super.setStrokesScaleOffset(strokesScaleOffset)
    }

    fun getStrokeScaleOffset(): Float = strokesScale

    fun setCurPage(page: Int)
    {
        scrollCoreView.setCurPage(page)
    }

    fun getOffsetX(): Int = scrollCoreView.offsetX


    fun getOffsetY(): Int = scrollCoreView.offsetY

    open fun scroll(x: Int, y: Int)
    {
        // Scrolls through the inherited onScroll first, then notifies the core that the scroll
        // changed.
        onScroll(x, y)
        scrollCoreView.onScrollChange()
    }

    open fun onScrollStop()
    {
        scrollCoreView.onScrollStop()
    }

    open fun initPdfTotalHeight(height: Int)
    {
        scrollCoreView.initPdfTotalHeight(height)
    }
}
