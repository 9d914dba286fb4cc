/*
 * Drives the course-recording editor screen, which has a handwriting canvas over an optional PDF
 * or web-page slide background, fixed and floating pictures, and an audio waveform strip. The
 * activity acts as the view side of MakerPresenter. Most methods either pass a presenter request
 * on to a child widget (waveform, handwriting view, PDF view, web view, pop-ups), or pass a UI
 * event (clicks, long clicks, broadcasts, activity results, screenshots) back to the presenter.
 * Start-up runs in a fixed order: onCreate builds the presenter link, dialogs and async root,
 * initView wires widgets and receivers, and onUiReady binds clicks and shows the guide.
 * switchHandWritingView must assign the lateinit handWritingView before any method that uses it
 * runs, or Kotlin throws. Views are looked up with findViewById on every use instead of being
 * cached, and onDestroy releases receivers, observers, dialogs and the web view.
 */
package com.zalnerex.cwpmaker.other.ui.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.ScrollHandle
import com.xh.common.base.BaseActivity
import com.xh.common.constant.Config
import com.xh.common.listener.ScreenshotContentObserver
import com.xh.common.util.ToastUtils
import com.xh.common.util.other.FileUtils
import com.xh.common.util.other.ScreenUtils
import com.xh.common.util.other.SharedPreferManager
import com.xh.common.util.other.Util
import com.xh.handwriting.MakerHandWritingViewWrapper
import com.xh.handwriting.MakerPDFHandWritingViewWrapper
import com.xh.logutils.LogLevel
import com.xh.player.action.base.BasePenAction
import com.xh.player.ppt.PowerPointJsInterface
import com.xh.player.util.ClearTextHoverCache
import com.xh.player.widget.RecordPdfListener
import com.xh.xhcore.common.http.strategy.LogUtils
import com.zalnerex.cwpmaker.R
import com.zalnerex.cwpmaker.bean.RecordStatusParams
import com.zalnerex.cwpmaker.guide.ui.GuideView
import com.zalnerex.cwpmaker.guide.ui.IGuideView
import com.zalnerex.cwpmaker.other.model.impl.MakerModel
import com.zalnerex.cwpmaker.other.presenter.impl.MakerPresenter
import com.zalnerex.cwpmaker.other.ui.IMakerView
import com.zalnerex.cwpmaker.utils.ColorUtil
import com.zalnerex.cwpmaker.utils.CwpCrashUtils
import com.zalnerex.cwpmaker.utils.DialogUtils
import com.zalnerex.cwpmaker.utils.PenEventFilter
import com.zalnerex.cwpmaker.utils.ViewUtil
import com.zalnerex.cwpmaker.widget.AreaActionsPop
import com.zalnerex.cwpmaker.widget.AsyncViewRootImpl
import com.zalnerex.cwpmaker.widget.CanvasBufferLayer
import com.zalnerex.cwpmaker.widget.ChooseResourceDialogFragment
import com.zalnerex.cwpmaker.widget.ColorPenPop
import com.zalnerex.cwpmaker.widget.ContainerFrameLayout
import com.zalnerex.cwpmaker.widget.DelayContinuousTouchListener
import com.zalnerex.cwpmaker.widget.DrawTextView
import com.zalnerex.cwpmaker.widget.DrawableScrollView
import com.zalnerex.cwpmaker.widget.ExitDialogFragment
import com.zalnerex.cwpmaker.widget.FloatLayout
import com.zalnerex.cwpmaker.widget.FloatingPictureView
import com.zalnerex.cwpmaker.widget.HandWritingLinePop
import com.zalnerex.cwpmaker.widget.HelpCenterDialog
import com.zalnerex.cwpmaker.widget.IHandWritingView
import com.zalnerex.cwpmaker.widget.MakerPDFView
import com.zalnerex.cwpmaker.widget.MeasureCallLinearLayout
import com.zalnerex.cwpmaker.widget.PowerPointWebView
import com.zalnerex.cwpmaker.widget.PreviewButtonView
import com.zalnerex.cwpmaker.widget.SHProgressDialog
import com.zalnerex.cwpmaker.widget.SelectResourcesPopupWindow
import com.zalnerex.cwpmaker.widget.ThreadProcessDialog
import com.zalnerex.cwpmaker.widget.ViewContainerFrameLayout
import com.zalnerex.cwpmaker.widget.WaveSurfaceView
import com.zalnerex.provider.core.font.FontProvider
import com.zalnerex.provider.core.font.FontType
import com.zalnerex.resourcecenter.ui.impl.ResourceCenterActivity
import com.pelnotor.xh_handwriting.HandWritingView
import com.pelnotor.xh_handwriting.inner.PageSize

import java.io.File

/**
 * A single onClick with one when-branch serves every bound button and popup child. onLongClick
 * serves the fixed pictures in the main image container. OnChildChangeCall is called by both
 * picture containers so the presenter can re-check which actions are enabled.
 */
class MakerActivity : BaseActivity<IMakerView, MakerPresenter>(), IMakerView, View.OnClickListener,
        View.OnLongClickListener, ViewContainerFrameLayout.OnChildChangeCall {

    /**
     * Created in onCreate and quit in onDestroy. asyncViewRootHandler dereferences it with !!, so
     * reading that property before onCreate or after a failed creation throws.
     */
    private var asyncViewRoot: AsyncViewRootImpl? = null
    /**
     * Holds one of two wrapper types chosen by switchHandWritingView. Each switch replaces the
     * instance and removes the old one from its container, so listeners and settings are applied
     * again through initHandWritingView.
     */
    private lateinit var handWritingView: IHandWritingView
    /**
     * The last scroll state passed to switchPdfScrollStatus. It is compared with the next state so
     * that a change from scrolling to stopped can be detected.
     */
    private var isPdfScrolled: Boolean = false
    /**
     * Points to the same object as the base class presenter, cast in onCreate. Every presenter
     * call here goes through this reference, so nothing may call it before onCreate has assigned
     * it.
     */
    lateinit var makerPresenter: MakerPresenter
    /**
     * These three pop-ups are created once with the activity and reused each time they are shown.
     * Their selected-item state therefore persists between showings.
     */
    private val colorPenPop = ColorPenPop()
    private val handWritingLinePop = HandWritingLinePop()
    private val areaActionsPop = AreaActionsPop()
    /**
     * Holds only the most recently created floating picture. Each add method overwrites it before
     * placing the new view, so earlier floating pictures stay in the container but are no longer
     * referenced here.
     */
    private var mFloatingPictureView: FloatingPictureView? = null
    private var mSelectResourcesWindow: SelectResourcesPopupWindow? = null
    /**
     * The no-argument Handler binds to the looper of the thread that runs the field initializer,
     * which is the activity's main thread. post() routes presenter runnables through it, and
     * onDestroy removes anything still queued.
     */
    private val mHandler = Handler()
    private var mExitDialog: ExitDialogFragment? = null
    /**
     * Time in milliseconds of the last exit press made before recording started. showExitDialog
     * compares it with the current time to build the two-second double-press exit.
     */
    private var exitTime: Long = 0
    /**
     * Registered in onUiReady and unregistered in onDestroy only when it is non-null, so it stays
     * null if the UI never became ready.
     */
    private var screenshotContentObserver: ScreenshotContentObserver? = null
    /**
     * Recreated on every showResetReRecordDialog call. The previous instance is dismissed first so
     * two copies never stack.
     */
    private var resetReRecordDialog: ExitDialogFragment? = null

    /**
     * Stays null until initPDFView inflates its stub for the first time. Later initPDFView calls
     * reuse the same view and only make it visible again. Several methods dereference it with !!,
     * so they depend on that first call.
     */
    private var pdfView: MakerPDFView? = null

    /**
     * Rendering dialog. While it is showing, dispatchTouchEvent consumes every touch without
     * passing it on, and isRendering returns true, which switches PDF scrolling to the no-draw
     * path.
     */
    private var threadProcessDialog: ThreadProcessDialog? = null

    /**
     * Inflated from a ViewStub in onInitPowerPointWebView. Methods that use !! on it require that
     * call first, while the ?. callers quietly do nothing before it.
     */
    private var webView: PowerPointWebView? = null
    /**
     * Built lazily the first time showClearCanvasPop runs and then kept for reuse.
     */
    private var popupWindowClearCanvasTools: PopupWindow? = null

    //保存进度条
    private var progressDialog: SHProgressDialog? = null

    /**
     * A floating toggle for web-slide touch. initTogglePPtTouchFloatView creates it and sets its
     * top and bottom movement limits. updatePowerPointTouchEnableVisible adds it to or removes it
     * from the decor view.
     */
    private lateinit var btnTogglePPtTouchEnable: FloatLayout

    /**
     * A new dialog is created for every help-center click. onDestroy cancels only the latest one.
     */
    private var helpCenterDialog: HelpCenterDialog? = null

    /**
     * Wraps the save-tools layout. It is created in initView, so setSaveToolEnable and
     * hideSaveToolView must not run before that.
     */
    private lateinit var saveToolView: SaveToolView

    /**
     * Exposes the handler of the async view root for work that must run on that root's thread. It
     * throws if called before onCreate has created the root.
     */
    val asyncViewRootHandler: Handler
        get() = asyncViewRoot!!.handler

    companion object {
        private const val TAG = "MakerActivity"
    }

    /**
     * Creates the presenter bound to this view. onCreate later casts the base class's presenter
     * back to MakerPresenter to reach its specific methods.
     */
    override fun initPresenter() = MakerPresenter(this)

    /**
     * The order matters here. The float toggle is built first because it only reads views.
     * makerPresenter must be assigned before handlerExtras. intent.extras!! throws if the activity
     * was started without extras. The video manager gets the two picture containers, and the crash
     * callback is registered last so it can read the laid-out canvas.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTogglePPtTouchFloatView()
        makerPresenter = presenter as MakerPresenter
        // Created up front and never recreated. Touch blocking and the rendering checks depend on
        // this exact instance.
        threadProcessDialog = ThreadProcessDialog(this)
        //处理跳转参数
        makerPresenter.handlerExtras(intent.extras!!)
        // Created after the launch extras are handled. Anything that reads asyncViewRootHandler
        // must run after this line.
        asyncViewRoot = AsyncViewRootImpl(this)
        //只输出警告级别及以上的日志
        LogUtils.setLogLevel(LogLevel.LOG_LEVEL_WARNING)
        //处理视频
        makerPresenter.initVideoManager(findViewById(R.id.floatImageContainer), findViewById(R.id.imageContainer))
        //crash 处理
        handleCrash()
    }

    /**
     * measure(0, 0) passes MeasureSpec size 0 with mode UNSPECIFIED, so measuredHeight gives each
     * view's natural height before layout. The lowest position the toggle may reach is the
     * waveform row plus the toggle arrow. The highest position needs the record bar's real y,
     * which exists only after layout, so that part is posted.
     */
    private fun initTogglePPtTouchFloatView() {
        btnTogglePPtTouchEnable = FloatLayout(context)
        findViewById<LinearLayout>(R.id.waveSurfaceRl).measure(0, 0)
        findViewById<ImageView>(R.id.toggleWaveView).measure(0, 0)
        btnTogglePPtTouchEnable.setMinBottom(findViewById<LinearLayout>(R.id.waveSurfaceRl).measuredHeight + findViewById<ImageView>(R.id.toggleWaveView).measuredHeight)
        // The posted block runs after the first layout pass. For example, a record bar at y = 40
        // with height 96 gives a top limit of 136.
        findViewById<LinearLayout>(R.id.llRecordButtonContainer).post {
            btnTogglePPtTouchEnable.setMinTop(findViewById<LinearLayout>(R.id.llRecordButtonContainer).y.toInt() + findViewById<LinearLayout>(R.id.llRecordButtonContainer).height)
        }
    }

    /**
     * Also serves as the hook that sets window features. requestWindowFeature must happen before
     * content is added, which is why the no-title, fullscreen and keep-screen-on flags are set
     * here and not in onCreate.
     */
    override fun getLayoutResId(): Int {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)//设置全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)//保持亮屏
        return R.layout.activity_maker
    }

    /**
     * Connects the waveform and scroll view callbacks to the presenter. The waveform starts with
     * touch disabled. Both picture containers report child changes to onChildChange. The record
     * button starts not activated, and updateRecordBtnVisible activates it later.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.btnRecord).isActivated = false
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setScrollCallBack(presenter as MakerPresenter)
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setTouchEnable(false)
        findViewById<DrawableScrollView>(R.id.drawableScrollView).setScrollRecorder(presenter)
        findViewById<DrawableScrollView>(R.id.drawableScrollView).setCaptureCallBack(presenter)
        findViewById<ViewContainerFrameLayout>(R.id.floatImageContainer).setChildChangeCall(this)
        findViewById<ViewContainerFrameLayout>(R.id.imageContainer).setChildChangeCall(this)
        //按钮防抖动
        initNoDoubleClickListener()
        // Registered here and unregistered in onDestroy, so each activity instance has exactly one
        // registration.
        registerHeadsetPlugReceiver()
        saveToolView = SaveToolView(findViewById(R.id.layoutSaveToolView))
        // Runs once, on the preview layout's first measure: it collapses the waveform container
        // and then clears its own listener. Any later measure pass leaves the visibility alone.
        findViewById<MeasureCallLinearLayout>(R.id.layoutPreview).setMeasureListener {
            updateWaveViewContainerVisible(false)
            findViewById<MeasureCallLinearLayout>(R.id.layoutPreview).setMeasureListener(null)
        }
    }

    /**
     * Applied to every newly inflated handwriting view. The pen starts blue, and geometry,
     * view-change and motion events are routed to the presenter. The rubber size is read back from
     * the view so the presenter starts with the view's actual value.
     */
    private fun initHandWritingView() {
        handWritingView.setPenColor(ColorUtil.BLUE)
        handWritingView.setGeometryViewListener(makerPresenter.getGeometryViewListener())
        handWritingView.setViewChangeListener(presenter)
        handWritingView.setMotionEventCallback(presenter)
        makerPresenter.updateRubberSize(handWritingView.getRubberSize())
    }

    /**
     * Handwriting type 3 selects the PDF wrapper and any other value selects the plain wrapper.
     * The view is inflated with attachToRoot false and then added explicitly. The old view is
     * removed first, so the container always holds exactly one.
     */
    override fun switchHandWritingView() {
        findViewById<FrameLayout>(R.id.handWritingViewContainer).removeAllViews()
        // 3: PDF 手写类型
        if (makerPresenter.getHandWritingType() == 3) {
            handWritingView = LayoutInflater.from(this).inflate(R.layout.layout_pdf_handwriting_view, findViewById(R.id.handWritingViewContainer), false)
                    as MakerPDFHandWritingViewWrapper
            (handWritingView as MakerPDFHandWritingViewWrapper).apply {
                setStrokesScaleOffset(1f)
                // A pen touch on the PDF canvas stops any PDF fling still in progress, so strokes
                // land on a still page. This assumes initPDFView has already created pdfView.
                setOnPenDownListener { pdfView!!.stopFling() }
            }
            findViewById<FrameLayout>(R.id.handWritingViewContainer).addView(handWritingView as MakerPDFHandWritingViewWrapper)
        } else {
            handWritingView = LayoutInflater.from(this).inflate(R.layout.layout_xh_handwriting_view, findViewById(R.id.handWritingViewContainer), false)
                    as MakerHandWritingViewWrapper
            (handWritingView as MakerHandWritingViewWrapper).apply {
                setStrokesScaleOffset(1f)
            }
            findViewById<FrameLayout>(R.id.handWritingViewContainer).addView(handWritingView as MakerHandWritingViewWrapper)
        }
        // Listeners and pen colour belong to the old instance, so they are applied again to the
        // new one here.
        initHandWritingView()
    }

    override fun updateAxisUnit(axisUnit: Int) {
        handWritingView.setAxisUnit(axisUnit)
    }

    override fun getAxisUnit(): Int = handWritingView.getAxisUnit()

    /**
     * The requested size goes to the view, but the presenter stores the size the view reports
     * back, not the value passed in.
     */
    override fun updateRubberSize(rubberSize: Int) {
        handWritingView.updateRubberSize(rubberSize)
        makerPresenter.updateRubberSize(handWritingView.getRubberSize())
    }

    /**
     * Built when the activity is constructed. checkGuideView shows it through the support fragment
     * manager.
     */
    private val guideView: IGuideView = GuideView(this)

    /**
     * Runs once the base class reports that the UI is ready. The presenter initializes first. The
     * floating-image width limit is the screen width minus 40dp, so a 1920 px screen at density 2
     * gives 1920 - 80 = 1840 px. Then the listed buttons are bound to onClick, the screenshot
     * observer is registered and the guide is checked.
     */
    override fun onUiReady() {
        super.onUiReady()
        makerPresenter.onUIReady()
        makerPresenter.checkHandWritingCanDraw()
        initTimeText()
        Config.mFloatImageMaxWidth = (ScreenUtils.getScreenWidth(context)
                - Util.dipToPX(context, 40f))
        // Registers the whole decor view tree with the presenter's view data collection. Pop-up
        // contents are registered separately when they are created or shown.
        initCollectionData()
        //高频点击绑定点击事件
        ViewUtil.bindClick(intArrayOf(R.id.btnSaveCourse, R.id.layoutRecordContainer, R.id.btnPreview, R.id.btnReRecord,
                R.id.btn_rubber, R.id.btnColorPen, R.id.btnNoColorPen, R.id.btnTools, R.id.btnSelectResource,
                R.id.btnExit, R.id.btnExitReRecord, R.id.btnClearCanvas, R.id.btnRevoke, R.id.btnRecovery,
                R.id.btnAreaAction, R.id.btnWaveToggle, R.id.btnHelpCenter, R.id.btnPreviewPlay, R.id.btnCloseChooseRerecordMode,
                R.id.btn_edit_delete, R.id.btn_edit_re_record, R.id.btn_choose_rerecord_voice, R.id.btn_choose_rerecord_image,
                R.id.btn_choose_rerecord_all, R.id.btn_rerecord_complete, R.id.btn_insert, R.id.btn_rerecord_revoke, R.id.btn_rerecord_play), window.decorView as ViewGroup, this)

        // Pop-up children are not in the decor view, so they are not part of the bindClick list
        // above. showClearCanvasPop binds its own children each time it is shown.
        registerScreenShotContentObserver()
        checkGuideView()
    }

    /**
     * The preview layout is created for its side effects and no reference to it is kept.
     */
    override fun startVideoPreview(videoPath: String) {
        VideoPreviewLayout(this, videoPath)
    }

    private fun checkGuideView() {
        //检测是否显示新手引导界面
        guideView.show(supportFragmentManager)
    }

    /**
     * Watches the shared external image store without descendant URIs, passing false for
     * notifyForDescendants. Changes go to the presenter through setScreenCaptureChange, and the
     * observer's Handler is created on the main thread here.
     */
    private fun registerScreenShotContentObserver() {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        screenshotContentObserver = ScreenshotContentObserver(this, Handler(), uri)
        screenshotContentObserver!!.setScreenCaptureChange(presenter)
        contentResolver.registerContentObserver(uri, false, screenshotContentObserver!!)
    }

    private fun initCollectionData() {
        bindViewDataCollection(window.decorView)
    }

    /**
     * Locks or unlocks scrolling both on the blackboard scroll view and, when it exists, on the
     * PDF view, so the two surfaces stay consistent.
     */
    override fun setScrollViewEnable(enable: Boolean) {
        findViewById<DrawableScrollView>(R.id.drawableScrollView).setScrollEnable(enable)
        pdfView?.setScrollEnable(enable)
    }

    override fun awakenScrollBars() {
        findViewById<DrawableScrollView>(R.id.drawableScrollView).awakenScrollBars()
    }

    /**
     * Loads the stored samples and total time into the waveform, then forces a redraw so the
     * restored wave appears at once.
     */
    override fun restoreWaveView(waveDataList: List<Int>, totalTime: Int) {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).restoreWave(waveDataList, totalTime)
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).refreshWave()
    }

    /**
     * Runs on the UI thread because callers may be on other threads. Any pending delayed hide is
     * cancelled first, so a hide scheduled just before does not blank the fresh text. The label is
     * centred on x: with x = 300, a width of 80 and waveform left 20, translationX becomes 300 -
     * 40 + 20 = 280.
     */
    override fun showCursorText(time: String, x: Int) {
        runOnUiThread {
            findViewById<FrameLayout>(R.id.frameLayoutMain).removeCallbacks(hideCursorTimeTextTask)
            findViewById<LinearLayout>(R.id.cursorTimeContainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvCursorTime).text = time
            val newX = x - findViewById<LinearLayout>(R.id.cursorTimeContainer).width / 2 + findViewById<WaveSurfaceView>(R.id.waveSurfaceView).left
            findViewById<LinearLayout>(R.id.cursorTimeContainer).translationX = newX.toFloat()
        }
    }

    override fun setSaveToolEnable(enable: Boolean) {
        saveToolView.setEnable(enable)
    }

    override fun updateRevokeEnable(enable: Boolean) {
        findViewById<ImageButton>(R.id.btnRevoke).isEnabled = enable
    }

    override fun updateRecoveryEnable(enable: Boolean) {
        findViewById<ImageButton>(R.id.btnRecovery).isEnabled = enable
    }

    /**
     * The hide is delayed by 300 ms. A showCursorText call inside that window cancels it by
     * removing the same Runnable instance.
     */
    override fun hideCursorText() {
        findViewById<FrameLayout>(R.id.frameLayoutMain).postDelayed(hideCursorTimeTextTask, 300)
    }

    override fun canReRecord(): Boolean = findViewById<WaveSurfaceView>(R.id.waveSurfaceView).canReRecord()

    override fun cursorEnable(): Boolean = findViewById<WaveSurfaceView>(R.id.waveSurfaceView).cursorEnable()

    override fun cursorVisible(): Boolean = findViewById<WaveSurfaceView>(R.id.waveSurfaceView).cursorVisible()

    /**
     * Inflates the web view stub, loads the first URL and forces the height to the screen height.
     * It then hands the WebSettings and the runnable to the presenter to finish setup. A ViewStub
     * can only be inflated once, so this is meant for the first slide load, and loadPowerPoint
     * handles later URLs.
     */
    override fun onInitPowerPointWebView(url: String, runnable: Runnable) {
        findViewById<ViewStub>(R.id.vs_web_view).inflate()
        webView = findViewById(R.id.web_view)
        webView!!.loadUrl(url)
        val layoutParams = webView!!.layoutParams
        layoutParams.height = screenHeight

        webView!!.layoutParams = layoutParams
        val webSetting = webView!!.settings

        makerPresenter.initPowerPointWebView(webSetting, runnable)
    }

    override fun loadPowerPoint(url: String) {
        webView!!.loadUrl(url)
    }

    /**
     * Lets the presenter stop the blackboard scroll view from taking touch streams that a child,
     * such as a geometry edit, should keep.
     */
    override fun requestScrollViewDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        findViewById<DrawableScrollView>(R.id.drawableScrollView).requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    override fun onAddJavascriptInterface(jsInterface: PowerPointJsInterface, name: String) {
        webView?.addJavascriptInterface(jsInterface, name)
    }

    override fun onBindWebView(webViewClient: WebViewClient, webChromeClient: WebChromeClient) {
        webView?.webViewClient = webViewClient
        webView?.webChromeClient = webChromeClient
    }

    override fun onBindWebViewTouchListener(onTouchListener: View.OnTouchListener) {
        webView?.setOnTouchListener(onTouchListener)
    }

    /**
     * Hides and recycles the PDF and loads an empty URL into the web view before hiding it. The
     * view objects are kept, so initPDFView can make the same PDF view visible again.
     */
    override fun clearResourceContainer() {
        pdfView?.visibility = View.GONE
        pdfView?.recycle()
        webView?.loadUrl("")
        webView?.visibility = View.GONE
    }

    /**
     * The stub is inflated only on the first call, and later calls just reveal the existing view.
     * Each call sets the height to the screen height and hands the current handwriting view to the
     * PDF view, which matters after switchHandWritingView has replaced it.
     */
    override fun initPDFView(notePath: String) {
        if (pdfView == null) {
            findViewById<ViewStub>(R.id.vs_pdf_view).inflate()
            pdfView = findViewById(R.id.pdf_view)
        } else {
            pdfView!!.visibility = View.VISIBLE
        }
        pdfView!!.layoutParams.height = screenHeight
        pdfView!!.setHandWritingView(handWritingView)
    }

    /**
     * Configures the PDF loader and starts loading. The callbacks below run later, once the
     * document renders or scrolls. Double tap and annotations are off, there is no password, page
     * spacing is 0, and a custom scroll handle is supplied.
     */
    override fun onBindPDFView(pdfResourcePath: String, pdfListener: RecordPdfListener, runnable: Runnable) {
        pdfView!!.setRecordPdfListener(pdfListener)
        pdfView!!.useBestQuality(true)
        pdfView!!.fromFile(File(pdfResourcePath))
                .enableDoubletap(false)
                .enableAnnotationRendering(false)
                .password(null)
                .onRender { pages ->
                    var maxWidth = 0f
                    // Finds the index of the widest page so that fitting to it makes every page
                    // fit the screen width. With widths 600, 800 and 700 the loop picks index 1.
                    var maxIndex = 0
                    for (i in 0 until pdfView!!.pageCount) {
                        if (pdfView!!.getPageSize(i).width > maxWidth) {
                            maxWidth = pdfView!!.getPageSize(i).width
                            maxIndex = i
                        }
                    }
                    // After fitting to the widest page, that zoom is fixed as the initial, minimum
                    // and maximum zoom, so pinch gestures cannot change the scale.
                    pdfView!!.fitToWidth(maxIndex)
                    val zoom = pdfView!!.zoom
                    pdfView!!.setInitZoom(zoom)
                    pdfView!!.setMinZoom(zoom)
                    pdfView!!.setMaxZoom(zoom)
                    // Builds the per-page pixel sizes at the fixed zoom. Each page height is cut
                    // to an int before it is added to the total.
                    val pageSizeList = arrayListOf<PageSize>()
                    var totalHeight = 0
                    for (i in 0 until pdfView!!.pageCount) {
                        val sizeF = pdfView!!.getPageSize(i)
                        totalHeight += sizeF.height.toInt()
                        pageSizeList.add(PageSize((sizeF.width * zoom).toInt(), (sizeF.height * zoom).toInt()))
                    }
                    // The handwriting canvas gets the document's total height at the fixed zoom.
                    // Pages of 800 and 600 at zoom 1.5 give (800 + 600) * 1.5 = 2100.
                    handWritingView.initPdfTotalHeight((totalHeight * zoom).toInt())
                    // The presenter's continuation runs only after the canvas height is known, so
                    // work that depends on the PDF layout can rely on it.
                    runnable.run()
                    // Both picture containers record the document length under the
                    // video-parent-height tag so that children sized against the parent use the
                    // full PDF length.
                    findViewById<ViewContainerFrameLayout>(R.id.floatImageContainer).setTag(R.id.tag_video_parent_height, pdfView!!.docLength.toInt())
                    findViewById<ViewContainerFrameLayout>(R.id.imageContainer).setTag(R.id.tag_video_parent_height, pdfView!!.docLength.toInt())
                    // Resets the scroll position to the top once the first render is set up.
                    pdfView!!.positionOffset = 0F
                }
                .onPageScroll { _, _ ->
                    val zoomOffsetScale = pdfView!!.zoom / pdfView!!.initZoom
                    val currentXOffset = pdfView!!.currentXOffset / zoomOffsetScale
                    val currentYOffset = pdfView!!.currentYOffset / zoomOffsetScale

                    // Both picture containers scroll by the negated offset, while the handwriting
                    // view receives the offset without the sign change, so pictures and strokes
                    // move together with the page.
                    findViewById<ViewContainerFrameLayout>(R.id.imageContainer).scrollTo(-currentXOffset.toInt(), -currentYOffset.toInt())
                    findViewById<ViewContainerFrameLayout>(R.id.floatImageContainer).scrollTo(-currentXOffset.toInt(), -currentYOffset.toInt())
                    handWritingView.scroll(currentXOffset.toInt(), currentYOffset.toInt())

                }
                .onPageChange { page, pageCount ->

                }
                .spacing(0)
                .scrollHandle(object : ScrollHandle {
                    // This handle draws nothing. Most callbacks are empty, and the PDF view only
                    // uses it to report when scrolling ends.
                    override fun setupLayout(pdfView: PDFView?) {

                    }

                    override fun setPageNum(pageNum: Int) {
                    }

                    // Always returns false, so the PDF view treats the handle as hidden.
                    override fun shown(): Boolean {
                        return false
                    }

                    override fun show() {
                    }

                    override fun hide() {
                    }

                    // The PDF view calls this once a scroll settles. It tells the handwriting view
                    // that scrolling has stopped so it can finish any scroll-dependent work.
                    override fun hideDelayed() {
                        handWritingView.onScrollStop()
                        Log.v("ggg", "hideDelayed")
                    }

                    override fun setScroll(position: Float) {

                    }

                    override fun destroyLayout() {
                    }

                })
                .load()
    }

    /**
     * Shows a toast and then calls super.onBackPressed, which skips this class's own back
     * handling. That handling would otherwise ignore the press during recording or show the exit
     * dialog.
     */
    override fun finishSelf() {
        ToastUtils.showLong("请重新从应用进入录课宝。")
        super.onBackPressed()
    }

    /**
     * Puts a DelayContinuousTouchListener on the record, preview and save controls, the buttons
     * most likely to be hit repeatedly.
     */
    private fun initNoDoubleClickListener() {
        findViewById<ImageView>(R.id.btnRecord).setOnTouchListener(DelayContinuousTouchListener())
        findViewById<PreviewButtonView>(R.id.btnPreview).setOnTouchListener(DelayContinuousTouchListener())
        findViewById<PreviewButtonView>(R.id.btnEditPreview).setOnTouchListener(DelayContinuousTouchListener())
        findViewById<PreviewButtonView>(R.id.btnRerecordPreview).setOnTouchListener(DelayContinuousTouchListener())
        findViewById<android.widget.TextView>(R.id.btnSave).setOnTouchListener(DelayContinuousTouchListener())
        findViewById<android.widget.RelativeLayout>(R.id.layoutRecordContainer).setOnTouchListener(DelayContinuousTouchListener())
    }

    /**
     * Marks only the colour-pen button as selected at start-up, matching the default writing mode.
     */
    private fun initTimeText() {
        findViewById<ImageButton>(R.id.btnColorPen).isSelected = true
    }

    /**
     * Returns false and does nothing while a geometry shape is editable, so the long press is not
     * consumed. Otherwise the presenter decides how to handle the pressed picture.
     */
    override fun onLongClick(v: View) = if (hasGeometryView()) {
        false
    } else {
        makerPresenter.onFloatViewLongClick(v)
        true
    }

    /**
     * Turns a fixed picture into a movable floating one. The view is removed from the containers,
     * the presenter records a delete action for its file name tag, and a FloatingPictureView is
     * built in the same place. Views with other ids are ignored.
     */
    override fun floatViewLongClick(v: View) {
        if (v.id == R.id.floatPicViewChild) {
            removeMainChild(v)
            //删除这个图片对应的Action
            val imageFileName = v.getTag(R.id.floatViewTagKey) as String
            makerPresenter.obtainDeletePictureAction(imageFileName)
            //添加一个具有移动，缩放能力的图片控件
            addPicFloatViewWithParam(v)

        }
    }

    override fun updateChooseCursorVisible(visible: Boolean) {
        findViewById<TextView>(R.id.tvChooseCursor).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * All clicks are ignored while the waveform is animating, so state is not changed in the
     * middle of a transition. The colour-pen button selects itself on the first tap and opens the
     * colour pop-up only when it is already selected.
     */
    override fun onClick(v: View) {
        if (findViewById<WaveSurfaceView>(R.id.waveSurfaceView).isInAnimation) return
        when (v.id) {
            R.id.layoutRecordContainer -> makerPresenter.callStartRecord()
            R.id.btnColorPen -> if (makerPresenter.isSelected(R.id.btnColorPen)) showColorPenPop() else makerPresenter.setSelected(v.id)
            R.id.btn_rubber -> makerPresenter.setSelected(v.id)
            R.id.btnExitReRecord -> makerPresenter.cancelReRecord()
            R.id.btnClearCanvas -> showClearCanvasPop()
            R.id.btnRecovery -> makerPresenter.obtainRecoveryAction()
            R.id.btnTools -> showToolPop()
            // Works as a toggle: a second tap hides the open resource window. Opening it hides the
            // record-time label and clears the search history.
            R.id.btnSelectResource -> {
                if (mSelectResourcesWindow?.isShowing == true) {
                    hideSelectResourcesPopWin()
                    return
                }
                findViewById<LinearLayout>(R.id.timeTextContainer).visibility = View.INVISIBLE
                showSelectResourcesPopWin(true)
            }

            R.id.btnHelpCenter -> {
                helpCenterDialog = HelpCenterDialog(this)
                helpCenterDialog?.show()
            }
            // The preview-play button, like the preview and rerecord-play buttons below, toggles
            // preview and then resets waveform line colours, so colours from the earlier state do
            // not remain.
            R.id.btnPreviewPlay -> {
                makerPresenter.togglePreviewRecord()
                findViewById<WaveSurfaceView>(R.id.waveSurfaceView).resetLineColors()
            }
            R.id.btnExit -> showExitDialog()
            R.id.btnSaveCourse -> saveCourseWare()
            R.id.btnReRecord -> makerPresenter.startReRecord()
            R.id.btnAreaAction -> makerPresenter.showAreaActionsPop()
            // Passes whether the preview layout is shown right now, so the presenter can flip the
            // waveform container's visibility.
            R.id.btnWaveToggle -> {
                val layoutPreview = findViewById<MeasureCallLinearLayout>(R.id.layoutPreview)
                makerPresenter.toggleWaveViewContainerVisible(layoutPreview.isShown)
            }
            // The confirmation dialog only deletes when its second button is pressed. deleteCourse
            // gets no follow-up runnable here, unlike the rerecord-all path.
            R.id.btn_edit_delete -> {
                DialogUtils.showOptionDialog(this, "取消", "删除", "确定要删除选区内容吗？", true,
                        object : DialogUtils.DialogCallback {
                            override fun onSecondButtonClicked() {
                                makerPresenter.deleteCourse(null)
                            }

                            override fun onFirstButtonClicked() {
                            }
                        })
            }
            R.id.btn_edit_re_record -> setChooseRerecordModeVisible(true)
            R.id.btnCloseChooseRerecordMode -> setChooseRerecordModeVisible(false)
            R.id.btnRevoke -> makerPresenter.obtainRevokeAction()
            // Recording or preview is stopped before the discard dialog appears, so nothing keeps
            // recording while the user decides.
            R.id.btn_rerecord_revoke -> {
                makerPresenter.checkStopped()
                showResetReRecordDialog()
            }
            R.id.btnPreview, R.id.btn_rerecord_play -> {
                makerPresenter.togglePreviewRecord()
                findViewById<WaveSurfaceView>(R.id.waveSurfaceView).resetLineColors()
            }
            R.id.btnNoColorPen -> makerPresenter.setSelected(v.id)
            R.id.btn_choose_rerecord_voice -> {//重录语音
                onChooseReRecordModeClick(v)
            }
            R.id.btn_choose_rerecord_image -> {//重录图像
                onChooseReRecordModeClick(v)
            }
            R.id.btn_choose_rerecord_all -> {//录制全部
                onChooseReRecordModeClick(v)
            }
            // Stops any running capture, then finishes the rerecord with false, which keeps the
            // edited result. The discard dialog passes true instead.
            R.id.btn_rerecord_complete -> {
                makerPresenter.checkStopped()
                makerPresenter.finishRerecord(false)
            }
            R.id.btn_insert -> {
                onChooseReRecordModeClick(v)
            }
            // The click comes from the clear-canvas pop-up, whose children are bound to this
            // listener, so the pop-up exists and is dismissed before the canvas is cleared.
            R.id.btn_real_clear_canvas -> {
                popupWindowClearCanvasTools!!.dismiss()
                makerPresenter.obtainClearCanvas()
            }
            // The three pen-size buttons share one handler, and the presenter maps the clicked id
            // to a stroke size.
            R.id.btn_hand_writing_pen_size_super_big, R.id.btn_hand_writing_pen_size_big, R.id.btn_hand_writing_pen_size_small -> {
                makerPresenter.updateHandWritingStrokeSize(v.id)
            }
            R.id.btn_line, R.id.btn_dash_line, R.id.btn_dash_curve_line, R.id.btn_curve_line -> {//画笔工具
                makerPresenter.setToolType(v.id)
            }
            R.id.btn_rectangle, R.id.btn_triangle, R.id.btn_trapezium, R.id.btn_arc, R.id.btn_circle,
            R.id.btn_diamond, R.id.btn_parallelogram, R.id.btn_oval,
            R.id.btn_circle_inclusive_center, R.id.btn_cube, R.id.btn_cone, R.id.btn_cylinder,
            R.id.btn_arrow, R.id.btn_compasses, R.id.btn_coordinate, R.id.btn_number_axis -> {//几何图形工具
                makerPresenter.setToolType(v.id)
                handWritingLinePop.dismiss()
            }
            R.id.btn_area_clear, R.id.btn_area_capture, R.id.btn_area_copy, R.id.btn_area_move -> {//区域操作
                makerPresenter.setToolType(v.id)
                makerPresenter.chooseAreaActions(v.id)
                areaActionsPop.dismiss()
            }
            // Every colour swatch id goes to the same presenter call, which maps the id to a
            // colour without transparency.
            R.id.btn_black_color, R.id.btn_blue_color, R.id.btn_withe_color, R.id.btn_yellow_color,
            R.id.btn_red_color, R.id.btn_gray_color, R.id.btn_light_green_color, R.id.btn_dark_green_color -> {
                makerPresenter.setPenColorWithoutTransparent(v.id)
            }
        }
    }

    /**
     * Rejects too-short recordings with a toast. Otherwise it backs up actions, audio and waveform
     * before any changes, so the discard dialog can restore them. successRunnable switches the UI
     * into recording and starts it. Whether it runs now or later depends on the chosen mode.
     */
    private fun onChooseReRecordModeClick(v: View) {
        if (!canReRecord()) {
            showToast(R.string.record_too_short)
            return
        }
        val successRunnable = Runnable {
            findViewById<LinearLayout>(R.id.llRecordButtonContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llRerecordComplete).visibility = View.VISIBLE
            setChooseRerecordModeVisible(false)
            findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setMode(WaveSurfaceView.MODE_MIDDLE)
            findViewById<WaveSurfaceView>(R.id.waveSurfaceView).resetLineColors()
            findViewById<FrameLayout>(R.id.flEdit).visibility = View.GONE
            makerPresenter.startRecord()
        }
        //备份波形和数据
        makerPresenter.backupActionsAndAudio()
        // The waveform backup is taken together with the presenter's backup of actions and audio.
        // restoreWaveInfo in the discard dialog depends on both having been taken.
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).backupWaveInfo()

        // Each mode sets a record mode and a waveform cursorMode: all is 4, voice 2, image 3 and
        // insert 0. The save tools reappear in every mode except voice-only.
        when (v.id) {
            // Recording everything first deletes the selected range. successRunnable is passed to
            // deleteCourse and only runs when that deletion calls it back.
            R.id.btn_choose_rerecord_all -> {
                makerPresenter.setRecordMode(MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT)
                makerPresenter.setInInsertMode(false)
                findViewById<WaveSurfaceView>(R.id.waveSurfaceView).cursorMode = 4
                makerPresenter.deleteCourse(successRunnable)
                findViewById<RelativeLayout>(R.id.layoutSaveToolView).visibility = View.VISIBLE
            }
            // Voice-only rerecording starts at once and leaves the save tools as they are.
            R.id.btn_choose_rerecord_voice -> {
                makerPresenter.setRecordMode(MakerModel.RECORD_MODE_AUDIO)
                findViewById<WaveSurfaceView>(R.id.waveSurfaceView).cursorMode = 2
                successRunnable.run()
            }
            // Image-only rerecording starts at once, and the save tools are shown again after the
            // switch into recording.
            R.id.btn_choose_rerecord_image -> {
                makerPresenter.setRecordMode(MakerModel.RECORD_MODE_ACTION)
                findViewById<WaveSurfaceView>(R.id.waveSurfaceView).cursorMode = 3
                successRunnable.run()
                findViewById<RelativeLayout>(R.id.layoutSaveToolView).visibility = View.VISIBLE
            }
            // Insert mode uses the same combined record mode as rerecord-all but with the insert
            // flag set. Range cursors and the left edit column are hidden, since an insert works
            // at a point and not over a range.
            R.id.btn_insert -> {
                makerPresenter.setRecordMode(MakerModel.RECORD_MODE_AUDIO_ACTION_INSERT)
                makerPresenter.setInInsertMode(true)
                findViewById<WaveSurfaceView>(R.id.waveSurfaceView).cursorMode = 0
                findViewById<RelativeLayout>(R.id.layoutSaveToolView).visibility = View.VISIBLE
                findViewById<WaveSurfaceView>(R.id.waveSurfaceView).showRangeCursors(false)
                findViewById<LinearLayout>(R.id.llEditLeftContainer).visibility = View.GONE
                successRunnable.run()
            }

        }
    }

    /**
     * Switches between the mode-chooser panel and the edit panel with the waveform. Exactly one of
     * the two is visible after the call.
     */
    private fun setChooseRerecordModeVisible(visible: Boolean) {
        findViewById<FrameLayout>(R.id.flEdit).visibility = if (visible) View.GONE else View.VISIBLE
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).visibility = if (visible) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.flChooseRerecordMode).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Returns the tool selection to the curve-line tool, exactly as if its button had been tapped.
     */
    override fun performCurveToolTypeClick() {
        makerPresenter.setToolType(R.id.btn_curve_line)
    }

    /**
     * While area capture is enabled, the blackboard scroll view intercepts touch events.
     */
    override fun updateAreaCaptureEnable(enable: Boolean) {
        findViewById<DrawableScrollView>(R.id.drawableScrollView).setInterceptTouchEvent(enable)
    }

    /**
     * The buttons disabled together by makeAllBtnClickUnEnable. Only explicit clickEnable calls or
     * the presenter's action checks turn them back on.
     */
    var ids = intArrayOf(R.id.btnPreviewPlay, R.id.btnPreview, R.id.btnReRecord, R.id.btn_rubber, R.id.btnColorPen,
            R.id.btnNoColorPen, R.id.btnTools, R.id.btnSaveCourse, R.id.btnExit, R.id.btnSelectResource,
            R.id.btnClearCanvas, R.id.btnAreaAction, R.id.btnRevoke, R.id.btnRecovery,
            R.id.btnHelpCenter, R.id.btn_rerecord_complete)

    /**
     * A selection group that works like radio buttons. setBtnSelected selects the matching id and
     * clears all the others, so an id outside this list clears every one of them.
     */
    private val canSetEnabledBtn = intArrayOf(R.id.btn_rubber, R.id.btnColorPen, R.id.btnNoColorPen, R.id.btnAreaAction,
            R.id.btnTools, R.id.btn_rerecord_play)

    override fun setBtnSelected(btnId: Int) {
        canSetEnabledBtn.forEach {
            findViewById<View>(it).isSelected = (it == btnId)
        }
    }

    /**
     * The window is built once, with the section picture list the presenter returns at that
     * moment, and reused after that. The pop-up's views are registered for data collection on
     * every show.
     */
    override fun showSelectResourcesPopWin(isClearSearchHistory: Boolean) {
        if (mSelectResourcesWindow == null) {
            mSelectResourcesWindow = SelectResourcesPopupWindow(this,
                    makerPresenter.getSectionPictureList(), presenter)
        }
        mSelectResourcesWindow!!.showPop(isClearSearchHistory, findViewById(R.id.btnSelectResource))
        bindViewDataCollection(mSelectResourcesWindow!!.contentView)
    }

    /**
     * Closing the resource window triggers a fresh check of which actions are enabled.
     */
    override fun onSelectResourcesPopupWindowHide() = makerPresenter.checkActionsEnable()

    override fun setWaveSurfaceViewTouchEnable(enable: Boolean) {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setTouchEnable(enable)
    }

    override fun hideSelectResourcesPopWin() {
        mSelectResourcesWindow?.dismiss()
    }

    /**
     * Disables every id in ids with no exceptions. The presenter re-enables them later through
     * clickEnable or its own checks.
     */
    override fun makeAllBtnClickUnEnable() {
        ids.forEach {
            findViewById<View>(it).isEnabled = false
        }
    }

    /**
     * False when the window has never been created, and otherwise whether it is showing.
     */
    override fun resourcePopShowing(): Boolean = (mSelectResourcesWindow != null &&
            mSelectResourcesWindow!!.isShowing)

    /**
     * Clears floating views from both the fixed and floating picture containers. Which child views
     * count as floating is decided by the containers.
     */
    override fun actionClearFloatView() {
        findViewById<ViewContainerFrameLayout>(R.id.imageContainer).removeAllFloatView()
        findViewById<ViewContainerFrameLayout>(R.id.floatImageContainer).removeAllFloatView()
    }

    /**
     * Scrolls the blackboard directly to the given position without animation, which is how
     * recorded scroll positions are replayed.
     */
    override fun actionScrollTo(x: Int, y: Int) {
        findViewById<DrawableScrollView>(R.id.drawableScrollView).scrollTo(x, y)
    }

    override fun isOnIndicatorLine(): Boolean = findViewById<WaveSurfaceView>(R.id.waveSurfaceView).isOnIndicatorLine

    /**
     * The position is computed on the calling thread from the label's current width, and the
     * change itself runs on the UI thread. It uses the same centring rule as showCursorText: x
     * minus half the label width plus the waveform's left edge.
     */
    override fun setRecordTime(x: Int, y: Int, time: String) {
        val newX = (x - findViewById<LinearLayout>(R.id.timeTextContainer).width / 2 + findViewById<WaveSurfaceView>(R.id.waveSurfaceView).left)

        runOnUiThread {
            findViewById<LinearLayout>(R.id.timeTextContainer).translationX = newX.toFloat()
            findViewById<LinearLayout>(R.id.timeTextContainer).visibility = View.VISIBLE

            findViewById<DrawTextView>(R.id.timeTextView).setText(time)

        }
    }

    /**
     * Sets the countdown text and applies the bold DIN typeface again on each update.
     */
    override fun updateRecordCountDown(text: String) {
        findViewById<TextView>(R.id.tvRecordCountDown).let {
            it.text = text
            it.typeface = FontProvider.getTypeface(FontType.DIN_BOLD)
        }
    }

    override fun updateRecordCountDownVisible(visible: Boolean) {
        findViewById<TextView>(R.id.tvRecordCountDown).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Sets visibility from the argument, but always marks the button activated, even when hiding
     * it. initView starts it not activated.
     */
    override fun updateRecordBtnVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.btnRecord).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.btnRecord).isActivated = true
    }

    override fun updateRecordBtnSelect(selected: Boolean) {
        findViewById<ImageView>(R.id.btnRecord).isSelected = selected
    }

    /**
     * Updates the text only when it has changed, and the update is posted to the view, so a burst
     * of identical duration ticks posts nothing.
     */
    override fun updateRecordDuration(text: String) {
        findViewById<TextView>(R.id.tvRecordDuration).visibility = View.VISIBLE
        if (text != findViewById<TextView>(R.id.tvRecordDuration).text.toString()) {
            findViewById<TextView>(R.id.tvRecordDuration).post {
                findViewById<TextView>(R.id.tvRecordDuration).text = text
            }
        }
    }

    override fun hideRecordTime() {
        findViewById<LinearLayout>(R.id.timeTextContainer).visibility = View.INVISIBLE
    }

    override fun sendBroadCast(intent: Intent) {
        sendBroadcast(intent)
    }

    /**
     * Deletes the used-image working directory, then leaves through super.onBackPressed so the
     * exit checks in this class do not run again.
     */
    override fun exitMaker() {
        FileUtils.deleteDir(Config.imageUsedDirPath)
        super.onBackPressed()
    }

    /**
     * Posting to the decor view delays adding the picture until the pending UI work has run on the
     * main thread.
     */
    override fun addPicToSectionOnReady(path: String) {
        window.decorView.post {
            makerPresenter.needAddPictureEntity(path)
        }
    }

    /**
     * Clearing the blackboard means clearing both the strokes and the floating pictures.
     */
    override fun clearBlackBoard() {
        clearHandWritingView()
        actionClearFloatView()
    }

    override fun clearHandWritingView() {
        handWritingView.clear()
    }

    /**
     * The pop-up is anchored to the colour-pen button and reports its clicks to this activity.
     */
    private fun showColorPenPop() {
        colorPenPop.showColorPenPop(findViewById(R.id.btnColorPen), this)
    }

    /**
     * The tool pop-up gets the handwriting type so it can offer the tools that fit the current
     * canvas.
     */
    private fun showToolPop() {
        handWritingLinePop.showToolPop(findViewById(R.id.btnTools), this,
                makerPresenter.getHandWritingType())
    }

    /**
     * Both dimensions are measured as UNSPECIFIED with size 0, which gives the view's natural size
     * before it is shown. Pop-up placement needs that size.
     */
    private fun measureView(view: View) {
        val w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
        view.measure(w, h)
    }

    /**
     * Centres the pop-up under its button: xoff is half the button width minus half the content
     * width. A 60 px button and a 200 px pop-up give 30 - 100 = -70. The pop-up sits 20dp below
     * the anchor, and its children are bound to onClick on each show.
     */
    fun showClearCanvasPop() {
        if (popupWindowClearCanvasTools == null) {
            popupWindowClearCanvasTools = initToolsPopWin(R.layout.pop_clear_canvas)
        }
        val contentView = popupWindowClearCanvasTools!!.contentView
        measureView(contentView)
        val xoff = findViewById<ImageButton>(R.id.btnClearCanvas).width / 2 - contentView.measuredWidth / 2
        DialogUtils.hidePopWindowNav(popupWindowClearCanvasTools)
        popupWindowClearCanvasTools!!.showAsDropDown(findViewById(R.id.btnClearCanvas), xoff, Util.dipToPX(contentView.context, 20f))
        popupWindowClearCanvasTools!!.isOutsideTouchable = true
        popupWindowClearCanvasTools!!.setBackgroundDrawable(ColorDrawable())
        ViewUtil.bindChildrenClick(contentView as ViewGroup, this)
    }

    /**
     * The area-action pop-up receives the current action type so the matching item is marked as
     * chosen.
     */
    override fun showAreaActionsPop(currentActionType: Int) {
        areaActionsPop.show(findViewById(R.id.btnAreaAction), this, currentActionType)
    }

    /**
     * A touch the pen filter rejects is not dispatched at all and reports false. While the
     * rendering dialog is showing, every other touch is consumed without reaching any view. In all
     * other cases the normal dispatch result is returned. The filter runs first on every event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        //被过滤的触摸事件不再分发
        if (!PenEventFilter.filterEvent(ev)
                && ((threadProcessDialog != null && (threadProcessDialog?.isShowing == true))
                || super.dispatchTouchEvent(ev))) {
            return true
        }
        return false
    }

    /**
     * Wrap-content pop-up that is focusable and dismissed by outside taps. Setting a background
     * drawable is what lets older Android versions dismiss a PopupWindow on an outside touch. Its
     * content is registered for data collection once, when it is created.
     */
    private fun initToolsPopWin(layoutId: Int): PopupWindow {
        val contentView = LayoutInflater.from(this).inflate(layoutId, null)
        bindViewDataCollection(contentView)
        val popupWindow = PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.contentView = contentView
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        return popupWindow

    }


    /**
     * This group of waveform methods delegates directly to the waveform view, which owns sample
     * storage, index mapping and drawing. These methods only expose that behaviour to the
     * presenter.
     */
    override fun drawScrollWave(percent: Float, startIndex: Int) {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).drawScrollWave(percent, startIndex)
    }

    override fun drawCursorScrollWave(percent: Float, startIndex: Int, endIndex: Int) {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).drawCursorScrollWave(percent, startIndex, endIndex)
    }

    override fun scrollToFirstWave() {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).scrollToFirstWave()
    }

    override fun scrollToIndex(index: Int) {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).scrollToIndex(index)
    }

    override fun scrollToIndicatorLine() {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).scrollToIndicator()
    }

    /**
     * The view is looked up on the calling thread, and its enabled state is changed on the UI
     * thread.
     */
    override fun clickEnable(id: Int, clickEnable: Boolean) {
        val component = findViewById<View>(id)
        runOnUiThread {
            component.isEnabled = clickEnable
        }
    }

    /**
     * Returns the blackboard scroll position as a two-element array [scrollX, scrollY].
     */
    override fun getCurrentLocation(): IntArray {
        val location = IntArray(2)
        location[0] = findViewById<DrawableScrollView>(R.id.drawableScrollView).scrollX
        location[1] = findViewById<DrawableScrollView>(R.id.drawableScrollView).scrollY
        return location
    }

    /**
     * Waveform scrolling is locked while recording, and onStopRecord unlocks it.
     */
    override fun onStartRecord() {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setScrollEnable(false)
        makerPresenter.changeWriteState()
    }

    /**
     * Switches to the tall waveform with range cursors and the edit panel, and hides the record
     * bar, waveform toggle and save tools while the user picks a range.
     */
    override fun onStartReRecord() {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).showRangeCursors(true)
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setMode(WaveSurfaceView.MODE_TALL)
        findViewById<FrameLayout>(R.id.flEdit).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llEditLeftContainer).visibility = View.GONE
        showCursor()
        findViewById<LinearLayout>(R.id.llRecordButtonContainer).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.toggleWaveView).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.layoutSaveToolView).visibility = View.INVISIBLE
    }

    /**
     * Restores the normal layout: short waveform, no range or playback cursors, touch enabled,
     * cursorMode 1, and the record bar, toggle and save tools visible again. Any pending
     * cursor-time hide is also scheduled.
     */
    override fun onCancelReRecord() {
        findViewById<LinearLayout>(R.id.llRerecordComplete).visibility = View.GONE
        findViewById<FrameLayout>(R.id.flEdit).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llEditLeftContainer).visibility = View.VISIBLE
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setMode(WaveSurfaceView.MODE_SHORT)
        hideRangeCursor()
        hideCursorText()
        hideCursor()
        findViewById<LinearLayout>(R.id.llRecordButtonContainer).visibility = View.VISIBLE
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setTouchEnable(true)
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).cursorMode = 1
        findViewById<ImageView>(R.id.toggleWaveView).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.layoutSaveToolView).visibility = View.VISIBLE
    }

    /**
     * Returns to the range-editing layout used by onStartReRecord but hides the completion bar,
     * re-enables waveform touch and sets cursorMode 1. Range cursors are not shown again here.
     */
    override fun onFinishRerecord() {
        findViewById<LinearLayout>(R.id.llRerecordComplete).visibility = View.GONE
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setMode(WaveSurfaceView.MODE_TALL)
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setTouchEnable(true)
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).cursorMode = 1
        findViewById<FrameLayout>(R.id.flEdit).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.llEditLeftContainer).visibility = View.GONE
        showCursor()
        findViewById<LinearLayout>(R.id.llRecordButtonContainer).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.toggleWaveView).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.layoutSaveToolView).visibility = View.INVISIBLE
    }

    override fun hideRangeCursor() {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).hideRangeCursors()
    }

    override fun showCursor() {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setCursorVisible(true)
    }

    override fun hideCursor() {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setCursorVisible(false)
    }

    /**
     * isShown is false when any ancestor is hidden, so this reflects whether the close-edit button
     * is actually on screen.
     */
    override fun cancelRerecordVisible(): Boolean {
        return findViewById<TextView>(R.id.btnCloseEdit).isShown
    }

    override fun onStopRecord() {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setScrollEnable(true)
    }

    /**
     * The background picture goes into the fixed image container with no tags and no long-click
     * listener, so it cannot be turned into a floating picture.
     */
    override fun layoutBgPictureView(layoutParams: FrameLayout.LayoutParams, bitmap: Bitmap) {
        val bgView = ImageView(this)
        bgView.setImageBitmap(bitmap)
        bgView.layoutParams = layoutParams
        findViewById<ViewContainerFrameLayout>(R.id.imageContainer).addView(bgView)
    }

    override fun setBlackBoardColor(color: Int) {
        findViewById<FrameLayout>(R.id.frameLayoutMain).setBackgroundColor(color)
    }

    /**
     * The presenter's action checks run before the waveform gets the new status, so button states
     * are updated before the wave is redrawn.
     */
    override fun onRecordStatusChange(recordStatus: Int, recordMode: Int) {
        makerPresenter.checkActionsEnable()
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).setRecordStatus(recordStatus, recordMode)
    }

    override fun hideSaveToolView() {
        saveToolView.closeTools()
    }

    override fun setHandwritingViewPenMarkVisible(visible: Boolean) {
        handWritingView.setMarkVisible(visible)
    }

    /**
     * Allowing drawing also forces the PDF scroll state to not-scrolled. If the PDF was scrolling,
     * the handwriting view then receives onScrollStop.
     */
    override fun setCanHandWriting(canHandWriting: Boolean) {
        handWritingView.setCanDraw(canHandWriting)
        if (canHandWriting) {
            switchPdfScrollStatus(false)
        }
    }

    override fun setActionType(actionType: Int) {
        handWritingView.setActionType(actionType)
    }

    override fun setAreaActionListener(areaActionListener: HandWritingView.IAreaActionListener) {
        handWritingView.setAreaOperationListener(areaActionListener)
    }

    override fun updatePreviewRecordSelect(select: Boolean) {
        findViewById<PreviewButtonView>(R.id.btnPreview).isSelected = select
    }

    override fun updatePreviewRecordStatus(previewing: Boolean) {
        findViewById<PreviewButtonView>(R.id.btnEditPreview).setPreviewing(previewing)
        findViewById<PreviewButtonView>(R.id.btnPreview).setPreviewing(previewing)
        findViewById<PreviewButtonView>(R.id.btnRerecordPreview).setPreviewing(previewing)
    }

    /**
     * onScrollStop is sent only when the state changes from scrolling to stopped and the course
     * type is "PDF". Repeated false calls or non-PDF courses only store the new state.
     */
    override fun switchPdfScrollStatus(pdfScrolled: Boolean) {
        if (isPdfScrolled && !pdfScrolled && presenter?.getCourseType() == "PDF") {
            handWritingView.onScrollStop()
        }
        isPdfScrolled = pdfScrolled
    }

    override fun drawActionView(action: BasePenAction) {
        makerPresenter.obtainMotionEvent(action)
    }

    /**
     * Returns the URL with percent-encoding decoded, or null when the web view has no URL. The web
     * view itself must already exist.
     */
    override fun getCurrentPowerPointWebViewUrl(): String? {
        return webView!!.url?.let {
            Uri.decode(it)
        }
    }

    /**
     * Queues the runnable on the main-thread handler, and onDestroy drops anything still pending.
     */
    override fun post(runnable: Runnable) {
        mHandler.post(runnable)
    }

    override fun getResources(): Resources {
        return super.getResources()
    }

    override fun refreshPdfView() {
        pdfView?.loadPages()
    }

    override fun getContext(): Context = this

    override fun setPenColor(color: Int) {
        handWritingView.setPenColor(color)
    }

    override fun setIsNoPathPen(isNoPathPen: Boolean) {
        handWritingView.setNoPathPen(isNoPathPen)
    }

    override fun pourIntoTouchEvent(event: MotionEvent, isNoPathPen: Boolean) {
        handWritingView.pourIntoTouchEvent(event, isNoPathPen)
    }

    override fun drawPenMark(x: Int, y: Int) {
        handWritingView.drawPenMark(x, y)
    }

    /**
     * The rubber status switches to the rubber, and every other action writes with the converted draw type.
     */
    override fun onActionEventSwitch(action: Int) {
        // The draw type is converted before the check even though the rubber branch does not use
        // it. Any action other than STATUS_RUBBER switches back to writing with that type.
        val drawType = RecordStatusParams.convertToolTypeToDrawType(action)
        // 7: 橡皮擦
        if (RecordStatusParams.STATUS_RUBBER == action) {
            handWritingView.setToRubber()
        } else {
            handWritingView.setToWriting()
            handWritingView.setDrawType(drawType)
        }
    }

    /**
     * On the main thread the scroll is applied at once. From any other thread the call posts
     * itself to the scroll view and runs again on the main thread with the same arguments.
     */
    override fun actionScrollView(scrollX: Int, scrollY: Int) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            findViewById<DrawableScrollView>(R.id.drawableScrollView).handlerAction(scrollX, scrollY)
        } else {
            findViewById<DrawableScrollView>(R.id.drawableScrollView).post {
                actionScrollView(scrollX, scrollY)
            }
        }
    }

    /**
     * The geometry paint colour is copied from the current pen colour before the new draw type is
     * set, so shapes match the ink the user last chose.
     */
    override fun onLineToolsChange(toolIcon: Int, currentActionType: Int) {
        val drawType = RecordStatusParams.convertToolTypeToDrawType(currentActionType)
        handWritingView.setGeometryPaintColor(handWritingView.getPenColor())
        handWritingView.setDrawType(drawType)
        handWritingView.setToWriting()
        updateToolIcon(toolIcon)
    }

    override fun updateToolIcon(toolIcon: Int) {
        findViewById<ImageButton>(R.id.btnTools).setImageResource(toolIcon)
    }

    /**
     * Only the icon changes. penText is accepted but not shown anywhere.
     */
    override fun onColorPenChange(penIcon: Int, penText: Int) {
        findViewById<ImageButton>(R.id.btnColorPen).setImageResource(penIcon)
    }

    override fun onUpdatePenColorViewSelected(view: Int) {
        colorPenPop.updatePenColorViewSelected(view)
    }

    /**
     * Tool selection is kept in sync in both pop-ups that show tools.
     */
    override fun onUpdatePenToolsViewSelected(view: Int) {
        colorPenPop.updatePenToolsSelected(view)
        handWritingLinePop.updatePenToolsSelected(view)
    }

    override fun onUpdatePenSizeViewSelected(view: Int) {
        colorPenPop.updatePenSizeViewSelected(view)
    }

    /**
     * needRefresh is computed before the visibility changes, so the wave is redrawn only when it
     * goes from hidden to visible. The toggle arrow is rotated 0 degrees when shown and 180
     * degrees when hidden.
     */
    override fun updateWaveViewContainerVisible(visible: Boolean) {
        val needRefresh = !findViewById<WaveSurfaceView>(R.id.waveSurfaceView).isShown && visible
        findViewById<MeasureCallLinearLayout>(R.id.layoutPreview).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).visibility = if (visible) View.VISIBLE else View.GONE
        if (needRefresh) {
            findViewById<WaveSurfaceView>(R.id.waveSurfaceView).refreshWave()
        }
        findViewById<ImageView>(R.id.toggleWaveView).rotation = if (visible) 0f else 180f
    }

    /**
     * Switches from rubber or shape editing back to writing with the given colour and the draw
     * type mapped from the tool.
     */
    override fun onWritePenChange(penColor: Int, currentToolType: Int) {
        val drawType = RecordStatusParams.convertToolTypeToDrawType(currentToolType)
        handWritingView.setToWriting()
        handWritingView.setPenColor(penColor)
        handWritingView.setDrawType(drawType)
    }

    override fun setToRubber() {
        handWritingView.setToRubber()
    }

    /**
     * Recording stops first. The fixed picture's own layout params object is reused, with width
     * and height pinned to its laid-out size and the right and bottom margins cleared, so the
     * floating copy appears exactly over where the fixed one was. The resource window is then
     * closed.
     */
    private fun addPicFloatViewWithParam(v: View) {
        makerPresenter.stopRecord()

        // 设定图片的位置
        val imageLayoutParam = v.layoutParams as FrameLayout.LayoutParams
        mFloatingPictureView = FloatingPictureView(this, v.getTag(R.id.floatViewAbsolutePathTagKey) as String, presenter)
        mFloatingPictureView!!.setScreenHeight(getMaxContentHeight())
        imageLayoutParam.height = v.height
        imageLayoutParam.width = v.width
        imageLayoutParam.setMargins(imageLayoutParam.leftMargin, imageLayoutParam.topMargin, 0, 0)

        findViewById<ViewContainerFrameLayout>(R.id.floatImageContainer).addView(mFloatingPictureView, imageLayoutParam)
        hideSelectResourcesPopWin()

    }

    /**
     * Pictures may move within the full PDF length for PDF courses, and within the main frame's
     * height otherwise. The PDF branch needs pdfView to exist.
     */
    private fun getMaxContentHeight() = if (makerPresenter.getCourseType() == "PDF") pdfView!!.docLength.toInt() else findViewById<FrameLayout>(R.id.frameLayoutMain).height

    /**
     * The new picture starts 66dp below the blackboard's current scroll position. At density 2
     * with scrollY 500 that is 132 + 500 = 632 before the clamp in obtainFloatViewLayoutParams.
     */
    override fun addFloatImageView(imagePath: String): FloatingPictureView? {
        Log.d(TAG, "addFloatImageView imagePath = " + imagePath)
        mFloatingPictureView = FloatingPictureView(this, imagePath, presenter)
        mFloatingPictureView!!.setScreenHeight(getMaxContentHeight())
        // 设定图片的位置
        val marginTop = Util.dipToPX(this, 66F) + findViewById<DrawableScrollView>(R.id.drawableScrollView).scrollY
        onAddFloatImageView(marginTop)
        return mFloatingPictureView
    }

    /**
     * Shared by both add methods. The bitmap variant uses the default top of 0. Recording stops
     * and the resource window closes after the view is added.
     */
    private fun onAddFloatImageView(marginTop: Int = 0) {
        val layoutParams = obtainFloatViewLayoutParams(marginTop, mFloatingPictureView)
        findViewById<ViewContainerFrameLayout>(R.id.floatImageContainer).addView(mFloatingPictureView, layoutParams)
        makerPresenter.stopRecord()
        hideSelectResourcesPopWin()
    }

    /**
     * Videos get a fresh wrap-content layout with the same 66dp top offset and clamping as
     * pictures.
     */
    override fun obtainFloatVideoViewLayoutParams(): FrameLayout.LayoutParams {
        return obtainFloatViewLayoutParams(Util.dipToPX(this, 66F), null)
    }

    /**
     * Starts from the view's own params or from new wrap-content params. If the main frame has a
     * height, the top is moved up so the view's bottom stays inside it, then it is held at 0 or
     * more, and then the floating container's scrollY is added. The left margin is 40dp.
     */
    private fun obtainFloatViewLayoutParams(marginTop: Int, floatingView: View?): FrameLayout.LayoutParams {
        val imageLayoutParam = if (floatingView != null) floatingView.layoutParams as FrameLayout.LayoutParams else FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        //计算当前的可视区域最大值是多少
        val frameLayoutMainHeight = findViewById<FrameLayout>(R.id.frameLayoutMain).height
        // Example: frame 1000, view height 300, marginTop 800. Since 800 + 300 > 1000 the top
        // becomes 700, and with a container scrollY of 200 the final top margin is 900.
        var realTop = marginTop
        // A height of 0 means the frame has not been laid out yet, so the bottom clamp is skipped.
        if (frameLayoutMainHeight != 0) {
            if (imageLayoutParam.height + realTop > frameLayoutMainHeight) {
                realTop = frameLayoutMainHeight - imageLayoutParam.height
            }
        }
        if (realTop < 0) {
            realTop = 0
        }
        // 设定图片的位置
        realTop += findViewById<ViewContainerFrameLayout>(R.id.floatImageContainer).scrollY
        imageLayoutParam.setMargins(Util.dipToPX(this, 40F), realTop,
                0, 0)
        return imageLayoutParam
    }

    /**
     * Floating pictures built from a bitmap start at the top of the visible area, using the
     * default top of 0.
     */
    override fun addFloatImageView(bitmap: Bitmap): FloatingPictureView {
        mFloatingPictureView = FloatingPictureView(this, bitmap, presenter)
        onAddFloatImageView()
        return mFloatingPictureView!!
    }

    /**
     * Does nothing when a picture with the same absolute path is already in the container, or when
     * no bitmap is given. floatViewTagKey stores the path that floatViewLongClick uses for the
     * delete action. The absolute-path tag is used to rebuild the picture as a floating view.
     */
    override fun addImageViewToMain(layoutParams: ViewGroup.LayoutParams, path: String, absolutePath: String, bitmap: Bitmap?) {
        if (findViewById<ViewContainerFrameLayout>(R.id.imageContainer).picHadAdded(absolutePath)) {
            return
        }
        if (bitmap == null) return
        val imageView = ImageView(this)
        imageView.layoutParams = layoutParams
        imageView.setImageBitmap(bitmap)
        imageView.id = R.id.floatPicViewChild
        imageView.tag = "FloatingPicAdView"
        imageView.setTag(R.id.floatViewTagKey, path)
        imageView.setTag(R.id.floatViewAbsolutePathTagKey, absolutePath)
        imageView.setOnLongClickListener(this)
        findViewById<ViewContainerFrameLayout>(R.id.imageContainer).addView(imageView)

    }

    /**
     * The view is removed from both containers because the caller may not know which one holds it.
     * ViewGroup.removeView does nothing for a view that is not its child.
     */
    override fun removeMainChild(view: View) {
        findViewById<ViewContainerFrameLayout>(R.id.floatImageContainer).removeView(view)
        findViewById<ViewContainerFrameLayout>(R.id.imageContainer).removeView(view)
    }

    override fun removeMainChild(imageFileName: String) {
        findViewById<ViewContainerFrameLayout>(R.id.imageContainer).removeView(imageFileName)
    }

    override fun updateHandWritingViewStrokesThreshold(strokesThreshold: Float) {
        handWritingView.setPaintSizeThreshold(strokesThreshold)
    }

    override fun getHandWritingActionType(): Int = handWritingView.getActionType()

    /**
     * The params are assigned back to the view so the new canvas size is applied on the next
     * layout.
     */
    override fun updateCanvasLayoutParams(width: Int, height: Int) {
        val layoutParams = findViewById<ContainerFrameLayout>(R.id.courseCanvasContainer).layoutParams
        layoutParams.width = width
        layoutParams.height = height
        findViewById<ContainerFrameLayout>(R.id.courseCanvasContainer).layoutParams = layoutParams
    }

    /**
     * Both this method and getCanvasWidthHeight return the same screen width and height.
     */
    override fun getMainLayoutWidthHeight(): IntArray {
        return intArrayOf(screenWidth, screenHeight)
    }

    override fun getCanvasWidthHeight(): IntArray {
        return intArrayOf(screenWidth, screenHeight)
    }

    /**
     * The presenter receives every result after the base class does, including the resource-center
     * request started with request code 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        makerPresenter.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Called when either picture container adds or removes a child, so undo and other action
     * buttons match what is on the canvas.
     */
    override fun onChildChange() {
        makerPresenter.checkActionsEnable()
    }

    override fun isHasFloatViewOnLayoutMain(): Boolean {
        return findViewById<ViewContainerFrameLayout>(R.id.floatImageContainer).isHasFloatViewOnLayoutMain()
    }

    override fun getCurrentActionType() = handWritingView.getActionType()

    override fun updateAreaActionDrawable(drawable: Int) {
        findViewById<ImageButton>(R.id.btnAreaAction).setImageResource(drawable)
    }

    /**
     * A geometry view counts as present whenever the handwriting view is in its editable state.
     */
    override fun hasGeometryView(): Boolean = handWritingView.isEditable

    /**
     * Before recording, leaving needs two presses within 2000 ms. With exitTime 0 and a press at t
     * = 10000, a toast appears and exitTime becomes 10000, and a second press at 11500 (1500 ms
     * later) exits. In any other state a new exit dialog is shown after the whole back stack has
     * been popped.
     */
    private fun showExitDialog() {

        if (makerPresenter.equalsStatus(MakerModel.BEFORE_RECORD)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showToast(R.string.press_exit_btn_again)
                exitTime = System.currentTimeMillis()
            } else {
                exitMaker()
            }
        } else {
            initExitDialog()
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            mExitDialog!!.show(supportFragmentManager, "ExitDialogFragment")
        }
    }

    /**
     * A new dialog object is built each time. Yes saves the courseware, and No leaves through
     * super.onBackPressed, which skips this class's back handling.
     */
    private fun initExitDialog() {
        mExitDialog = ExitDialogFragment()
        mExitDialog!!.setWidthInDp(384)
        mExitDialog!!.setHeightInDp(180)
        mExitDialog!!.setMessage(getString(R.string.exit_message))
        mExitDialog!!.registerExitClickObserver(object : ExitDialogFragment.ExitClickObserver {
            override fun onBtnYesClick() {
                mExitDialog!!.dismiss()
                saveCourseWare()

            }

            override fun onBtnNoClick() {
                mExitDialog!!.dismiss()
                super@MakerActivity.onBackPressed()
            }
        })
    }

    /**
     * The presenter packages the courseware with these values: canvas width, blackboard height
     * minus the canvas top margin, main frame height, and an empty SparseArray.
     */
    private fun saveCourseWare() {
        makerPresenter.packageCourseWareZip(findViewById<ContainerFrameLayout>(R.id.courseCanvasContainer).width,
                findViewById<DrawableScrollView>(R.id.drawableScrollView).height - marginTop,
                findViewById<FrameLayout>(R.id.frameLayoutMain).height,
                SparseArray<String>()
        )
    }

    /**
     * On a crash the callback passes the presenter the same three dimensions used for saving.
     * onDestroy clears the callback after super.onDestroy.
     */
    private fun handleCrash() {
        CwpCrashUtils.setCrashCallback(Runnable {
            makerPresenter.handleCrash(findViewById<ContainerFrameLayout>(R.id.courseCanvasContainer).width,
                    findViewById<DrawableScrollView>(R.id.drawableScrollView).height - marginTop,
                    findViewById<FrameLayout>(R.id.frameLayoutMain).height
            )
        })
    }

    /**
     * True only while the rendering dialog exists and is showing, and touch input is blocked
     * during that time.
     */
    override fun isRendering(): Boolean = threadProcessDialog != null && threadProcessDialog!!.isShowing

    /**
     * Does nothing without a dialog or when it is already showing, so repeated calls cannot stack
     * show requests.
     */
    override fun showRenderingProgressBar() {
        if (threadProcessDialog != null) {
            if (threadProcessDialog!!.isShowing) return
            threadProcessDialog!!.show()
        }
    }

    /**
     * The buffer layer takes its image from the main frame before the live handwriting view is
     * hidden and scrolling is frozen. hideCanvasScreenShot reverses these steps, showing the live
     * view again before hiding the buffer.
     */
    override fun showCanvasScreenShot() {
        findViewById<CanvasBufferLayer>(R.id.bufferLayer).switchBuffer(findViewById<FrameLayout>(R.id.frameLayoutMain))
        findViewById<CanvasBufferLayer>(R.id.bufferLayer).visibility = View.VISIBLE
        handWritingView.setVisibility(View.INVISIBLE)
        findViewById<DrawableScrollView>(R.id.drawableScrollView).setFreezeScroll(true)
    }

    override fun hideCanvasScreenShot() {
        handWritingView.setVisibility(View.VISIBLE)
        findViewById<CanvasBufferLayer>(R.id.bufferLayer).visibility = View.INVISIBLE
        findViewById<CanvasBufferLayer>(R.id.bufferLayer).switchCanvas()
        findViewById<DrawableScrollView>(R.id.drawableScrollView).setFreezeScroll(false)
    }

    override fun hideRenderingProgressBar() {
        threadProcessDialog?.hide()
    }

    /**
     * The canvas container's top margin. updatePowerPointWebViewSize sets it when centring a
     * slide. Save and crash handling subtract it from the blackboard height.
     */
    private val marginTop: Int
        get() = (findViewById<ContainerFrameLayout>(R.id.courseCanvasContainer).layoutParams as FrameLayout.LayoutParams).topMargin

    /**
     * The dialog's button handling goes to a ChooseResourceExitObserver that holds both the dialog
     * and this activity.
     */
    override fun showChooseResourceDialog() {
        val chooseResourceDialogFragment = ChooseResourceDialogFragment()
        chooseResourceDialogFragment.setMessage(getString(R.string.choose_resource))
        chooseResourceDialogFragment.registerExitClickObserver(ChooseResourceExitObserver(chooseResourceDialogFragment, this))

        chooseResourceDialogFragment.show(supportFragmentManager, "ChooseResourceDialogFragment")

    }

    /**
     * Passes the presenter's current background and replace permissions as extras. The activity is
     * started with request code 0, and its result comes back through onActivityResult.
     */
    override fun forwardResourceCenter() {
        val intent = Intent(this, ResourceCenterActivity::class.java)
        intent.putExtra("canChoosePPTorPdf", makerPresenter.canChooseBackgroundResource())
        intent.putExtra("canReplacePPT", makerPresenter.canReplacePowerPoint())
        intent.putExtra("canReplacePDF", makerPresenter.canReplacePdf())
        intent.putExtra("hasPermissionReplace", makerPresenter.hasPermissionReplace())
        startActivityForResult(intent, 0)
    }

    override fun resetWaveLineColors() {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).resetLineColors()
    }

    /**
     * Back presses are ignored while recording. Otherwise they follow the same path as the exit
     * button.
     */
    override fun onBackPressed() {
        if (makerPresenter.equalsStatus(MakerModel.RECORD_ING)) return
        showExitDialog()
    }

    // region 监听耳机的插拔
    private fun registerHeadsetPlugReceiver() {
        // Listens for audio becoming noisy and, on Lollipop and later, for headset plug changes.
        // The headset plug action is a sticky broadcast, so the receiver can fire as soon as it is
        // registered.
        val headsetPlugFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            headsetPlugFilter.addAction(Intent.ACTION_HEADSET_PLUG)
        }
        registerReceiver(headsetPlugReceiver, headsetPlugFilter)
    }

    /**
     * Any headset plug or unplug, and any audio-becoming-noisy event, stops recording. The
     * intent's plug state is not checked.
     */
    private val headsetPlugReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == action || Intent.ACTION_HEADSET_PLUG == action) {
                makerPresenter.stopRecord()
            }
        }
    }
    // endregion


    override fun drawDataBufferWave(db: Int, index: Int, time: Int) {
        // Appends a live sample with its index and time to the waveform while recording. The
        // insert variant below draws samples for insert mode instead.
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).drawDataBufferWave(db, index, time)
    }

    override fun drawDataBufferWaveInsert(db: Int, index: Int, time: Int) {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).drawInsertDataBufferWave(db, index, time)
    }

    override fun getOriginalWaveList(): List<Int> {
        return findViewById<WaveSurfaceView>(R.id.waveSurfaceView).getOriginalWaveDataList()
    }

    override fun updateWaveTimeAfterInsert(audioTime: Int) {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).updateWaveTimeAfterInsert(audioTime)
    }

    override fun calculateIndexByPercent(startIndex: Int, percent: Float): Int {
        return findViewById<WaveSurfaceView>(R.id.waveSurfaceView).calculateIndex(startIndex, percent)
    }

    override fun getMaxWaveIndex(): Int {
        return findViewById<WaveSurfaceView>(R.id.waveSurfaceView).maxSampleIndex
    }

    override fun getWaveDataByIndex(index: Int): Int {
        return findViewById<WaveSurfaceView>(R.id.waveSurfaceView).getWaveDataByIndex(index)

    }

    override fun getWaveTimeByIndex(index: Int): Int {
        return findViewById<WaveSurfaceView>(R.id.waveSurfaceView).getWaveTimeByIndex(index)
    }

    override fun drawDataBufferWaveCursor(sampleData: Int, time: Int, startIndex: Int, endIndex: Int, percent: Float) {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).drawDataBufferWaveCursor(sampleData, time, startIndex, endIndex, percent)
    }

    /**
     * Leaving the foreground stops any recording or pauses the preview, so nothing keeps capturing
     * in the background.
     */
    override fun onPause() {
        super.onPause()
        makerPresenter.stopAudioRecordOrPausePreview()

    }

    /**
     * Clears this package's shared preferences, unregisters the receiver and observer, and
     * releases the presenter, async root, dialogs and web view. Queued handler messages are
     * dropped. The crash callback and text hover cache are cleared after super.onDestroy.
     */
    override fun onDestroy() {
        SharedPreferManager.clear(this, packageName)
        unregisterReceiver(headsetPlugReceiver)
        makerPresenter.onDestroy()
        asyncViewRoot?.quit()
        if (threadProcessDialog != null) {
            threadProcessDialog?.hide()
            threadProcessDialog?.destroy()
        }
        mHandler.removeCallbacksAndMessages(null)
        unRegisterMediaContentObserver()
        if (helpCenterDialog != null) {
            helpCenterDialog?.cancel()
        }
        webView?.destroy()
        super.onDestroy()
        CwpCrashUtils.setCrashCallback(null)
        ClearTextHoverCache.clearTextHoverCache()
    }

    /**
     * Only unregisters when onUiReady registered an observer.
     */
    private fun unRegisterMediaContentObserver() {
        if (screenshotContentObserver != null) {
            contentResolver.unregisterContentObserver(screenshotContentObserver!!)

        }
    }

    /**
     * Replays recorded geometry strokes onto the handwriting view as geometry only.
     */
    override fun dispatchGeometryViewAction(strokes: String) {
        handWritingView.restoreToGeometryOnly(strokes)
    }

    /**
     * Replays an area action on the handwriting view, applying the given rectangle, type and
     * offsets.
     */
    override fun dispatchAreaAction(rectF: RectF, actionType: Int, offsetX: Float, offsetY: Float) {
        handWritingView.restoreActionType(rectF, actionType, offsetX, offsetY)
    }

    /**
     * Removes samples from startIndex to endIndex and sets the waveform's total time to the value
     * given.
     */
    override fun deleteWaveDataRange(startIndex: Int, endIndex: Int, totalTime: Int) {
        findViewById<WaveSurfaceView>(R.id.waveSurfaceView).deleteWave(startIndex, endIndex, totalTime)
    }

    /**
     * The undo and redo buttons follow the handwriting view's own history, and these four methods
     * just forward to it.
     */
    override fun handWritingViewCanRevoke() = handWritingView.canBackward()

    override fun handWritingViewCanRecovery() = handWritingView.canForward()

    override fun handWritingViewRevoke() {
        handWritingView.backward()
    }

    override fun handWritingViewRecovery() {
        handWritingView.forward()
    }

    /**
     * Ignored until initProgressBar has created the dialog. The update runs on the UI thread so
     * worker threads can report progress. updateProgressBar behaves the same way.
     */
    override fun saveProgress(progress: Int) {
        if (progressDialog != null) {
            runOnUiThread {
                progressDialog!!.setProgress(progress)
            }
        }
    }

    /**
     * Each call creates a new dialog that starts at 0 and shows at once.
     */
    override fun initProgressBar(stringRes: Int) {
        progressDialog = SHProgressDialog(this)
        progressDialog!!.initProgress(getString(stringRes))
        progressDialog!!.setProgress(0)
        progressDialog!!.show()
    }

    override fun saveSucceed() {
        progressDialog?.cancel()
    }

    override fun updateProgressBar(progress: Int) {
        if (progressDialog != null) {
            runOnUiThread {
                progressDialog!!.setProgress(progress)
            }
        }
    }

    override fun hideProgressBar() {
        progressDialog?.cancel()
    }

    /**
     * Immersive mode is reapplied on every focus change, and on Lollipop and later the navigation
     * bar is made transparent.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Util.initImmersionStatusBar(hasFocus, this)
        //透明导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = Color.TRANSPARENT
        }
    }

    override fun bindViewDataCollection(view: View) {
        makerPresenter.bindViewDataCollection(view)
    }

    /**
     * Does nothing when no web view exists. The code string is passed unchanged to loadUrl on the
     * UI thread.
     */
    override fun onDispatchPowerPointAction(jsCode: String) {
        Log.d(TAG, "onDispatchPowerPointAction:$jsCode")
        webView ?: return
        runOnUiThread {
            webView!!.loadUrl(jsCode)
        }
    }

    override fun getPowerPointWebViewSize(): IntArray {
        return intArrayOf(webView!!.width, webView!!.height)
    }

    /**
     * Each call replaces the click listener. The toggle is marked selected when slide touch is
     * disabled, so its look shows the blocked state.
     */
    override fun updatePowerPointTouchEnableController(pptTouchEnable: Boolean) {
        btnTogglePPtTouchEnable.setOnClickListener {
            makerPresenter.togglePowerPointTouchEnable()
        }
        btnTogglePPtTouchEnable.setSelected(!pptTouchEnable)
    }

    /**
     * Showing attaches the toggle to the decor view so it floats above the whole screen.
     */
    override fun updatePowerPointTouchEnableVisible(visible: Boolean) {
        if (visible) {
            btnTogglePPtTouchEnable.show(window.decorView as ViewGroup)
        } else {
            btnTogglePPtTouchEnable.hide()
        }
    }

    /**
     * The offsets are fractions of the PDF view's size: a yOffset of -2.5 on a 1000 px high view
     * gives -2500. While rendering, the view moves without drawing and loads the page change.
     * Otherwise it moves normally and loads pages for the new offset.
     */
    override fun actionPdfViewScroll(xOffset: Float, yOffset: Float) {
        val scrollXOffset = xOffset * pdfView!!.width
        val scrollYOffset = yOffset * pdfView!!.height
        if (isRendering()) {
            pdfView!!.moveToWithNoDraw(scrollXOffset, scrollYOffset, true)
            pdfView!!.loadPageChange()
        } else {
            pdfView!!.moveTo(scrollXOffset, scrollYOffset)
            pdfView!!.loadPageByOffset()
        }

    }

    /**
     * The zoom pivot is also given as fractions of the view size. For example 0.5, 0.5 on a 1000
     * by 800 view pivots at 500, 400.
     */
    override fun actionPdfZoom(zoom: Float, pointX: Float, pointY: Float) {
        val scaleGestureOffsetXScale = pointX * pdfView!!.width
        val scaleGestureOffsetYScale = pointY * pdfView!!.height
        pdfView!!.zoomCenteredTo(zoom,
                PointF(scaleGestureOffsetXScale, scaleGestureOffsetYScale))
    }

    /**
     * Resizes the web view and centres it vertically in the raw screen height. With a raw height
     * of 1200 and a slide height of 900, the canvas top margin is 150 and the blackboard height is
     * 1050. A slide taller than the screen gives margin 0 and the full raw height.
     */
    override fun updatePowerPointWebViewSize(width: Int, height: Int) {
        webView ?: return
        val lp = webView!!.layoutParams as FrameLayout.LayoutParams
        lp.width = width
        lp.height = height
        webView!!.layoutParams = lp
        val rawScreenHeight = ScreenUtils.getRawScreenHeight(this)
        (findViewById<ContainerFrameLayout>(R.id.courseCanvasContainer).layoutParams as FrameLayout.LayoutParams).topMargin = (rawScreenHeight - height).let {
            if (it > 0) it / 2 else 0
        }
        findViewById<DrawableScrollView>(R.id.drawableScrollView).layoutParams.height = (rawScreenHeight - height).let {
            if (it > 0) it / 2 + height else rawScreenHeight
        }
    }

    /**
     * The canvas container and the main frame both get the same scaled size, so strokes and
     * pictures share one coordinate area.
     */
    override fun onScaleHandWritingViewCanvas(canvasWidth: Int, canvasHeight: Int) {
        findViewById<ContainerFrameLayout>(R.id.courseCanvasContainer).layoutParams.width = canvasWidth
        findViewById<ContainerFrameLayout>(R.id.courseCanvasContainer).layoutParams.height = canvasHeight

        findViewById<FrameLayout>(R.id.frameLayoutMain).layoutParams.width = canvasWidth
        findViewById<FrameLayout>(R.id.frameLayoutMain).layoutParams.height = canvasHeight

    }

    /**
     * showCursorText cancels this Runnable by identity, so the instance posted by hideCursorText
     * must be the same one that gets removed.
     */
    var hideCursorTimeTextTask = Runnable {
        findViewById<LinearLayout>(R.id.cursorTimeContainer).visibility = View.INVISIBLE
    }

    private fun setUpDebugFunctions() {
        setUpAddActionTime()
    }

    /**
     * Inflates a debug layout into the root layout. Its two buttons shift the action time by -100
     * and +100 through the presenter.
     */
    private fun setUpAddActionTime() {
        LayoutInflater.from(this).inflate(R.layout.layout_debug_add_time, findViewById<RelativeLayout>(R.id.makerViewRl))
        findViewById<View>(R.id.bt_minus_time).setOnClickListener {
            makerPresenter.debugAddTimeToAction(-100)
        }
        findViewById<View>(R.id.bt_plus_time).setOnClickListener {
            makerPresenter.debugAddTimeToAction(100)
        }
    }

    /**
     * Any earlier dialog is dismissed and a new one is built. Confirming restores the actions,
     * audio and waveform saved by onChooseReRecordModeClick, then finishes the rerecord with true.
     * Declining only closes the dialog. The back stack is popped before the dialog is shown.
     */
    private fun showResetReRecordDialog() {
        resetReRecordDialog?.dismiss()
        resetReRecordDialog = ExitDialogFragment()
        resetReRecordDialog?.apply {
            setWidthInDp(320)
            setHeightInDp(180)
            setMessage("取消后，此次编辑将无法恢复")
            setYesStr("确定")
            setNoStr("考虑一下")
            registerExitClickObserver(object : ExitDialogFragment.ExitClickObserver {
                override fun onBtnYesClick() {
                    resetReRecordDialog!!.dismiss()
                    //恢复action和波数据
                    makerPresenter.restoreActionsAndAudio()
                    //恢复波形
                    findViewById<WaveSurfaceView>(R.id.waveSurfaceView).restoreWaveInfo()
                    makerPresenter.finishRerecord(true)
                }

                override fun onBtnNoClick() {
                    resetReRecordDialog!!.dismiss()
                }
            })
        }
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        resetReRecordDialog?.show(supportFragmentManager, "resetReRecordDialog")
    }


}
