/*
 * Runs a live-streaming screen: onCreate builds an lsMediaCapture with this activity as its
 * message handler, starts the camera preview, wires buttons, chat and timer views, then
 * initializes and starts RTMP streaming on a background thread. The capture library reports status
 * codes back through handleMessage, which shows toasts, drives the streaming chronometer and
 * broadcasts a "LiveStreamingStopFinished" intent when streaming stops. Chat runs over a ChatRoom
 * socket whose listeners forward events as Messages to uiHandler, which updates the chat list and
 * viewer count on the main thread. Ending the live session posts the room id to a server and then
 * leaves through onBackPressed. onPause and onResume switch encoding between background and
 * resumed modes, and onDestroy tears down the capture and disconnects chat.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.LSMediaCapture.Statistics;
import com.netease.LSMediaCapture.lsLogUtil;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.lsMessageHandler;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;
import com.braleno.garvovia.adapter.StreamChatAdapter;
import com.braleno.garvovia.entity.StreamChatInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ChatRoom;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import io.socket.emitter.Emitter;
import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;

public class MediaPreviewActivity extends Activity implements lsMessageHandler{
	private static final String LOG_TAG = "NeteaseLiveStream";

	// about toast
	private Toast toast;

	/**
	 * Created in onCreate and set to null by onDestroy after uninit, which is why every user
	 * checks it for null first.
	 */
	private lsMediaCapture mediaCapture = null;
	/**
	 * Stream configuration built in onCreate and handed to initLiveStream; onPause and onResume
	 * read its stream type to choose between the video and audio encode calls.
	 */
	private lsMediaCapture.LiveStreamingPara liveStreamingPara;

	// used to get intent params
	private String mediaPath = null;
	private String videoResolution = null;
	private boolean beautyFilterEnabled = false;

	// about Statistics
	private Statistics statistics = null;

	// about button
	private ImageButton stopStreamingButton;
	private ImageButton switchCameraButton;
	private Button actionButton;

	/**
	 * Set true by startLiveStream and by status 24, cleared by status 25 and onDestroy; it gates
	 * background encoding, the throttled error toasts and the end-live dialog.
	 */
	private boolean streamStarted = false;
	/**
	 * Result of initLiveStream; onDestroy combines it with streamStarted and previewStarted to
	 * pick a teardown path.
	 */
	private boolean liveInitialized = false;
	/**
	 * Set in onBackPressed so the onPause that follows leaving the screen does not switch the
	 * stream to background encoding.
	 */
	private boolean backPressed = false;
	private boolean previewStarted = false;
	/**
	 * One intent is reused for every stop broadcast; each send puts the same extra value of 1.
	 */
	private Intent stopIntent = new Intent("LiveStreamingStopFinished");

    // 摄像头放大缩小
    private float pinchDistance;
    /**
     * Both are re-read from the camera on each pinch move before being stepped and clamped.
     */
    private int zoomLevel;
    private int maxZoomValue;


	/**
	 * Times of the last audio and video error toasts, used to show each kind at most once per 10
	 * seconds.
	 */
	private long lastVideoErrorTime = 0;
	private long lastAudioErrorTime = 0;

	//about chat
	private Chronometer streamingTimer;
	private TextView viewerCountView;
	private ChatRoom chatSocket;
	private String roomId;			//聊天室　流号
	private String userName;        //聊天用户的昵称
	private String unusedRoomName;
	private ListView chatList;
	private StreamChatAdapter chatAdapter;
	private ArrayList<StreamChatInfo> chatMessages;

	private boolean loadingFlag = false;

	/**
	 * Joined with saveFileName by saveSnapshot into the output path /sdcard/test.jpg.
	 */
	private String saveDirectory = "/sdcard/";
	private String saveFileName = "test.jpg";

	/**
	 * A negative value means no pinch baseline yet; the first two-finger move stores a distance
	 * here instead of zooming.
	 */
	private float lastPinchDistance = -1;

	/**
	 * 由于在初始化媒体信息时比较耗时, 该线程是在后台初始化视频推流的线程*/
	private Thread initThread;
	/**
	 * Target for statistics (status 35) and status 44/45 messages; onDestroy clears its queue.
	 */
	private Handler workHandler;

	// show toast
	private void showToast(final String text) {
		// A single Toast is reused so a new message replaces the visible text instead of queuing
		// another toast.
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		}

		// Capture callbacks and the init thread call this from other threads, and the toast must
		// be updated on the main thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toast.setText(text);
					toast.show();
				}
			});
		} else {
			toast.setText(text);
			toast.show();
		}
	}

	public void initButtons() {
		switchCameraButton = (ImageButton) findViewById(R.id.switchBtn);
		switchCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCamera();
			}
		});

		// The stop button goes through onBackPressed so backPressed is set before onPause runs.
		stopStreamingButton = (ImageButton) findViewById(R.id.stop_streaming);
		stopStreamingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}



	private void switchCamera() {
		if (mediaCapture != null) {
			mediaCapture.switchCamera();
		}
	}

	// init live, and start live stream
	private boolean startLiveStream() {
		// Runs on initThread; returns false when there is no capture object or initLiveStream
		// fails, which makes the caller schedule finish().
		boolean result = true;
		// A local copy keeps the null check and the calls on the same object even if the field
		// changes meanwhile.
		lsMediaCapture capture = mediaCapture;
		liveInitialized = capture != null && capture.initLiveStream(liveStreamingPara, mediaPath);
		if (capture != null && liveInitialized) {
			capture.startLiveStreaming();
			streamStarted = true;
		} else {
			result = false;
		}
		return result;
	}

	// set watermark parameter
	private void updateWatermark() {
		if (mediaCapture != null) {
			Bitmap bmpWM = BitmapFactory.decodeResource(getResources(), R.mipmap.jz100_watermark);
			int wmWidth = bmpWM.getWidth();
			int wmHeight = bmpWM.getHeight();
			int screenWidth = ScreenUtil.getScreenWidth(this);
			int screenHeight = ScreenUtil.getScreenHeight(this);
			// Places the watermark at the bottom right with a 50 px margin; for a 1080x1920 screen
			// and a 200x100 bitmap the corner is (830, 1770).
			int bmpX = screenWidth - wmWidth - 50;
			int bmpY = screenHeight - wmHeight - 50;
			mediaCapture.setWaterMarkPara(bmpWM, bmpX, bmpY);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_filter);

		// Keeps the screen awake during the broadcast and sets brightness to 70 percent of full.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL * 0.7f;
		getWindow().setAttributes(layoutParams);

		// mediaPath is the address later passed to initLiveStream; the filter extra turns on
		// beauty settings.
		mediaPath = getIntent().getStringExtra("mediaPath");
		videoResolution = getIntent().getStringExtra("videoResolution");
		beautyFilterEnabled = getIntent().getBooleanExtra("filter", false);

		streamStarted = false;
		backPressed = false;

		// init livestreamhelper
		lsMediaCapture.LsMediaCapturePara para = new lsMediaCapture.LsMediaCapturePara();
		para.setContext(this.getApplicationContext());
		// Routes every status code from the capture library into handleMessage below.
		para.setMessageHandler(this);
		para.setLogLevel(lsLogUtil.LogLevel.INFO);
		para.setUploadLog(true);
		this.mediaCapture = new lsMediaCapture(para);

		liveStreamingPara = new lsMediaCapture.LiveStreamingPara();
		// Audio plus video over RTMP, also recorded to /sdcard/media.flv, with QoS enabled.
		liveStreamingPara.setStreamType(lsMediaCapture.StreamType.AV);
		liveStreamingPara.setFormatType(lsMediaCapture.FormatType.RTMP);
		liveStreamingPara.setRecordPath("/sdcard/media.flv");
		liveStreamingPara.setQosOn(true);

		NeteaseView neteaseView = (NeteaseView) this.findViewById(R.id.videoview);

		lsMediaCapture.VideoQuality videoQuality = lsMediaCapture.VideoQuality.HIGH;

		// Preview is started here on the main thread; streaming itself starts later in
		// startLiveInBackground.
		mediaCapture.startVideoPreview(neteaseView, false, beautyFilterEnabled, videoQuality, true);
		previewStarted = true;

		// Beauty level, strength and filter type are applied only when the intent asked for the
		// filter.
		if (beautyFilterEnabled) {
			mediaCapture.setBeautyLevel(3);
			mediaCapture.setFilterStrength(0.5f);
			mediaCapture.setFilterType(VideoEffect.FilterType.clean);
		}

		// initViews must run before streaming starts because status callbacks use streamingTimer,
		// so startLiveInBackground comes last.
		initButtons();
		initChat();
		initViews();

		startLiveInBackground();
	}

	// called when activity destroy
	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "activity onDestroy");
		// Drops pending statistics and snapshot messages so none run after the activity is gone.
		if(workHandler != null){
			workHandler.removeCallbacksAndMessages(null);
		}
		// Three teardown paths: streaming stops the stream and preview and uninits with false;
		// preview only uninits with true; otherwise, when init never succeeded, it just broadcasts
		// and uninits. Each path sends the stop broadcast.
		if (mediaCapture != null && streamStarted)
		{
			mediaCapture.stopLiveStreaming();
			if(previewStarted) {
				mediaCapture.stopVideoPreview();
				mediaCapture.destroyVideoPreview();
			}
			mediaCapture.uninitLsMediaCapture(false);

			mediaCapture = null;
			stopIntent.putExtra("LiveStreamingStopFinished", 1);
			sendBroadcast(stopIntent);
		} else if (mediaCapture != null && previewStarted) {
			mediaCapture.stopVideoPreview();
			mediaCapture.destroyVideoPreview();
			mediaCapture.uninitLsMediaCapture(true);

			mediaCapture = null;
			stopIntent.putExtra("LiveStreamingStopFinished", 1);
			sendBroadcast(stopIntent);
		} else if(!liveInitialized) {
			stopIntent.putExtra("LiveStreamingStopFinished", 1);
			sendBroadcast(stopIntent);
			mediaCapture.uninitLsMediaCapture(true);
		}

		if (streamStarted) {
			streamStarted = false;
		}
		// Closes the chat socket opened in initChat.
		if (chatSocket != null) {
			chatSocket.disconnect();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(LOG_TAG, "Activity onPause");
		if (this.mediaCapture != null) {
			// When the screen is left by other means than back while streaming, encoding switches
			// to background mode matching the stream type; onResume reverses it.
			if (!backPressed && streamStarted) {
				if (liveStreamingPara.getStreamType() != lsMediaCapture.StreamType.AUDIO) {
					mediaCapture.backgroundVideoEncode();
				} else {
					mediaCapture.backgroundAudioEncode();
				}
			}
		}
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i(LOG_TAG, "Activity onResume");
		super.onResume();
		if (this.mediaCapture != null && streamStarted) {
			if (liveStreamingPara.getStreamType() != lsMediaCapture.StreamType.AUDIO) {
				mediaCapture.resumeVideoEncode();
			} else {
				mediaCapture.resumeAudioEncode();
			}
		}
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(LOG_TAG, "Activity onStop");
		super.onStop();
	}

	/**
	 * @brief handleMessage 回调接口，由底层调用
	 * @param status 推流服务状态码
	 */
	@Override
	public void handleMessage(int status, Object param) {
		// Called by the capture library, possibly off the main thread; the number is the library
		// status code and param is its payload.
		switch(status) {

		// Codes 0 to 2 share one handling: a toast and stopping the chronometer.
		case 0:
		case 1:
		case 2:
			showToast("初始化直播出错");
			streamingTimer.stop();
			break;
		case 4:
			if(streamStarted) {
				showToast("MSG_STOP_LIVESTREAMING_ERROR  停止直播出错");
				streamingTimer.stop();
			}
			break;
		case 5:
			// Throttled to one toast per 10 s: an error at t=0 shows, one at t=4 s is dropped, one
			// at t=12 s shows again. Case 6 does the same with its own timestamp.
			if(streamStarted && (System.currentTimeMillis() - this.lastAudioErrorTime) >= 10 * 1000) {
				showToast("音频处理出错");
				this.lastAudioErrorTime = System.currentTimeMillis();
				streamingTimer.stop();
			}
			break;
		case 6:
			if(streamStarted && (System.currentTimeMillis() - this.lastVideoErrorTime) >= 10 * 1000) {
				showToast("视频处理出错");
				this.lastVideoErrorTime = System.currentTimeMillis();
				streamingTimer.stop();
			}
			break;
		case 7:
			Log.i(LOG_TAG, "test: in handleMessage, MSG_START_PREVIEW_ERROR");
			showToast("无法打开相机，可能没有相关的权限");
			streamingTimer.stop();
			break;
		case 8:
			Log.i(LOG_TAG, "test: in handleMessage, MSG_RTMP_URL_ERROR");
			showToast("MSG_RTMP_URL_ERROR，推流已停止");
			streamingTimer.stop();
			break;
		case 9:
			showToast("MSG_URL_NOT_AUTH  直播地址不合法");
			streamingTimer.stop();
			break;
		case 12:
			showToast("无法开启；录音，可能没有相关的权限");
			Log.i(LOG_TAG, "test: in handleMessage, MSG_AUDIO_RECORD_ERROR");
			break;
		case 13:
			Log.i(LOG_TAG, "test: in handleMessage, MSG_AUDIO_SAMPLE_RATE_NOT_SUPPORT_ERROR");
			break;
		case 14:
			Log.i(LOG_TAG, "test: in handleMessage, MSG_AUDIO_PARAMETER_NOT_SUPPORT_BY_HARDWARE_ERROR");
			break;
		case 15:
			Log.i(LOG_TAG, "test: in handleMessage, MSG_NEW_AUDIORECORD_INSTANCE_ERROR");
			break;
		case 16:
			Log.i(LOG_TAG, "test: in handleMessage, MSG_AUDIO_START_RECORDING_ERROR");
			break;
		case 17:
			showToast("MSG_QOS_TO_STOP_LIVESTREAMING");
			Log.i(LOG_TAG, "test: in handleMessage, MSG_QOS_TO_STOP_LIVESTREAMING");
			break;
		case 23:
			Log.i(LOG_TAG, "test: MSG_START_PREVIEW_FINISHED");
			break;
		case 24:
			Log.i(LOG_TAG, "test: MSG_START_LIVESTREAMING_FINISHED");
			showToast("直播开始");
			// Marks the stream as live and restarts the chronometer from zero on the UI thread.
			streamStarted = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resetTimer();
					streamingTimer.start();
				}
			});
			break;
		case 25:
			Log.i(LOG_TAG, "test: MSG_STOP_LIVESTREAMING_FINISHED");
			showToast("停止直播已完成");
			// Clears the live flag and announces the stop through the shared stop intent.
			streamStarted = false;
			streamingTimer.stop();
			stopIntent.putExtra("LiveStreamingStopFinished", 1);
			sendBroadcast(stopIntent);
			break;
		case 26:
			Log.i(LOG_TAG, "test: in handleMessage: MSG_STOP_VIDEO_CAPTURE_FINISHED");
			break;
		case 28:
			Log.i(LOG_TAG, "test: in handleMessage: MSG_STOP_AUDIO_CAPTURE_FINISHED");
			break;
		case 30:
			int videoLastPts = ((Integer)param).intValue();
			break;
		// show statistics
		case 35:
			// Copies frame rate and video, audio and total send bit rates into a Bundle under FR,
			// VBR, ABR and TBR and hands it to workHandler.
			Message bitRateAndFrameRateMSg = Message.obtain(workHandler, 35);
			statistics = (Statistics)param;
			Bundle bundle = new Bundle();
			bundle.putInt("FR", statistics.videoEncodeFrameRate);
			bundle.putInt("VBR", statistics.videoEncodeBitRate);
			bundle.putInt("ABR", statistics.audioEncodeBitRate);
			bundle.putInt("TBR", statistics.totalRealSendBitRate);
			bitRateAndFrameRateMSg.setData(bundle);
			if(workHandler != null){
				workHandler.sendMessage(bitRateAndFrameRateMSg);
			}
			break;
		case 36:
			showToast("MSG_BAD_NETWORK_DETECT");
			break;
		case 37:
			// The payload is a byte array, written to disk by saveSnapshot.
			saveSnapshot((byte[])param);
			break;
		case 41:
			showToast("MSG_URL_FORMAT_NOT_RIGHT");
			break;
		case 44:
		case 45:
			// Codes 44 and 45 forward their payload unchanged as the message obj.
			Message snapshotMsg = Message.obtain(workHandler, status);
			snapshotMsg.obj = param;
			if(workHandler != null){
				workHandler.sendMessage(snapshotMsg);
			}
			break;
		default:
			break;
		}
	}

	public void saveSnapshot(byte[] ptr) {
		FileOutputStream fFOut = null;
		// Every snapshot goes to the same path, so each one overwrites the previous file.
		String filePath = saveDirectory + saveFileName;
		try {
			fFOut = new FileOutputStream(String.format(filePath));
			fFOut.write(ptr);

			showToast("截图已保存到SD下的test.jpg");
		} catch (Exception e) {
			// Failures are only printed; the success toast is skipped because the write threw
			// before it.
			e.printStackTrace();
		}
		finally {
			// Closing in finally releases the file even when the write failed.
			if (fFOut != null) {
				try {
					fFOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A single touch down asks the camera to refocus; two-finger moves drive zoom.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mediaCapture != null) {
                    mediaCapture.setCameraFocus();
                }

                break;
            // 多点触摸的时候每个触摸动作是否单独触发，当有一个点移动是触发
            case MotionEvent.ACTION_MOVE:
                // 当有两个跟踪摄像头变焦
                if (event.getPointerCount() >= 2) {
                    // 计算两点之间距离
                    float dx = event.getX(0) - event.getX(1);
                    float dy = event.getY(0) - event.getY(1);
                    // Euclidean distance between the first two pointers.
                    pinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
                    // 初始化
                    if (lastPinchDistance < 0) {
                        lastPinchDistance = pinchDistance;
                        return true;
                    }

                    if (mediaCapture != null) {
                        maxZoomValue = mediaCapture.getCameraMaxZoomValue();
                        zoomLevel = mediaCapture.getCameraZoomValue();
                    }
                    // Zoom changes only when the distance moves more than 5 px from the baseline,
                    // by 2 steps clamped to 0..max. Example: baseline 300, now 310, zoom 4 becomes
                    // 6 if max is at least 6, and the baseline becomes 310. Smaller moves keep the
                    // old baseline so slow pinches add up.
                    if ((pinchDistance - lastPinchDistance) > 5) {
                        zoomLevel += 2;
                        if (zoomLevel > maxZoomValue) {
                            zoomLevel = maxZoomValue;
                        }

                        if (mediaCapture != null) {
                            mediaCapture.setCameraZoomPara(zoomLevel);
                        }
                        lastPinchDistance = pinchDistance;
                    } else if ((lastPinchDistance - pinchDistance) > 5) {
                        zoomLevel -= 2;
                        if (zoomLevel < 0) {
                            zoomLevel = 0;
                        }

                        if (mediaCapture != null) {
                            mediaCapture.setCameraZoomPara(zoomLevel);
                        }
                        lastPinchDistance = pinchDistance;
                    }
                }
                break;
			}
		// Every touch event is consumed.
		return true;
	}

	// start live in background
	private void startLiveInBackground(){
		// A non-null initThread means an init is already running, so only a wait message is shown.
		if (!streamStarted) {
			if(initThread != null){
				this.showToast("正在开启直播，请稍后。。。");
			} else {
				showToast("初始化中。。。");
				initThread = new Thread(){
					@Override
					public void run() {
						if(!startLiveStream()){
							MediaPreviewActivity.this.showToast("直播开启失败，请仔细检查推流地址, 正在退出当前界面。。。");
							// On failure the activity finishes after 5000 ms on the main thread,
							// leaving time to read the toast.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 5000);
						}
						// Clearing the reference lets a later call start a new attempt.
						initThread = null;
					}
				};
				initThread.start();
			}
		}
	}


	/**
	 * @brief  返回按钮实现
	 */
	@Override
	public void onBackPressed(){
		// super finishes the activity; the flag is still set before onPause, which runs after this
		// returns.
		super.onBackPressed();
		Log.i(LOG_TAG, "Activity onBackPressed");
		backPressed = true;
	}

	/*************************************************************************************************************************************************/
/*****************************************************************		直播聊天相关代码		***************************************************************************/
	/*************************************************************************************************************************************************/

	/*************************************************************************************************************************************************/
	/*****************************************************************		Socket 用来初始化聊天服务器		***************************************************************************/
	/*************************************************************************************************************************************************/
	private static final int CONNECT_MSG = 1;
	/**
	 * Message codes passed from the socket listeners to uiHandler.
	 */
	private static final int CHAT_MSG = 2;
	private static final int DISCONNECT_MSG = 3;
	private static final int USER_COUNT_MSG = 4;

	// 连接聊天服务器
	private void initChat(){
		// The same id names the chat room and is sent as channel_id when the live session is
		// ended.
		roomId = getIntent().getStringExtra("roomId");     //用来连接　聊天室　流号
		userName = SharedPrefs.getConfigString(this,"UserName","");

		// This list is shared with the adapter; uiHandler appends to it and then notifies the
		// adapter.
		chatMessages = new ArrayList<StreamChatInfo> ();

		chatList = (ListView) findViewById(R.id.chat_list);
		chatAdapter = new StreamChatAdapter (this, chatMessages);
		chatList.setAdapter(chatAdapter);

		try {
			chatSocket = new ChatRoom(roomId);

			// Listeners are registered before connect so the first connect event reaches
			// connectListener.
			chatSocket.addListener("connect", connectListener);
			chatSocket.addListener("msg", messageListener);
			chatSocket.addListener("sys", userCountListener);
			chatSocket.addListener("disconnect", disconnectListener);
			chatSocket.connect();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	// Socket 用来初始化聊天服务器　开始
	private Emitter.Listener connectListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			// Socket callbacks run off the main thread, so each listener only packages its data
			// and posts it to uiHandler.
			Message msg = new Message();
			msg.what = CONNECT_MSG;
			uiHandler.sendMessage(msg);
		}
	};

	private Emitter.Listener disconnectListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Message msg = new Message();
			msg.what = DISCONNECT_MSG;
			uiHandler.sendMessage(msg);
		}
	};

	// 接收聊天信息
	private Emitter.Listener messageListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Message msg = new Message();
			msg.what = CHAT_MSG;
			Bundle data = new Bundle();
			// A chat event carries the sender name as its first argument and the text as its
			// second.
			data.putString("name", args[0].toString());
			data.putString("content", args[1].toString());
			msg.setData(data);
			uiHandler.sendMessage(msg);
		}
	};

	private Emitter.Listener userCountListener = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			Message msg = new Message();
			msg.what = USER_COUNT_MSG;
			Bundle data = new Bundle();
			// A system event carries a username and the current viewer count.
			data.putString("username", args[0].toString());
			data.putString("count", args[1].toString());
			msg.setData(data);
			uiHandler.sendMessage(msg);
		}
	};

	//*************************************************************************************************************************************************************************************************************************************
	/*************************************************************
	 * 接收服务器广播信息ui线程
	 *************************************************************/
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case CONNECT_MSG:
					// Joins the room with the stored nickname once the socket reports it is
					// connected.
					chatSocket.joinRoom(userName);
					break;

				case CHAT_MSG:
					Bundle data = msg.getData();
					String name = data.getString("name");

					String t = name + ": " + data.getString("content");

					// Drops the oldest entry before adding when the list has more than 500, so it
					// holds at most 501 messages.
					if(chatMessages.size()>500){
						chatMessages.remove(0);
					}
					chatMessages.add(new StreamChatInfo(name,data.getString("content")));
					chatAdapter.notifyDataSetChanged();
					// 消息列表滚动到底部
					chatList.setSelection(chatAdapter.getCount() - 1);
					break;

				case DISCONNECT_MSG:
					break;

				case USER_COUNT_MSG:
					Bundle u_c = msg.getData();
					String username = u_c.getString("username");
					String count = u_c.getString("count");
					// Shows the viewer count reported by the latest system event.
					viewerCountView.setText("人数:"+count);
					break;
			}
		}
	};

	//end *************************************************************************************************************************************************************************************************************************************

	//***
	//初始化直播时长计时器 和 收看人数；
	private void initViews(){
		streamingTimer = (Chronometer) findViewById(R.id.chronometer_streaming_time);
		viewerCountView = (TextView) findViewById(R.id.tv_num);
		// The chronometer text is shown as "直播时长:" followed by the elapsed time.
		streamingTimer.setFormat("直播时长:%s");
	}

	//  直播时长计时器归零
	private void resetTimer() {
		// Setting the base to now makes the displayed elapsed time start from 00:00.
		streamingTimer.setBase(SystemClock.elapsedRealtime());
	}

	/**
	 * 结束直播 确认对话框
	 */
	private Dialog endLiveDialog;

	/**
	 * Layout click handler; the end-live dialog opens only while the stream is live.
	 */
	public void click(View view){
		switch (view.getId()){
			case R.id.end_live:
				//结束直播
				if(streamStarted){
					showEndLiveDialog();
				}
				break;
		}
	}

	private void showEndLiveDialog(){
		// A new dialog is built on every call and kept in endLiveDialog so the request callbacks
		// can close it.
		endLiveDialog = new Dialog(this, R.style.MyDialog);
		endLiveDialog.setContentView(R.layout.dialog_delete_history);
		endLiveDialog.setCanceledOnTouchOutside(true);

		TextView updateDescription =(TextView) endLiveDialog.findViewById(R.id.update_description);
		updateDescription.setText("      确定结束直播么?      ");
		endLiveDialog.show();

		Button btnCancel = (Button) endLiveDialog.findViewById(R.id.dialog_button_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (endLiveDialog != null && endLiveDialog.isShowing()) {
					endLiveDialog.dismiss();
					endLiveDialog = null;
				}
			}
		});

		Button btnConfirm = (Button) endLiveDialog.findViewById(R.id.dialog_button_confirm);
		// Confirm only sends the request; the dialog stays open until the server answers.
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestStopLive();
			}
		});
	}

	/**
	 * 结束直播
	 */
	private void requestStopLive(){
		RequestParams request = new RequestParams("https://live.example/api/app/learnOnline/live/turnoff");
		// The body has one form field, "params", holding JSON of the form {"channel_id": roomId}.
		JSONObject params = new JSONObject();
		try {
			params.put("channel_id",roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.addBodyParameter("params",params.toString());
		HttpRequestManager.post(request, new RequestCallback() {
			@Override
			public void onSuccess(String response) {
				LogUtil.d(response);
				// On success, and only if the dialog is still showing, the screen is left through
				// onBackPressed and then the dialog is closed.
				if (endLiveDialog != null && endLiveDialog.isShowing()) {

					onBackPressed();

					endLiveDialog.dismiss();
					endLiveDialog = null;
				}
			}

			@Override
			public void onError(String errorInfo) {
				LogUtil.d(errorInfo);
				// On failure the user is told to retry and the dialog is closed, leaving the
				// stream running.
				Toast.makeText(MediaPreviewActivity.this,"结束直播失败，请重试",Toast.LENGTH_SHORT).show();
				if (endLiveDialog != null && endLiveDialog.isShowing()) {
					endLiveDialog.dismiss();
					endLiveDialog = null;
				}
			}

			@Override
			public void onFinished() {

			}
		});
	}
}
