/*
 * Builds the user-center screen and switches it between a logged-in and a guest layout, based on
 * whether a login token is stored in SharedPrefs. When logged in, it posts the uid to the server
 * for a profile summary and a spring-water balance, then fills the header from the replies. It
 * also runs a daily sign-in with a result dialog, sends menu taps to other screens, switches the
 * stored city code and starts a live stream after runtime permission checks. The fields uid,
 * centerInfo, signedIn and liveDialog are shared by the click handlers, the network callbacks and
 * the broadcast receiver. The host activity must be captured in onAttach before onCreate registers
 * the receiver, and views must be injected in onCreateView before any state method touches them.
 */
package com.braleno.garvovia.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.CaptureActivity;
import com.melsalio.jiazhan100.ChooseFocusGradeActivity;
import com.melsalio.jiazhan100.CouponActivity;
import com.melsalio.jiazhan100.FeedBackActivity;
import com.melsalio.jiazhan100.LiveReplayListActivity;
import com.melsalio.jiazhan100.MediaPreviewActivity;
import com.melsalio.jiazhan100.MyQuestionActivity;
import com.melsalio.jiazhan100.MySpringActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.SetActivity;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.UserCenterActivity;
import com.melsalio.jiazhan100.UserCenterDetailActivity;
import com.melsalio.jiazhan100.UserInfoActivity;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.MyCenterInfo;
import com.braleno.garvovia.entity.SignInfo;
import com.braleno.garvovia.entity.message.UserCenterTipEvent;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.SignInLine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Listens for dismissals of the city and live dialogs so it can restore full screen, and handles
 * clicks for the views whose listeners are bound in code: avatar, recharge, login, register and
 * the two live-dialog buttons.
 */
public class UserCenterFragment extends Fragment implements DialogInterface.OnDismissListener, View.OnClickListener {
    public static UserCenterActivity instance = null;
    /**
     * Receives the login, logout and live-stop broadcasts; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private UserStateReceiver receiver;
    /**
     * Host activity saved in onAttach and used as the Context for prefs, requests, toasts and
     * intents.
     */
    private Activity activity;
    private View rootView;
    @ViewInject(R.id.tv_city)
    private TextView cityText;
    /**
     * Item order must match switchCity and checkedIndex: index 0 pairs with code "027" and index 1
     * with "0731".
     */
    private static final String[] cities = {"武汉", "长沙"};
    @ViewInject(R.id.my_center_uname)
    private TextView unameText;
    @ViewInject(R.id.my_center_user_img)
    private ImageView avatarImage;
    @ViewInject(R.id.avatar_group)
    private RelativeLayout avatarGroup;
    @ViewInject(R.id.img_pen)
    private ImageView penImage;
    @ViewInject(R.id.my_center_user_detail_layout)
    private LinearLayout userDetailLayout;
    @ViewInject(R.id.my_center_user_info)
    private TextView userInfoText;
    @ViewInject(R.id.btn_recharge)
    private TextView rechargeButton;
    @ViewInject(R.id.my_center_not_login_layout)
    private LinearLayout notLoginLayout;
    @ViewInject(R.id.my_center_login_btn)
    private TextView loginButton;
    @ViewInject(R.id.my_center_regist_btn)
    private TextView registButton;
    @ViewInject(R.id.sign_tip_point)
    private ImageView signTipPoint;
    @ViewInject(R.id.text_sign_in)
    private TextView signInText;
    @ViewInject(R.id.tip_common_problem)
    private ImageView commonProblemTip;
    @ViewInject(R.id.tip_guide_book)
    private ImageView guideBookTip;
    @ViewInject(R.id.tv_live)
    private TextView liveText;
    @ViewInject(R.id.line_above_live)
    private View lineAboveLive;
    @ViewInject(R.id.line_spring_mall)
    private View lineSpringMall;
    @ViewInject(R.id.tv_spring_mall)
    private TextView springMallText;
    @ViewInject(R.id.back)
    private ImageView backButton;

    /**
     * An empty or null value counts as logged out for the menu checks, because TextUtils.isEmpty
     * treats both as empty; it is set from prefs when logged in and cleared by the logout
     * broadcast.
     */
    private String uid;
    /**
     * Last parsed summary response. It is null before the first successful load and after logout;
     * the focus, message, spring-mall and live paths read it.
     */
    private MyCenterInfo centerInfo;
    /**
     * Becomes true only after a successful sign-in in this fragment instance; it is sent as 1 or 0
     * in each UserCenterTipEvent.
     */
    private boolean signedIn = false;
    /**
     * Copies of the tip-read flags from prefs, refreshed on every resume.
     */
    private boolean commonProblemRead = false;
    private boolean guideBookRead = false;

    /**
     * Declared static final so it is a constant expression that can serve as a case label in
     * onRequestPermissionsResult.
     */
    private static final int cameraRequestCode = 2;
    /**
     * Overwritten by startLive with the result of checkLivePermissions, and set true once every
     * live permission is granted.
     */
    private boolean permissionsGranted = false;
    /**
     * A final int with a constant initializer is still a compile-time constant, so it too can be a
     * switch case label.
     */
    private final int liveRequestCode = 100;
    /**
     * Non-null only while the live confirmation dialog exists; the dialog buttons null it after
     * dismissing so a stale dialog is never reused.
     */
    private Dialog liveDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerLoginReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_user_center, container, false);
        x.view().inject(this, rootView);
        // An empty token, which is also the default when the key is missing, selects the guest
        // layout.
        String token = SharedPrefs.getConfigString(activity, "new_token", "");
        if (!TextUtils.isEmpty(token)) {
            showLoggedIn();
        } else {
            showLoggedOut();
        }
        Navigator.applyStatusBarPadding(activity, rootView);
        return rootView;
    }

    /**
     * Reads uid, then starts the summary request. The layout switches at once, and the name and
     * info line fill in later when the reply arrives. The avatar and recharge listeners are bound
     * only here and stay bound after logout.
     */
    private void showLoggedIn() {
        uid = SharedPrefs.getConfigString(activity, "new_uid", "");
        loadPersonCenter();
        notLoginLayout.setVisibility(View.GONE);
        userDetailLayout.setVisibility(View.VISIBLE);
        penImage.setVisibility(View.VISIBLE);
        springMallText.setVisibility(View.VISIBLE);
        lineSpringMall.setVisibility(View.VISIBLE);
        avatarGroup.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
    }

    /**
     * Shows the guest name and default avatar and hides the spring-mall entry and its divider. The
     * info line is left as it was, but it sits inside the hidden detail layout.
     */
    private void showLoggedOut() {
        notLoginLayout.setVisibility(View.VISIBLE);
        userDetailLayout.setVisibility(View.GONE);
        springMallText.setVisibility(View.GONE);
        lineSpringMall.setVisibility(View.GONE);
        unameText.setText("游客");
        avatarImage.setImageResource(R.mipmap.not_login_uimg);
        loginButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        penImage.setVisibility(View.GONE);
    }

    /**
     * Registers for three actions on the host activity; UserStateReceiver.onReceive tells them
     * apart by action string.
     */
    private void registerLoginReceiver() {
        receiver = new UserStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jiazhan100.action.LOGIN");
        filter.addAction("LiveStreamingStopFinished");
        filter.addAction("com.jiazhan100.action.LOGOUT");
        activity.registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTipVisibility();
        if (!TextUtils.isEmpty(uid)) {
            loadSpringWater();
        }
    }

    /**
     * A missing pref defaults to false, so a tip dot stays visible until its entry has been opened
     * once.
     */
    private void refreshTipVisibility() {
        commonProblemRead = SharedPrefs.getTipClicked(activity, "commonProblem", false);
        guideBookRead = SharedPrefs.getTipClicked(activity, "GuideBook", false);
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
     * Sends uid and token as one JSON string in the "params" form field. On status 1 it reads
     * success_response.springwater and patches the info line. Network errors are ignored, and a
     * malformed reply is only printed.
     */
    private void loadSpringWater() {
        JSONObject json = new JSONObject();
        // If put fails, the exception is printed and the request is still sent with whatever
        // fields were added.
        try {
            json.put("uid", uid);
            json.put("token", SharedPrefs.getConfigString(activity, "new_token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.portal.example/index.php/Port_v2/Currency/getUserSpringWater");
        request.addBodyParameter("params", json.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // A missing status throws JSONException, which the catch below absorbs, so no
                    // update happens.
                    int status = responseJson.getInt("status");
                    if (status == 1) {
                        String springWater = responseJson.getJSONObject("success_response").getString("springwater");
                        updateSpringWater(springWater);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Keeps the text before the first "泉水:" label and puts the new value after it. For example "A
     * | B注册 | 泉水:30" with value 45 becomes "A | B注册 | 泉水:45". If the label is absent, for instance
     * before the summary has loaded, nothing changes.
     */
    private void updateSpringWater(String springWater) {
        String text = userInfoText.getText().toString();
        int index = text.indexOf("泉水:");
        if (index >= 0) {
            text = text.substring(0, index);
            text = text + "泉水:" + springWater;
            userInfoText.setText(text);
        }
    }

    /**
     * Re-reads uid from prefs and sends only the uid, with no token. On success it writes the
     * name, the avatar and an info line in the form "group | regdate注册 | 泉水:currency", which
     * updateSpringWater later rewrites from the label onward.
     */
    private void loadPersonCenter() {
        JSONObject json = new JSONObject();
        try {
            uid = SharedPrefs.getConfigString(activity, "new_uid", "");
            json.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.portal.example/index.php/Port_v2/User/getPersonCenterSum");
        request.addBodyParameter("params", json.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // A null result or a missing success_response leaves the screen unchanged.
                centerInfo = JsonUtil.fromJson2(result, MyCenterInfo.class);
                if (centerInfo != null && centerInfo.getSuccess_response() != null) {
                    MyCenterInfo.Success_response response = centerInfo.getSuccess_response();
                    unameText.setText(response.getUser_info().getUsername());
                    userInfoText.setText(response.getUser_info().getGrouptitle() + " | " + response.getUser_info().getRegdate() + "注册 | 泉水:" + response.getCurrency());
                    ImageLoader2.loadWithPlaceholder(activity, R.mipmap.ic_default_user, response.getUser_info().getAvatar(), avatarImage);
                    // The live entry is only ever shown here when the flag equals 1; the logout
                    // branch of the receiver is what hides it again.
                    if (centerInfo.getSuccess_response().getIsShowVideoLive() == 1) {
                        liveText.setVisibility(View.VISIBLE);
                        lineAboveLive.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Failures surface as a short toast; centerInfo keeps its previous value.
                Toast.makeText(activity, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Uses the same uid and token request as loadSpringWater. On status 1 it shows the reward
     * dialog, marks the day signed, hides the dot, reloads the balance and posts the tip event.
     * Any other status toasts the server's error message, and a null parse does nothing.
     */
    private void signIn() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", SharedPrefs.getConfigString(activity, "new_token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.portal.example/index.php/Port_v2/User/sign");
        request.addBodyParameter("params", json.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseInfo<SignInfo> responseInfo = JsonUtil.parseResponse(result, SignInfo.class);
                if (responseInfo != null) {
                    if (responseInfo.getStatus() == 1) {
                        SignInfo signInfo = responseInfo.getSuccess_response();
                        showSignInDialog(signInfo);
                        signedIn = true;
                        signTipPoint.setVisibility(View.GONE);
                        signInText.setText("已签到");
                        loadSpringWater();
                        // signedIn was just set true, so this event always carries 1.
                        EventBus.getDefault().post(new UserCenterTipEvent(signedIn ? 1 : 0));
                    } else {
                        Toast.makeText(activity, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fills the sign-in dialog with the streak length, the reward rule and a progress line. The
     * views are looked up only after setContentView, so they come from the inflated dialog layout.
     */
    private void showSignInDialog(SignInfo signInfo) {
        Dialog dialog = new Dialog(activity, R.style.SignDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setContentView(R.layout.dialog_sign_in);
        TextView dateText = (TextView) dialog.findViewById(R.id.tv_sign_in_date);
        TextView tipText = (TextView) dialog.findViewById(R.id.tv_sign_up_tip);
        SignInLine signInLine = (SignInLine) dialog.findViewById(R.id.sign_in_line);
        // One builder is reused for two texts and cleared after each setText.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String signDays = signInfo.getSuccessive_sign_days();
        builder.append(signDays).append(" 天");
        // Both spans cover only the day count. With signDays "5" the text is "5 天", and span [0,1)
        // gets the colour and a 100-pixel size from AbsoluteSizeSpan.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sign_in_text_default)), 0, signDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(100), 0, signDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateText.setText(builder);
        builder.clear();
        String rewardRequiredDays = signInfo.getReward_require_days();
        String rewardSpringWater = signInfo.getReward_spring_water();
        builder.append("连续签到").append(rewardRequiredDays).append("天，可获得").append(rewardSpringWater).append("滴泉水");
        // Span offsets are built from the lengths of the fixed pieces. With required days "7" and
        // reward "20", the first span is [4,5), since "连续签到" has 4 chars. The second is [10,12),
        // since "天，可获得" adds 5 chars after the digit.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sign_in_text_orange)), "连续签到".length(),
                "连续签到".length() + rewardRequiredDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.sign_in_text_orange)),
                "连续签到".length() + rewardRequiredDays.length() + "天，可获得".length(),
                "连续签到".length() + rewardRequiredDays.length() + "天，可获得".length() + rewardSpringWater.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipText.setText(builder);
        builder.clear();
        // An empty rewarded value selects the days-remaining caption; otherwise the caption shows
        // today's reward. Integer.valueOf throws NumberFormatException if the streak is not a
        // plain integer.
        if (TextUtils.isEmpty(signInfo.getSuccessive_sign_rewarded())) {
            signInLine.setProgressAndAllCount(Integer.valueOf(signInfo.getSuccessive_sign_days()), "还差" + signInfo.getReward_left_days() + "天", signInfo.getCycle());
        } else {
            signInLine.setProgressAndAllCount(Integer.valueOf(signInfo.getSuccessive_sign_days()), "今天已获得" + signInfo.getSuccessive_sign_rewarded() + "滴泉水", signInfo.getCycle());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_group:
                // The token is checked again because the avatar listener stays bound after logout.
                String token = SharedPrefs.getConfigString(activity, "new_token", "");
                if (!TextUtils.isEmpty(token)) {
                    startActivity(new Intent(activity, UserInfoActivity.class));
                }
                break;
            case R.id.btn_recharge:
                startActivity(new Intent(activity, MySpringActivity.class));
                break;
            // Login and register both open the same login flow.
            case R.id.my_center_login_btn:
                Navigator.startLogin(activity);
                break;
            case R.id.my_center_regist_btn:
                Navigator.startLogin(activity);
                break;
            // The isShowing check ignores taps once the dialog is gone. startLive runs before
            // dismiss, and the field is cleared afterwards.
            case R.id.dialog_button_confirm:
                if (liveDialog != null && liveDialog.isShowing()) {
                    startLive();
                    liveDialog.dismiss();
                    liveDialog = null;
                }
                break;
            case R.id.dialog_button_cancel:
                if (liveDialog != null && liveDialog.isShowing()) {
                    liveDialog.dismiss();
                    liveDialog = null;
                }
                break;
            default:
                break;
        }
    }

    // Click handler for the menu entries, bound through view injection.
    @Event({
            R.id.tv_city,
            R.id.tv_set,
            R.id.tv_my_focus,
            R.id.tv_my_message,
            R.id.tv_my_ask_question,
            R.id.tv_my_order,
            R.id.tv_scan,
            R.id.tv_my_focus_grade,
            R.id.tv_live,
            R.id.tv_replay,
            R.id.tv_coupon,
            R.id.tv_spring_mall,
            R.id.tv_my_post,
            R.id.tv_my_reply,
            R.id.tv_my_collection,
            R.id.tv_online_service,
            R.id.tv_feedback,
            R.id.tv_common_problem,
            R.id.tv_guide_book,
            R.id.text_sign_in,
    })
    private void handleMenuClick(View view) {
        // One intent is shared by the cases that set a class on it. Most entries that check uid
        // send a logged-out user to login, but "my questions" does nothing when uid is empty.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_city:
                showCityDialog();
                break;
            case R.id.tv_set:
                startActivity(new Intent(activity, SetActivity.class));
                break;
            case R.id.tv_my_focus:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(activity);
                } else {
                    // Focus and message also need the summary loaded; until then a tap does
                    // nothing. Each count is passed as a String through + "".
                    if (centerInfo != null && centerInfo.getSuccess_response() != null) {
                        intent.setClass(activity, UserCenterDetailActivity.class);
                        // Each detail entry passes its own type value: 2 here, 5 for messages, 3
                        // for posts, 4 for replies and 1 for collection.
                        intent.putExtra("type", 2);
                        intent.putExtra("countFollowUser", centerInfo.getSuccess_response().getFollow().getFoluscount() + "");
                        intent.putExtra("countFollowThread", centerInfo.getSuccess_response().getFollow().getFolusthcount() + "");
                        intent.putExtra("countMyReader", centerInfo.getSuccess_response().getFollow().getFolmyuscount() + "");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_my_message:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(activity);
                } else {
                    if (centerInfo != null && centerInfo.getSuccess_response() != null) {
                        intent.setClass(activity, UserCenterDetailActivity.class);
                        intent.putExtra("type", 5);
                        intent.putExtra("countReply", centerInfo.getSuccess_response().getMessage().getRep_thread_prompt() + "");
                        intent.putExtra("countShortMessage", centerInfo.getSuccess_response().getMessage().getSite_pm() + "");
                        intent.putExtra("countSystemMessage", centerInfo.getSuccess_response().getMessage().getSys_msg() + "");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_my_ask_question:
                if (!TextUtils.isEmpty(uid)) {
                    intent.setClass(activity, MyQuestionActivity.class);
                    intent.putExtra("fromUserCenter", true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_order:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(activity);
                } else {
                    Navigator.openOrders(activity);
                }
                break;
            case R.id.tv_scan:
                // On API 23+ a missing camera permission triggers a request and returns; the
                // scanner then opens from onRequestPermissionsResult. Below API 23 the scanner
                // opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                        return;
                    } else {
                        startActivity(new Intent(activity, CaptureActivity.class));
                    }
                } else {
                    startActivity(new Intent(activity, CaptureActivity.class));
                }
                break;
            case R.id.tv_my_focus_grade:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(activity);
                } else {
                    intent.setClass(activity, ChooseFocusGradeActivity.class);
                    intent.putExtra("changeGrade", true);
                    startActivity(intent);
                }
                break;
            // Only asks for confirmation here; the confirm button calls startLive.
            case R.id.tv_live:
                showLiveDialog();
                break;
            case R.id.tv_replay:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(activity);
                } else {
                    Intent replayIntent = new Intent(activity, LiveReplayListActivity.class);
                    replayIntent.putExtra("isMyCourse", true);
                    startActivity(replayIntent);
                }
                break;
            case R.id.tv_coupon:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(activity);
                } else {
                    startActivity(new Intent(activity, CouponActivity.class));
                }
                break;
            case R.id.tv_spring_mall:
                // Opens only when the summary supplied a non-empty spring-mall URL.
                if (centerInfo != null && centerInfo.getSuccess_response() != null
                        && !TextUtils.isEmpty(centerInfo.getSuccess_response().getSpringMall())) {
                    intent.setClass(activity, TakePassWord.class);
                    intent.putExtra("url", centerInfo.getSuccess_response().getSpringMall());
                    intent.putExtra("title", "泉水商城");
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_post:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(activity);
                } else {
                    intent.setClass(activity, UserCenterDetailActivity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_reply:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(activity);
                } else {
                    intent.setClass(activity, UserCenterDetailActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                }
                break;
            case R.id.tv_my_collection:
                if (TextUtils.isEmpty(uid)) {
                    Navigator.startLogin(activity);
                } else {
                    intent.setClass(activity, UserCenterDetailActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.tv_online_service:
                Navigator.openCustomerService(activity);
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(activity, FeedBackActivity.class));
                break;
            // The read flag is saved before launching, so onResume hides the dot when the user
            // comes back; the event carries the current signedIn value.
            case R.id.tv_common_problem:
                SharedPrefs.putTipClicked(activity, "commonProblem", true);
                intent.setClass(activity, TakePassWord.class);
                intent.putExtra("commonProblem", true);
                startActivity(intent);
                EventBus.getDefault().post(new UserCenterTipEvent(signedIn ? 1 : 0));
                break;
            case R.id.tv_guide_book:
                SharedPrefs.putTipClicked(activity, "GuideBook", true);
                intent.setClass(activity, TakePassWord.class);
                intent.putExtra("showShare", false);
                intent.putExtra("url", "https://api.portal.example/index.php/Port_v2/User/getAppGuidance");
                intent.putExtra("title", "app指引手册");
                startActivity(intent);
                EventBus.getDefault().post(new UserCenterTipEvent(signedIn ? 1 : 0));
                break;
            case R.id.text_sign_in:
                signIn();
                break;
            default:
                break;
        }
    }

    /**
     * The preselected item comes from the stored city code. "027", which is also the default when
     * unset, maps to index 0, and any other code maps to index 1. Picking the already-checked item
     * only closes the dialog.
     */
    private void showCityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle("选择站点");
        builder.setCancelable(true);
        final int checkedIndex = "027".equals(SharedPrefs.getConfigString(activity, "city", "027")) ? 0 : 1;
        builder.setSingleChoiceItems(cities, checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != checkedIndex) {
                    switchCity(which);
                }
                dialog.cancel();
                dialog.dismiss();
            }
        }).show().setOnDismissListener(this);
    }

    /**
     * Updates the label and the stored code, then broadcasts the CHANGESITE action so other
     * receivers can react to the new site. The broadcast is sent even when which matches neither
     * case.
     */
    private void switchCity(int which) {
        switch (which) {
            case 0:
                cityText.setText("武汉");
                SharedPrefs.putConfigString(activity, "city", "027");
                break;
            case 1:
                cityText.setText("长沙");
                SharedPrefs.putConfigString(activity, "city", "0731");
                break;
            default:
                break;
        }
        Intent intent = new Intent("com.garvovia.action.CHANGESITE");
        activity.sendBroadcast(intent);
    }

    /**
     * Reuses a generic confirm layout for the live prompt. Both buttons route to this fragment's
     * onClick, and dismissal restores full screen.
     */
    private void showLiveDialog() {
        liveDialog = new Dialog(activity, R.style.MyDialog);
        liveDialog.setContentView(R.layout.dialog_delete_history);
        liveDialog.setCanceledOnTouchOutside(true);
        liveDialog.setOnDismissListener(this);
        TextView textView = (TextView) liveDialog.findViewById(R.id.update_description);
        textView.setText("      确定开始直播么?      ");
        liveDialog.show();
        ((Button) liveDialog.findViewById(R.id.dialog_button_cancel)).setOnClickListener(this);
        ((Button) liveDialog.findViewById(R.id.dialog_button_confirm)).setOnClickListener(this);
    }

    /**
     * Returns true when nothing is missing or below API 23. Otherwise it requests the missing
     * subset of the four permissions under liveRequestCode and returns false, and
     * onRequestPermissionsResult takes over from there.
     */
    private boolean checkLivePermissions() {
        String permissions[];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> list = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (list.size() != 0) {
                permissions = new String[list.size()];
                list.toArray(permissions);
                requestPermissions(permissions, liveRequestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case cameraRequestCode:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(activity, CaptureActivity.class));
                } else {
                    Toast.makeText(activity, "请打开相机权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case liveRequestCode:
                // Every live permission must be granted; the first denial toasts once and stops
                // the loop.
                if (grantResults.length != 0) {
                    boolean hasPermission = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(activity, "请允许直播所需要的权限", Toast.LENGTH_LONG).show();
                            hasPermission = false;
                            break;
                        }
                    }
                    if (hasPermission) {
                        permissionsGranted = true;
                        // startLive runs checkLivePermissions again, which now finds nothing
                        // missing and returns true.
                        startLive();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the check returns false, a permission request is already under way, so this toast shows
     * alongside the system prompt. Otherwise it opens the preview with the push URL and channel id
     * from the summary, a fixed "SD" resolution and filter enabled.
     */
    private void startLive() {
        permissionsGranted = checkLivePermissions();
        if (!permissionsGranted) {
            Toast.makeText(activity, "请允许直播所需要的权限", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(activity, MediaPreviewActivity.class);
            intent.putExtra("mediaPath", centerInfo.getSuccess_response().getPush_url());
            intent.putExtra("videoResolution", "SD");
            intent.putExtra("filter", true);
            intent.putExtra("roomId", centerInfo.getSuccess_response().getChannel_id());
            startActivity(intent);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Navigator.setFullScreen(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(receiver);
        receiver = null;
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Declared as a non-static inner class so it can change this fragment's fields and views
     * directly.
     */
    public class UserStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An extra of 1 enables the live entry. Any other value, including a missing extra
            // that defaults to 0, disables it and shows the stopping text.
            if ("LiveStreamingStopFinished".equals(action)) {
                if (intent.getIntExtra("LiveStreamingStopFinished", 0) == 1) {
                    liveText.setEnabled(true);
                    liveText.setText("我要直播");
                } else {
                    liveText.setEnabled(false);
                    liveText.setText("直播停止中...");
                }
            } else if ("com.jiazhan100.action.LOGIN".equals(action)) {
                // Re-reads uid and starts a fresh summary load.
                showLoggedIn();
            } else if ("com.jiazhan100.action.LOGOUT".equals(action)) {
                // Clearing uid and centerInfo makes every uid and summary check treat the user as
                // logged out. The live entry and its divider are hidden here, because
                // loadPersonCenter only ever shows them.
                uid = "";
                centerInfo = null;
                liveText.setVisibility(View.GONE);
                lineAboveLive.setVisibility(View.GONE);
                showLoggedOut();
            }
        }
    }

}
