/*
 * Plays a course video in locked landscape and limits unpaid viewers to a free preview before
 * asking them to pay. A one-second timer, seek-bar checks and a main-thread Handler enforce the
 * preview limit. When the limit is passed, playback pauses and a prompt leads to a confirm screen
 * or to Alipay or WeChat Pay; phone binding with an SMS code countdown can come first. The
 * handler, payReceiver and onActivityResult all mark the course bought in the same way. After a
 * bought video finishes, a star-rating comment dialog appears, then a share dialog. Every exit
 * path returns isPay and commentStatus to the caller.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.OrderInfo;
import com.braleno.garvovia.entity.OrderSignInfo;
import com.braleno.garvovia.entity.PayResult;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.entity.VideoDetailInfo;
import com.braleno.garvovia.entity.WxPayModel;
import com.braleno.garvovia.listener.VideoPlayerCallbackAdapter;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.RsaSigner;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.ReplayVideoPlayer;
import com.braleno.garvovia.widget.StarLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.http.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the shared click listener for the bind-phone/pay dialog and the share dialog; onClick
 * routes their views by id.
 */
public class VideoLandscapeActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for VideoPayConfirmActivity; onActivityResult only reacts to this code.
     */
    private static final int REQUEST_PAY = 101; // 支付请求码
    /**
     * Message codes for the handler: pause-and-prompt, Alipay result, and one countdown tick.
     */
    private static final int MSG_PAUSE_VIDEO = 1;
    private static final int MSG_PAY_RESULT = 2;
    private static final int MSG_COUNTDOWN = 3; // 倒计时

    private ReplayVideoPlayer videoPlayer;
    private Gson gson;

    private String uid;
    private VideoDetailInfo videoDetail;

    private Timer playTimer;
    private PlayTimerTask playTimerTask;
    /**
     * True once the course is paid, from the isPay extra or a later successful payment; while
     * true, seek-bar jumps past the free preview are not blocked.
     */
    private boolean hasPaid;
    /**
     * Lets onPrepared start the play timer only once per activity, since the player may prepare
     * again (for example after a replay); initData clears it up front when the course is already
     * paid.
     */
    private boolean needStartTimer = true;

    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Seconds left before a new code may be requested; -1 means no countdown is running, and
     * requestVerifyCode only sends a request while it is below zero.
     */
    private int countdownSeconds = -1;

    private boolean isReady;

    private Dialog payChannelDialog;
    private Dialog bindPhoneDialog;
    private Dialog shareDialog;
    private Dialog commentDialog;

    private EditText phoneEdit;
    private EditText identifyEdit;
    private TextView getIdentifyButton;
    private ImageView wxpayImage;
    private ImageView alipayImage;
    /**
     * Selected channel for startPay: 1 for WeChat Pay (the default), 0 for Alipay; only
     * selectPayType changes it.
     */
    private int payType = 1;

    private IWXAPI wxApi;
    private String verifyCode;
    /**
     * Set to 1 on every success path alongside hasPaid and videoDetail.setIsBuy(1); nothing in
     * this class reads it back.
     */
    private int payStatus; // 1已支付，0未支付
    private int freeTimeSeconds;
    /**
     * Star level of the user's comment, 0 meaning none; when nonzero, completion no longer opens
     * the comment dialog, and the value is returned to the caller.
     */
    private int commentStatus; // 评论星级，0未评论
    /**
     * Stays true until checkPhoneBound's response says otherwise, so anything shown before that
     * response treats the phone as bound.
     */
    private boolean isPhoneBound = true; // 默认为绑定过了

    // 分享所用
    private String shareTitle;
    /**
     * Filled from the comment-save response in submitComment and read when a share target is
     * clicked, so sharing depends on a successful comment first.
     */
    private String shareContent;
    private String shareImages;
    private String shareUrl;

    /**
     * Receives outcomes from ShareHelper.share; only a successful share reacts, by toasting and
     * closing the share dialog.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA shareMedia) {

        }

        @Override
        public void onResult(SHARE_MEDIA shareMedia) {
            // Closing the dialog here, not in onClick, keeps it open if the user backs out of the
            // share.
            Toast.makeText(VideoLandscapeActivity.this,"分享成功啦",Toast.LENGTH_SHORT).show();
            if(shareDialog != null && shareDialog.isShowing()){
                shareDialog.dismiss();
                shareDialog = null;
            }
        }

        @Override
        public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA shareMedia) {

        }
    };

    /**
     * Created on the main thread as a field initializer, so every message posted here from timer
     * threads or the Alipay worker thread is handled on the UI thread, where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Sent by PlayTimerTask or the seek-bar check once playback passes the free
                // preview; pauses the player and shows the pay prompt.
                case MSG_PAUSE_VIDEO:
                    if(videoPlayer != null){
                        videoPlayer.onVideoPause();
                    }
                    showPayTipDialog();
                    break;
                // Fires once per second from the countdown timer thread, which lowers
                // countdownSeconds before each post; this branch only redraws the button.
                case MSG_COUNTDOWN:
                    int padding = ScreenUtil.dp2px(VideoLandscapeActivity.this,10);
                    // Below zero the wait is over: the button becomes clickable again as a retry
                    // button, and both countdown timers are stopped.
                    if(countdownSeconds < 0){
                        getIdentifyButton.setText("重新获取");
                        getIdentifyButton.setClickable(true);
                        getIdentifyButton.setPadding(padding,padding,padding,padding);
                        getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corners_bg_blue));
                        stopCountdown();
                    }else{
                        getIdentifyButton.setClickable(false);
                        getIdentifyButton.setPadding(padding,padding,padding,padding);
                        getIdentifyButton.setBackground(getResources().getDrawable(R.drawable.corner_bg_bind_phone_gray));
                        getIdentifyButton.setText("等待" + countdownSeconds + "秒");
                    }
                    break;
                // msg.obj is the raw string from PayTask.pay on the worker thread in startAlipay;
                // PayResult splits it into status and result.
                case MSG_PAY_RESULT:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" is treated as paid, "8000" as still being confirmed, and
                    // anything else as failure; only the first changes state.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VideoLandscapeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Same state change as payReceiver and onActivityResult: mark the course
                        // bought, set hasPaid, close the prompt stored in bindPhoneDialog, and
                        // resume.
                        videoDetail.setIsBuy(1);
                        payStatus = 1;
                        hasPaid = true;
                        if(bindPhoneDialog != null){
                            bindPhoneDialog.dismiss();
                            bindPhoneDialog = null;
                        }
                        videoPlayer.onVideoResume();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(VideoLandscapeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(VideoLandscapeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Polls every second on the Timer thread; once the playing position passes the free preview,
     * it cancels itself and the timer and hands the pause to the handler, since views can't be
     * touched from this thread.
     */
    private class PlayTimerTask extends TimerTask {
        @Override
        public void run() {
            // Position is in milliseconds and freeTimeSeconds in seconds; with the default 120 s,
            // the pause fires on the first tick past 120000 ms.
            if(videoPlayer != null && videoPlayer.getCurrentPositionWhenPlaying() > freeTimeSeconds * 1000){
                // Cancelling both the task and the timer and clearing the fields means this
                // triggers once; a new timer only appears if onPrepared runs with needStartTimer
                // still true.
                if(playTimerTask != null){
                    playTimerTask.cancel();
                    playTimerTask = null;
                }
                if(playTimer != null){
                    playTimer.cancel();
                    playTimer.purge();
                    playTimer = null;
                }
                handler.sendEmptyMessage(MSG_PAUSE_VIDEO);
            }
        }
    }

    /**
     * Order matters: initData must load videoDetail, hasPaid and freeTimeSeconds before the player
     * starts and its callbacks can read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_landscape);

        gson = new Gson();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        // The video URL and title come from the "url" and "title" intent extras.
        videoPlayer = (ReplayVideoPlayer) findViewById(R.id.video_land_player);
        String url = getIntent().getStringExtra("url");
        String videoTitle = getIntent().getStringExtra("title");
        initData();
        videoPlayer.setUp(url,false,null,videoTitle);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // The player's back button returns the same result as onBackPressed: whether the course is
        // bought and the current comment level.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("isPay", videoDetail.getIsBuy() == 1);
                intent.putExtra("commentStatus",commentStatus);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // Orientation stays fixed in landscape and is not rotated by sensor changes.
        videoPlayer.setRotateViewAuto(false);
        videoPlayer.setLockLand(true);
        videoPlayer.startPlayLogic();

        // Playback callbacks start the preview timer, block seeks past the preview and open the
        // comment dialog at the end.
        videoPlayer.setStandardVideoAllCallBack(new VideoPlayerCallbackAdapter() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // A price of exactly 0.0 marks a free course, which gets no timer, so nothing ever
                // pauses it.
                if (videoDetail != null && videoDetail.getPrice() == 0.0F) {
                    // 免费课程，不需要计时
                } else {
                    // 只需要在第一次onPrepared时候才需要执行这段代码
                    if (needStartTimer) {
                        // Cleared before scheduling so a later onPrepared can't start a second
                        // timer alongside the first.
                        needStartTimer = false;
                        playTimer = new Timer();
                        playTimerTask = new PlayTimerTask();
                        playTimer.schedule(playTimerTask, 0, 1000);
                    }
                }
            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {
                super.onClickSeekbar(url, objects);
                // The first callback argument is the seek target in milliseconds; it is compared
                // against the preview length like the timer's check.
                int position = (int) objects[0];
                int duration = videoPlayer.getDuration();
                // A jump past the preview by an unpaid user stops the polling timer and pauses at
                // once, without waiting for the next tick.
                if (!hasPaid && position > freeTimeSeconds * 1000) {
                    if(playTimerTask != null){
                        playTimerTask.cancel();
                        playTimerTask = null;
                    }
                    if(playTimer != null){
                        playTimer.cancel();
                        playTimer.purge();
                        playTimer = null;
                    }
                    handler.sendEmptyMessage(MSG_PAUSE_VIDEO);
                }
            }

            // At the end of playback, a bought video with no comment yet opens the comment dialog;
            // getIsBuy() != 0 counts any nonzero value as bought.
            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
                if(videoDetail.getIsBuy() != 0 && commentStatus == 0){
                    // 播放完毕
                    showCommentDialog(commentStatus);
                }
            }

            // The same comment prompt as on completion, triggered by the player's stop callback.
            @Override
            public void onClickStop(String url, Object... objects) {
                super.onClickStop(url, objects);
                if(videoDetail.getIsBuy() != 0 && commentStatus == 0){
                    // 播放完毕
                    showCommentDialog(commentStatus);
                }
            }
        });
    }

    /**
     * Reads the launch extras and registers the WeChat pay receiver; onDestroy unregisters the
     * receiver, so the two stay paired per instance.
     */
    private void initData() {
        registerPayReceiver();

        // The uid read here is the one checkPhoneBound sends.
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        Bundle bundle = getIntent().getBundleExtra("bundleInfo");
        // The caller must supply a "bundleInfo" bundle; without it, getSerializable is called on
        // null and onCreate throws.
        videoDetail = (VideoDetailInfo) bundle.getSerializable("videoDetailInfo");
        hasPaid = getIntent().getBooleanExtra("isPay", false);
        // Free preview length in seconds, 120 when the caller sets none.
        freeTimeSeconds = getIntent().getIntExtra("freeTime", 2*60);
        commentStatus = getIntent().getIntExtra("commentStatus", 0);
        // An already-paid launch never starts the play timer.
        if(hasPaid){
            needStartTimer = false;
        }

        // 获取当前用户是否已经绑定了手机号
        checkPhoneBound();
    }

    /**
     * Releases the player and drops the reference; the null checks in PlayTimerTask and the
     * handler then skip a late tick or message instead of touching a released player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoPlayer.releaseAllVideos();
        GSYPreViewManager.instance().releaseMediaPlayer();
        videoPlayer = null;

        unregisterReceiver(payReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        GSYVideoManager.onPause();
    }

    /**
     * Hands back whether the course is bought and the comment level so the caller can refresh,
     * then closes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isPay", videoDetail.getIsBuy() == 1);
        intent.putExtra("commentStatus",commentStatus);
        setResult(RESULT_OK,intent);
        finish();
    }


    /**
     * The commentStatus parameter only picks the initial star level: 5 when there is no comment
     * yet, else the existing level.
     */
    private void showCommentDialog(int commentStatus) {
        commentDialog = new Dialog(this, R.style.CommentDialog);
        commentDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its content and window attributes are set; the window width
        // is then half the screen (width * 2 / 4).
        commentDialog.show();
        commentDialog.setContentView(R.layout.dialog_course_comment);
        Window window = commentDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this) * 2 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        final StarLayout starLayout = (StarLayout) commentDialog.findViewById(R.id.dialog_star_layout);
        final EditText commentEdit = (EditText)commentDialog.findViewById(R.id.dialog_et_comment);
        ImageView closeImage = (ImageView) commentDialog.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(commentDialog != null){
                    commentDialog.dismiss();
                    commentDialog = null;
                }
            }
        });
        Button commitButton = (Button)commentDialog.findViewById(R.id.btn_commit);
        if(commentStatus == 0){
            starLayout.setStarLevel(5);
        }else{
            starLayout.setStarLevel(commentStatus);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = commentEdit.getText().toString();
                // Both a star level and non-empty text are required before anything is sent.
                if(starLayout.getLevel() == 0){
                    Toast.makeText(VideoLandscapeActivity.this,"请选择评价星数",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(comment)){
                    Toast.makeText(VideoLandscapeActivity.this,"评论不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    submitComment(comment,starLayout.getLevel());
                }
            }
        });
    }

    /**
     * Posts the comment as a JSON string in one "params" body field; on success, the star level
     * becomes commentStatus and the response's share fields feed the share dialog.
     */
    private void submitComment(final String comment,final int level) {
        JSONObject jsonObject = new JSONObject();
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        String token = SharedPrefs.getConfigString(this, "new_token", "");
        try {
            jsonObject.put("courseId",videoDetail.getLive_id());
            jsonObject.put("uid",uid);
            jsonObject.put("token",token);
            jsonObject.put("stars",level);
            jsonObject.put("message",comment);
            // A client value of 0 is sent with the comment, where the pay requests send "2_" plus
            // the Android release.
            jsonObject.put("client",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://course.api.example/api/app/learnOnline/comment/save");
        request.addBodyParameter("params",jsonObject.toString());


        // Only status 1 counts as success; any other status shows error_response.msg, and a
        // malformed response is only logged, leaving the dialog open.
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("status") == 1){
                        // 评论成功
                        if(commentDialog!= null){
                            commentDialog.dismiss();
                            commentDialog = null;
                        }
                        // Recording the level stops completion and stop callbacks from asking
                        // again and is passed back to the caller on exit.
                        commentStatus = level;

                        // All four share fields must be in success_response; if any is missing,
                        // getString throws before the share dialog opens, though the comment
                        // dialog is already closed.
                        JSONObject responseJo = jsonObject.getJSONObject("success_response");
                        shareTitle = responseJo.getString("title");
                        shareContent = responseJo.getString("content");
                        shareImages = responseJo.getString("images");
                        shareUrl = responseJo.getString("url");
                        // 弹出分享dialog
                        showShareDialog();
                        Toast.makeText(VideoLandscapeActivity.this,
                                jsonObject.getJSONObject("success_response").getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        // 评论失败
                        Toast.makeText(VideoLandscapeActivity.this,
                                jsonObject.getJSONObject("error_response").getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(VideoLandscapeActivity.this,"网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Opens a share dialog three quarters of the screen wide; its two targets go through this
     * activity's onClick, which passes the stored share fields to ShareHelper.
     */
    private void showShareDialog() {
        shareDialog = new Dialog(this, R.style.MyDialog);
        // 点击外部可取消
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
        shareDialog.setContentView(R.layout.dialog_share_coupon);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this) * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        RelativeLayout shareWechat = (RelativeLayout)shareDialog.findViewById(R.id.layout_wechat);
        RelativeLayout shareWxCircle = (RelativeLayout)shareDialog.findViewById(R.id.layout_wxcircle);
        shareWechat.setOnClickListener(this);
        shareWxCircle.setOnClickListener(this);
    }

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.wxpayreplaysuccess");
        // From Android 13, the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps can't reach it; older versions use the plain form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver,filter);
        }
    }

    /**
     * WeChat Pay success arrives here as the "action.wxpayreplaysuccess" broadcast, not through a
     * callback in startWxPay.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the course bought the same way as the handler and onActivityResult; the play
            // timer was already stopped when the preview ran out, and hasPaid now lets seeks pass.
            videoDetail.setIsBuy(1);
            payStatus = 1;
            hasPaid = true;
            if(bindPhoneDialog != null){
                bindPhoneDialog.dismiss();
                bindPhoneDialog = null;
            }
            videoPlayer.onVideoResume();
        }
    };

    /**
     * Builds a channel-choice dialog through DialogUtils; the first listener starts the chosen
     * payment, the second returns the usual result and closes the activity.
     */
    private void showPayDialog() {
        payChannelDialog = new Dialog(this, R.style.MyDialog);
        DialogUtils.showPayDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选中的方式
                int firstWayId = DialogUtils.firstRadioGroup.getCheckedRadioButtonId();
                int secondWayId = DialogUtils.secondRadioGroup.getCheckedRadioButtonId();
                // A selection in the first radio group wins; the second is used only when the
                // first has none checked, and -1 from both gives the prompt to choose.
                int checkedWayId = firstWayId != -1 ? firstWayId : secondWayId;
                switch (checkedWayId) {
                    case R.id.radio_btn_pay_type_alipay:
                        startAlipay();
                        break;
                    case R.id.radio_btn_pay_type_wx:
                        // Compares the installed WeChat's supported API level with the SDK's
                        // minimum for payments and refuses with a toast when it is lower.
                        boolean isWXSupport = wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                        if (!isWXSupport) {
                            Toast.makeText(VideoLandscapeActivity.this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startWxPay();
                        break;
                    default:
                        Toast.makeText(VideoLandscapeActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回上一个页面,并且刷新显示
                Intent intent = new Intent();
                intent.putExtra("isPay", videoDetail.getIsBuy() == 1);
                intent.putExtra("commentStatus",commentStatus);
                setResult(RESULT_OK,intent);
                finish();
            }
        },payChannelDialog,"观看本课程需要￥"+videoDetail.getPrice() + ",请选择支付方式",false);
    }

    /**
     * 显示提示绑定手机的对话框
     */
    private void showBindPhoneDialog() {
        // Not cancelable, so the user must commit or cancel; commit pays directly, or binds the
        // phone first.
        bindPhoneDialog = new Dialog(this,R.style.MyDialog);
        bindPhoneDialog.setCancelable(false);
        bindPhoneDialog.show();
        bindPhoneDialog.setContentView(R.layout.dialog_course_pay_bind_phone);
        Window window = bindPhoneDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ScreenUtil.getScreenWidth(this);
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        TextView tipText = (TextView)bindPhoneDialog.findViewById(R.id.tv_tip);
        phoneEdit = (EditText) bindPhoneDialog.findViewById(R.id.et_phone);
        identifyEdit = (EditText) bindPhoneDialog.findViewById(R.id.et_identify);
        getIdentifyButton = (TextView) bindPhoneDialog.findViewById(R.id.tv_get_identify);
        wxpayImage = (ImageView) bindPhoneDialog.findViewById(R.id.image_wxpay);
        alipayImage = (ImageView) bindPhoneDialog.findViewById(R.id.image_alipay);
        Button commitButton = (Button)bindPhoneDialog.findViewById(R.id.dialog_button_commit);
        Button cancelButton = (Button)bindPhoneDialog.findViewById(R.id.dialog_button_cancel);
        // When the phone is already bound, the tip, phone field, code field and code button are
        // hidden, so commit goes straight to payment.
        if(isPhoneBound){
            tipText.setVisibility(View.GONE);
            phoneEdit.setVisibility(View.GONE);
            identifyEdit.setVisibility(View.GONE);
            getIdentifyButton.setVisibility(View.GONE);
        }else{
            tipText.setVisibility(View.VISIBLE);
            phoneEdit.setVisibility(View.VISIBLE);
            identifyEdit.setVisibility(View.VISIBLE);
            getIdentifyButton.setVisibility(View.VISIBLE);
        }

        // All buttons use the activity's onClick, which relies on phoneEdit, identifyEdit,
        // getIdentifyButton and the pay icons set just above.
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        getIdentifyButton.setOnClickListener(this);
        wxpayImage.setOnClickListener(this);
        alipayImage.setOnClickListener(this);
    }

    /**
     * 支付提示
     */
    private void showPayTipDialog() {
        // Stored in bindPhoneDialog on purpose: every payment success path dismisses that field,
        // so this prompt closes when payment completes.
        bindPhoneDialog = new Dialog(this,R.style.MyDialog);
        bindPhoneDialog.setCancelable(false);
        bindPhoneDialog.show();
        bindPhoneDialog.setContentView(R.layout.dialog_course_pay_tip);
        TextView priceTip = (TextView)bindPhoneDialog.findViewById(R.id.tv_tip2);
        // The price is shown as VideoDetailInfo returns it, with no formatting.
        priceTip.setText("\"课程仅需"+videoDetail.getPrice() + "元\"");

        Button commitButton = (Button)bindPhoneDialog.findViewById(R.id.dialog_button_commit);
        Button cancelButton = (Button)bindPhoneDialog.findViewById(R.id.dialog_button_cancel);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands payment to VideoPayConfirmActivity with the video details and the current
                // phone-bound state; its result comes back in onActivityResult under REQUEST_PAY.
                Intent intent = new Intent(VideoLandscapeActivity.this,VideoPayConfirmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoDetailInfo",videoDetail);
                bundle.putBoolean("isPhoneBind", isPhoneBound);
                intent.putExtra("bundle",bundle);
                startActivityForResult(intent,REQUEST_PAY);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining payment closes the activity without setting a result, unlike the back
                // paths.
                if(bindPhoneDialog != null){
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }
                finish();
            }
        });
    }

    /**
     * Keeps the two pay icons and payType in step: 1 highlights WeChat, 0 highlights Alipay; any
     * other value changes nothing.
     */
    private void selectPayType(int type) {
        switch (type) {
            // 微信
            case 1:
                wxpayImage.setImageResource(R.mipmap.wx_pay_select);
                alipayImage.setImageResource(R.mipmap.ali_pay_normal);
                payType = 1;
                break;
            // 支付宝
            case 0:
                alipayImage.setImageResource(R.mipmap.ali_pay_select);
                wxpayImage.setImageResource(R.mipmap.wx_pay_normal);
                payType = 0;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button_cancel:
                if(bindPhoneDialog != null){
                    bindPhoneDialog.dismiss();
                    bindPhoneDialog = null;
                }
                finish();
                break;
            case R.id.dialog_button_commit:
                // An unbound user must enter the code last returned by requestVerifyCode; only a
                // match calls bindPhone, whose success then starts payment.
                if(!isPhoneBound) {
                    // Comparison is local against verifyCode; with no code requested, verifyCode
                    // is null and equals fails.
                    if(!TextUtils.isEmpty(identifyEdit.getText().toString()) &&
                            identifyEdit.getText().toString().equals(verifyCode)){
                        bindPhone(phoneEdit.getText().toString(),identifyEdit.getText().toString());
                    }else{
                        Toast.makeText(VideoLandscapeActivity.this,"验证码不正确",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    startPay();
                }
                break;
            // The code is only requested when PhoneValidator accepts the number; otherwise a toast
            // asks for a valid phone.
            case R.id.tv_get_identify:
                String phone = phoneEdit.getText().toString();
                if (PhoneValidator.isValidPhone(phone)) {
                    requestVerifyCode(phone);
                } else {
                    Toast.makeText(VideoLandscapeActivity.this,
                            getResources().getText(R.string.toast_pls_input_right_phone),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.image_wxpay:
                selectPayType(1);
                break;
            case R.id.image_alipay:
                selectPayType(0);
                break;
            // The share fields were filled by submitComment's success response.
            case R.id.layout_wechat:
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN,shareListener,shareContent,shareTitle,shareUrl,shareImages);
                break;
            case R.id.layout_wxcircle:
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN_CIRCLE,shareListener,shareContent,shareTitle,shareUrl,shareImages);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on payType; the default branch is only reached if payType holds a value
     * selectPayType never sets.
     */
    private void startPay(){
        switch (payType){
            case 0:
                startAlipay();
                break;
            case 1:
                boolean isWXSupport = wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                if(!isWXSupport){
                    Toast.makeText(VideoLandscapeActivity.this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                    return;
                }
                startWxPay();
                break;
            default:
                Toast.makeText(VideoLandscapeActivity.this, "请选择支付方式",Toast.LENGTH_SHORT).show();
                return;
        }
    }
    /**
     * Asks the server for a prepaid WeChat order and hands it to the WeChat app; a blocking
     * progress dialog shows until the request returns.
     */
    private void startWxPay() {
        DialogUtils.showMessageDialog(this, "正在支付");
        String uName = SharedPrefs.getConfigString(VideoLandscapeActivity.this, "UserName", "");
        String uid = SharedPrefs.getConfigString(VideoLandscapeActivity.this, "new_uid", "");
        String token = SharedPrefs.getConfigString(VideoLandscapeActivity.this, "new_token", "");
        RequestParams wxPayRequest = new RequestParams("https://pay.api.example/wechatPay/wxpay.php");
        wxPayRequest.addBodyParameter("subject", videoDetail.getSubject());
        wxPayRequest.addBodyParameter("body", videoDetail.getSubject());
        wxPayRequest.addBodyParameter("fee", videoDetail.getFee());
        wxPayRequest.addBodyParameter("mount", videoDetail.getMount());
        wxPayRequest.addBodyParameter("sid", videoDetail.getSid());
        wxPayRequest.addBodyParameter("uid", uid);
        wxPayRequest.addBodyParameter("username", uName);
        wxPayRequest.addBodyParameter("token", token);
        wxPayRequest.addBodyParameter("tel", videoDetail.getTel());
        wxPayRequest.addBodyParameter("other", videoDetail.getOther());
        wxPayRequest.addBodyParameter("orderid", videoDetail.getOrderid());
        wxPayRequest.addBodyParameter("act", videoDetail.getAct());
        // Client and device info is sent as "2_<Android release>" and "<brand>:<model>", for
        // example "2_13" and "Xiaomi:M2012K11AC".
        wxPayRequest.addBodyParameter("client", "2_" + Build.VERSION.RELEASE);
        wxPayRequest.addBodyParameter("brand", Build.BRAND + ":" + Build.MODEL);

        HttpRequestManager.post(wxPayRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissMessageDialog(VideoLandscapeActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // On "success", msg holds the WeChat order as a JSON string; any other status
                    // shows msg as the error text.
                    if (status.equals("success")) {
                        WxPayModel wxPayModel = gson.fromJson(jsonObject.getString("msg"), WxPayModel.class);
                        PayReq request = new PayReq();
                        request.appId = wxPayModel.getAppid();
                        request.partnerId = wxPayModel.getPartnerid();
                        request.prepayId = wxPayModel.getPrepayid();
                        request.nonceStr = wxPayModel.getNoncestr();
                        request.timeStamp = wxPayModel.getTimestamp();
                        request.packageValue = wxPayModel.getPackageValue();
                        request.sign = wxPayModel.getSign();
                        // sendReq only opens WeChat; nothing here marks the course bought, which
                        // is left to payReceiver.
                        wxApi.sendReq(request);
                    } else {
                        // 返回失败结果
                        Toast.makeText(VideoLandscapeActivity.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("WX_PAY_GET", "异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                DialogUtils.dismissMessageDialog(VideoLandscapeActivity.this);
                Toast.makeText(VideoLandscapeActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Gets server-signed order data, builds the Alipay order string, signs it with a key recovered
     * from the response and the user's token, and runs the payment off the main thread.
     */
    private void startAlipay() {
        DialogUtils.showMessageDialog(this, "正在获取订单信息");
        String uName = SharedPrefs.getConfigString(VideoLandscapeActivity.this, "UserName", "");
        String uid = SharedPrefs.getConfigString(VideoLandscapeActivity.this, "new_uid", "");
        // Final because the response callback uses it to derive the key for decrypting the
        // returned sign.
        final String token = SharedPrefs.getConfigString(VideoLandscapeActivity.this, "new_token", "");
        RequestParams getSignRequest = new RequestParams("https://pay.api.example/apppay/getSign.php");
        getSignRequest.addBodyParameter("subject", videoDetail.getSubject());
        getSignRequest.addBodyParameter("body", videoDetail.getSubject());
        getSignRequest.addBodyParameter("fee", videoDetail.getFee());
        getSignRequest.addBodyParameter("mount", videoDetail.getMount());
        getSignRequest.addBodyParameter("sid", videoDetail.getSid());
        getSignRequest.addBodyParameter("uid", uid);
        getSignRequest.addBodyParameter("username", uName);
        getSignRequest.addBodyParameter("token", token);
        getSignRequest.addBodyParameter("tel", videoDetail.getTel());
        getSignRequest.addBodyParameter("other", videoDetail.getOther());
        getSignRequest.addBodyParameter("orderid", videoDetail.getOrderid());
        getSignRequest.addBodyParameter("act", videoDetail.getAct());
        getSignRequest.addBodyParameter("client", "2_" + Build.VERSION.RELEASE);
        getSignRequest.addBodyParameter("brand", Build.BRAND + ":" + Build.MODEL);

        HttpRequestManager.post(getSignRequest, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissMessageDialog(VideoLandscapeActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("success")) {
                        // The whole response is parsed again as OrderSignInfo; its msg carries
                        // both the order fields and the sign material.
                        OrderSignInfo orderSignInfo = gson.fromJson(response, OrderSignInfo.class);
                        String orderInfo = buildOrderString(orderSignInfo.getMsg());
                        String privateKey = "";
                        try {
                            // The encrypted key is decrypted with the first eight characters of
                            // the token; if this throws, the error is only logged and signing goes
                            // on with privateKey unchanged.
                            privateKey = RsaUtils.decrypt(orderSignInfo.getMsg().getSign(), prefix8(token));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The signature covers exactly the string from buildOrderString, so that
                        // string must not be changed between signing and sending.
                        String sign = RsaSigner.sign(orderInfo, privateKey);
                        try {
                            // URL-encoded so characters such as '+', '/' and '=' in the signature
                            // survive inside the pay string.
                            sign = URLEncoder.encode(sign, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Final pay string: order fields, then sign="<encoded signature>", then
                        // sign_type="<type>", all joined by '&'.
                        final String payInfo = orderInfo + "&" + "sign" + "=" + "\"" + sign + "\"" + "&" + buildSignTypeParam(orderSignInfo.getMsg());
                        // PayTask.pay blocks until Alipay finishes, so it runs on its own thread
                        // and posts the raw result to the handler as MSG_PAY_RESULT.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask aliPay = new PayTask(VideoLandscapeActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = aliPay.pay(payInfo,true);
                                Message msg = new Message();
                                msg.what = MSG_PAY_RESULT;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        // 在子线程中调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(VideoLandscapeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                DialogUtils.dismissMessageDialog(VideoLandscapeActivity.this);
                Toast.makeText(VideoLandscapeActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Gives the sign_type="<value>" parameter appended after the signature.
     */
    private String buildSignTypeParam(OrderInfo msg) {
        return "sign_type" + "=" + "\"" + msg.getSign_type() + "\"";
    }

    /**
     * Joins twelve fields as key="value" pairs with '&' in a fixed order, for example
     * partner="P"&seller_id="S"&...&return_url="R"; a null getter becomes the text "null" inside
     * the quotes.
     */
    private String buildOrderString(OrderInfo order) {
        String partner = "partner" + "=" + "\"" + order.getPartner() + "\"";
        String seller_id = "seller_id" + "=" + "\"" + order.getSeller_id() + "\"";
        String out_trade_no = "out_trade_no" + "=" + "\"" + order.getOut_trade_no() + "\"";
        String subject = "subject" + "=" + "\"" + order.getSubject() + "\"";
        String body = "body" + "=" + "\"" + order.getBody() + "\"";
        String total_fee = "total_fee" + "=" + "\"" + order.getTotal_fee() + "\"";
        String notify_url = "notify_url" + "=" + "\"" + order.getNotify_url() + "\"";
        String service = "service" + "=" + "\"" + order.getService() + "\"";
        String payment_type = "payment_type" + "=" + "\"" + order.getPayment_type() + "\"";
        String _input_charset = "_input_charset" + "=" + "\"" + order.get_input_charset() + "\"";
        String it_b_pay = "it_b_pay" + "=" + "\"" + order.getIt_b_pay() + "\"";
        String return_url = "return_url" + "=" + "\"" + order.getReturn_url() + "\"";
        return partner + "&" + seller_id + "&" + out_trade_no + "&" + subject + "&" +
                body + "&" + total_fee + "&" + notify_url + "&" + service + "&" +
                payment_type + "&" + _input_charset + "&" + it_b_pay + "&" + return_url;
    }

    /**
     * Gives the first eight characters of the token; a token shorter than eight throws
     * StringIndexOutOfBoundsException, which the catch around the decrypt call logs.
     */
    private String prefix8(String token) {
        return token.substring(0, 8);
    }

    /**
     * 获取是否绑定了手机号的方法
     */
    private void checkPhoneBound() {
        // Asks the server whether this uid has a mobile number; the answer only arrives later, and
        // isPhoneBound keeps its default of true until then.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid",String.valueOf(uid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://pay.api.example/index.php/Port_v2/User/getMobile");
        request.addBodyParameter("params",jsonObject.toString());


        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty mobile in a status-1 response means not bound; other statuses,
                    // parse errors and network errors leave isPhoneBound unchanged.
                    if(jsonObject.getInt("status") == 1){
                        JSONObject responseJo = jsonObject.getJSONObject("success_response");
                        String phone = responseJo.getString("mobile");
                        if(TextUtils.isEmpty(phone)){
                            // 没绑定
                            isPhoneBound = false;
                        }else{
                            // 绑定了
                            isPhoneBound = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends the SMS code request and, on success, keeps the returned code in verifyCode for the
     * local check in onClick, then starts the 60-second wait.
     */
    private void requestVerifyCode(String phoneStr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile",phoneStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://pay.api.example/index.php/Port_v2/User/acceptVerify");
        request.addBodyParameter("params",jsonObject.toString());


        // While a countdown runs, countdownSeconds is zero or more, so taps on the code button
        // send nothing.
        if(countdownSeconds < 0){
            HttpRequestManager.post(request, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    ResponseInfo<PhoneVerifyInfo> verifyInfo = JsonUtil.parseResponse(response,PhoneVerifyInfo.class);
                    if(verifyInfo.getStatus() == 1){
                        Toast.makeText(VideoLandscapeActivity.this,verifyInfo.getMsg(),Toast.LENGTH_SHORT).show();
                        verifyCode = verifyInfo.getSuccess_response().getVerify();
                        // The countdown runs from 60: each tick lowers it by one, the button shows
                        // the wait down to 0 seconds, and the tick that reaches -1 restores the
                        // button and stops the timer.
                        startCountdown();
                        countdownSeconds = 60;
                    }else{
                        Toast.makeText(VideoLandscapeActivity.this,verifyInfo.getError_response().getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String msg) {
                    Toast.makeText(VideoLandscapeActivity.this,"网络链接失败",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Creates the timer and task only when no countdown is running; stopCountdown clears both, so
     * the next request starts a new pair.
     */
    private void startCountdown() {
        if(countdownTimer == null){
            // A daemon timer, so its thread does not keep the process alive.
            countdownTimer = new Timer(true);
            if(countdownTask == null){
                countdownTask = new TimerTask() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        Message message = new Message();
                        message.what = MSG_COUNTDOWN;
                        handler.sendMessage(message);
                    }
                };
            }
            // Runs at once and then every second; each run lowers countdownSeconds on the timer
            // thread and posts MSG_COUNTDOWN for the UI update.
            countdownTimer.schedule(countdownTask,0,1000);
        }
    }

    /**
     * Cancels and clears the timer and task so startCountdown's null checks pass next time.
     */
    private void stopCountdown(){
        if(countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Binds the entered phone to the stored uid with the verified code; on status 1 it goes
     * straight on to startPay with the currently selected payType.
     */
    private void bindPhone(String phone,String verifyCode){
        JSONObject jsonObject = new JSONObject();
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        try {
            jsonObject.put("uid",uid);
            jsonObject.put("mobile",phone);
            jsonObject.put("verificationcode",verifyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://pay.api.example/index.php/Port_v2/User/bindUserMobile");
        request.addBodyParameter("params",jsonObject.toString());


        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // isPhoneBound is not updated on success; payment starts straight away
                    // instead.
                    if(jsonObject.getInt("status") == 1){
                        // 绑定成功后开始支付
                        startPay();
                    }else{
                        Toast.makeText(VideoLandscapeActivity.this,
                                jsonObject.getJSONObject("error_response").getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(VideoLandscapeActivity.this,"网络链接失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Handles the return from VideoPayConfirmActivity; a RESULT_OK result with isPay true unlocks
     * playback like the other success paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_PAY:
                if(resultCode == RESULT_OK){
                    if(data != null){
                        // If payment was already recorded by the handler or payReceiver while the
                        // confirm screen was open, the result is ignored.
                        if(videoDetail.getIsBuy() == 1){
                            // 已经付款
                            return;
                        }
                        boolean isPay = data.getBooleanExtra("isPay",false);
                        if(isPay){
                            if(bindPhoneDialog != null){
                                bindPhoneDialog.dismiss();
                                bindPhoneDialog = null;
                            }
                            videoDetail.setIsBuy(1);
                            payStatus = 1;
                            hasPaid = true;
                            // Resumes the paused video; the play timer stays stopped, and hasPaid
                            // now lets the user seek freely.
                            videoPlayer.onVideoResume();
                        }
                    }
                }
                break;
        }
    }
}
