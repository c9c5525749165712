/*
 * Builds the user center screen, which has a guest mode and a logged-in mode, chosen in onCreate
 * by whether a stored token is present. Guest mode shows login and register buttons. Logged-in
 * mode fetches a profile summary and binds the avatar and recharge clicks. The summary is kept in
 * centerInfo; it later supplies the counts passed to detail screens and the push URL and channel
 * id used to start a live stream. Going live runs through a confirm dialog, then a runtime
 * permission check, then onRequestPermissionsResult, which calls startLive again. A receiver
 * registered in onCreate and unregistered in onDestroy toggles the live entry while a stream
 * stops. Both the back key and the back view return whether the user signed in today.
 */
package com.melsalio.jiazhan100;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.MyCenterInfo;
import com.braleno.garvovia.entity.SignInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.SignInLine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 用户主页面
 */
@ContentView(R.layout.activity_user_center)
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.my_center_uname)
    private TextView userNameView;
    @ViewInject(R.id.my_center_user_img)
    private ImageView avatarView;
    @ViewInject(R.id.avatar_group)
    private RelativeLayout avatarGroup;
    @ViewInject(R.id.img_pen)
    private ImageView editPenView;
    //已登录
    @ViewInject(R.id.my_center_user_detail_layout)
    private LinearLayout userDetailLayout;
    @ViewInject(R.id.my_center_user_info)
    private TextView userInfoView;
    @ViewInject(R.id.btn_recharge)
    private Button rechargeButton;
    //未登录
    @ViewInject(R.id.my_center_not_login_layout)
    private LinearLayout notLoginLayout;
    @ViewInject(R.id.my_center_login_btn)
    private TextView loginButton;
    @ViewInject(R.id.my_center_regist_btn)
    private TextView registerButton;
    //签到
    @ViewInject(R.id.sign_tip_point)
    private ImageView signTipPoint;
    @ViewInject(R.id.text_sign_in)
    private TextView signInText;
    //提示标志
    @ViewInject(R.id.tip_common_problem)
    private ImageView commonProblemTip;
    @ViewInject(R.id.tip_guide_book)
    private ImageView guideBookTip;

    @ViewInject(R.id.tv_live)
    private TextView liveText;
    @ViewInject(R.id.line_above_live)
    private View liveDivider;

    /**
     * Set only in the logged-in branch of onCreate and in loadPersonCenter. In guest mode it stays
     * null, and the menu handlers treat that as not logged in through TextUtils.isEmpty.
     */
    private String uid;
    /**
     * Null until the profile request succeeds. Menu items that need its counts do nothing while it
     * is null.
     */
    private MyCenterInfo centerInfo;
    /**
     * Becomes true after a successful sign-in and is handed back to the caller as the isSignToday
     * extra.
     */
    private boolean signedToday = false;
    /**
     * Copies of stored flags, re-read on every onResume.
     */
    private boolean commonProblemRead = false;
    private boolean guideBookRead = false;
    /**
     * Holds the live confirm dialog while it is open and is reset to null once it is dismissed.
     */
    private Dialog liveDialog;
    private LiveStopReceiver liveStopReceiver;
    /**
     * Holds the running instance from onCreate until onDestroy.
     */
    public static UserCenterActivity current = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        // Registered before the mode branch, so the receiver exists in both modes; this matches
        // the unregister in onDestroy, which always runs.
        initReceiver();
        // A missing token key defaults to an empty string, which selects guest mode.
        if (TextUtils.isEmpty(SharedPrefs.getConfigString(this, "new_token", ""))) {
            //未登录状态
            notLoginLayout.setVisibility(View.VISIBLE);
            userDetailLayout.setVisibility(View.GONE);
            userNameView.setText("游客");
            avatarView.setBackgroundResource(R.mipmap.not_login_uimg);
            loginButton.setOnClickListener(this);
            registerButton.setOnClickListener(this);
            // In guest mode avatarGroup and rechargeButton get no listener, so taps on them do
            // nothing.
            editPenView.setVisibility(View.GONE);
        } else {
            //已登录状态
            uid = SharedPrefs.getConfigString(this, "new_uid", "");
            // The request is asynchronous, so the visibility changes below take effect before the
            // profile arrives.
            loadPersonCenter();
            notLoginLayout.setVisibility(View.GONE);
            userDetailLayout.setVisibility(View.VISIBLE);
            editPenView.setVisibility(View.VISIBLE);
            avatarGroup.setOnClickListener(this);
            rechargeButton.setOnClickListener(this);
        }
    }

    private void initReceiver() {
        liveStopReceiver = new LiveStopReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The same string is also used as the int extra key read in LiveStopReceiver.
        intentFilter.addAction("LiveStreamingStopFinished");
        this.registerReceiver(liveStopReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate lets a tip dot disappear after the user returns
        // from a screen that marked it read.
        refreshTipVisibility();
    }

    /**
     * 刷新提示标志
     */
    private void refreshTipVisibility() {
        // Each flag defaults to false, so its dot stays visible until the matching menu item has
        // been tapped once.
        commonProblemRead = SharedPrefs.getConfigBoolean(this, "commonProblem", false);
        guideBookRead = SharedPrefs.getConfigBoolean(this, "GuideBook", false);
        if (commonProblemRead) {
            commonProblemTip.setVisibility(View.GONE);
        } else {
            commonProblemTip.setVisibility(View.VISIBLE);
        }
        if (guideBookRead) {
            guideBookTip.setVisibility(View.GONE);
        } else {
            guideBookTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载用户信息
     */
    private void loadPersonCenter() {
        JSONObject paramsObject = new JSONObject();
        try {
            uid = SharedPrefs.getConfigString(this, "new_uid", "");
            paramsObject.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://portal.service.example/index.php/Port_v2/User/getPersonCenterSum");
        request.addBodyParameter("params", paramsObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                // A null result, or one without a success response, leaves every view at its
                // default.
                centerInfo = JsonUtil.fromJson2(json, MyCenterInfo.class);
                if (centerInfo != null && centerInfo.getSuccess_response() != null) {
                    MyCenterInfo.Success_response info = centerInfo.getSuccess_response();
                    userNameView.setText(info.getUser_info().getUsername());
                    // Joins the group title, the registration date followed by 注册, and the
                    // currency after 泉水:, with " | " between the parts.
                    userInfoView.setText(info.getUser_info().getGrouptitle() + " | " + info.getUser_info().getRegdate() + "注册 | 泉水:" + info.getCurrency());
                    ImageLoader2.loadWithPlaceholderAndError(UserCenterActivity.this, R.mipmap.ic_default_user, R.mipmap.ic_default_user, info.getUser_info().getAvatar(), avatarView);

                    // Only the value 1 shows the live entry and its divider; this code never hides
                    // them again.
                    if (1 == centerInfo.getSuccess_response().getIsShowVideoLive()) {
                        liveText.setVisibility(View.VISIBLE);
                        liveDivider.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String msg) {
                // Any network failure shows a fixed message, not msg.
                Toast.makeText(UserCenterActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 签到
     */
    private void signIn() {
        // Posts uid and the stored token. On status 1 it shows the result dialog and updates the
        // sign-in marker, which makes back report isSignToday as true.
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("uid", uid);
            paramsObject.put("token", SharedPrefs.getConfigString(this, "new_token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://portal.service.example/index.php/Port_v2/User/sign");
        request.addBodyParameter("params", paramsObject.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String json) {
                ResponseInfo<SignInfo> info = JsonUtil.parseResponse(json, SignInfo.class);
                // A null parse result is dropped without any feedback.
                if (info != null) {
                    if (info.getStatus() == 1) {
                        showSignDialog(info.getSuccess_response());
                        signedToday = true;
                        signTipPoint.setVisibility(View.GONE);
                        signInText.setText("已签到");
                    } else {
                        Toast.makeText(UserCenterActivity.this, info.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(UserCenterActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 显示签到结果
     */
    private void showSignDialog(SignInfo info) {
        Dialog dialog = new Dialog(this, R.style.SignDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The findViewById calls below depend on the content being set here, so they must stay
        // after setContentView.
        dialog.setContentView(R.layout.dialog_sign_in);
        TextView tvSignInDate = (TextView) dialog.findViewById(R.id.tv_sign_in_date);
        TextView tvSignInTip = (TextView) dialog.findViewById(R.id.tv_sign_up_tip);
        SignInLine signInLine = (SignInLine) dialog.findViewById(R.id.sign_in_line);


        SpannableStringBuilder builder = new SpannableStringBuilder();
        String successiveDays = info.getSuccessive_sign_days();
        // For example, "7" gives "7 天", and the two spans cover only indexes 0 to 1, the digits.
        builder.append(successiveDays).append(" 天");
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.sign_in_text_default));
        builder.setSpan(foregroundColorSpan1, 0, successiveDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The one-argument AbsoluteSizeSpan constructor takes pixels, not dip.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(100);
        builder.setSpan(absoluteSizeSpan, 0, successiveDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSignInDate.setText(builder);
        // Emptying the builder makes the next text start at index 0, which the span offsets below
        // rely on.
        builder.clear();

        String requireDays = info.getReward_require_days();
        String rewarded = info.getReward_spring_water();
        builder.append("连续签到").append(requireDays).append("天，可获得").append(rewarded).append("滴泉水");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.sign_in_text_orange));
        // Offsets are counted from the lengths of the fixed text. For example, requireDays "7" and
        // rewarded "10" give 连续签到7天，可获得10滴泉水, so the first span covers 4 to 5 and the second
        // covers 10 to 12.
        builder.setSpan(foregroundColorSpan, "连续签到".length(), "连续签到".length() + requireDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(this.getResources().getColor(R.color.sign_in_text_orange));
        builder.setSpan(foregroundColorSpan2, "连续签到".length() + requireDays.length() + "天，可获得".length(), "连续签到".length() + requireDays.length() + "天，可获得".length() + rewarded.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvSignInTip.setText(builder);
        builder.clear();

        String rewardStatus;
        String rewardLeftDays;
        // Integer.valueOf throws NumberFormatException if the day count is not numeric.
        int currentDays = Integer.valueOf(info.getSuccessive_sign_days());
        rewardStatus = info.getSuccessive_sign_rewarded();
        // An empty value means no reward was paid today, so the line shows the days left, for
        // example 3 gives 还差3天. Otherwise it shows the amount earned today. Both branches pass the
        // same progress and cycle.
        if (TextUtils.isEmpty(rewardStatus)) {
            rewardLeftDays = "还差" + info.getReward_left_days() + "天";
            signInLine.setProgressAndAllCount(currentDays, rewardLeftDays, info.getCycle());
        } else {
            rewardLeftDays = "今天已获得" + rewardStatus + "滴泉水";
            signInLine.setProgressAndAllCount(currentDays, rewardLeftDays, info.getCycle());
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the screen buttons bound in onCreate and the two live dialog buttons bound
        // in showLiveDialog.
        switch (v.getId()) {
            case R.id.avatar_group://跳转到个人信息页面
                Intent intent = new Intent(this, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_recharge://充值泉水
                startActivity(new Intent(this, MySpringActivity.class));
                break;
            case R.id.my_center_login_btn://跳转到登录页
                Navigator.startLogin(this);
                break;
            // Register also opens the login screen.
            case R.id.my_center_regist_btn://注册
                Navigator.startLogin(this);
                break;
            case R.id.dialog_button_confirm://确认
                //获取权限
                if (null != liveDialog && liveDialog.isShowing()) {
                    startLive();
                    liveDialog.dismiss();
                    liveDialog = null;
                }
                break;
            case R.id.dialog_button_cancel://取消
                if (null != liveDialog && liveDialog.isShowing()) {
                    liveDialog.dismiss();
                    liveDialog = null;
                }
                break;
        }
    }

    /**
     * Bound through the Event annotation instead of onCreate, so these items respond in both guest
     * and logged-in modes.
     */
    @Event(value = {R.id.back, R.id.tv_set, R.id.tv_my_focus, R.id.tv_my_message, R.id.tv_my_ask_question, R.id.tv_my_order,
            R.id.tv_live, R.id.tv_replay, R.id.tv_my_post, R.id.tv_my_reply, R.id.tv_my_collection,
            R.id.tv_online_service, R.id.tv_feedback, R.id.tv_common_problem, R.id.tv_guide_book})
    private void handleMenuClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back://返回
                intent.putExtra("isSignToday", signedToday);
                // Result code 0 with the isSignToday extra; onKeyDown sets the same result, so
                // both exits report alike.
                setResult(0, intent);
                finish();
                break;
            case R.id.tv_set://设置
                intent.setClass(this, SetActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_my_focus://我的关注
                // An empty uid means guest mode, so the tap goes to login instead.
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(this);
                } else {
                    // If the profile has not loaded yet, the tap is ignored.
                    if (centerInfo != null && centerInfo.getSuccess_response() != null) {
                        intent.setClass(this, UserCenterDetailActivity.class);
                        // Each item passes its own type to the same detail screen: 1 from
                        // collections, 2 from follows, 3 from posts, 4 from replies, 5 from
                        // messages.
                        intent.putExtra("type", 2);
                        // Prefixing with an empty string sends each count as a String extra.
                        intent.putExtra("countFollowUser", "" + centerInfo.getSuccess_response().getFollow().getFoluscount());
                        intent.putExtra("countFollowThread", "" + centerInfo.getSuccess_response().getFollow().getFolusthcount());
                        intent.putExtra("countMyReader", "" + centerInfo.getSuccess_response().getFollow().getFolmyuscount());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_my_message://我的消息
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(this);
                } else {
                    if (centerInfo != null && centerInfo.getSuccess_response() != null) {
                        intent.setClass(this, UserCenterDetailActivity.class);
                        intent.putExtra("type", 5);
                        intent.putExtra("countReply", "" + centerInfo.getSuccess_response().getMessage().getRep_thread_prompt());
                        intent.putExtra("countShortMessage", "" + centerInfo.getSuccess_response().getMessage().getSite_pm());
                        intent.putExtra("countSystemMessage", "" + centerInfo.getSuccess_response().getMessage().getSys_msg());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_my_ask_question://我的提问
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(this);
                } else {
                    intent.setClass(this, MyQuestionActivity.class);
                    intent.putExtra("fromUserCenter", true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_order://我的订单
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(this);
                } else {
                    Navigator.openOrders((Context) this);
                }
                break;
            case R.id.tv_live://我要直播
                // Only opens the confirm dialog; streaming starts from its confirm button.
                showLiveDialog();
                break;
            case R.id.tv_replay://回放

                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(this);
                } else {
                    // Here a new Intent replaces the shared one, with the target given in the
                    // constructor.
                    intent = new Intent(this, LiveReplayListActivity.class);
                    intent.putExtra("isMyCourse", true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_post://我的发帖
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(this);
                } else {
                    intent.setClass(this, UserCenterDetailActivity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_reply://我的回复
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(this);
                } else {
                    intent.setClass(this, UserCenterDetailActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_collection://我的收藏
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(this);
                } else {
                    intent.setClass(this, UserCenterDetailActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.tv_online_service://在线客服
                Navigator.openCustomerService(this);
                break;
            case R.id.tv_feedback://意见反馈
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.tv_common_problem://常见问题
                // The tip is marked read before leaving, so onResume hides its dot on return.
                SharedPrefs.putTipClicked(this, "commonProblem", true);
                intent.setClass(this, TakePassWord.class);
                intent.putExtra("commonProblem", true);
                startActivity(intent);
                break;
            case R.id.tv_guide_book://使用指南
                SharedPrefs.putTipClicked(this, "GuideBook", true);
                intent.setClass(this, TakePassWord.class);
                intent.putExtra("showShare", false);
                intent.putExtra("url", "https://portal.service.example/index.php/Port_v2/User/getAppGuidance");
                intent.putExtra("title", "app指引手册");
                startActivity(intent);
                break;
        }
    }

    /**
     * 显示直播窗口
     */
    private void showLiveDialog() {
        // A new dialog is built on each call and kept in liveDialog so that onClick can check it.
        liveDialog = new Dialog(this, R.style.MyDialog);
        liveDialog.setContentView(R.layout.dialog_delete_history);
        liveDialog.setCanceledOnTouchOutside(true);

        TextView updateContent = (TextView) liveDialog.findViewById(R.id.update_description);
        updateContent.setText("      确定开始直播么?      ");

        liveDialog.show();
        // Both buttons route to onClick through this activity.
        liveDialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        liveDialog.findViewById(R.id.dialog_button_confirm).setOnClickListener(this);
    }

    /**
     * Set from checkPermissions in startLive, and set to true after every requested permission is
     * granted.
     */
    private boolean permissionGranted = false;
    /**
     * The request code that onRequestPermissionsResult matches.
     */
    private final int permissionRequestCode = 100;

    //权限检查
    private boolean checkPermissions() {
        boolean _perGranted = true;
        // Below Android 6.0 permissions are granted at install time, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> permissionsList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.CAMERA);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.RECORD_AUDIO);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            // Only the missing permissions are requested. For example, if only CAMERA is missing,
            // a one-item array is sent and false is returned, and the flow resumes in
            // onRequestPermissionsResult.
            if (permissionsList.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissionsList.toArray(new String[0]),
                        permissionRequestCode);
                _perGranted = false;
            }
        }
        return _perGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case permissionRequestCode:
                // A single denial shows the toast and stops. If grantResults is empty, the request
                // was cancelled and nothing more happens.
                if (grantResults.length == 0) {
                    return;
                }
                for (int ret : grantResults) {
                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getApplication(), "请允许直播所需要的权限", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // startLive runs its check again; with nothing missing it now opens the preview.
                permissionGranted = true;
                startLive();
                break;
            default:
                break;
        }
    }

    /**
     * 开始直播
     */
    private void startLive() {
        // True only when all four permissions are held. Otherwise a permission request is already
        // raised, and this toast appears alongside it.
        permissionGranted = checkPermissions();
        if (!permissionGranted) {
            Toast.makeText(getApplication(), "请允许直播所需要的权限", Toast.LENGTH_LONG).show();
        } else {
            Intent intentMediaPreview = new Intent(UserCenterActivity.this, MediaPreviewActivity.class);
            // The push URL and channel id come from the summary loaded in loadPersonCenter.
            intentMediaPreview.putExtra("mediaPath", centerInfo.getSuccess_response().getPush_url());
            intentMediaPreview.putExtra("videoResolution", "SD");
            intentMediaPreview.putExtra("filter", true);
            intentMediaPreview.putExtra("roomId", centerInfo.getSuccess_response().getChannel_id());
            startActivity(intentMediaPreview);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the same result as the back view before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("isSignToday", signedToday);
            setResult(0, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver. Clearing current stops the static field
        // from pointing to a destroyed activity.
        this.unregisterReceiver(liveStopReceiver);
        liveStopReceiver = null;
        current = null;
    }

    /**
     * An inner class, so it can update liveText of the enclosing activity.
     */
    public class LiveStopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0 and counts as still stopping; only 1 re-enables the
            // live entry.
            int finished = intent.getIntExtra("LiveStreamingStopFinished", 0);
            if (finished == 1) {
                liveText.setEnabled(true);
                liveText.setText("我要直播");
            } else {
                liveText.setEnabled(false);
                liveText.setText("直播停止中...");
            }

        }
    }
}
