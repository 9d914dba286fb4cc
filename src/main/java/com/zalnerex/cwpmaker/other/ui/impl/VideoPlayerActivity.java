/*
 * Plays one video full screen. onCreate reads the path, title and a continue-preview flag from the
 * launching intent, and initView sets up the player with caching, frame dropping and rotation
 * help, then starts it. The back press, the player's back button and the end of playback all go
 * through onBackPressed. That method releases every player and, 500 ms later, finishes with result
 * code RESULT_CODE_WEB_PLAYER, passing back the flag it received.
 */
package com.zalnerex.cwpmaker.other.ui.impl;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import butterknife.Bind;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.xh.common.base.BaseActivity;
import com.xh.common.constant.Config;
import com.xh.xhcore.common.util.XHLog;
import com.zalnerex.cwpmaker.R;
import com.zalnerex.cwpmaker.bean.VideoPlayerNeedInfoBean;
import com.zalnerex.cwpmaker.other.presenter.impl.VideoPlayerPresenter;
import com.zalnerex.cwpmaker.other.ui.VideoPlayerView;
import com.zalnerex.cwpmaker.widget.XHVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:视频播放
 */
public class VideoPlayerActivity extends BaseActivity<VideoPlayerView, VideoPlayerPresenter> implements VideoPlayerView {
    public static final int RESULT_CODE_WEB_PLAYER = -100;
    public static final String IMG_TRANSITION = "IMG_TRANSITION";
    private static final String TAG = "VideoPlayerActivity";
    @Bind(R.id.video_player)
    XHVideoPlayer videoPlayer;
    private String videoPath;
    private String videoTitle;
    private boolean playFinishedContinuePreview;
    OrientationUtils orientationUtils;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_player;
    }


    @Override
    public void initView() {
        // true asks the player to cache while playing into Config.VIDEO_CACHE_DIR_PATH. The title
        // argument is empty because the title is put on the title view just below.
        videoPlayer.setUp(videoPath, true, new File(Config.VIDEO_CACHE_DIR_PATH), "");
        XHLog.i(TAG, "initView:videoPath=" + videoPath);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getTitleTextView().setText(videoTitle);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.resolveByClick();
            }
        });
        // Turns off the player's touch gestures on the video surface.
        videoPlayer.setIsTouchWiget(false);
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // When playback ends, the presenter calls this activity's videoPlayerFinished, which
        // leaves the screen the same way as a back press.
        videoPlayer.setVideoPlayerObserver(presenter);

        //丢帧设置
        VideoOptionModel videoOptionModel = new VideoOptionModel(4, "framedrop", 50);
        List<VideoOptionModel> list = new ArrayList<>();
        list.add(videoOptionModel);
        GSYVideoManager.instance().setOptionModelList(list);

        videoPlayer.startPlayLogic();
    }

    @Override
    public VideoPlayerPresenter initPresenter() {
        return new VideoPlayerPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The launching intent must carry videoPlayerNeedInfoBean; without it the next line
        // throws.
        VideoPlayerNeedInfoBean videoPlayerNeedInfoBean = intent.getParcelableExtra("videoPlayerNeedInfoBean");
        videoPath = videoPlayerNeedInfoBean.getVideoPath();
        videoTitle = videoPlayerNeedInfoBean.getVideoTitle();
        // Defaults to false when absent and is returned unchanged in the result intent.
        playFinishedContinuePreview = intent.getBooleanExtra("ifPlayFinishedContinuePreview", false);
        // Called after the extras are read, so videoPath and videoTitle are already set if the
        // base class's setup reaches initView.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // orientationUtils is created only in initView, so the check covers a destroy that happens
        // before it ran.
        if (orientationUtils != null)
            orientationUtils.releaseListener();

    }

    @Override
    public void onBackPressed() {
        // The callbacks are cleared and all players are released before the delayed finish, so
        // playback stops at once while the screen stays up for 500 ms.
        videoPlayer.setStandardVideoAllCallBack(null);
        GSYVideoPlayer.releaseAllVideos();
        // The Handler is bound to the calling thread's looper. The result and finish come 500 ms
        // after the release, with a fade transition.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("ifPlayFinishedContinuePreview", playFinishedContinuePreview);
                setResult(RESULT_CODE_WEB_PLAYER, intent);
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }, 500);
    }

    @Override
    public void videoPlayerFinished() {
        onBackPressed();
    }
}
