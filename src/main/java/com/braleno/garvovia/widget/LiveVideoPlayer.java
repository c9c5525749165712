/*
 * Live-stream video player built on the GSY player that adds a danmaku comment layer, an
 * online-viewer count, a share button and a chat list. Going fullscreen makes the base class build
 * a second LiveVideoPlayer; startWindowFullscreen keeps it in fullscreenPlayer, and
 * copyStateToFullscreen copies share data, viewer count, chat adapter and the danmaku show flag,
 * then prepares its danmaku view to start at the current play position. On return,
 * resolveNormalVideoShow takes the flag back, seeks this player's danmaku and releases the
 * fullscreen one. refreshChat also updates fullscreenPlayer, and addDanmaku targets its view while
 * fullscreen.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.braleno.garvovia.adapter.StreamChatAdapter;
import com.braleno.garvovia.util.ShareHelper;

import java.util.HashMap;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class LiveVideoPlayer extends StandardGSYVideoPlayer {

    /**
     * 是否显示弹幕
     */
    private boolean danmaKuShowFlag = true;

    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private ImageView shareImage;
    private TextView onlineNumText;

    private String watchingNumber;
    private ShareHelper shareHelper;

    /**
     * Set by startWindowFullscreen to the separate instance shown in fullscreen; addDanmaku,
     * refreshChat and the toggle click act on it.
     */
    private LiveVideoPlayer fullscreenPlayer;
    /**
     * 保存进入全屏前的danmaku seek点
     */
    private long danmakuSeekPosition = -1;
    /**
     * Yields an empty collection, so the view starts with no danmaku and shows only those added at
     * runtime.
     */
    private BaseDanmakuParser parser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };


    private ListView chatList;

    private EditText danmakuInput;

    private TextView sendButton;      //发送弹幕
    private ImageView danmakuToggle;  //隐藏/显示弹幕
    private StreamChatAdapter chatAdapter;

    private PlayerEventListener playerEventListener;

    private boolean danmakuRunning = true;

    private Context context;

    @Override
    public int getLayoutId() {
        return mIfCurrentIsFullscreen
                ? R.layout.live_video_land
                : R.layout.live_video;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        onlineNumText = (TextView)findViewById(R.id.current_online_num);
        shareImage = (ImageView)findViewById(R.id.share);
        chatList = (ListView) findViewById(R.id.list_chat);

        shareImage.setOnClickListener(this);
        // Calls the base class versions directly, so this class's updateStartImage override is not
        // applied on a start-button tap.
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveVideoPlayer.super.clickStartIcon();
                LiveVideoPlayer.super.updateStartImage();
            }
        });
        //danmaku
        danmakuInput = (EditText) findViewById(R.id.et_danmaku);
        sendButton = (TextView) findViewById(R.id.tv_send);

        danmakuToggle=(ImageView)findViewById(R.id.toogle_danmaku);
        danmakuToggle.setOnClickListener(this);

        //default setting
        setDanmakuInputVisible(false);

        // The progress bar and time labels are hidden on this player; the danmaku input hidden
        // just above is shown only on the fullscreen instance, by copyStateToFullscreen.
        mProgressBar.setVisibility(INVISIBLE);
        mTotalTimeTextView.setVisibility(GONE);
        mCurrentTimeTextView.setVisibility(GONE);

        danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
        setupDanmaku();
    }

    /**
     * danmaku input 状态
     * 更新UI
     */
    protected void setDanmakuInputVisible(boolean newStatus) {
        if (newStatus) {
            danmakuInput.setVisibility(View.VISIBLE);
            sendButton.setVisibility(VISIBLE);
        } else {
            danmakuInput.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
    }

    private void setupDanmaku() {
        // Both maps are keyed by the library's danmaku type codes: a line limit for key 1 and
        // overlap prevention for keys 1 and 5.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 5); // 滚动弹幕最大5行

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        danmakuContext = DanmakuContext.create();
        danmakuContext.setDanmakuStyle(2, new float[]{})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        // init assigns danmakuView right before this call, so it is null here only when the layout
        // lacks that view; the context is built either way.
        if (danmakuView != null) {
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void drawingFinished() {

                }

                @Override
                public void prepared() {
                    // Runs once the view finishes preparing: drawing starts, and a seek point
                    // stored before preparation is applied and cleared so it happens only once.
                    if (getmDanmakuView() != null) {
                        getmDanmakuView().start();
                        if (getmDanmakuStartSeekPosition() != -1) {
                            seekDanmaku(LiveVideoPlayer.this, getmDanmakuStartSeekPosition());
                            setmDanmakuStartSeekPosition(-1);
                        }
                    }
                }

                @Override
                public void updateTimer(DanmakuTimer timer) {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }
            });
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }


    @Override
    public void onCompletion() {
        super.onCompletion();
        releaseDanmaku(this);
    }

    /************************* 弹幕 *************************/

    /**
     * 弹幕尚未准备好时，为指定播放器准备弹幕
     */
    public void resumeDanmaku(LiveVideoPlayer livePlayer) {
        // Only prepares a view that is not yet prepared; preparation ends in the prepared callback
        // from setupDanmaku, which starts drawing and applies any pending seek point.
        if (livePlayer.getmDanmakuView() != null && !livePlayer.getmDanmakuView().isPrepared()) {
            livePlayer.getmDanmakuView().prepare(livePlayer.getParser(), livePlayer.getmDanmakuContext());
        }
    }

    /**
     * 释放弹幕
     */
    private void releaseDanmaku(LiveVideoPlayer livePlayer) {
        // A null player or one without a danmaku view is ignored.
        if (livePlayer != null && livePlayer.getmDanmakuView() != null) {
            Debuger.printfError("release Danmaku!");
            livePlayer.getmDanmakuView().release();
            livePlayer.danmakuRunning=false;
        }
    }

    /**
     * 弹幕seek 同步
     */
    private void seekDanmaku(LiveVideoPlayer livePlayer, long time) {
        // Ignored unless a media player exists, this player has started playback and the target
        // view is prepared; a seek needed before preparation must go through the stored seek point
        // instead.
        if (GSYVideoManager.instance().getMediaPlayer() != null
                && mHadPlay && livePlayer.getmDanmakuView() != null && livePlayer.getmDanmakuView().isPrepared()) {
            livePlayer.getmDanmakuView().seekTo(Long.valueOf(time));
        }
    }


    /**
     * 测试用线程，不断生成随机文本作为弹幕
     */
    private void startDanmakuSimulator() {


        new Thread(new Runnable() {

            @Override
            public void run() {
                int time ;
                while (danmakuRunning) {

                    Random random = new Random();
                    time = random.nextInt(300);
                    String text = ""+time+time;
                    addDanmaku(text, false);
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * Posted so it runs on the UI thread. It reads livePlayer's flag and sets livePlayer's icon,
     * but shows or hides this instance's danmaku view; the two are the same when a player passes
     * itself.
     */
    private void updateDanmakuToggle(final LiveVideoPlayer livePlayer) {
        post(new Runnable() {
            @Override
            public void run() {
                if (livePlayer.getDanmaKuShow()) {
                    if (!getmDanmakuView().isShown()) {
                        getmDanmakuView().show();
                    }
                    livePlayer.danmakuToggle.setImageResource(R.mipmap.ic_danmaku_enabled);
                } else {
                    if (getmDanmakuView().isShown()) {
                        getmDanmakuView().hide();
                    }

                    livePlayer.danmakuToggle.setImageResource(R.mipmap.ic_danmaku_disabled);
                }
            }
        });
    }

    public void addDanmaku(String content, boolean isLive) {
        Log.e("addDanmaku", "addDanmaku: "+content+mIfCurrentIsFullscreen );
        DanmakuView danmakuView = null;
        // While fullscreen with a fullscreen instance, the entry goes to that instance's view,
        // otherwise to this one.
        if (mIfCurrentIsFullscreen && fullscreenPlayer != null) {
            danmakuView = fullscreenPlayer.getmDanmakuView();
        } else {
            danmakuView = getmDanmakuView();
        }
        // If the chosen view is missing or not prepared yet, the text is dropped without error.
        if (danmakuView != null && danmakuView.isPrepared()) {
            BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
            danmaku.text = content;
            danmaku.padding = 5;
            danmaku.priority = 8;
            // 14 sp converted to pixels for the current display.
            danmaku.textSize = spToPx(14);
            danmaku.textColor = Color.WHITE;
            danmaku.textShadowColor = Color.WHITE;
            danmaku.setTime(this.danmakuView.getCurrentTime());
            if (isLive) {
                danmaku.borderColor = -1;
            }
            danmakuView.addDanmaku(danmaku);
        }
    }
    /**
     * Rounds sp times the font scale to the nearest pixel: with scaledDensity 2.75, 14 sp gives
     * 38.5 + 0.5, so 39 px.
     */
    public int spToPx(float sp) {
        float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }


    @Override
    protected void touchDoubleUp() {
        // A double tap toggles fullscreen through the same path as the fullscreen button.
        mFullscreenButton.performClick();
    }

    public DanmakuView getmDanmakuView() {
        return danmakuView;
    }

    public DanmakuContext getmDanmakuContext() {
        return danmakuContext;
    }

    public BaseDanmakuParser getParser() {
        return parser;
    }

    public long getmDanmakuStartSeekPosition() {
        return danmakuSeekPosition;
    }

    public void setmDanmakuStartSeekPosition(long mDanmakuStartSeekPosition) {
        this.danmakuSeekPosition = mDanmakuStartSeekPosition;
    }

    /**
     * 设置是否显示弹幕的状态标志位
     */
    public void setDanmaKuShow(boolean danmaKuShow) {
        this.danmaKuShowFlag = danmaKuShow;
    }

    /**
     * 获取当前弹幕显示的状态标志位
     */
    public boolean getDanmaKuShow() {
        return danmaKuShowFlag;
    }

    /**
     * 设置观看的人数
     */
    public void setCurrentWatchtingNumber(String number) {
        // Kept so copyStateToFullscreen can pass it on; a null number shows as the text "null"
        // through string concatenation.
        this.watchingNumber = number;
        this.onlineNumText.setText("" + number + "");
    }
    /**
     * 分享
     * @param activity  context
     */
    public void initShare(AppCompatActivity activity, String shareTitle, String targetUrl, String shareIcon, String descContent) {
       // The share click does nothing while shareHelper is null; copyStateToFullscreen rebuilds a
       // helper on the fullscreen player from this one's fields.
       this.shareHelper = new ShareHelper(activity,shareTitle,targetUrl,shareIcon,descContent,false);
    }

    public ImageView getmShareImage() {
        return shareImage;
    }

    @Override
    protected void updateStartImage() {
        // The start button is hidden in both modes; only outside fullscreen does the base class
        // also update its image.
        if (mIfCurrentIsFullscreen) {
            mStartButton.setVisibility(GONE);
        }else {
            mStartButton.setVisibility(GONE);
            super.updateStartImage();
        }
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
        // Pause reaches only a prepared view, and resume only a prepared one that is paused, so
        // the comment layer follows the video.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    @Override
    public void onVideoResume() {
        super.onVideoResume();
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        if (gsyBaseVideoPlayer != null) {
            // The cast relies on the base class building the fullscreen player as this same class;
            // the reference is kept for routing before state is copied.
            LiveVideoPlayer livePlayer = (LiveVideoPlayer) gsyBaseVideoPlayer;
            fullscreenPlayer = livePlayer;
            copyStateToFullscreen(livePlayer);
        }
        return gsyBaseVideoPlayer;
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        // gsyVideoPlayer is the fullscreen instance being closed. Its show flag is taken back
        // first; if its danmaku view was prepared, this player's toggle is updated, this player's
        // danmaku seeks to the fullscreen position and the fullscreen danmaku is released.
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        if (gsyVideoPlayer != null) {
            LiveVideoPlayer livePlayer = (LiveVideoPlayer) gsyVideoPlayer;
            setDanmaKuShow(livePlayer.getDanmaKuShow());

            if (livePlayer.getmDanmakuView() != null && livePlayer.getmDanmakuView().isPrepared()) {
                updateDanmakuToggle(livePlayer);
                seekDanmaku(this, livePlayer.getCurrentPositionWhenPlaying());
                releaseDanmaku(livePlayer);
            }
            livePlayer.mTotalTimeTextView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void clearFullscreenLayout() {
        // The chat list is hidden before the base class clears the fullscreen layout.
        chatList.setVisibility(GONE);
        super.clearFullscreenLayout();
    }

    /**
     * Order matters at the end: the show flag is set before updateDanmakuToggle reads it, and the
     * seek point is stored before resumeDanmaku so the prepared callback can apply it.
     */
    private void copyStateToFullscreen(final LiveVideoPlayer livePlayer) {
        //分享图标和监听
        if (shareHelper != null) {
            livePlayer.initShare(shareHelper.getActivity(),shareHelper.getTitle(),shareHelper.getUrl(),shareHelper.getImageUrl(),shareHelper.getContent());
        }

        //观看人数
        if (onlineNumText != null) {
            livePlayer.setCurrentWatchtingNumber(watchingNumber);
        }

        if (chatList!=null && chatAdapter!=null) {
            // Both players then hold the same adapter object; the fullscreen list gets it but is
            // left hidden.
            livePlayer.setFullScreenList(chatAdapter);
            livePlayer.chatList.setVisibility(GONE);
        }

        // The fullscreen controls get no auto-hide timer, and the progress bar, time labels and
        // start button are hidden.
        livePlayer.cancelDismissControlViewTimer();
        livePlayer.mProgressBar.setVisibility(GONE);
        livePlayer.mTotalTimeTextView.setVisibility(GONE);
        livePlayer.mCurrentTimeTextView.setVisibility(GONE);
        livePlayer.mStartButton.setVisibility(GONE);

        //弹幕
        livePlayer.danmakuToggle.setOnClickListener(this);
        livePlayer.setDanmaKuShow(getDanmaKuShow());
        livePlayer.updateDanmakuToggle(livePlayer);

        // Sends go through this player's listener, which gets the fullscreen EditText; nothing
        // happens when no listener is set.
        livePlayer.sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerEventListener!=null) {
                    playerEventListener.onSendDanmaku(livePlayer.danmakuInput);
                }
            }
        });

        livePlayer.setDanmakuInputVisible(true);
        livePlayer.setmDanmakuStartSeekPosition(getCurrentPositionWhenPlaying());
        resumeDanmaku(livePlayer);

    }

    public void setChatAdapter(StreamChatAdapter chatAdapter) {
        this.chatAdapter = chatAdapter;
    }

    /**
     * Unlike setChatAdapter, this also attaches the adapter to the list and makes the list
     * visible.
     */
    public void setFullScreenList(StreamChatAdapter chatAdapter) {
        this.chatAdapter = chatAdapter;
        chatList.setAdapter(chatAdapter);
        chatList.setVisibility(VISIBLE);
    }

    /**
     * An adapter must be set first; this notifies it, scrolls to the last row and repeats on the
     * fullscreen instance when there is one.
     */
    public void refreshChat() {
        chatAdapter.notifyDataSetChanged();
        chatList.setSelection(chatAdapter.getCount() - 1);

        if (fullscreenPlayer!=null) {
            fullscreenPlayer.refreshChat();
        }
    }

    /**
     * Nulling the field makes the null-checked danmaku calls on this instance skip from here on.
     */
    public void releaseDanmakuView() {
        if (danmakuView!=null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    /**
     * Gets the input field when send is tapped in fullscreen; reading its text is left to the
     * listener.
     */
    public interface PlayerEventListener {
        void onSendDanmaku(EditText editText);
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        this.playerEventListener = listener;
    }

    /**
     * The flag goes to the base constructor; the context is kept for the share result toasts.
     */
    public LiveVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        this.context = context;
    }

    public LiveVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LiveVideoPlayer(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.share:
                if (shareHelper!=null) {
                    // A toast follows a result on the listed platforms or any error; start and
                    // cancel do nothing.
                    shareHelper.share2(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA platform) {
                            if(platform==SHARE_MEDIA.WEIXIN || platform==SHARE_MEDIA.WEIXIN_CIRCLE
                                    || platform==SHARE_MEDIA.QQ || platform==SHARE_MEDIA.QZONE
                                    || platform==SHARE_MEDIA.SINA){
                                Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, Throwable t) {
                            Toast.makeText(context,"", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {

                        }
                    });
                }
                break;
            case R.id.surface_container:
                // In fullscreen a tap on the video stops the controls from auto-hiding.
                if (mIfCurrentIsFullscreen) {
                    cancelDismissControlViewTimer();
                }
                break;

            case R.id.toogle_danmaku:
                // When fullscreen, the fullscreen instance's flag and icon are flipped; otherwise
                // this player's own.
                if (mIfCurrentIsFullscreen) {
                    fullscreenPlayer.setDanmaKuShow(!fullscreenPlayer.getDanmaKuShow());
                    fullscreenPlayer.updateDanmakuToggle(fullscreenPlayer);
                } else {
                    danmaKuShowFlag = !danmaKuShowFlag;
                    updateDanmakuToggle(this);
                }

                break;
        }
    }
}
