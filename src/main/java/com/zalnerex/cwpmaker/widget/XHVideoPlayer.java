/*
 * Extends the GSY standard player with its own layout. init binds the overlay views through
 * ButterKnife and loads a linear rotation animation. setStateAndUi maps each player state to the
 * overlays: an error state shows the no-wifi background, and buffering start shows the loading
 * overlay with three pulsing dots and a spinning image. The play button icon also follows the
 * state. A back click or auto-completion tells the VideoPlayerObserver that playback finished.
 * Going fullscreen creates a separate player instance, so startWindowFullscreen copies the custom
 * fields into it.
 */
package com.zalnerex.cwpmaker.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.cwpmaker.R;

/**
 * 自定义视频播放控制器
 */

public class XHVideoPlayer extends StandardGSYVideoPlayer {

    private static final String TAG = "XHVideoPlayer";
    private AnimationDrawable animationDrawableFirst;
    private AnimationDrawable animationDrawableSecond;
    private AnimationDrawable animationDrawableThird;
    /**
     * The bound views are package-private so XHVideoPlayer$$ViewBinder can assign them. They stay
     * null until init calls ButterKnife.bind.
     */
    @Bind(R.id.iv_oval_one)
    ImageView ivOvalOne;
    @Bind(R.id.iv_oval_two)
    ImageView ivOvalTwo;
    @Bind(R.id.iv_oval_three)
    ImageView ivOvalThree;
    @Bind(R.id.iv_progress)
    ImageView ivProgress;
    @Bind(R.id.progress)
    SeekBar progress;
    @Bind(R.id.rl_online_video_play_progress)
    RelativeLayout rlOnlineVideoPlayProgress;
    @Bind(R.id.btn_try_connect_again)
    TextView btnTryConnectAgain;
    @Bind(R.id.rl_nowifi_player_background)
    RelativeLayout rlNowifiPlayerBackground;
    @Bind(R.id.iv_start)
    ImageView ivStart;
    /**
     * Loaded in init. startPlayLogic and setStateAndUi both use it, so they need init to have run
     * first.
     */
    private Animation mOperatingAnim;

    //视频类型
    private int mType = 0;
    //形变
    private int mTransformSize = 0;
    private int mSourcePosition = 0;

    /**
     * If this is null, back clicks and completion notify no one.
     */
    VideoPlayerObserver playerObserver;

    public XHVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XHVideoPlayer(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Binding must follow super.init, which inflates the layout from getLayoutId; before that
        // the ids cannot be found.
        ButterKnife.bind(this);
        makeImageRotate();
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        XHVideoPlayer sampleVideo = (XHVideoPlayer) super.startWindowFullscreen(context, actionBar, statusBar);
        // The fullscreen player is a separate instance, so these values would otherwise be lost on
        // the switch.
        sampleVideo.mSourcePosition = mSourcePosition;
        sampleVideo.mType = mType;
        sampleVideo.mTransformSize = mTransformSize;
        return sampleVideo;
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        if (view == null) {
            return;
        }
        // The base class never shows or hides the start and loading views through this method;
        // every other view gets the requested visibility.
        if (view.getId() == R.id.start || view.getId() == R.id.loading) {
            return;
        } else {
            view.setVisibility(visibility);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.xh_video_player;
    }

    @OnClick({R.id.back, R.id.iv_start, R.id.btn_try_connect_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // This case has no break and falls through, so iv_start logs both lines and then calls
            // clickStartIcon, the same as the retry button.
            case R.id.iv_start:
                XHLog.i(TAG, "onViewClicked: iv_start");
            case R.id.btn_try_connect_again:
                XHLog.i(TAG, "onViewClicked: btn_try_connect_again");
                clickStartIcon();
                break;
            case R.id.back:
                if (playerObserver != null) {
                    playerObserver.videoPlayerFinished();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 让图片转动起来
     */
    private void makeImageRotate() {
        //圆形进度条
        mOperatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.progress_rotate);
        //设置旋转的加速器 为线性加速器
        LinearInterpolator lin = new LinearInterpolator();
        //关联动画和加速器
        mOperatingAnim.setInterpolator(lin);
    }

    /**
     * 动画加载动效
     */
    private void threePointLoadingAnimation(boolean start) {
        // Each dot's drawable must be an AnimationDrawable or the cast throws. The drawables are
        // read again on every call.
        animationDrawableFirst = (AnimationDrawable) ivOvalOne.getDrawable();
        animationDrawableSecond = (AnimationDrawable) ivOvalTwo.getDrawable();
        animationDrawableThird = (AnimationDrawable) ivOvalThree.getDrawable();
        if (start) {
            animationDrawableFirst.start();
            animationDrawableSecond.start();
            animationDrawableThird.start();
        } else {
            animationDrawableFirst.stop();
            animationDrawableSecond.stop();
            animationDrawableThird.stop();
        }
    }

    @Override
    protected void setStateAndUi(int state) {
        // mCurrentState is set by super.setStateAndUi, so the checks below must come after it.
        super.setStateAndUi(state);
        XHLog.i(TAG, "setStateAndUi stat=" + state);
        if (mCurrentState == CURRENT_STATE_ERROR) {
            rlNowifiPlayerBackground.setVisibility(VISIBLE);
        } else {
            rlNowifiPlayerBackground.setVisibility(GONE);
        }

        // Only buffering start shows the loading overlay. Any other state, for example playing,
        // hides it, stops the dots and clears the spin.
        if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            XHLog.i(TAG, "mCurrentState=5");
            rlOnlineVideoPlayProgress.setVisibility(VISIBLE);
            threePointLoadingAnimation(true);
            ivProgress.startAnimation(mOperatingAnim);
        } else {
            rlOnlineVideoPlayProgress.setVisibility(GONE);
            threePointLoadingAnimation(false);
            ivProgress.clearAnimation();
        }
        ivStart.setImageResource(mCurrentState == CURRENT_STATE_PLAYING ? R.drawable.btn_play_player_selector : R.drawable.btn_suspend_player_selector);
        // On auto-completion the observer is told, just as for a back click.
        if (mCurrentState == CURRENT_STATE_AUTO_COMPLETE && playerObserver != null) {
            playerObserver.videoPlayerFinished();
        }
    }

    public void setSeekbarControl(boolean control) {
        // A disabled seek bar stops the user from dragging to a new position.
        progress.setEnabled(control);
    }

    public void setVideoPlayerObserver(VideoPlayerObserver playerObserver) {
        this.playerObserver = playerObserver;
    }


    public interface VideoPlayerObserver {
        void videoPlayerFinished();
    }

    @Override
    public void startPlayLogic() {
        super.startPlayLogic();
        // Shows the loading overlay at once, without waiting for a buffering state. The next state
        // other than buffering start hides it again in setStateAndUi.
        rlOnlineVideoPlayProgress.setVisibility(VISIBLE);
        threePointLoadingAnimation(true);
        ivProgress.startAnimation(mOperatingAnim);
    }

    @Override
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime);
        // The current-time label is clamped to the total. For example, current 125 with total 120
        // shows the text for 120.
        if (currentTime > totalTime) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(totalTime));
        }
    }
}
