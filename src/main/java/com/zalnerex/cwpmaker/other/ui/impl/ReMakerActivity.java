/*
 * Runs the re-recording screen and hands its work to ReMakerPresenter, which gets the window
 * attributes and intent extras at creation and then serves as the seek bar's change listener. The
 * IReMakerView methods it implements move the time labels and seek bar, switch button states, show
 * percentage text, recolor the board and stack background pictures under the drawing view. Once
 * views are laid out, onUiReady fits the drawing view to the content frame, enforces a minimum
 * board height and derives the widest allowed floating image. The exit button needs either a
 * second press within two seconds or a confirm dialog, chosen by the presenter's status.
 */
package com.zalnerex.cwpmaker.other.ui.impl;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.xh.common.base.BaseActivity;
import com.xh.common.constant.Config;
import com.xh.common.util.other.ScreenUtils;
import com.xh.common.util.other.Util;
import com.xh.common.util.time.DateUtils;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.other.model.impl.ReMakerModel;
import com.zalnerex.cwpmaker.other.presenter.impl.ReMakerPresenter;
import com.zalnerex.cwpmaker.other.ui.IReMakerView;
import com.zalnerex.cwpmaker.widget.CwpContainerFrameLayout;
import com.zalnerex.cwpmaker.widget.DrawableScrollView;
import com.zalnerex.cwpmaker.widget.ExitDialogFragment;
import com.zalnerex.cwpmaker.widget.ProgressTextView;
import com.zalnerex.cwpmaker.widget.ToolButton;
import com.pelnotor.xh_handwriting.HandWritingView;

/**
 * 二次录制录制界面
 */
public class ReMakerActivity extends BaseActivity<IReMakerView, ReMakerPresenter> implements IReMakerView {

    private static final String TAG = "ReMakerActivity";
    /**
     * Time of the last exit press that only showed the reminder; starting at zero makes the first
     * press always just show it.
     */
    private long exitTime = 0;
    /**
     * Window in milliseconds within which a second exit press actually leaves.
     */
    private final int EXIT_TIME = 2000;

    /**
     * 返回按钮
     */
    @Bind(R.id.btn_exit_re_maker)
    ToolButton btnExitReMaker;

    /**
     * 选择资源按钮
     */
    @Bind(R.id.btn_select_resources_re_maker)
    ImageView btnSelectResourcesReMaker;

    /**
     * 选项卡
     */
    @Bind(R.id.layout_tools_re_maker)
    LinearLayout layoutToolsReMaker;

    /**
     * 黑板
     */
    @Bind(R.id.hand_write_view_re_maker)
    HandWritingView handWriteViewReMaker;

    /**
     * 插件主要内容层
     */
    @Bind(R.id.frame_layout_main_re_maker)
    CwpContainerFrameLayout frameLayoutMainReMaker;


    /**
     * 滚动层
     */
    @Bind(R.id.drawable_scroll_view_re_maker)
    DrawableScrollView drawableScrollViewReMaker;

    /**
     * 当前时间
     */
    @Bind(R.id.tv_current_time_re_maker)
    TextView tvCurrentTimeReMaker;

    /**
     * 总时间
     */
    @Bind(R.id.tv_total_time_re_maker)
    TextView tvTotalTimeReMaker;

    /**
     * 进度条
     */
    @Bind(R.id.progress_re_maker)
    SeekBar progressReMaker;

    /**
     * 播放进度条
     */
    @Bind(R.id.bottom_progressbar_re_maker)
    RelativeLayout bottomProgressbarReMaker;

    /**
     * 原始黑板高度
     */
    private static final int DEFAULT_HEIGHT = 3968;

    /**
     * 需要修改状态的按钮
     */
    int[] ids = {R.id.btn_record_re_maker, R.id.btn_preview_record_re_maker, R.id.btn_rubber_re_maker,
            R.id.btn_color_pen_re_maker, R.id.btn_no_color_pen_re_maker, R.id.btn_tools_re_maker,
            R.id.btn_save_re_maker, R.id.btn_exit_re_maker, R.id.btn_select_resources_re_maker};

    /**
     * 可能需要修改状态的按钮
     */
    private int[] canSetEnabledBtn = {
            R.id.btn_rubber_re_maker,
            R.id.btn_color_pen_re_maker,
            R.id.btn_no_color_pen_re_maker
    };

    /**
     * 退出确认dialog
     */
    private ExitDialogFragment mExitDialog;

    /**
     * 录制按钮
     */
    @Bind(R.id.btn_record_re_maker)
    ToolButton btnRecordReMaker;

    /**
     * 预览录制按钮
     */
    @Bind(R.id.btn_preview_record_re_maker)
    ToolButton btnPreviewRecordReMaker;

    /**
     * 橡皮擦按钮
     */
    @Bind(R.id.btn_rubber_re_maker)
    ToolButton btnRubberReMaker;

    /**
     * 改变画笔按钮
     */
    @Bind(R.id.btn_color_pen_re_maker)
    ToolButton btnColorPenReMaker;

    /**
     * 无颜色笔
     */
    @Bind(R.id.btn_no_color_pen_re_maker)
    ToolButton btnNoColorPenReMaker;

    /**
     * 工具按钮
     */
    @Bind(R.id.btn_tools_re_maker)
    ToolButton btnToolsReMaker;

    /**
     * 保存按钮
     */
    @Bind(R.id.btn_save_re_maker)
    ToolButton btnSaveReMaker;

    @Bind(R.id.rl_view_re_maker)
    RelativeLayout rlViewReMaker;

    /**
     * 播放占比flag
     */
    @Bind(R.id.tv_progress_text_view)
    ProgressTextView progressTextView;


    /**
     * initData dereferences presenter, so it must follow super.onCreate, which has to have created
     * the presenter; no sizes are read here since nothing is laid out yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * These steps read laid-out widths and heights, which stay zero until the views have been
     * through layout, so they belong here and not in onCreate.
     */
    @Override
    protected void onUiReady() {
        super.onUiReady();
        // ids holds all nine click-forwarding buttons, including the ImageView one that
        // setClickEnable handles separately.
        presenter.clickEnable(ids);
        // initBlackBoard must come first: it gives the board the frame's size, and setMinHeight
        // may then raise only the height on the same params object.
        initBlackBoard();
        setMinHeight();
        // Room left for a floating image: screen width less the tool column and Util.dipToPX(this,
        // 40), e.g. a 1920 px screen with a 200 px tool column leaves 1720 px minus that margin.
        Config.mFloatImageMaxWidth = ScreenUtils.getScreenWidth(this) - layoutToolsReMaker.getWidth() - Util.dipToPX(this, 40.0F);
        initProgressTextViewWidth();
    }

    /**
     * 设置进度显示区域的长度
     */
    private void initProgressTextViewWidth() {
        // Copies the seek bar's laid-out width so the percentage text spans the same track it
        // describes.
        ViewGroup.LayoutParams params = progressTextView.getLayoutParams();
        params.width = progressReMaker.getWidth();
        progressTextView.setLayoutParams(params);
    }

    /**
     * 设置黑板最小高度
     */
    private void setMinHeight() {
        // getHeight is the height from the last layout pass, not the params.height initBlackBoard
        // just wrote, so a board laid out at 1080 px gets height 3968 while keeping the frame
        // width; a board already 3968 or taller is left alone.
        if (handWriteViewReMaker.getHeight() < DEFAULT_HEIGHT) {
            ViewGroup.LayoutParams params = handWriteViewReMaker.getLayoutParams();
            params.height = DEFAULT_HEIGHT;
            handWriteViewReMaker.setLayoutParams(params);
        }
    }

    /**
     * 初始化黑板
     */
    private void initBlackBoard() {
        int width = frameLayoutMainReMaker.getWidth();
        int height = frameLayoutMainReMaker.getHeight();
        // The cast holds only while the board's parent is a FrameLayout; other params types would
        // throw ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) handWriteViewReMaker.getLayoutParams();
        params.width = width;
        params.height = height;
        handWriteViewReMaker.setLayoutParams(params);
    }

    @Override
    public void initView() {
        // The presenter is itself the seek bar listener, so drag and progress events reach it
        // without passing through the activity.
        progressReMaker.setOnSeekBarChangeListener(presenter);
    }

    @Override
    public ReMakerPresenter initPresenter() {
        return new ReMakerPresenter(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        presenter.initWindowParams(getWindow().getAttributes());
        // getExtras returns null when the intent has no extras, and that null reaches the
        // presenter unchanged.
        presenter.handlerExtras(getIntent().getExtras());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_re_maker;
    }

    /**
     * These ids match the nine listeners the binder installs; all nine clicks arrive here and are
     * told apart by getId.
     */
    @OnClick({R.id.btn_record_re_maker, R.id.btn_preview_record_re_maker, R.id.btn_rubber_re_maker, R.id.btn_color_pen_re_maker,
            R.id.btn_no_color_pen_re_maker, R.id.btn_tools_re_maker, R.id.btn_save_re_maker, R.id.btn_exit_re_maker, R.id.btn_select_resources_re_maker})
    public void onClick(View view) {
        XHLog.d(TAG, "onClick: ");
        switch (view.getId()) {
            /**
             * 播放、停止按钮
             */
            case R.id.btn_preview_record_re_maker:
                presenter.togglePreview();
                break;

            /**
             * 退出按钮
             */
            case R.id.btn_exit_re_maker:
                showExitDialog();
                break;

            default:
                break;
        }
    }

    /**
     * 显示返回按钮
     */
    private void showExitDialog() {
        // In the BEFORE_RE_RECORD status exit takes two presses: with exitTime 0 a press at 10000
        // ms shows the toast and stores 10000, a press at 11500 (1500 ≤ 2000) leaves, while one at
        // 12500 (2500 > 2000) would show the toast again.
        if (presenter.equalsStatus(ReMakerModel.BEFORE_RE_RECORD)) {
            if (System.currentTimeMillis() - exitTime > EXIT_TIME) {
                showToast(R.string.press_exit_btn_again);
                exitTime = System.currentTimeMillis();
            } else {
                // Calls the parent class's back handling directly; this class does not override
                // onBackPressed.
                super.onBackPressed();
            }
        } else {
            // The dialog is built on first use and then reused, keeping its message and observer
            // across shows.
            if (mExitDialog == null) {
                initExitDialog();
            }
            mExitDialog.show(getSupportFragmentManager(), "ExitDialogFragment");
        }
    }

    /**
     * 初始化退出dialog
     */
    private void initExitDialog() {
        mExitDialog = new ExitDialogFragment();
        mExitDialog.setMessage(getString(R.string.exit_message));
        // Yes runs saveNewCourseWare and then dismisses; No leaves through the qualified super
        // call, which reaches the parent's back handling from inside this anonymous observer.
        mExitDialog.registerExitClickObserver(new ExitDialogFragment.ExitClickObserver() {
            @Override
            public void onBtnYesClick() {
                saveNewCourseWare();
                mExitDialog.dismiss();
            }

            @Override
            public void onBtnNoClick() {
                ReMakerActivity.super.onBackPressed();
                mExitDialog.dismiss();
            }
        });
    }


    @Override
    public void setPlayProgress(final int progress) {
        // runOnUiThread lets callers on any thread report progress; the label and seek bar change
        // together in one task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progress is in milliseconds, the same unit setMaxProgress uses for the total.
                tvCurrentTimeReMaker.setText(DateUtils.millisToTime(progress));
                progressReMaker.setProgress(progress);
            }
        });
    }

    @Override
    public void setClickEnable(int id, boolean enable) {
        // The select-resources view is an ImageView, not a ToolButton, so it takes the
        // setClickable branch; other non-ToolButton ids are ignored.
        View view = findViewById(id);
        if (view instanceof ToolButton) {
            ((ToolButton) view).setClickEnable(enable);
        } else if (id == R.id.btn_select_resources_re_maker) {
            view.setClickable(enable);
        }
    }

    @Override
    public void showProgressTextVisible(int visible) {
        // visible is one of View's visibility constants, passed through unchanged.
        progressTextView.setVisibility(visible);
    }

    @Override
    public void setProgressText(int progress) {
        // The bar gets the raw value and its label together, e.g. 42 becomes 42 and "42%".
        progressTextView.setProgress(progress, progress + "%");
    }

    @Override
    public void removeAllBgPictures() {
        frameLayoutMainReMaker.removeImageChild();
    }

    @Override
    public void layoutBgPictureView(FrameLayout.LayoutParams params, Bitmap bitmap) {
        ImageView view = new ImageView(ReMakerActivity.this);
        view.setImageBitmap(bitmap);
        view.setLayoutParams(params);
        // Each picture is inserted at the board's current index, pushing the board one slot up so
        // it draws over the picture: children [A, board] become [A, picture, board]; later
        // pictures land above earlier ones but still under the board.
        frameLayoutMainReMaker.addView(
                view,
                findBlackBoardIndex()
        );
    }

    @Override
    public void setBlackBoardColor(int color) {
        // Colors the frame itself, so the color shows behind both the pictures and the drawing
        // view.
        frameLayoutMainReMaker.setBackgroundColor(color);
    }

    @Override
    public void setMaxProgress(int maxProgress) {
        // The maximum is in milliseconds and also fills the total time label.
        progressReMaker.setMax(maxProgress);
        tvTotalTimeReMaker.setText(DateUtils.millisToTime(maxProgress));
    }

    /**
     * 清空黑板
     */
    @Override
    public void clearBlackBoard() {
        // Clears only the drawing view; pictures and the frame color stay.
        handWriteViewReMaker.clear();
    }

    /**
     * 保存新课件
     */
    private void saveNewCourseWare() {

    }

    /**
     * 查询黑板索引值
     */
    private int findBlackBoardIndex() {
        // Returns -1 when the board is not a direct child of the frame, and addView treats index
        // -1 as appending at the end.
        return frameLayoutMainReMaker.indexOfChild(handWriteViewReMaker);
    }
}
