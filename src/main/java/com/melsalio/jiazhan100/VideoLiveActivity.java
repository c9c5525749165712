/*
 * Plays a live stream next to a chat room, using intent data for the stream URL, chat channel,
 * share fields and start and end times. initView sets up the player and either counts down to the
 * start or plays at once, and initSocket connects the chat. Socket listeners only pack event
 * arguments into Messages, and the handler applies them on the main thread: chat lines go into a
 * list that both chat adapters read, and system events update the viewer count. Player errors and
 * completion go to showLiveStatus, which picks one of three layouts by comparing the clock with
 * startTime and endTime.
 */
package com.melsalio.jiazhan100;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.umeng.analytics.MobclickAgent;
import com.braleno.garvovia.adapter.PlayerChatAdapter;
import com.braleno.garvovia.adapter.StreamChatAdapter;
import com.braleno.garvovia.listener.VideoPlayerCallbackAdapter;
import com.braleno.garvovia.entity.StreamChatInfo;
import com.braleno.garvovia.entity.VideoDetailInfo;
import com.braleno.garvovia.util.ChatRoom;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.CountDownClock;
import com.braleno.garvovia.widget.LiveVideoPlayer;

import java.net.URISyntaxException;
import java.util.ArrayList;

import io.socket.emitter.Emitter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoLiveActivity extends AppCompatActivity {

    private static final String TAG = "VideoLiveActivity";

    /**无直播流时的布局*/
    @ViewInject(R.id.rl_no_streaming)
    private RelativeLayout noStreamingLayout;
    @ViewInject(R.id.tv_tip)
    private TextView tipTextView;
    @ViewInject(R.id.no_streaming_back)
    private ImageView noStreamingBackButton;
    @ViewInject(R.id.iv_no_streaming)
    private ImageView noStreamingCover;

    /**直播未开始*/
    @ViewInject(R.id.rl_not_begin)
    private RelativeLayout notBeginLayout;
    @ViewInject(R.id.iv_not_begin)
    private ImageView notBeginCover;
    @ViewInject(R.id.chronometer)
    private CountDownClock countDownClock;
    @ViewInject(R.id.not_begin_back)
    private ImageView notBeginBackButton;

    @ViewInject(R.id.detail_player)
    LiveVideoPlayer detailPlayer;
    @ViewInject(R.id.activity_video_play)
    RelativeLayout rootLayout;
    @ViewInject(R.id.live_chat_list)
    ListView chatRecyclerView;
    @ViewInject(R.id.btn_send)
    Button sendButton;
    @ViewInject(R.id.et_sendmessage)
    EditText messageEditText;

    private StreamChatAdapter chatAdapter;
    private PlayerChatAdapter playerChatAdapter;
    private ArrayList<StreamChatInfo> chatList = new ArrayList<>();
    /**
     * Set true in onPrepared and never reset, so rotation-driven fullscreen in
     * onConfigurationChanged only starts once the stream has played.
     */
    private boolean isPrepared;
    /**
     * Tracks the onPause/onResume state so a rotation while the activity is paused does not toggle
     * fullscreen.
     */
    private boolean isPaused;

    private String tempString;
    private String userName;
    private OrientationUtils orientationUtils;
    private ChatRoom chatClient;

    /**聊天频道ID*/
    private String channelId;
    /**直播流地址*/
    private String liveUrl;
    /**视频标题*/
    private String title;
    /**视频详情*/
    private VideoDetailInfo videoDetailInfo;
    /**开始时间*/
    private long startTime;
    /**结束时间*/
    private long endTime;
    private String shareUrl;
    private String shareImage;
    private String shareDes;

    /**
     * Codes carried in Message.what from the socket listeners to the handler, which switches on
     * them.
     */
    private static final int MSG_CONNECT = 1;
    private static final int MSG_CHAT = 2;
    private static final int MSG_DISCONNECT = 3;
    private static final int MSG_SYSTEM = 4;
    private static final int MSG_RECONNECT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_live);
        // Runs after setContentView so the annotated view fields exist before any init step below
        // touches them.
        x.view().inject(this);
        userName = SharedPrefs.getConfigString(VideoLiveActivity.this, "UserName", "");
        // initData must come first, because initView reads videoDetailInfo, liveUrl, title and
        // both timestamps.
        initData();
        initView();
        // The chat adapters are created before the socket connects, so chatAdapter exists by the
        // time the handler receives MSG_CHAT.
        initChatList();
        initSocket();
    }

    /**
     * 初始化Intent数据
     */
    private void initData() {
        // Reads the detail object from the "bundle" extra; if it is absent, the strings stay null
        // and both times stay 0.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        videoDetailInfo = (VideoDetailInfo) bundle.getSerializable("videoDetailInfo");
        if (videoDetailInfo != null) {
            liveUrl = videoDetailInfo.getLiveUrl();
            channelId = videoDetailInfo.getChannel_id();
            title = videoDetailInfo.getTitle();
            shareUrl = videoDetailInfo.getShareUrl();
            shareImage = videoDetailInfo.getShareImage();
            shareDes = videoDetailInfo.getShareDes();
            // Timestamps are in seconds and are turned into milliseconds to compare with
            // System.currentTimeMillis, e.g. 1,700,000,000 becomes 1,700,000,000,000; the L suffix
            // keeps the product a long even if the getter returns an int.
            startTime = videoDetailInfo.getStart_timestamp() * 1000L;
            endTime = videoDetailInfo.getEnd_timestamp() * 1000L;
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // The same cover is loaded into both placeholder layouts, and only when the URL is
        // non-empty.
        if (!TextUtils.isEmpty(videoDetailInfo.getVideolive_default_cover_pic())) {
            ImageLoader2.load(this, videoDetailInfo.getVideolive_default_cover_pic(), noStreamingCover);
            ImageLoader2.load(this, videoDetailInfo.getVideolive_default_cover_pic(), notBeginCover);
        }

        //设置视频资源
        detailPlayer.setUp(liveUrl,
                false, null, title);
        // 初始化标头
        initVideoHeader();

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        detailPlayer.setIsTouchWiget(true);
        detailPlayer.setRotateViewAuto(false);
        detailPlayer.setLockLand(false);
        detailPlayer.setShowFullAnimation(false);
        detailPlayer.setNeedLockFull(true);

        //设置全屏按键功能
        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_) {
                // Lets the rotation helper switch orientation before the player enters its
                // fullscreen window.
                orientationUtils.resolveByClick();
                detailPlayer.startWindowFullscreen(VideoLiveActivity.this, true, true);
                // 点击全屏的时候隐藏软键盘
                hideSoftInput();
            }
        });

        detailPlayer.setStandardVideoAllCallBack(new VideoPlayerCallbackAdapter() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                // Records the first successful preparation and hides both placeholders, so
                // whichever one showLiveStatus or the countdown had shown goes away.
                isPrepared = true;
                notBeginLayout.setVisibility(View.GONE);
                noStreamingLayout.setVisibility(View.GONE);
                detailPlayer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                // A live stream that completes has either ended or dropped, so showLiveStatus
                // decides which message to show from the current time.
                showLiveStatus();
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    // Returns the screen to portrait when the player leaves fullscreen.
                    orientationUtils.backToProtVideo();
                }
            }

            @Override
            public void onPlayError(String url, Object... objects) {
                super.onPlayError(url, objects);
                showLiveStatus();
            }
        });

        detailPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // While the screen is locked, orientation tracking is off, so rotating the device
                // does not leave fullscreen; unlocking turns it back on.
                if (orientationUtils != null) {
                    //配合下方的onConfigurationChanged
                    orientationUtils.setEnable(!lock);
                }
            }
        });

        // Before the start time, the countdown gets the whole seconds left: 90,999 ms ahead gives
        // 90 after integer division.
        if ((System.currentTimeMillis() < startTime)) {//直播未开始
            notBeginLayout.setVisibility(View.VISIBLE);
            countDownClock.setCountDownTime((startTime - System.currentTimeMillis()) / 1000L);
            countDownClock.start();
            // When the countdown reaches zero, the clock stops, playback starts and the player
            // replaces both placeholders.
            countDownClock.setOnTimeCompleteListener(new CountDownClock.OnTimeCompleteListener() {
                @Override
                public void onTimeComplete() {
                    countDownClock.stop();
                    detailPlayer.startPlayLogic();
                    notBeginLayout.setVisibility(View.GONE);
                    noStreamingLayout.setVisibility(View.GONE);
                    detailPlayer.setVisibility(View.VISIBLE);
                }
            });
        } else {
            notBeginLayout.setVisibility(View.GONE);
        }
        // Playback is tried in both branches; before the start time a failure reaches onPlayError,
        // and showLiveStatus then shows the not-begun layout again.
        detailPlayer.startPlayLogic();
        detailPlayer.resumeDanmaku(detailPlayer);

        // The in-player send box works like sendButton: empty text is ignored, and otherwise the
        // box is cleared, the keyboard hidden and the text sent only if a chat client exists.
        detailPlayer.setPlayerEventListener(new LiveVideoPlayer.PlayerEventListener() {
            @Override
            public void onSendDanmaku(EditText et) {
                String m = et.getText().toString();
                if (!TextUtils.isEmpty(m)) {
                    et.setText("");
                    // 按下发送的时候隐藏软键盘
                    hideSoftInput();
                    if (chatClient != null) {
                        chatClient.sendMessage(m);
                    }
                }
            }
        });

    }

    private void noop() {

    }

    /**
     * 播放异常的时候首先检测直播的播放时间，分别显示：
     * 即将开始、已结束或者直播中断
     */
    private void showLiveStatus() {
        //直播未开始
        if ((System.currentTimeMillis() < startTime)) {
            // The clock is still before startTime, so the countdown layout is shown instead of the
            // player.
            noStreamingLayout.setVisibility(View.GONE);
            detailPlayer.setVisibility(View.GONE);
            notBeginLayout.setVisibility(View.VISIBLE);
        } else if (System.currentTimeMillis() > endTime) {//直播已结束
            // Past endTime, the no-streaming layout is shown with the ended tip text.
            noStreamingLayout.setVisibility(View.VISIBLE);
            detailPlayer.setVisibility(View.GONE);
            notBeginLayout.setVisibility(View.GONE);
            tipTextView.setText("\u76f4\u64ad\u5df2\u7ed3\u675f");
        } else {//直播中断
            // Between startTime and endTime a failure counts as an interruption, so the
            // no-streaming layout gets the interruption tip.
            noStreamingLayout.setVisibility(View.VISIBLE);
            detailPlayer.setVisibility(View.GONE);
            notBeginLayout.setVisibility(View.GONE);
            tipTextView.setText("\u4e3b\u64ad\u6b63\u5728\u8d76\u6765\u7684\u8def\u4e0a...");
        }


        // The listener is set again on every call; each call replaces the previous one, and the
        // back button closes the activity.
        noStreamingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (orientationUtils != null) {
            // Portrait is restored first; if the player was fullscreen, leaving the window uses up
            // the back press and the activity stays open.
            orientationUtils.backToProtVideo();
        }
        //全屏时先退出全屏
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isPaused = true;
        // Pauses the player through the library's shared manager, not through detailPlayer
        // directly.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isPaused = false;
        // When the player was hidden by showLiveStatus, resuming shows it again over the
        // no-streaming layout before playback resumes.
        if (detailPlayer.getVisibility() == View.GONE) {
            noStreamingLayout.setVisibility(View.GONE);
            detailPlayer.setVisibility(View.VISIBLE);
        }
        GSYVideoManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player, the preview player, the rotation listener, the chat connection
        // and the countdown, so nothing keeps running after the activity is gone.
        GSYVideoPlayer.releaseAllVideos();
        GSYPreViewManager.instance().releaseMediaPlayer();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        if (chatClient != null) {
            chatClient.disconnect();
        }
        if (countDownClock != null) {
            countDownClock.stop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //如果旋转了就全屏
        if (isPrepared && !isPaused) {
            // Landscape enters fullscreen unless it is already active; portrait leaves fullscreen
            // and turns orientation tracking back on.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!detailPlayer.isIfCurrentIsFullscreen()) {
                    detailPlayer.startWindowFullscreen(this, true, true);
                }
            } else {
                if (detailPlayer.isIfCurrentIsFullscreen()) {
                    StandardGSYVideoPlayer.backFromWindowFull(this);
                }
                if (orientationUtils != null) {
                    orientationUtils.setEnable(true);
                }
            }
        }
    }

    private void initVideoHeader() {
        // The title text is set while the view is hidden, so the view holds the title without
        // showing it in the header.
        detailPlayer.getTitleTextView().setVisibility(View.INVISIBLE);
        detailPlayer.getTitleTextView().setText(title);
        //后退按钮事件
        detailPlayer.getBackButton().setVisibility(View.VISIBLE);
        detailPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The viewer count shows "0" until the first system event sets it in the handler.
        detailPlayer.setCurrentWatchtingNumber("0");
        //初始化分享按钮背后的事件
        detailPlayer.initShare(this, title, shareUrl, shareImage, shareDes);
    }

    private void initSocket() {
        try {
            // If building the client throws URISyntaxException, chatClient stays null; both send
            // paths and onDestroy check for null, but the handler does not.
            chatClient = new ChatRoom(channelId);
            chatClient.addListener("connect", onConnectListener);
            chatClient.addListener("msg", onMessageListener);
            chatClient.addListener("sys", onSystemListener);
            chatClient.addListener("disconnect", onDisconnectListener);
            // Listeners are added before connect so the first connect event reaches
            // onConnectListener.
            chatClient.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built during construction on the main thread, so its messages run there; socket callbacks
     * reach the views only through this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONNECT:
                    // Joins the room under the stored user name on each connect event, so a
                    // reconnect joins again.
                    chatClient.joinRoom(userName);
                    break;
                case MSG_CHAT:
                    Bundle data = msg.getData();
                    String name = data.getString("name");
                    String content = data.getString("content");
                    String m = name + ": " + content;
                    // The oldest line is dropped only when the size is over 500: at 501 one is
                    // removed and one added, so the list stays at 501.
                    if (chatList.size() > 500) {
                        chatList.remove(0);
                    }
                    chatList.add(new StreamChatInfo(name, content));
                    // Both adapters wrap the same chatList, so the side list is notified here and
                    // the player's list is refreshed through refreshChat.
                    chatAdapter.notifyDataSetChanged();
                    chatRecyclerView.smoothScrollToPosition(chatAdapter.getCount() - 1);
                    detailPlayer.refreshChat();
                    // A line whose sender matches the stored user name is added to the danmaku
                    // with true, and every other line with false.
                    if (userName.equals(name)) {
                        detailPlayer.addDanmaku(content, true);
                    } else {
                        detailPlayer.addDanmaku(content, false);
                    }
                    break;
                case MSG_RECONNECT:
                    // Reconnects with the same client, whose listeners are still registered.
                    chatClient.connect();
                    break;
                case MSG_SYSTEM:
                    data = msg.getData();
                    // This local name hides the userName field for the rest of this case.
                    String userName = data.getString("username");
                    String currentWatchingNumber = data.getString("count");
                    String str = userName + "\uff0c\u5f53\u524d\u5171\u6709" + currentWatchingNumber + "\u4e2a\u4eba";

                    // Only the count reaches the UI; the user name from the event appears only in
                    // the local string.
                    detailPlayer.setCurrentWatchtingNumber(currentWatchingNumber);
                    break;
            }
        }
    };

    /**
     * 连接直播成功
     */
    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Each listener only posts a Message, leaving all view and list changes to the handler
            // on the main thread.
            Message m = new Message();
            m.what = MSG_CONNECT;
            handler.sendMessage(m);
        }
    };

    /**
     * 收到文本回调
     */
    private Emitter.Listener onMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Message m = new Message();
            m.what = MSG_CHAT;
            Bundle data = new Bundle();
            // The first event argument is the sender name and the second is the text; the code
            // needs at least two non-null arguments.
            data.putString("name", args[0].toString());
            data.putString("content", args[1].toString());
            m.setData(data);
            handler.sendMessage(m);
        }
    };

    /**
     * 直播断开回调
     */
    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Message m = new Message();
            m.what = MSG_DISCONNECT;
            handler.sendMessage(m);
        }
    };

    /**
     * 系统消息回调
     */
    private Emitter.Listener onSystemListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Message m = new Message();
            m.what = MSG_SYSTEM;
            Bundle data = new Bundle();
            // For system events the first argument is a user name and the second is the current
            // viewer count.
            data.putString("username", args[0].toString());
            data.putString("count", args[1].toString());
            m.setData(data);
            handler.sendMessage(m);
        }
    };

    private Emitter.Listener emptyListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

        }
    };

    private void initChatList() {
        // Both adapters are given the same list object, which the handler then changes in place.
        chatAdapter = new StreamChatAdapter(this, chatList);
        chatRecyclerView.setAdapter(chatAdapter);

        playerChatAdapter = new PlayerChatAdapter(this, chatList);
        detailPlayer.setChatAdapter(playerChatAdapter);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored; otherwise the box is cleared and the keyboard hidden
                // before the text is sent.
                String m = messageEditText.getText().toString();
                if (!TextUtils.isEmpty(m)) {
                    messageEditText.setText("");
                    // 按下发送的时候隐藏软键盘
                    hideSoftInput();
                    if (chatClient != null) {
                        chatClient.sendMessage(m);
                    }
                }
            }
        });
    }


    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // The toggle call with HIDE_NOT_ALWAYS runs only when isActive reports that an input
        // method is active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
