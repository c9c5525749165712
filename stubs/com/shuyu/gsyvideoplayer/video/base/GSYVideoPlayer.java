// Stand-in for GSYVideoPlayer ~2.1 com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer: a player view over the
// shared Android MediaPlayer of GSYVideoManager, drawn on a SurfaceView in the layout's surface container, with
// start/pause, progress, control bars, fullscreen (a copy of the player added to the activity's content view)
// and the subclass hooks. Child views are found by id name in the app's resources: surface_container, start,
// fullscreen, progress (SeekBar), current, total, title, back, thumb, layout_top, layout_bottom, lock_screen;
// a player whose getLayoutId() is 0 builds these itself.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.Debuger;

import java.io.File;
import java.util.Locale;

/**
 * Plays the video through GSYVideoManager's shared Android MediaPlayer on a SurfaceView, where the
 * library by default plays with ijkplayer on a TextureView.
 */
public abstract class GSYVideoPlayer extends GSYBaseVideoPlayer implements View.OnClickListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected static final int FULLSCREEN_ID = View.generateViewId();
    private static final int DISMISS_CONTROL_TIME = 2500;

    // No field here or in a subclass has an initializer: init() runs from the constructor.
    protected int mCurrentState;
    protected boolean mHadPlay;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected View mStartButton;
    protected ImageView mFullscreenButton;
    protected SeekBar mProgressBar;
    protected TextView mCurrentTimeTextView;
    protected TextView mTotalTimeTextView;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mLockScreen;
    protected ViewGroup mTextureViewContainer;
    protected ViewGroup mThumbImageViewLayout;
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected View mThumbImageView;
    protected boolean mIsTouchWiget;
    protected boolean mLockCurScreen;
    protected StandardVideoAllCallBack mVideoAllCallBack;
    protected LockClickListener mLockClickListener;
    /** In a fullscreen copy: the normal player it was made from. */
    protected GSYVideoPlayer mNormalPlayer;
    private SurfaceHolder mSurfaceHolder;
    private boolean mSurfaceReady;
    private Runnable mProgressTask;
    private Runnable mDismissControlTask;

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout put into the player, or 0 for the player's own built-in layout. */
    public abstract int getLayoutId();

    protected void init(Context context) {
        if (getLayoutId() != 0) {
            View.inflate(context, getLayoutId(), this);
            mTextureViewContainer = (ViewGroup) findByName("surface_container");
            mStartButton = findByName("start");
            mFullscreenButton = (ImageView) findByName("fullscreen");
            mProgressBar = (SeekBar) findByName("progress");
            mCurrentTimeTextView = (TextView) findByName("current");
            mTotalTimeTextView = (TextView) findByName("total");
            mTitleTextView = (TextView) findByName("title");
            mBackButton = (ImageView) findByName("back");
            mThumbImageViewLayout = (ViewGroup) findByName("thumb");
            mTopContainer = (ViewGroup) findByName("layout_top");
            mBottomContainer = (ViewGroup) findByName("layout_bottom");
            mLockScreen = (ImageView) findByName("lock_screen");
        } else {
            buildLayout(context);
        }
        SurfaceView surfaceView = new SurfaceView(context);
        mTextureViewContainer.addView(surfaceView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceReady = true;
                if (GSYVideoManager.instance().listener() == GSYVideoPlayer.this) {
                    GSYVideoManager.instance().setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mSurfaceReady = false;
                if (GSYVideoManager.instance().getDisplay() == holder) {
                    GSYVideoManager.instance().setDisplay(null);
                }
            }
        });
        mTextureViewContainer.setOnClickListener(this);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mIfCurrentIsFullscreen || mIsTouchWiget) {
                    touchDoubleUp();
                }
                return true;
            }
        });
        // Only double taps are read from the video here; the library's player also turns
        // horizontal drags into seeking and vertical drags into volume or brightness changes, in
        // fullscreen or when mIsTouchWiget is set.
        mTextureViewContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
        mStartButton.setOnClickListener(this);
        if (mFullscreenButton != null) {
            mFullscreenButton.setOnClickListener(this);
        }
        if (mBackButton != null) {
            mBackButton.setOnClickListener(this);
        }
        if (mLockScreen != null) {
            mLockScreen.setOnClickListener(this);
            mLockScreen.setVisibility(GONE);
        }
        if (mProgressBar != null) {
            mProgressBar.setMax(100);
            mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    cancelDismissControlViewTimer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    MediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
                    if (mp != null && isInPlayback()) {
                        mp.seekTo(seekBar.getProgress() * getDuration() / 100);
                        if (mVideoAllCallBack != null) {
                            mVideoAllCallBack.onClickSeekbar(mUrl, mTitle, GSYVideoPlayer.this);
                        }
                    }
                    startDismissControlViewTimer();
                }
            });
        }
        mProgressTask = new Runnable() {
            @Override
            public void run() {
                updateProgress();
                if (mCurrentState == CURRENT_STATE_PLAYING) {
                    postDelayed(this, 500);
                }
            }
        };
        mDismissControlTask = new Runnable() {
            @Override
            public void run() {
                setControlsVisible(false);
            }
        };
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    private View findByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** The built-in layout: the surface, the thumb, a top bar (back, title), the start button and a bottom bar. */
    private void buildLayout(Context context) {
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextureViewContainer = new FrameLayout(context);
        addView(mTextureViewContainer, new LayoutParams(match, match));
        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(match, match));
        android.widget.LinearLayout top = new android.widget.LinearLayout(context);
        mBackButton = new ImageView(context);
        mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
        top.addView(mBackButton);
        mTitleTextView = new TextView(context);
        top.addView(mTitleTextView);
        mTopContainer = top;
        addView(top, new LayoutParams(match, wrap, android.view.Gravity.TOP));
        mStartButton = new ImageView(context);
        addView(mStartButton, new LayoutParams(wrap, wrap, android.view.Gravity.CENTER));
        mLockScreen = new ImageView(context);
        mLockScreen.setImageResource(android.R.drawable.ic_lock_idle_lock);
        addView(mLockScreen, new LayoutParams(wrap, wrap, android.view.Gravity.CENTER_VERTICAL));
        android.widget.LinearLayout bottom = new android.widget.LinearLayout(context);
        mCurrentTimeTextView = new TextView(context);
        bottom.addView(mCurrentTimeTextView);
        mProgressBar = new SeekBar(context);
        bottom.addView(mProgressBar, new android.widget.LinearLayout.LayoutParams(0, wrap, 1));
        mTotalTimeTextView = new TextView(context);
        bottom.addView(mTotalTimeTextView);
        mFullscreenButton = new ImageView(context);
        mFullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        bottom.addView(mFullscreenButton);
        mBottomContainer = bottom;
        addView(bottom, new LayoutParams(match, wrap, android.view.Gravity.BOTTOM));
    }

    /**
     * Sets the video: url, whether to cache while playing (the stand-in plays without caching), the cache
     * folder (unused) and the title as the first object.
     */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "";
        if (mTitleTextView != null) {
            mTitleTextView.setText(mTitle);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Prepares the url on the shared MediaPlayer; playback starts when it is prepared. */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl)) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
            }
            return;
        }
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() != null && manager.listener() != this) {
            manager.listener().onCompletion();
        }
        manager.setListener(this);
        manager.setDisplay(mSurfaceReady ? mSurfaceHolder : null);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.prepare(mUrl);
    }

    /** The shared MediaPlayer is prepared: playback starts. */
    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        GSYVideoManager.instance().getMediaPlayer().start();
        mHadPlay = true;
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    /** The video played to its end. */
    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    /** The video could not be played. */
    public void onError(int what, int extra) {
        Debuger.printfError("play error " + what + " " + extra + " " + mUrl);
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    /** Playback through this view ended (released): back to the normal state. */
    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void onVideoPause() {
        MediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING && mp != null) {
            mp.pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        MediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        if (mCurrentState == CURRENT_STATE_PAUSE && mp != null) {
            mp.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Ends playback in the current player view and releases the shared MediaPlayer. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() != null) {
            manager.listener().onCompletion();
            manager.setListener(null);
        }
        manager.releaseMediaPlayer();
    }

    private boolean isInPlayback() {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE;
    }

    public int getCurrentPositionWhenPlaying() {
        MediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        return mp != null && isInPlayback() ? mp.getCurrentPosition() : 0;
    }

    public int getDuration() {
        MediaPlayer mp = GSYVideoManager.instance().getMediaPlayer();
        return mp != null && isInPlayback() ? mp.getDuration() : 0;
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        boolean playing = isInPlayback();
        if (mThumbImageViewLayout != null) {
            mThumbImageViewLayout.setVisibility(playing ? GONE : VISIBLE);
        }
        removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_PLAYING) {
            post(mProgressTask);
        } else if (state == CURRENT_STATE_NORMAL && mProgressBar != null) {
            mProgressBar.setProgress(0);
        }
        updateStartImage();
    }

    private void updateProgress() {
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        if (mProgressBar != null && duration > 0) {
            mProgressBar.setProgress((int) (position * 100L / duration));
        }
        if (mCurrentTimeTextView != null) {
            mCurrentTimeTextView.setText(formatTime(position));
        }
        if (mTotalTimeTextView != null) {
            mTotalTimeTextView.setText(formatTime(duration));
        }
    }

    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Shows pause while playing, play otherwise. */
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    /** The start button: plays, pauses or resumes. */
    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStartError(mUrl, mTitle, this);
            }
            return;
        }
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            onVideoPause();
            if (mVideoAllCallBack != null) {
                mVideoAllCallBack.onClickStop(mUrl, mTitle, this);
            }
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume();
        } else if (mCurrentState != CURRENT_STATE_PREPAREING) {
            startPlayLogic();
        }
    }

    /** A double tap on the video (in fullscreen, or with touch gestures on): plays or pauses. */
    protected void touchDoubleUp() {
        clickStartIcon();
    }

    private void setControlsVisible(boolean visible) {
        int visibility = visible && !mLockCurScreen ? VISIBLE : INVISIBLE;
        if (mTopContainer != null) {
            mTopContainer.setVisibility(visibility);
        }
        if (mBottomContainer != null) {
            mBottomContainer.setVisibility(visibility);
        }
    }

    protected void startDismissControlViewTimer() {
        cancelDismissControlViewTimer();
        postDelayed(mDismissControlTask, DISMISS_CONTROL_TIME);
    }

    protected void cancelDismissControlViewTimer() {
        removeCallbacks(mDismissControlTask);
    }

    @Override
    public void onClick(View v) {
        if (v == mLockScreen) {
            mLockCurScreen = !mLockCurScreen;
            mLockScreen.setImageResource(mLockCurScreen
                    ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
            setControlsVisible(!mLockCurScreen);
            if (mLockClickListener != null) {
                mLockClickListener.onClick(v, mLockCurScreen);
            }
        } else if (mLockCurScreen) {
            return;
        } else if (v == mStartButton) {
            clickStartIcon();
        } else if (v == mFullscreenButton) {
            if (mNormalPlayer != null) {
                mNormalPlayer.clearFullscreenLayout();
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        } else if (v == mBackButton && mNormalPlayer != null) {
            mNormalPlayer.clearFullscreenLayout();
        } else if (v == mTextureViewContainer) {
            setControlsVisible(true);
            startDismissControlViewTimer();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static ViewGroup contentView(Context context) {
        Activity activity = findActivity(context);
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Shows a fullscreen copy of this player (same class, made with its (Context, Boolean) constructor, or else
     * (Context)) over the activity's content, hiding the action bar and/or status bar as asked; the copy takes
     * over the shared MediaPlayer. Returns the copy, or null if it cannot be made.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = findActivity(context);
        ViewGroup vp = contentView(context);
        if (vp == null) {
            return null;
        }
        View old = vp.findViewById(FULLSCREEN_ID);
        if (old != null) {
            vp.removeView(old);
        }
        GSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (Exception e) {
            try {
                full = getClass().getConstructor(Context.class).newInstance(context);
                full.mIfCurrentIsFullscreen = true;
            } catch (Exception e2) {
                Debuger.printfError("cannot make the fullscreen player: " + e2);
                return null;
            }
        }
        full.setId(FULLSCREEN_ID);
        full.setBackgroundColor(0xFF000000);
        full.mNormalPlayer = this;
        full.mUrl = mUrl;
        full.mTitle = mTitle;
        full.mCache = mCache;
        full.mHadPlay = mHadPlay;
        full.mIsTouchWiget = mIsTouchWiget;
        full.mLockLand = mLockLand;
        full.mNeedLockFull = mNeedLockFull;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mLockClickListener = mLockClickListener;
        if (full.mTitleTextView != null) {
            full.mTitleTextView.setText(mTitle);
        }
        if (full.mLockScreen != null) {
            full.mLockScreen.setVisibility(mNeedLockFull ? VISIBLE : GONE);
        }
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
        if (mLockLand) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        vp.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIfCurrentIsFullscreen = true;
        cancelDismissControlViewTimer();
        removeCallbacks(mProgressTask);
        GSYVideoManager.instance().setListener(full);
        full.setStateAndUi(mCurrentState);
        return full;
    }

    /** Ends the fullscreen copy, if one is shown, and returns true; false if there is none. */
    public static boolean backFromWindowFull(Context context) {
        ViewGroup vp = contentView(context);
        View oldF = vp == null ? null : vp.findViewById(FULLSCREEN_ID);
        if (oldF == null) {
            return false;
        }
        GSYVideoPlayer full = (GSYVideoPlayer) oldF;
        if (full.mNormalPlayer != null) {
            full.mNormalPlayer.clearFullscreenLayout();
        } else {
            vp.removeView(oldF);
        }
        return true;
    }

    /** In the normal player: removes its fullscreen copy, restores the window and goes on playing here. */
    protected void clearFullscreenLayout() {
        mIfCurrentIsFullscreen = false;
        Activity activity = findActivity(getContext());
        ViewGroup vp = contentView(getContext());
        if (activity == null || vp == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().show();
        }
        if (mLockLand) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        View oldF = vp.findViewById(FULLSCREEN_ID);
        resolveNormalVideoShow(oldF, vp, (GSYVideoPlayer) oldF);
    }

    /** Takes the state back from the fullscreen copy gsyVideoPlayer, removes it and shows the video here. */
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        if (oldF != null && oldF.getParent() == vp) {
            vp.removeView(oldF);
        }
        int state = mCurrentState;
        if (gsyVideoPlayer != null) {
            state = gsyVideoPlayer.mCurrentState;
            mHadPlay = gsyVideoPlayer.mHadPlay;
            gsyVideoPlayer.cancelDismissControlViewTimer();
            gsyVideoPlayer.removeCallbacks(gsyVideoPlayer.mProgressTask);
        }
        GSYVideoManager.instance().setListener(this);
        if (mSurfaceReady) {
            GSYVideoManager.instance().setDisplay(mSurfaceHolder);
        }
        setStateAndUi(state);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, this);
        }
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

    public View getStartButton() {
        return mStartButton;
    }
}
