// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer), which no registry serves: only the members this app uses, handing on to android.media.MediaPlayer.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/**
 * Plays one video with MediaPlayer on a TextureView in the layout's "surface_container". The
 * layout's views are found by their GSY ids: title, back, fullscreen, start, loading, current,
 * total, progress. State changes go through setStateAndUi: 1 preparing, 2 playing, 3 buffering,
 * 5 paused, 6 complete, 7 error; while playing, setProgressAndTime runs every 500 ms. One player
 * plays at a time; releaseAllVideos stops it.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static GSYVideoPlayer sCurrentPlayer;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected View mStartButton;
    protected View mLoadingProgressBar;
    protected SeekBar mProgressBar;
    protected boolean mIsTouchWiget = true;

    private String mUrl;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private StandardVideoAllCallBack mStandardVideoAllCallBack;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null && mCurrentState == CURRENT_STATE_PLAYING) {
                int total = mMediaPlayer.getDuration();
                int current = mMediaPlayer.getCurrentPosition();
                // The secondary progress is always 0 here, so no buffered share is ever shown,
                // while GSYVideoPlayer fills it with the buffering percentage its player reports.
                setProgressAndTime(total > 0 ? (int) (current * 100L / total) : 0, 0, current, total);
                mHandler.postDelayed(this, 500);
            }
        }
    };

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mTitleTextView = findById("title");
        mBackButton = findById("back");
        mFullscreenButton = findById("fullscreen");
        mStartButton = findById("start");
        mLoadingProgressBar = findById("loading");
        mCurrentTimeTextView = findById("current");
        mTotalTimeTextView = findById("total");
        mProgressBar = findById("progress");
        if (mStartButton != null) {
            mStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartIcon();
                }
            });
        }
        if (mProgressBar != null) {
            mProgressBar.setMax(100);
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mMediaPlayer != null && mCurrentState != CURRENT_STATE_PREPAREING) {
                        mMediaPlayer.seekTo((int) ((long) mMediaPlayer.getDuration() * seekBar.getProgress() / 100));
                    }
                }
            });
        }
        ViewGroup surfaceContainer = findById("surface_container");
        if (surfaceContainer != null) {
            TextureView textureView = new TextureView(context);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mSurface = new Surface(surface);
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setSurface(mSurface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.setSurface(null);
                    }
                    mSurface = null;
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            surfaceContainer.addView(textureView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findById(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : (T) findViewById(id);
    }

    /**
     * Takes the video's path or URL and title; the cache arguments are kept by GSY's proxy cache,
     * which MediaPlayer doesn't have.
     */
    public boolean setUp(String url, boolean cacheWithPlay, java.io.File cachePath, String title) {
        mUrl = url;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        return true;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /**
     * Whether touches on the video change volume, brightness or position; this stand-in has no
     * such gestures.
     */
    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    /**
     * The callback is only stored and no event ever reaches it, while GSYVideoPlayer reports
     * preparing, clicks, completion and errors to it.
     */
    public void setStandardVideoAllCallBack(StandardVideoAllCallBack standardVideoAllCallBack) {
        mStandardVideoAllCallBack = standardVideoAllCallBack;
    }

    /**
     * Stops any other player and prepares this one's video; it plays once prepared.
     */
    public void startPlayLogic() {
        if (sCurrentPlayer != null && sCurrentPlayer != this) {
            sCurrentPlayer.release();
        }
        sCurrentPlayer = this;
        release();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setStateAndUi(CURRENT_STATE_PLAYING);
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setStateAndUi(CURRENT_STATE_PLAYING);
                }
                return false;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                int total = mp.getDuration();
                setProgressAndTime(100, 0, total, total);
                setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setStateAndUi(CURRENT_STATE_ERROR);
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(mUrl);
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            setStateAndUi(CURRENT_STATE_ERROR);
        }
    }

    /**
     * Play/pause: pauses while playing, resumes when paused, starts again otherwise.
     */
    public void clickStartIcon() {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
        } else if (mCurrentState == CURRENT_STATE_PAUSE && mMediaPlayer != null) {
            mMediaPlayer.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING && mMediaPlayer != null) {
            mMediaPlayer.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /**
     * Shows the state: the loading view while preparing or buffering, the start view otherwise;
     * progress runs while playing.
     */
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        boolean loading = state == CURRENT_STATE_PREPAREING || state == CURRENT_STATE_PLAYING_BUFFERING_START;
        setViewShowState(mLoadingProgressBar, loading ? VISIBLE : INVISIBLE);
        setViewShowState(mStartButton, loading ? INVISIBLE : VISIBLE);
        mHandler.removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_PLAYING) {
            mHandler.post(mProgressTask);
        }
    }

    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
            mProgressBar.setSecondaryProgress(secProgress);
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(CommonUtil.stringForTime(currentTime));
        }
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(CommonUtil.stringForTime(totalTime));
        }
    }

    private void release() {
        mHandler.removeCallbacks(mProgressTask);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mCurrentState = CURRENT_STATE_NORMAL;
    }

    /**
     * Stops and releases the playing player.
     */
    public static void releaseAllVideos() {
        if (sCurrentPlayer != null) {
            sCurrentPlayer.release();
            sCurrentPlayer = null;
        }
    }
}
