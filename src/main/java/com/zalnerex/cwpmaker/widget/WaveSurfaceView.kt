/*
 * Shows a scrollable audio waveform on a SurfaceView: one sample per horizontal pixel, a fixed
 * indicator line at mid-width, time labels, and an optional start/end selection. Recording,
 * insertion, playback and selection re-recording calls change waveInfoList and mScrollX. Touch,
 * fling and cursor-group callbacks also move mScrollX. Frames are drawn through drawLines, either
 * directly or as run() on a single-thread executor. That executor is queued from the main thread,
 * with a 10 ms debounce in delayRefreshDraw. The sign of each sample's waveData picks its colour,
 * and OnWaveViewCallBack receives the indicator's sample and time after every change. Touch
 * finishing is reported 300 ms after the last gesture activity.
 */
package com.zalnerex.cwpmaker.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.xh.common.util.time.DateUtils
import com.xh.common.util.time.TimeUtil
import com.zalnerex.cwpmaker.R
import com.zalnerex.cwpmaker.cursor.WaveRangeCursorGroup
import com.zalnerex.cwpmaker.cursor.model.CursorInfo
import com.zalnerex.cwpmaker.waveview.WaveViewGestureListener

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

import kotlin.math.max

class WaveSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback,
    Runnable, WaveRangeCursorGroup.WaveRangeOverMoveCall,
    WaveViewGestureListener.OnChangeScrollCall {

    /**
     * MODE_* choose the view height and whether a time-label band sits above the wave;
     * OVER_DRAG_LENGTH is how many samples past either scroll bound a drag may go before it is
     * clamped.
     */
    companion object {
        const val MODE_SHORT = 0
        const val MODE_MIDDLE = 1
        const val MODE_TALL = 2

        private const val OVER_DRAG_LENGTH = 100

        private const val TAG = "WaveSurfaceView"
    }

    /**
     * Paint for the indicator line and its top dot; initView overrides its initPaint colour with a
     * fixed blue.
     */
    private lateinit var mPaint: Paint

    // 当前水平滚动偏移
    private var mScrollX = 0

    // 绘图间隔
    private var drawTimeStep = 0
    private lateinit var mSurfaceHolder: SurfaceHolder
    private lateinit var linePaint: Paint

    private lateinit var midLinePaint: Paint

    /**
     * Half the view width, so the indicator sits at mid-view; minScrollX is its negation, which
     * lets sample 0 be scrolled under the indicator.
     */
    private var indicatorWidth = 0

    /**
     * 可绘制波形区域宽度
     */
    private var drawWaveWidth = 0

    /**
     * Used for samples whose waveData is negative, meaning covered or re-recorded; linePaint draws
     * the positive ones.
     */
    private lateinit var coverLinePaint: Paint
    private lateinit var waveViewCallBack: OnWaveViewCallBack
    // 绘制波形区域宽度
    private var viewWidth = 0

    private var viewHeight = 0

    // 分贝表文本高度
    private var graduateHeight = 0

    // 波形区域高度
    private var waveHeight = 0

    // 波形区域高度的一半
    private var halfWaveHeight = 0f

    private var graduateTextPaint: Paint? = null

    private var graduateLinePaint: Paint? = null

    // surface 是否已销毁
    private var surfaceDestroyed = false

    private var waveBgPaint: Paint? = null

    private var timeUtil: TimeUtil? = null

    private var dp4 = 0

    private var dirtyRect: Rect? = null

    private var lineColor = 0

    private var coverLineColor = 0

    private var indicatorLineColor = 0

    private var graduateTextColor = 0

    private var graduateLineColor = 0

    private var midLineColor = 0

    private var waveBgColor = 0

    // 显示模式
    private var mode = MODE_SHORT

    // 上下距中线偏差
    private var offsetY = 0

    /**
     * True while animateScrollTo runs; onTouchEvent, checkOverScroll and scrollEnd ignore input
     * while it is set.
     */
    var isInAnimation = false
        private set

    private var scrollEnable = true

    // 越界拖动的最大距离
    private var overDragLength = OVER_DRAG_LENGTH

    /**
     * Touch is handled only when both this and scrollEnable are true; the same pair decides the
     * cursor group's freeze mode.
     */
    private var touchEnable = false

    private var hasMoved = false

    // 上次点击波形区的状态
    private var statusOnTouch = -1

    private var gestureDetector: GestureDetector? = null

    /**
     * Only status 0 enables drawEnable; onTouchEvent also allows no over-drag when it is 0 or 3.
     */
    private var recordStatus = 1

    // 选区控制
    private val cursorGroup = WaveRangeCursorGroup()

    /**
     * Reused for every onCursorPositionChange report; scrollBy and checkOverScroll read their
     * indices as scroll bounds while the cursors are shown.
     */
    private val startCursorInfo = CursorInfo()
    private val endCursorInfo = CursorInfo()

    var waveViewGestureListener: WaveViewGestureListener = WaveViewGestureListener()

    /**
     * One array reused for every onWaveViewScrolled call: [0] is the indicator sample index plus
     * one and [1] is that sample's time.
     */
    private val previewStartPoint = IntArray(2)

    /**
     * Runs 300 ms after the last touch, fling or cursor over-move, because every new event removes
     * and reposts it. It stops any fling, reports the indicator position, then reports
     * onTouchFinished with the status captured on ACTION_DOWN and clears the per-touch flags.
     */
    private val onFinishCallBack: Runnable = Runnable {
        waveViewGestureListener.cancel()
        previewPointCallBack()
        waveViewCallBack.onTouchFinished(statusOnTouch)
        waveIndicatorChanged = false
        statusOnTouch = -1
    }

    private var waveIndicatorChanged = false

    /**
     * One worker thread, so queued frames draw in order. newFixedThreadPool's queue is unbounded,
     * so execute is rejected only after shutdown, and CallerRunsPolicy then drops the task instead
     * of throwing. onAttachedToWindow replaces a shut-down executor.
     */
    private var executorService: ThreadPoolExecutor = newDrawExecutor()

    private fun newDrawExecutor(): ThreadPoolExecutor =
        (Executors.newFixedThreadPool(1) as ThreadPoolExecutor).also {
            it.rejectedExecutionHandler = ThreadPoolExecutor.CallerRunsPolicy()
        }

    /**
     * Set to null on detach so delayRefreshDraw stops posting; recreated on attach.
     */
    private var refreshWaveViewTask: Runnable? = Runnable { executeThreads() }

    /**
     * Deep copy made by backupWaveInfo; restoreWaveInfo consumes it once and clears it.
     */
    private var backedWaveInfoList: MutableList<WaveInfo>? = null

    /**
     * Colours and wave height must be read before initView, because initView builds the paints
     * from those fields.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveSurfaceView)
        obtainParams(typedArray)
        typedArray.recycle()
        initView()
    }

    // 能否重新录制
    fun canReRecord(): Boolean {
        // Compares the total sample count with the cursor group's minimum selection length.
        val requireMinSampleSize = cursorGroup.getAtLeastLength()
        return waveInfoList.size >= requireMinSampleSize
    }

    /**
     * The cursor group is given the view width, current scroll and last valid sample before it is
     * placed at the indicator's sample. autoAdjust only picks setPosition over setRawPosition.
     */
    fun showRangeCursors(autoAdjust: Boolean) {
        cursorGroup.setCursorLength(viewWidth)
        cursorGroup.setOffsetX(mScrollX)
        cursorGroup.setMaxPosition(maxSampleIndex)
        if (autoAdjust) {
            cursorGroup.setPosition(getIndicatorSampleIndex())
        } else {
            cursorGroup.setRawPosition(getIndicatorSampleIndex())
        }
        // Must be set before the redraw, since drawCursors and interceptCursorEvent check this
        // flag.
        cursorGroupEnable = true
        cursorGroup.setWaveRangeOverMoveCall(this)
        onCursorVisibleChange()
        delayRefreshDraw()
    }

    private fun onCursorVisibleChange() {
        waveViewCallBack.onCursorVisibleChange(cursorGroupEnable)
    }

    fun hideRangeCursors() {
        cursorGroupEnable = false
        onCursorVisibleChange()
        delayRefreshDraw()
    }

    /**
     * Uses waveHeight and offsetY, so it must run after calGraduateHeight; initParam calls it on
     * each size change.
     */
    private fun initRangeCursor() {
        cursorGroup.initCursorDrawable(waveHeight)
        cursorGroup.setOffsetY(offsetY)
    }

    /*
	 * 波形采样点数据
	 */ private var waveInfoList: MutableList<WaveInfo> = CopyOnWriteArrayList()

    /**
     * 选区可见性
     */
    private var cursorGroupEnable = false

    fun setScrollCallBack(waveViewCallBack: OnWaveViewCallBack) {
        this.waveViewCallBack = waveViewCallBack
    }


    /**
     * Status 0 clears hasMoved; 1 and 3 recompute the drawable width. With recordMode 0, status 3
     * switches the cursors to blank mode and 4 to vertical mode. Every status ends with an
     * indicator report.
     */
    fun setRecordStatus(recordStatus: Int, recordMode: Int) {
        this.recordStatus = recordStatus
        when (recordStatus) {
            0 -> if (hasMoved) {
                hasMoved = false
            }

            1 -> {
                changeIndicatorWidth()
            }

            3 -> {
                changeIndicatorWidth()
                if (recordMode == 0) {
                    cursorMode = CursorDrawable.MODE_BLANK
                }
            }

            4 -> if (recordMode == 0) {
                cursorMode = CursorDrawable.MODE_VERTICAL
            }

            else -> {}
        }
        previewPointCallBack()
    }

    /**
     * 重置波形为未覆盖状态
     */
    fun resetLineColors() {
        // Negative waveData marks a covered sample, so flipping the sign back returns it to
        // linePaint; the magnitude is unchanged.
        for (waveInfo in waveInfoList) {
            if (waveInfo.waveData < 0f) {
                waveInfo.waveData = -waveInfo.waveData
            }
        }
    }

    /**
     * 滚动到波形开头
     */
    fun scrollToFirstWave() {
        mScrollX = minScrollX
    }

    /**
     * 最小滚动
     * 波形绘制区左边界对齐指示线左边界
     */
    private val minScrollX: Int
        get() {
            // Example: a 1000 px wide view gives indicatorWidth 500, so minScrollX is -500, and at
            // that scroll getIndicatorSampleIndex returns 0.
            return -indicatorWidth
        }


    /**
     * 让指示线保持在wave最后
     */
    fun scrollToIndicator() {
        // scrollBy(0, 0) re-applies the scroll bounds, queues a frame and reports the indicator
        // position.
        mScrollX = maxScrollX
        scrollBy(0, 0)
    }

    fun scrollToIndex(indexToBeDraw: Int) {
        // Example: with indicatorWidth 500, index 10 gives mScrollX -490, position 10, and
        // indicator sample 9. Callers pass the wanted index plus one, as onMeasure does.
        mScrollX = minScrollX + indexToBeDraw
        previewPointCallBack()
        delayRefreshDraw()
    }

    private fun drawEnable(): Boolean {
        return recordStatus == 0
    }

    private fun initView() {
        mSurfaceHolder = this.getHolder()
        mSurfaceHolder.addCallback(this)
        // A translucent surface on top of the window lets the CLEAR in drawLines show whatever is
        // behind the view between waveform strokes.
        this.setZOrderOnTop(true)
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT)
        mPaint = Paint()
        linePaint = Paint()
        midLinePaint = Paint()
        coverLinePaint = Paint()
        waveBgPaint = Paint()
        graduateTextPaint = Paint()
        graduateLinePaint = Paint()
        initPaint(mPaint, indicatorLineColor)
        initPaint(linePaint, lineColor)
        initPaint(waveBgPaint!!, waveBgColor)
        initPaint(graduateTextPaint!!, graduateTextColor)
        initPaint(graduateLinePaint!!, graduateLineColor)
        // Overrides the colour initPaint gave this paint from indicatorLineColor, and widens its
        // stroke.
        mPaint.strokeWidth = this.resources.getDimension(R.dimen.dp_2)
        mPaint.color = Color.parseColor("#4470FE")
        graduateTextPaint!!.textSize = 16f

        // 避免出现伪影
        linePaint.isDither = false
        linePaint.isAntiAlias = false

        initPaint(midLinePaint, midLineColor)


        // 避免伪影
        initPaint(coverLinePaint, coverLineColor)
        coverLinePaint.isDither = false
        coverLinePaint.isAntiAlias = false

        // The gesture listener reports fling steps back through changeScroll and scrollEnd.
        waveViewGestureListener.setOnChangeScrollCall(this)
        gestureDetector = GestureDetector(
            this.getContext(),
            waveViewGestureListener
        )

        // 指示线顶部小圆点半径
        dp4 = this.resources.getDimension(R.dimen.dp_4).toInt()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Scales the time-label text with the wave height, replacing the fixed 16 set in initView.
        if (this::mPaint.isInitialized) {
            graduateTextPaint!!.textSize = waveHeight / 4f
        }
    }

    /**
     * Synchronized on the same monitor as drawLines, so the destroyed flag never changes while a
     * frame holds the canvas.
     */
    @Synchronized
    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceDestroyed = false
    }

    /**
     * 获取view高度宽度， 计算时间点，绘制波形
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Read before initParam changes indicatorWidth, so the same sample can be put back under
        // the indicator after the resize.
        val oldTimePoint = getIndicatorSampleIndex()
        val width = getMeasuredWidth()
        val height = getMeasuredHeight()
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width
            viewHeight = height
            calGraduateHeight()
            initParam(viewWidth)
            // scrollToIndex puts sample n-1 under the indicator, hence the +1. Sample 0 maps to
            // scroll index 0, because getIndicatorSampleIndex does not subtract one at position 0.
            val scrollToPoint = if(oldTimePoint == 0) 0 else oldTimePoint + 1
            scrollToIndex(scrollToPoint)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        executeThreads()
    }

    private fun initParam(width: Int) {
        // A time label and graduation line are drawn every quarter-width of samples; 1000 px gives
        // a step of 250.
        drawTimeStep = width / 4
        indicatorWidth = width / 2
        // Replaced at once by changeIndicatorWidth with a rect one pixel wider.
        dirtyRect = Rect(0, 0, width, viewHeight)
        timeUtil = TimeUtil()
        changeIndicatorWidth()
        initRangeCursor()
    }

    @Synchronized
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceDestroyed = true
    }

    /**
     * Re-runs initParam so the draw width and cursor sizes match the current view before the
     * redraw.
     */
    fun setScrollEnable(scrollEnable: Boolean) {
        this.scrollEnable = scrollEnable
        initParam(viewWidth)
        if (cursorEnable()) {
            cursorGroup.setFreezeMode(!(this.scrollEnable && touchEnable))
        }
        refreshWave()
    }

    fun setTouchEnable(touchEnable: Boolean) {
        this.touchEnable = touchEnable
        if (cursorEnable()) {
            cursorGroup.setFreezeMode(!(this.scrollEnable && touchEnable))
        }
    }

    private fun obtainParams(typedArray: TypedArray) {
        lineColor = typedArray.getColor(R.styleable.WaveSurfaceView_line_color, Color.WHITE)
        coverLineColor = typedArray.getColor(
            R.styleable.WaveSurfaceView_cover_line_color,
            Color.RED
        )
        indicatorLineColor =
            typedArray.getColor(R.styleable.WaveSurfaceView_indicator_line_color, Color.WHITE)
        waveBgColor = typedArray.getColor(R.styleable.WaveSurfaceView_wave_bg_color, Color.TRANSPARENT)
        graduateTextColor =
            typedArray.getColor(R.styleable.WaveSurfaceView_graduate_text_color, Color.WHITE)
        graduateLineColor = typedArray.getColor(
            R.styleable.WaveSurfaceView_graduate_line_color,
            this.resources.getColor(R.color.color_white_alpha_20)
        )
        midLineColor = typedArray.getColor(R.styleable.WaveSurfaceView_mid_line_color, Color.WHITE)
        mode = typedArray.getInt(R.styleable.WaveSurfaceView_mode, 0)
        // Wave height defaults to the dp_48 dimension; halfWaveHeight is the stroke extent above
        // and below the midline.
        waveHeight =
            typedArray.getDimension(
                R.styleable.WaveSurfaceView_wave_max_height,
                this.resources.getDimension(R.dimen.dp_48)
            ).toInt()
        halfWaveHeight = waveHeight / 2f
        calGraduateHeight()

    }

    private fun initPaint(paint: Paint, color: Int) {
        paint.color = color
        paint.strokeWidth = 1f
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * One sample column. time is in the same units callers pass (milliseconds for
     * DateUtils.millisToTime in showTimeText). waveData is the half-height in pixels, its sign
     * marking covered samples. draw says whether a vertical stroke is painted.
     */
    class WaveInfo : Cloneable {
        // 时间
        var time: Int = 0

        // y轴坐标，和波形高度有关
        var waveData: Float = 0f

        // 是否需要描绘竖线
        var draw: Boolean = false

        /**
         * A field-by-field copy; all fields are primitives, so the copy shares no state with the
         * source.
         */
        @Throws(CloneNotSupportedException::class)
        public override fun clone(): WaveInfo {
            return super.clone() as WaveInfo
        }
    }

    /*
	 * 根据原始数据恢复波形，并平均分配时间
	 */
    fun restoreWave(waveDataList: List<Int>, duration: Int) {
        // Appends after any existing samples, using abs so all restored samples are uncovered.
        // Times are spread evenly and accumulated in a double: duration 1000 over 4 values gives
        // 250, 500, 750, 1000. An empty list divides by zero in float arithmetic but never enters
        // the loop.
        var waveData: Int
        val sizeInt = waveDataList.size
        val averageDuration = duration * 1f / sizeInt
        var realTime = 0.0
        for (i in 0 until sizeInt) {
            waveData = Math.abs(waveDataList[i])
            val condition = needDraw(waveInfoList.size)
            val sampleData = waveData.calculateSampleValue()
            val waveInfo = WaveInfo()
            waveInfo.draw = condition
            waveInfo.waveData = sampleData
            realTime = realTime + averageDuration
            waveInfo.time = realTime.toInt()
            waveInfoList.add(waveInfo)
        }
    }

    private fun needDraw(position: Int): Boolean {
        // Only even positions get a stroke, so the wave shows a line on every other pixel.
        return position % 2 == 0
    }

    // 播放光标音频绘制百分比换算采样点
    fun calculateIndex(startPos: Int, percentage: Float): Int {
        // Maps a fraction of the range from startPos to the end onto an index, clamped to the last
        // sample. Example: 200 samples, startPos 50, 0.5 gives 50 + 150 × 0.5 = 125.
        val realTotalSize = waveInfoList.size
        val realDrawWidth = realTotalSize - startPos
        val offset = realDrawWidth * percentage + startPos
        val firstVisibleItemIndex = offset.toInt()
        val processedFirstIndex = if (firstVisibleItemIndex > realTotalSize - 1)
            realTotalSize - 1
        else
            firstVisibleItemIndex
        return processedFirstIndex
    }

    /**
     * 把波形高度还原为音量值
     */
    fun getWaveDataByIndex(index: Int): Int {
        // Reverses calculateSampleValue: with waveHeight 48, a waveData of ±12 gives 12 × 90 / 48
        // × 2 = 45.
        val result = (Math.abs(waveInfoList[index].waveData) * 90f / waveHeight * 2).toInt()
        return result
    }

    fun getWaveTimeByIndex(index: Int): Int {
        return waveInfoList[index].time
    }

    /*
     * 实时画波形
     */
    fun drawDataBufferWave(sampleData: Int, indexToBeDraw: Int, time: Int) {
        // If the index already exists, the sample is overwritten and negated into the covered
        // colour. Otherwise a new sample is appended at the end, so the index is expected to equal
        // the list size in that case.
        var data = Math.abs(sampleData)
        var draw = needDraw(indexToBeDraw)
        val indexToBeDrawVisible = indexToBeDraw < waveInfoList.size
        if (indexToBeDrawVisible) {
            data = -data
        }
        val waveInfo = if (waveInfoList.size > indexToBeDraw) {
            waveInfoList[indexToBeDraw]
        } else {
            WaveInfo().also {
                it.draw = draw
                waveInfoList.add(it)
            }
        }
        waveInfo.waveData = data.calculateSampleValue()
        waveInfo.time = time

        // Advances the scroll one sample per recorded frame, keeping the newest sample under the
        // indicator.
        changeScrollX()
        drawLines()
    }

    fun drawInsertDataBufferWave(sampleData: Int, indexToBeDraw: Int, time: Int) {
        // Inserted samples are always stored negative, so they draw in the cover colour.
        val data = -Math.abs(sampleData)
        val draw = needDraw(indexToBeDraw)
        val waveInfo = WaveInfo().also {
            it.draw = draw
            it.waveData = data.calculateSampleValue()
            it.time = time
        }
        waveInfoList.add(indexToBeDraw, waveInfo)
        // 后续可见数据的时间顺延
        val frameDuration = time - if (indexToBeDraw > 0) waveInfoList[indexToBeDraw - 1].time else 0
        for (i in indexToBeDraw + 1 until visibleEndIndex) {
            waveInfoList[i].time += frameDuration
        }
        changeScrollX()
        cursorGroup.setEndPosition(indexToBeDraw)
        drawLines()
    }

    /**
     * 按总时长重新平均分配每个采样点的时间
     */
    fun updateWaveTimeAfterInsert(totalDuration: Int) {
        // Integer average, so the list must not be empty. Example: 1000 over 3 samples gives 333,
        // 666, 999.
        val frameCount = waveInfoList.size
        val averageDuration = totalDuration / frameCount
        Log.d(TAG, "updateWaveTimeAfterInsert averageDuration:$averageDuration")
        var realTime = 0
        for (i in 0 until frameCount) {
            val waveInfo = waveInfoList[i]
            realTime += averageDuration
            waveInfo.time = realTime
        }
        refreshWave()
    }

    private fun changeScrollX() {
        mScrollX += 1
        previewPointCallBack()
    }

    /*
     * 实时画选区内录制的波形
     */
    fun drawDataBufferWaveCursor(
        sampleData: Int,
        time: Int,
        startIndex: Int,
        endIndex: Int,
        percentage: Float
    ) {
        // Example: start 100, end 300, 0.25 gives 150.5, truncated to 150.
        val offset = computeCursorCurrentIndex(percentage, startIndex, endIndex)
        val indexToBeDraw = offset.toInt()
        var data = Math.abs(sampleData)
        val waveInfo = waveInfoList[indexToBeDraw]
        waveInfo.draw = needDraw(indexToBeDraw)
        waveInfo.time = time
        waveInfo.waveData = data.calculateSampleValue()
        // The new sample is negated first, then each earlier sample back to the selection start is
        // negated until one already negative is met. Example: if frames up to 110 are marked and
        // index is 113, then 113, 112 and 111 are negated.
        val min = maxOf(startIndex, 0)
        for (i in indexToBeDraw downTo min) {
            val backedWaveInfo = waveInfoList[i]
            if (backedWaveInfo.waveData < 0) {
                break
            } else {
                backedWaveInfo.waveData = -backedWaveInfo.waveData
            }
        }
        mScrollX = minScrollX + indexToBeDraw
        previewPointCallBack()
        drawLines()
    }

    /*
     * 把分贝值换算为波形高度，90 对应满幅
     */
    private fun Int.calculateSampleValue(): Float {
        // 90 is full scale. Example: waveHeight 48 and value 45 give 45 / 90 × 48 / 2 = 12 px
        // above and below the midline; a negative input stays negative.
        val maxRange = 90f
        val positiveValue = this / maxRange * waveHeight / 2
        return positiveValue
    }

    /**
     * 设置选区可见性
     */
    fun setCursorVisible(visible: Boolean) {
        // Returns early when unchanged to avoid a redundant redraw.
        if (cursorGroup.getTouchEnable() == visible) {
            return
        }
        cursorGroup.setTouchEnable(visible)
        delayRefreshDraw()
    }

    fun cursorEnable(): Boolean {
        return cursorGroupEnable
    }

    fun cursorVisible(): Boolean {
        return cursorGroup.getTouchEnable()
    }

    private fun drawCursors(canvas: Canvas?) {
        if (cursorGroupEnable) {
            cursorGroup.onDraw(canvas)
        }
    }

    /**
     * 可绘制区域
     */
    private fun changeIndicatorWidth() {
        drawWaveWidth = viewWidth
        // The extra pixel keeps the column at x = width inside the locked region.
        dirtyRect = Rect(0, 0, drawWaveWidth + 1, viewHeight)
    }

    /**
     * Places the indicator proportionally between playCursor and the end, rounding half up.
     * Example: 400 samples, playCursor 100, 0.5 gives minScrollX + 100 + 150.
     */
    fun drawScrollWave(percentage: Float, playCursor: Int) {
        var realPercentage: Float = percentage
        // 边界检测
        if (percentage > 1.0f) {
            realPercentage = 1.0f
        }
        val realTotalSize = waveInfoList.size
        val realDrawWidth = realTotalSize - playCursor
        mScrollX = (minScrollX + playCursor + realDrawWidth * realPercentage + 0.5f).toInt()
        drawScrollWave()
    }

    fun drawCursorScrollWave(percentage: Float, playCursor: Int, endCursor: Int) {
        mScrollX = (minScrollX + computeCursorCurrentIndex(percentage, playCursor, endCursor)).toInt()
        drawScrollWave()
    }

    private fun drawScrollWave() {
        drawLines()
        previewPointCallBack()
    }

    private fun executeThreads() {
        executorService.execute(this)
    }

    /**
     * Debounces redraw requests: pending posts are removed, so a burst of calls within 10 ms
     * yields one queued frame. Nothing happens while detached, because there is no handler.
     */
    private fun delayRefreshDraw() {
        val handler = getHandler()
        if (handler != null) {
            val task = refreshWaveViewTask ?: return
            handler.removeCallbacks(task)
            handler.postDelayed(task, 10)
        }
    }

    fun refreshWave() {
        drawLines()
    }

    private fun drawLines() {
        // Called both on the main thread and on the draw executor. The monitor serialises frames
        // with surface lifecycle changes and with list shortening in deleteWave and
        // restoreWaveInfo.
        if (!isShown) {
            return
        }
        synchronized(this) {
            val surface = mSurfaceHolder.surface
            if (surfaceDestroyed || surface == null || !surface.isValid) {
                return
            }
            // lockCanvas can return null while the surface is unusable; that case skips the frame
            // without posting.
            val canvas = mSurfaceHolder.lockCanvas(dirtyRect) ?: return
            try {
                // 清空画布
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                // After this translate, x equals the sample index and y 0 is the wave midline,
                // which every helper below relies on.
                canvas.translate((-mScrollX).toFloat(), halfWaveHeight + offsetY)
                // 画指示线
                drawIndicator(canvas)
                // 画背景、刻度和采样线
                drawSampleLines(canvas)
                drawMidLine(canvas)
                // 绘制选区
                drawCursors(canvas)
            } finally {
                // In finally so the canvas is posted and unlocked even if a draw call throws.
                mSurfaceHolder.unlockCanvasAndPost(canvas)
            }
        }
    }

    /**
     * 画指示线及顶部圆点
     */
    private fun drawIndicator(canvas: Canvas) {
        val x = getIndicatorSampleIndex()
        // The short mode spans just the wave; other modes start 10 px below the view top, above
        // the time band.
        val m1 = if (mode == MODE_SHORT) -halfWaveHeight else -halfWaveHeight - offsetY + 10
        val m2 = if (mode == MODE_SHORT) halfWaveHeight else halfWaveHeight + offsetY
        val startPoint = x.toFloat()
        val top = m1
        val bottom = m2
        canvas.drawCircle(startPoint, top, dp4.toFloat(), mPaint)
        canvas.drawLine(startPoint, top, startPoint, bottom, mPaint)
    }

    private fun enoughIndicatorLine(): Boolean {
        return waveInfoList.size - 1 > indicatorWidth
    }

    private fun drawMidLine(canvas: Canvas) {
        val start = mScrollX.toFloat()
        val end = (mScrollX + viewWidth).toFloat()
        val y = 0f
        canvas.drawLine(start, y, end, y, midLinePaint)
    }

    /**
     * 画可见区域内的背景、时间刻度和采样线
     */
    private fun drawSampleLines(canvas: Canvas) {
        // Iterates only the visible samples, from max(mScrollX, 0) up to visibleEndIndex; negative
        // scroll leaves blank space left of sample 0.
        val realStartX = max(mScrollX, 0)
        val endWidth = visibleEndIndex
        val textPositionY: Float
        if (endWidth <= 0) {
            return
        }
        val waveBgLeft = realStartX.toFloat()
        val waveBgTop = -halfWaveHeight
        val waveBgRight = endWidth.toFloat()
        val waveBgBottom = halfWaveHeight
        canvas.drawRoundRect(
            waveBgLeft,
            waveBgTop,
            waveBgRight,
            waveBgBottom,
            dp4.toFloat(),
            dp4.toFloat(),
            waveBgPaint!!
        )
        // In translated coordinates this is the view's top edge, since the translate added
        // halfWaveHeight + offsetY.
        val bottom = -offsetY - halfWaveHeight
        if (mode == MODE_SHORT) {
            // The short mode has no label band, so labels sit on the bottom of the wave area;
            // otherwise the baseline is set so the text fits just under the top edge plus dp4.
            textPositionY = halfWaveHeight - 2
        } else {
            textPositionY = bottom + (Math.abs(graduateTextPaint!!.ascent()) - graduateTextPaint!!.descent()) + dp4
        }
        var i = realStartX
        while (i < endWidth) {
            val waveInfo = waveInfoList[i]
            val textPositionX = i.toFloat()
            if (i % drawTimeStep == 0) {
                val time = timeUtil!!.getFormatTime(waveInfo.time)
                canvas.drawText(time, 0, time.size, textPositionX, textPositionY, graduateTextPaint!!)
                if (i != 0) {
                    canvas.drawLine(
                        textPositionX,
                        -halfWaveHeight,
                        textPositionX,
                        halfWaveHeight,
                        graduateLinePaint!!
                    )
                }
            }
            if (waveInfo.draw) {
                val drawValue = waveInfo.waveData
                // The stroke is drawn from waveData to its negation, so sign only picks the paint
                // and the line is symmetric either way.
                val currentPaint = if (drawValue < 0f) coverLinePaint else linePaint
                canvas.drawLine(textPositionX, drawValue, textPositionX, -drawValue, currentPaint)
            }
            i++
        }
    }

    /**
     * 能看见的最后一个点
     */
    private val visibleEndIndex: Int
        get() {
            // The smaller of the list size and the last column in view. Example: mScrollX 200,
            // width 1000, 900 samples gives 900.
            val realTotalSize = waveInfoList.size
            val visibleEndIndex = mScrollX + drawWaveWidth
            return if (realTotalSize >= visibleEndIndex) visibleEndIndex else realTotalSize
        }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Input falls through to the default handling when touch or scrolling is off, there are no
        // samples, or a snap-back animation is running.
        if (!(scrollEnable && touchEnable) || waveInfoList.isEmpty() || isInAnimation) {
            return super.onTouchEvent(event)
        }
        // 选区优先处理触摸事件
        if (interceptCursorEvent(event)) {
            // Draws the frame on the main thread so cursor drags show immediately. A finish report
            // is scheduled only if onOverMove moved the wave.
            run()
            val action = event.actionMasked
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && waveIndicatorChanged
            ) {
                postFinishCallBackTask()
            }
            return true
        }
        clearFinishCallBackTask()
        gestureDetector!!.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastEvX = event.x.toDouble()
                statusOnTouch = recordStatus
                waveViewCallBack.onTouchStarted()
                // Status 0 or 3 allows no drag past the bounds; other statuses allow
                // OVER_DRAG_LENGTH, which checkOverScroll animates back on release.
                overDragLength = if (recordStatus == 0 || recordStatus == 3) {
					0
				} else {
					OVER_DRAG_LENGTH
				}
                showTimeText()
            }

            MotionEvent.ACTION_MOVE -> {
                val evX = computeEvX(event)
                // The finger delta is negated: dragging right decreases mScrollX and reveals
                // earlier samples.
                scrollBy(-evX.toInt(), 0)
                showTimeText()
                hasMoved = true
                return true
            }

            // The snap-back, or an immediate call if in bounds, resets the drag origin and starts
            // the 300 ms finish timer.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> checkOverScroll(Runnable {
				lastEvX = -1.0
				postFinishCallBackTask()
            })

            else -> {}
        }
        hasMoved = true
        return true
    }

    val maxSampleIndex: Int
        /**
         * 最大
         */
        get() {
            // The last valid index, or 0 for an empty list; used as the cursor group's upper
            // bound.
            var sampleIndex = waveInfoList.size
            // 不显示多余频率点
            sampleIndex = if (sampleIndex != 0) sampleIndex - 1 else 0
            return sampleIndex
        }

    private fun interceptCursorEvent(event: MotionEvent): Boolean {
        if (!cursorGroupEnable) {
            return false
        }
        // The cursor group needs the current scroll and bound on every event, since both change
        // between touches.
        cursorGroup.setOffsetX(mScrollX)
        cursorGroup.setMaxPosition(maxSampleIndex)
        return cursorGroup.onTouch(event)
    }

    private fun showTimeText() {
        // Skipped when the indicator is off the data, since indicatorTime would index out of
        // range.
        if (!indicatorOverflow()) {
            val indicatorX = indicatorWidth
            val indicatorY = waveHeight * 2
            val timeText = DateUtils.millisToTime(indicatorTime)
            waveViewCallBack.onTimeAndPosition(indicatorX, indicatorY, timeText)
        }
    }

    /*
     * evX = 本次位置的x - 上次位置的x，表示移动的相对位移，移动多少就改变多少，最终产生平滑移动的效果
     */
     private var lastEvX = -1.0

    /**
     * lastEvX of -1.0 marks no previous position, giving a zero delta; ACTION_DOWN sets it to the
     * touch x first.
     */
    private fun computeEvX(event: MotionEvent): Double {
        val currentEvX = event.x.toDouble()
        val evX = if (lastEvX == -1.0) 0.0 else currentEvX - lastEvX
        lastEvX = event.x.toDouble()
        return evX
    }

    override fun scrollBy(dx: Int, dy: Int) {
        // The bounds are minScrollX to maxScrollX, or the selected start and end indices when the
        // cursors are shown. Example: width 1000 and 300 samples give -500 to -200, and a drag may
        // reach -600 to -100.
        var startScrollX: Int = minScrollX
        var endScrollX: Int = maxScrollX
        if (cursorEnable()) {
            endScrollX = startScrollX + endCursorInfo.getIndex()
            startScrollX += startCursorInfo.getIndex()
        }
        mScrollX += dx
        // Reaching a clamp during a fling stops it; scrollEnd then animates back inside the strict
        // bounds.
        if (mScrollX < startScrollX - overDragLength) {
            mScrollX = startScrollX - overDragLength
            if (waveViewGestureListener.isRunning()) {
                waveViewGestureListener.cancel()
                scrollEnd()
            }
        } else if (mScrollX > endScrollX + overDragLength) {
            mScrollX = endScrollX + overDragLength
            if (waveViewGestureListener.isRunning()) {
                waveViewGestureListener.cancel()
                scrollEnd()
            }
        } else {
            super.scrollBy(dx, dy)
        }
        // Each scroll step queues a frame on the draw thread instead of drawing on the caller.
        executorService?.execute(this)
        previewPointCallBack()
    }

    /*
     * 滚动超过边界检测
     */
    private fun checkOverScroll(callBack: Runnable?) {
        // Unlike scrollBy, this uses the strict bounds with no over-drag. Any pending finish
        // report is cancelled, because the callback reposts it when the scroll settles.
        if (isInAnimation) {
            return
        }
        clearFinishCallBackTask()
        var startScrollX: Int = minScrollX
        var endScrollX: Int = maxScrollX
        if (cursorEnable()) {
            endScrollX = startScrollX + endCursorInfo.getIndex()
            startScrollX += startCursorInfo.getIndex()
        }
        if (mScrollX < startScrollX) {
            animateScrollTo(startScrollX, callBack)
        } else if (mScrollX > endScrollX) {
            animateScrollTo(endScrollX, callBack)
        } else {
            callBack?.run()
        }
    }

    private fun clearFinishCallBackTask() {
        val handler = getHandler()
        if (handler != null) {
            handler.removeCallbacks(onFinishCallBack)
        }
    }

    /**
     * Gestures are disabled during the animation so a fling cannot fight it. Every frame writes
     * mScrollX, queues a draw and reports the indicator. The callback runs on end, before
     * isInAnimation is cleared.
     */
    private fun animateScrollTo(desScrollX: Int, callBack: Runnable?) {
        isInAnimation = true
        val startScrollX = mScrollX
        waveViewGestureListener.setEnable(false)
        waveViewGestureListener.cancel()
        val animatorSet = ValueAnimator.ofInt(startScrollX, desScrollX)
        animatorSet.addUpdateListener { valueAnimator ->
			val scrollX = valueAnimator.animatedValue as Int
			// 直接赋值
			mScrollX = scrollX
			// 拉回
			scrollTo(scrollX, 0)
			executorService.execute(this@WaveSurfaceView)
            previewPointCallBack()
        }
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                callBack?.run()
                isInAnimation = false
                waveViewGestureListener.setEnable(true)
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                waveViewGestureListener.setEnable(true)
            }

        })
        animatorSet.start()
    }

    /**
     * At this scroll the indicator sits on the last sample: with 300 samples and indicatorWidth
     * 500 it is -200, and the index is -200 + 500 - 1 = 299.
     */
    private val maxScrollX: Int
        // 最大
        get() = minScrollX + waveInfoList.size

    // 回调指示线所在采样点及其时间
    private fun previewPointCallBack() {
        // Reports nothing while the indicator is outside the list, so receivers keep the last
        // valid position.
        val indicatorSampleIndex = getIndicatorSampleIndex()
        val waveSize = waveInfoList.size
        if (waveSize - 1 >= indicatorSampleIndex && indicatorSampleIndex >= 0) {
            val waveInfo = waveInfoList[indicatorSampleIndex]
            previewStartPoint[0] = indicatorSampleIndex + 1
            previewStartPoint[1] = waveInfo.time
            waveViewCallBack.onWaveViewScrolled(previewStartPoint)
        }
    }

    /**
     * 返回指示线所在采样点
     */
    fun getIndicatorSampleIndex(): Int {
        // Subtracts one only for positive positions, so scroll positions minScrollX and minScrollX
        // + 1 both map to sample 0.
        val position = mScrollX + indicatorWidth
        val index: Int = if (position > 0) {
            position - 1
        } else {
            position
        }
        return index
    }

    private val indicatorTime: Int
        get() {
            val indicatorSampleIndex: Int = getIndicatorSampleIndex()
            // Indexes directly, so callers must check indicatorOverflow first, as showTimeText
            // does.
            return waveInfoList[indicatorSampleIndex].time
        }

    private fun indicatorOverflow(): Boolean {
        val indicatorSampleIndex: Int = getIndicatorSampleIndex()
        return indicatorSampleIndex < 0 || indicatorSampleIndex >= waveInfoList.size
    }

    val isOnIndicatorLine: Boolean
        get() {
            return getIndicatorSampleIndex() == maxSampleIndex
        }

    interface OnWaveViewCallBack {
        // position:
        // 0 表示指示线所在采样点序号 ； 1 表示该点时间
        fun onWaveViewScrolled(position: IntArray)

        // touch start
        fun onTouchStarted()

        // 选区显示或隐藏时回调
        fun onCursorVisibleChange(visible: Boolean)

        // touch finished
        fun onTouchFinished(status: Int)
        fun onCursorChange(startCursorInfo: CursorInfo, endCursorInfo: CursorInfo)
        /**
         * position is always indicatorWidth, and y is twice the wave height.
         */
        fun onTimeAndPosition(position: Int, y: Int, time: String)
    }


    override fun run() {
        // Used as the executor task; frames are drawn only while recording status is 0 or
        // scrolling is enabled.
        if (drawEnable() || scrollEnable) {
            drawLines()
        }
    }

    override fun onOverMove(overMove: Int) {
        // Called when a cursor is dragged past the visible edge; the wave scrolls the other way
        // and the finish report is rescheduled.
        mScrollX -= overMove
        previewPointCallBack()
        waveIndicatorChanged = true
        callScrollChangeDelay()
    }

    /**
     * 显示时间并重新延迟触摸结束回调
     */
    private fun callScrollChangeDelay() {
        showTimeText()
        clearFinishCallBackTask()
        postFinishCallBackTask()
    }

    override fun onCursorPositionChange(position1: Int, position2: Int) {
        // A start after the end is ignored, leaving both infos unchanged. X is the index relative
        // to the scroll, and the change flag compares with the previous index.
        if (position1 > position2) {
            return
        }
        val startTime = waveInfoList[position1].time.toLong()
        val startIndex = position1 - mScrollX
        startCursorInfo.setChange(position1 != startCursorInfo.getIndex())
        startCursorInfo.setTime(startTime)
        startCursorInfo.setIndex(position1)
        startCursorInfo.setX(startIndex)
        val endTime = waveInfoList[position2].time.toLong()
        val endIndex = position2 - mScrollX
        endCursorInfo.setChange(position2 != endCursorInfo.getIndex())
        endCursorInfo.setIndex(position2)
        endCursorInfo.setTime(endTime)
        endCursorInfo.setX(endIndex)
        waveViewCallBack.onCursorChange(startCursorInfo, endCursorInfo)
    }

    override fun onTouchFinish() {
        val indexFirst: Int = getIndicatorSampleIndex()
        // Only an indicator outside the selection is pulled back; inside it, nothing is reported
        // here.
        val indexEnter = indexFirst < startCursorInfo.getIndex() || indexFirst > endCursorInfo.getIndex()
        if (indexEnter) {
            // 指示线在选区外时拉回选区
            checkOverScroll(Runnable { onFinishCallBack.run() })
        }
    }

    /**
     * Called by the gesture listener for each fling step; restarting the timer delays the finish
     * report until the fling stops.
     */
    override fun changeScroll(distanceX: Int) {
        clearFinishCallBackTask()
        postFinishCallBackTask()
        // 滑动行为直接实时刷新
        scrollBy(distanceX, scrollY)
        showTimeText()
    }

    private fun postFinishCallBackTask() {
        // Does nothing while the view is detached, when getHandler() is null.
        getHandler()?.postDelayed(onFinishCallBack, 300)
    }

    /**
     * Ignored during a snap-back, which already runs its own callback.
     */
    override fun scrollEnd() {
        if (isInAnimation) {
            return
        }
        checkOverScroll(onFinishCallBack)
    }

    fun deleteWave(startPoint: Int, endPoint: Int, totalDuration: Int) {
        // Samples from startPoint up to but not including endPoint. WaveInfo does not override
        // equals, so removeAll matches these exact objects.
        val deleteWaveInfoList: MutableList<WaveInfo> = ArrayList()
        for (i in startPoint until endPoint) {
            deleteWaveInfoList.add(waveInfoList[i])
        }
        // A single bulk removal copies the copy-on-write list once instead of once per element.
        // Under the monitor that drawLines holds, so a frame never reads past the shortened list.
        synchronized(this) { waveInfoList.removeAll(deleteWaveInfoList) }
        reCalculateTime(totalDuration)
        refreshAfterWaveLengthChanged()
    }

    private fun refreshAfterWaveLengthChanged() {
        // Clamps a scroll that now falls outside the shorter or longer list, then tells the cursor
        // group the new last index.
        if (mScrollX < minScrollX) {
            scrollToFirstWave()
        } else if (mScrollX > maxScrollX) {
            scrollToIndicator()
        }
        cursorGroup.setMaxPosition(maxSampleIndex)
        refreshWave()
        if (waveInfoList.isEmpty()) {
            // An empty wave reports index and time 0 with a fresh array.
            waveViewCallBack.onWaveViewScrolled(IntArray(2))
        }
    }

    /**
     * 删除之后需要重新计算时间序列
     */
    private fun reCalculateTime(totalDuration: Int) {
        if (waveInfoList.isEmpty()) {
            return
        }
        val size = waveInfoList.size
        // The float average is accumulated in a double and truncated. Example: 1000 over 4 gives
        // 250, 500, 750, 1000.
        val averageDuration = totalDuration * 1f / size
        Log.d(
            TAG,
            "reCalculateTime totalTime:$totalDuration sampleSize:$size frameDuration:$averageDuration"
        )
        var duration = 0.0
        for (waveInfo in waveInfoList) {
            duration += averageDuration
            waveInfo.time = duration.toInt()
        }
    }

    @Synchronized
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Detach shuts the executor down, so a re-attached view needs a new one to draw again.
        if (executorService.isShutdown) {
            executorService = newDrawExecutor()
        }
        if (refreshWaveViewTask == null) {
            refreshWaveViewTask = Runnable { executeThreads() }
        }
    }

    @Synchronized
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        waveViewGestureListener.cancel()
        val handler = getHandler()
        // Pending redraws and finish reports are removed. shutdown still lets already-queued
        // frames finish, and the null task makes delayRefreshDraw do nothing until re-attach.
        refreshWaveViewTask?.let { handler?.removeCallbacks(it) }
        handler?.removeCallbacks(onFinishCallBack)
        refreshWaveViewTask = null
        if (executorService != null) {
            if (!executorService.isShutdown) {
                executorService.shutdown()
            }
        }
    }

    /**
     * Sets the height for the mode and writes it into the layout params, so the view must already
     * have layout params. calGraduateHeight then recomputes offsetY for the new height.
     */
    fun setMode(mode: Int) {
        this.mode = mode
        when (mode) {
            MODE_SHORT -> viewHeight = this.resources.getDimension(R.dimen.dp_60).toInt()
            MODE_MIDDLE -> viewHeight = this.resources.getDimension(R.dimen.dp_76).toInt()
            MODE_TALL -> viewHeight = this.resources.getDimension(R.dimen.dp_108).toInt()
            else -> {}
        }
        calGraduateHeight()
        val params = getLayoutParams()
        params.height = viewHeight
        requestLayout()
    }

    private fun calGraduateHeight() {
		graduateHeight =
			if (mode == MODE_SHORT) 0 else this.resources.getDimension(R.dimen.dp_20).toInt()
		// Centres the wave in the space below the label band. Example: height 200, band 40, wave
		// 96 gives 40 + 32 = 72, so the midline is at 48 + 72 = 120, the middle of 40 to 200.
		offsetY = graduateHeight + (viewHeight - graduateHeight - waveHeight) / 2
    }

    /**
     * The setter forwards each change to the cursor group; setRecordStatus changes it for statuses
     * 3 and 4.
     */
    var cursorMode = CursorDrawable.MODE_VERTICAL
        set(cursorMode) {
            field = cursorMode
            cursorGroup.setCursorMode(cursorMode)
        }

    /**
     * 备份当前波形数据
     */
    fun backupWaveInfo() {
        // Each sample is cloned, so later sign flips and time changes to the live list leave the
        // backup untouched.
        backedWaveInfoList = ArrayList()
        try {
            for (waveInfo in waveInfoList) {
                backedWaveInfoList!!.add(waveInfo.clone())
            }
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
        }
    }

    fun getOriginalWaveDataList(): MutableList<Int> {
        val list: MutableList<Int> = ArrayList()
        for (waveDataInfo in waveInfoList) {
            // Uses the same inverse conversion as getWaveDataByIndex, dropping the covered sign.
            val waveData =
                (Math.abs(waveDataInfo.waveData) * 90f / waveHeight * 2).toInt()
            list.add(waveData)
        }
        return list
    }

    fun restoreWaveInfo() {
        if (backedWaveInfoList == null) {
            Log.e(TAG, "还原备份的波形数据失败")
            return
        }
        // The list is swapped under the draw monitor, so a frame never mixes the old and new
        // lists. The backup is cleared, so a second restore only logs.
        synchronized(this) { waveInfoList = CopyOnWriteArrayList(backedWaveInfoList!!) }
        backedWaveInfoList = null
        refreshAfterWaveLengthChanged()
    }

    private fun computeCursorCurrentIndex(
        currentPercentage: Float,
        startPosition: Int,
        endPosition: Int
    ): Float {
        val realPercentage = if (currentPercentage > 1.0f) 1.0f else currentPercentage
        // Caps the fraction at 1 and adds 0.5 so truncation by callers rounds to the nearest
        // index.
        return startPosition + realPercentage * (endPosition - startPosition) + 0.5f
    }
}
