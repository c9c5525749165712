/*
 * Shows a course's lesson list and handles what a viewer does around it: playing lessons, buying
 * the course, binding a phone number, commenting, and sharing for a coupon. The VideoDetailInfo
 * passed in under "bundleInfo" sets the starting purchase state, and loadCourseList then refreshes
 * it from the lesson endpoint. Every success path keeps payStatus and videoDetail.isBuy in step:
 * free order, Alipay result, WeChat broadcast, and results from the player and pay-confirm
 * screens. Network callbacks update fields and views directly, while the Alipay thread and the
 * countdown timer report back only through payHandler. Leaving the screen returns isPay to the
 * caller.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.braleno.jiazhang.service.NetworkStateService;
import com.braleno.garvovia.adapter.CourseAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.CourseListInfo;
import com.braleno.garvovia.entity.OrderInfo;
import com.braleno.garvovia.entity.OrderSignInfo;
import com.braleno.garvovia.entity.PayResult;
import com.braleno.garvovia.entity.PhoneVerifyInfo;
import com.braleno.garvovia.entity.VideoDetailInfo;
import com.braleno.garvovia.entity.WxPayModel;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.listener.OnItemClickListener;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.PhoneValidator;
import com.braleno.garvovia.util.RsaSigner;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.StarLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_course_video_list)
public class CourseVideoListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request codes for the landscape player and the pay-confirm screen. onActivityResult matches
     * on them to read back isPay and commentStatus.
     */
    private static final int landscapeRequestCode = 10;
    private static final int payConfirmRequestCode = 11;
    /**
     * Message.what for the Alipay result; the raw result string travels in Message.obj to
     * payHandler.
     */
    private static final int payResultWhat = 101;
    @ViewInject(R.id.course_recycler_view)
    private RecyclerView courseRecyclerView;
    @ViewInject(R.id.tv_bottom_title)
    private TextView bottomTitle;
    @ViewInject(R.id.tv_bottom_des)
    private TextView bottomDes;
    @ViewInject(R.id.tv_bottom_detail)
    private TextView bottomDetail;
    @ViewInject(R.id.tv_contact_title)
    private TextView contactTitle;
    @ViewInject(R.id.tv_contact_detail)
    private TextView contactDetail;
    @ViewInject(R.id.bottom_contract)
    private LinearLayout bottomContract;
    @ViewInject(R.id.btn_bottom)
    private Button bottomButton;
    @ViewInject(R.id.tv_to_comment)
    private TextView toCommentText;
    @ViewInject(R.id.layout_star)
    private StarLayout starLayout;
    @ViewInject(R.id.iv_get_coupon)
    private ImageView getCouponIcon;
    @ViewInject(R.id.layout_coupon)
    private FrameLayout couponLayout;
    @ViewInject(R.id.line_comment)
    private View lineComment;
    @ViewInject(R.id.layout_comment)
    private LinearLayout commentLayout;
    /**
     * Created in initCourseList over courseList, so the adapter and this activity share one list
     * instance.
     */
    private CourseAdapter courseAdapter;
    private Gson gson;

    /**
     * Starts as an empty object so click handlers that call getIsComment before the lesson list
     * arrives do not hit null. Each successful loadCourseList replaces it whole.
     */
    private CourseListInfo courseInfo = new CourseListInfo();
    /**
     * Owned jointly with courseAdapter. It is cleared and refilled in place so the adapter keeps
     * the same reference. Items gain a video_addr once requestPlayUrl fetches one.
     */
    private List<CourseListInfo.CourseInfo> courseList = new ArrayList<>();
    /**
     * Mirrors videoDetail.isBuy for the bottom button. It is -1 until initCourseList reads the
     * intent; 0 or 2 lets the button start a purchase, and 1 makes it do nothing.
     */
    private int payStatus = -1;

    /**
     * Set by showBindPhoneDialog and cleared to null whenever onClick or confirmPay dismisses it,
     * so the null checks tell whether the dialog is still open.
     */
    private Dialog payDialog;
    private EditText phoneEdit;
    private EditText identifyEdit;
    private TextView getIdentifyText;
    private ImageView alipayIcon;
    private ImageView wxpayIcon;

    /**
     * Exist only while a verify-code countdown runs. stopCountdown nulls both so startCountdown
     * can build fresh ones.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

    /**
     * Message.what values handled by payHandler: one countdown tick, and the request to reveal the
     * comment and coupon views.
     */
    private static final int countdownWhat = 1;
    private static final int showContentWhat = 2;
    /**
     * Seconds left before another code may be requested; -1 means idle. requestVerifyCode sends
     * nothing unless this is below zero.
     */
    private int countdownSeconds = -1;
    /**
     * Starts true, so if checkPhoneBound fails or its reply is not status 1, the bind inputs stay
     * hidden and commit goes straight to payment.
     */
    private boolean phoneBound = true;
    /**
     * Read once in onCreate from preferences, defaulting to an empty string when nothing is
     * stored. Several request methods re-read it into a local of the same name instead.
     */
    private String uid;
    private String verifyCode;
    private IWXAPI wxApi;
    /**
     * 0 selects Alipay and 1 selects WeChat, which is the default. selectPayType writes it and
     * confirmPay reads it.
     */
    private int payType = 1;

    /**
     * The course being shown. Its isBuy field is the state the rest of the screen reads, and it is
     * sent back to the player and pay-confirm screens.
     */
    private VideoDetailInfo videoDetail;
    /**
     * Course id taken from videoDetail in initCourseList. It is sent as courseId by the lesson,
     * play-URL and comment requests.
     */
    private String liveId;
    private Dialog commentDialog;
    private Dialog shareDialog;
    /**
     * Filled either from the lesson response's share info or from a successful comment reply. The
     * WeChat share handlers in onClick read them.
     */
    private String shareContent, shareTitle, shareUrl, shareImages;
    /**
     * Only a successful share has any effect; start, error and cancel leave the dialog as it is.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(CourseVideoListActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
            // Nulling the field after dismissing it means the next showShareDialog always builds a
            // new dialog.
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
                shareDialog = null;
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Order matters here. registerPayReceiver must run before any payment can broadcast.
     * initCourseList must run before loadCourseList, because it sets liveId, which the lesson
     * request sends as courseId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new Gson();
        // Registers the app id with the WeChat API object, so wxPay's sendReq and the
        // supported-API check can reach WeChat.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        uid = SharedPrefs.getConfigString(this, "new_uid", "");

        registerPayReceiver();
        initCourseList();
        loadCourseList();
        checkPhoneBound();
    }

    /**
     * Binds the adapter and item taps, then reads the launching VideoDetailInfo to set the bottom
     * button, coupon banner and comment row for the initial purchase state.
     */
    private void initCourseList() {
        courseAdapter = new CourseAdapter(this, courseList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        courseRecyclerView.setLayoutManager(manager);
        courseRecyclerView.setAdapter(courseAdapter);
        // Nested scrolling is turned off so this list scrolls with its surrounding layout rather
        // than on its own.
        courseRecyclerView.setNestedScrollingEnabled(false);
        courseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Items whose canEnter is 0 ignore taps entirely.
                if (courseList.get(position).getCanEnter() != 0) {
                    // 2 means the current network is wifi
                    if (NetworkStateService.networkState == 2) {
                        // The play address is fetched only on first use. requestPlayUrl caches it
                        // in the item, so a second tap plays at once.
                        if (TextUtils.isEmpty(courseList.get(position).getVideo_addr())) {
                            requestPlayUrl(position, courseList.get(position).getVod_id());
                        } else {
                            playVideo(position);
                        }
                    } else {
                        showNetworkTipThenPlay(position);
                    }
                }
            }
        });
        // The launching intent must carry a "bundleInfo" bundle, or this line throws. A missing
        // "videoDetailInfo" inside it only skips the state setup below.
        videoDetail = (VideoDetailInfo) getIntent().getBundleExtra("bundleInfo").getSerializable("videoDetailInfo");
        if (videoDetail != null) {
            // Seeds payStatus from the intent. loadCourseList later overwrites isBuy with the
            // server's value.
            payStatus = videoDetail.getIsBuy();
            liveId = videoDetail.getLive_id();
            // Case 2 shows the out-of-date label and keeps the buy button; case 1 hides the
            // button. Both show the coupon banner and comment row. Any other value, including 0,
            // hides them and shows the not-paid label.
            switch (videoDetail.getIsBuy()) {
                case 2:
                    bottomButton.setText(getResources().getString(R.string.video_out_of_date));
                    // A free course is claimed as soon as the screen opens, without waiting for a
                    // tap on the button.
                    if (videoDetail.getPrice() == 0.0f) {
                        requestFreeOrder();
                    }
                    couponLayout.setVisibility(View.VISIBLE);
                    setCommentVisible(true);
                    break;
                case 1:
                    bottomButton.setVisibility(View.GONE);
                    couponLayout.setVisibility(View.VISIBLE);
                    setCommentVisible(true);
                    break;
                default:
                    couponLayout.setVisibility(View.GONE);
                    setCommentVisible(false);
                    bottomButton.setText(getResources().getString(R.string.video_not_pay));
                    if (videoDetail.getPrice() == 0.0f) {
                        requestFreeOrder();
                    }
                    break;
            }
        }
        // The star row only displays the stored rating here; ratings are entered in the comment
        // dialog.
        starLayout.setClickable(false);
    }

    /**
     * The comment row and its divider line are always shown or hidden together.
     */
    private void setCommentVisible(boolean visible) {
        if (visible) {
            commentLayout.setVisibility(View.VISIBLE);
            lineComment.setVisibility(View.VISIBLE);
        } else {
            commentLayout.setVisibility(View.GONE);
            lineComment.setVisibility(View.GONE);
        }
    }

    /**
     * 非wifi网络提示
     * */
    private void showNetworkTipThenPlay(final int position) {
        // With no connection at all, the user only sees a toast and no confirmation is offered.
        if (!NetworkUtils.isAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.tips_not_wifi));
            builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming repeats the Wi-Fi branch: fetch the address if the item
                            // has none yet, otherwise play directly.
                            if (TextUtils.isEmpty(courseList.get(position).getVideo_addr())) {
                                requestPlayUrl(position, courseList.get(position).getVod_id());
                            } else {
                                playVideo(position);
                            }
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Posts the JSON as a single "params" form field. On status 1 it stores video_addr into
     * courseList[position] and then plays that item. Any other status shows error_response.msg,
     * and a malformed reply is only logged.
     */
    private void requestPlayUrl(final int position, String vodId) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("token", SharedPrefs.getConfigString(this, "new_token", ""));
            object.put("vodId", vodId);
            object.put("courseId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://courses.example/api/app/learnOnline/play");
        // All learnOnline endpoints in this screen take their arguments this way: one "params"
        // field holding a JSON string.
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.request(request, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        JSONObject successInfo = object.getJSONObject("success_response");
                        String videoPlayAddress = successInfo.getString("video_addr");
                        courseList.get(position).setVideo_addr(videoPlayAddress);
                        playVideo(position);
                    } else {
                        JSONObject errorInfo = object.getJSONObject("error_response");
                        String errorMsg = errorInfo.getString("msg");
                        Toast.makeText(CourseVideoListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CourseVideoListActivity.this, "未获取到视频地址，请检查网络后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * i indexes courseList and must already have a video_addr. isPay is true only when isBuy is 1,
     * so an expired course (2) goes to the player as unpaid. The whole VideoDetailInfo is passed
     * along too.
     */
    private void playVideo(int i) {
        Intent intent = new Intent(CourseVideoListActivity.this, VideoLandscapeActivity.class);
        intent.putExtra("url", courseList.get(i).getVideo_addr());
        intent.putExtra("title", courseList.get(i).getTitle());
        intent.putExtra("freeTime", courseList.get(i).getAudition_time());
        intent.putExtra("isPay", videoDetail.getIsBuy() == 1);
        intent.putExtra("commentStatus", courseInfo.getIsComment());
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoDetailInfo", videoDetail);
        intent.putExtra("bundleInfo", bundle);
        // The player returns commentStatus and isPay, which onActivityResult applies to this
        // screen.
        startActivityForResult(intent, landscapeRequestCode);
    }

    /**
     * Requests page 0 with 100 lessons per page, so a course gets at most 100 rows here. On
     * success it refills the list and the harvest and contact texts, then syncs purchase, comment
     * and share state.
     */
    private void loadCourseList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", 0);
            jsonObject.put("perpage", 100);
            jsonObject.put("courseId", liveId);
            jsonObject.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams f2 = new RequestParams("https://courses.example/api/app/learnOnline/lesson");
        f2.addBodyParameter("params", jsonObject.toString());
        HttpRequestManager.request(f2, new RequestCallback()
        {
            @Override
            public void onSuccess(String responseStr) {
                // JsonUtil.parseResponse turns the reply into a ResponseInfo whose
                // success_response is cast back to CourseListInfo below.
                ResponseInfo responseInfo = JsonUtil.parseResponse(responseStr, CourseListInfo.class);
                if (responseInfo.getStatus() == 1) {
                    courseInfo = (CourseListInfo) responseInfo.getSuccess_response();
                    courseList.clear();
                    courseList.addAll(courseInfo.getVod_list());
                    courseAdapter.notifyDataSetChanged();
                    bottomTitle.setText(courseInfo.getCourse_harvest_title());
                    bottomDes.setText(courseInfo.getCourse_harvest_tag());
                    bottomDetail.setText(courseInfo.getCourse_harvest_content());
                    // An empty contact_content hides the whole contact block rather than showing
                    // an empty title.
                    if (TextUtils.isEmpty(courseInfo.getContact_content())) {
                        bottomContract.setVisibility(View.GONE);
                    } else {
                        bottomContract.setVisibility(View.VISIBLE);
                        contactTitle.setText(courseInfo.getContact_title());
                        contactDetail.setText(courseInfo.getContact_content());
                    }
                    // The server's isBuy overrides whatever the intent carried. payStatus is not
                    // touched here, so it keeps its earlier value.
                    videoDetail.setIsBuy(courseInfo.getIsBuy());
                    if (videoDetail.getIsBuy() == 1 || videoDetail.getIsBuy() == 2) {
                        // isComment 0 means not yet rated, so the prompt text and zero stars are
                        // shown. Any other value is used directly as the star count, for example 4
                        // shows four stars.
                        if (courseInfo.getIsComment() == 0) {
                            toCommentText.setText(getResources().getString(R.string.to_comment));
                            starLayout.setClickable(false);
                            starLayout.setStarLevel(0);
                        } else {
                            toCommentText.setText(getResources().getString(R.string.commented));
                            starLayout.setStarLevel(courseInfo.getIsComment());
                            starLayout.setClickable(false);
                        }
                        shareTitle = courseInfo.getShareInfo().getTitle();
                        shareContent = courseInfo.getShareInfo().getContent();
                        shareImages = courseInfo.getShareInfo().getImages();
                        shareUrl = courseInfo.getShareInfo().getUrl();
                        // Routing through payHandler reveals the comment row and coupon banner
                        // once the server confirms state 1 or 2. This covers courses that
                        // initCourseList first treated as unpaid.
                        Message m = new Message();
                        m.what = showContentWhat;
                        payHandler.sendMessage(m);
                    }
                } else {
                    Toast.makeText(CourseVideoListActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CourseVideoListActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Hands the caller the final purchase state, true only when isBuy is 1, so the previous screen
     * can update itself.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isPay", videoDetail.getIsBuy() == 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate through registerPayReceiver.
        unregisterReceiver(payReceiver);
    }

    /**
     * Any broadcast with this action is treated as a completed payment by payReceiver.
     */
    private void registerPayReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.wxpayreplaysuccess");
        registerReceiver(payReceiver, intentFilter);
    }

    /**
     * Marks the course bought locally, hides the buy button and reloads lessons so the list and
     * comment state reflect the purchase.
     */
    private BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoDetail.setIsBuy(1);
            payStatus = 1;
            bottomButton.setVisibility(View.GONE);
            loadCourseList();
        }
    };

    /**
     * Claims a zero-price course. The JSON carries the user, token, course id and title, plus
     * client "2_" followed by the Android release and brand as "BRAND:MODEL". Status 1 marks it
     * bought locally; any other status shows the server message.
     */
    private void requestFreeOrder() {
        String userName = SharedPrefs.getConfigString(this, "UserName", "");
        // A local uid read fresh from preferences; it shadows the field of the same name.
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        String token = SharedPrefs.getConfigString(this, "new_token", "");

        RequestParams f2 = new RequestParams("https://courses.example/api/app/learnOnline/order/free");

        JSONObject data = new JSONObject();
        try {
            data.put("username", userName);
            data.put("uid", uid);
            data.put("token", token);
            data.put("courseId", videoDetail.getLive_id());
            data.put("title", videoDetail.getTitle());

            data.put("client", "2_"+ Build.VERSION.RELEASE);
            String brand = Build.MODEL;
            data.put("brand", Build.BRAND+":"+brand);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        f2.addBodyParameter("params", data.toString());
        HttpRequestManager.request(f2,new RequestCallback ()
        {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        // Updates the same three places as every other success path: payStatus,
                        // isBuy and the bottom button.
                        payStatus = 1;
                        videoDetail.setIsBuy(1);
                        bottomButton.setVisibility(View.GONE);
                    } else {
                        JSONObject errorObj = object.getJSONObject("error_response");
                        String err_msg = errorObj.getString("msg");
                        Toast.makeText(CourseVideoListActivity.this, err_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CourseVideoListActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Shows the shared pay-method dialog with the price in its message. On confirm, it reads
     * whichever of the two radio groups has a selection and starts that payment. The locally
     * created Dialog is handed to DialogUtils and dismissed here after a payment choice.
     */
    private void showPayDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);

        DialogUtils.showPayDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DialogUtils exposes the dialog's radio groups as static fields, so they are read
                // at click time, after the dialog has been built.
                RadioGroup radioGroup1 = DialogUtils.firstRadioGroup;
                RadioGroup radioGroup2 = DialogUtils.secondRadioGroup;
                int id1 = radioGroup1.getCheckedRadioButtonId();
                int id2 = radioGroup2.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked. The first group is
                // used if it has a choice, otherwise the second; if both are -1 the default toast
                // runs and the dialog stays open.
                switch (id1 != -1 ? id1 : id2) {
                    case R.id.radio_btn_pay_type_alipay:
                        alipay();
                        dialog.dismiss();
                        break;
                    case R.id.radio_btn_pay_type_wx:
                        // wxPay runs only when the installed WeChat reports an API level at or
                        // above this threshold; otherwise the user gets a toast.
                        if (wxApi.getWXAppSupportAPI() >= 570425345) {
                            wxPay();
                        } else {
                            Toast.makeText(CourseVideoListActivity.this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                        break;
                    default:
                        Toast.makeText(CourseVideoListActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, null, dialog, "观看本课程需要￥" + videoDetail.getPrice() + ",请选择支付方式", true);
    }

    /**
     * Builds the bind-phone dialog and keeps its views in fields, because onClick reads them
     * later. show() is called before setContentView, and the window is sized afterwards so the
     * layout values apply to the shown window.
     */
    private void showBindPhoneDialog() {
        payDialog = new Dialog(this, R.style.MyDialog);

        payDialog.setCanceledOnTouchOutside(true);
        payDialog.show();
        payDialog.setContentView(R.layout.dialog_course_pay_bind_phone);
        Window window = payDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Integer math: a 1080-pixel-wide screen gives 1080 * 3 / 4 = 810 pixels.
        layoutParams.width = ScreenUtil.getScreenWidth((Context) this) * 3 / 4;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView bindTipText = (TextView) payDialog.findViewById(R.id.tv_tip);
        phoneEdit = (EditText) payDialog.findViewById(R.id.et_phone);
        identifyEdit = (EditText) payDialog.findViewById(R.id.et_identify);
        getIdentifyText = (TextView) payDialog.findViewById(R.id.tv_get_identify);
        wxpayIcon = (ImageView) payDialog.findViewById(R.id.image_wxpay);
        alipayIcon = (ImageView) payDialog.findViewById(R.id.image_alipay);
        Button commitBtn = (Button) payDialog.findViewById(R.id.dialog_button_commit);
        Button cancelBtn = (Button) payDialog.findViewById(R.id.dialog_button_cancel);

        // When the phone is already bound, only the pay-method icons and buttons remain, so commit
        // goes straight to payment.
        if (phoneBound) {
            bindTipText.setVisibility(View.GONE);
            phoneEdit.setVisibility(View.GONE);
            identifyEdit.setVisibility(View.GONE);
            getIdentifyText.setVisibility(View.GONE);
        } else {
            bindTipText.setVisibility(View.VISIBLE);
            phoneEdit.setVisibility(View.VISIBLE);
            identifyEdit.setVisibility(View.VISIBLE);
            getIdentifyText.setVisibility(View.VISIBLE);
        }

        // Every control here reports to this activity's onClick, which switches on the view id.
        commitBtn.setOnClickListener(this);

        cancelBtn.setOnClickListener(this);
        getIdentifyText.setOnClickListener(this);
        wxpayIcon.setOnClickListener(this);
        alipayIcon.setOnClickListener(this);
    }

    /**
     * 0 highlights Alipay and 1 highlights WeChat, and each also sets payType. Other values change
     * nothing.
     */
    private void selectPayType(int which) {
        switch (which) {
            case 0:
                alipayIcon.setImageResource(R.mipmap.ali_pay_select);
                wxpayIcon.setImageResource(R.mipmap.wx_pay_normal);
                payType = 0;
                break;
            case 1:
                wxpayIcon.setImageResource(R.mipmap.wx_pay_select);
                alipayIcon.setImageResource(R.mipmap.ali_pay_normal);
                payType = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Handles clicks from the bind-phone dialog and the share dialog. Both dialogs register this
     * activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_identify:
                // The number is checked with PhoneValidator before any request. Repeat taps during
                // the countdown are blocked in requestVerifyCode.
                String phone = phoneEdit.getText().toString();
                if (PhoneValidator.isValidPhone(phone)) {
                    requestVerifyCode(phone);
                } else {
                    Toast.makeText(CourseVideoListActivity.this,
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
            case R.id.dialog_button_cancel:
                // Nulling after dismissal keeps the null checks in confirmPay accurate.
                if (payDialog != null) {
                    payDialog.dismiss();
                    payDialog = null;
                }
                break;
            case R.id.dialog_button_commit:
                // If the phone is unbound, a non-empty code equal to verifyCode calls bindPhone,
                // and its success continues to confirmPay. A bound phone goes straight to
                // confirmPay.
                if (!phoneBound) {
                    if (!TextUtils.isEmpty(identifyEdit.getText().toString())) {
                        if (identifyEdit.getText().toString().equals(verifyCode)) {
                            bindPhone(phoneEdit.getText().toString(),
                                    identifyEdit.getText().toString());
                        } else {
                            Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    confirmPay();
                }
                break;
            // Both share targets use the share fields last filled by loadCourseList or
            // submitComment. shareListener closes the share dialog on success.
            case R.id.layout_wechat:
                // 微信
                ShareHelper.share(CourseVideoListActivity.this, SHARE_MEDIA.WEIXIN,
                        shareListener, shareContent, shareTitle, shareUrl, shareImages);
                break;
            case R.id.layout_wxcircle:
                // 朋友圈
                ShareHelper.share(CourseVideoListActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,
                        shareListener, shareContent, shareTitle, shareUrl, shareImages);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the payment chosen by payType and closes the bind dialog. On the WeChat branch the
     * dialog closes even when WeChat is too old to pay.
     */
    private void confirmPay() {
        switch (payType) {
            case 0:
                alipay();
                if (payDialog != null) {
                    payDialog.dismiss();
                    payDialog = null;
                }
                break;
            case 1:
                if (wxApi.getWXAppSupportAPI() >= 570425345) {
                    wxPay();
                } else {
                    Toast.makeText(CourseVideoListActivity.this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                    payDialog = null;
                }
                break;
            default:
                Toast.makeText(CourseVideoListActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Posts the order fields from videoDetail as form parameters, with subject reused as body. A
     * reply whose status is the string "success" carries the WeChat pay parameters as a JSON
     * string in msg, which is parsed and sent to WeChat.
     */
    private void wxPay() {
        DialogUtils.showMessageDialog(this, "正在支付");
        String userName = SharedPrefs.getConfigString(this, "UserName", "");
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        String token = SharedPrefs.getConfigString(this, "new_token", "");

        RequestParams f2 = new RequestParams("https://portal.example/wechatPay/wxpay.php");
        f2.addBodyParameter("subject", videoDetail.getSubject());
        f2.addBodyParameter("body", videoDetail.getSubject());
        // The same fields, in the same order, are sent to the Alipay sign endpoint in alipay.
        f2.addBodyParameter("fee", videoDetail.getFee());
        f2.addBodyParameter("mount", videoDetail.getMount());
        f2.addBodyParameter("sid", videoDetail.getSid());
        f2.addBodyParameter("uid", uid);
        f2.addBodyParameter("username", userName);
        f2.addBodyParameter("token", token);
        f2.addBodyParameter("tel", videoDetail.getTel());
        f2.addBodyParameter("other", videoDetail.getOther());
        f2.addBodyParameter("orderid", videoDetail.getOrderid());
        f2.addBodyParameter("act", videoDetail.getAct());

        f2.addBodyParameter("client", "2_"+ Build.VERSION.RELEASE);
        String brand = Build.MODEL;
        f2.addBodyParameter("brand", Build.BRAND+":"+brand);
        HttpRequestManager.request(f2,new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The progress dialog is closed first on both success and error, so it never stays
                // up after the request ends.
                DialogUtils.dismissMessageDialog(CourseVideoListActivity.this);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("success")) {
                        // msg is itself a JSON string, so it is read with getString and then
                        // parsed by Gson into WxPayModel.
                        WxPayModel wxPayModel = gson.fromJson(object.getString("msg"), WxPayModel.class);
                        PayReq payReq = new PayReq();
                        payReq.appId = wxPayModel.getAppid();                      // 应用ID
                        payReq.partnerId = wxPayModel.getPartnerid();              // 商家ID
                        payReq.prepayId = wxPayModel.getPrepayid();                // 预支付订单号
                        payReq.nonceStr = wxPayModel.getNoncestr();                // 随机串
                        payReq.timeStamp = wxPayModel.getTimestamp();              // 时间戳
                        payReq.packageValue = wxPayModel.getPackageValue();
                        payReq.sign = wxPayModel.getSign();                        // 签名
                        // No outcome is read here. payReceiver is what marks the course bought
                        // when its broadcast arrives.
                        wxApi.sendReq(payReq);
                    } else {
                        Toast.makeText(CourseVideoListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("WX_PAY_GET", "异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(CourseVideoListActivity.this);
                Toast.makeText(CourseVideoListActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches the order data and an encrypted sign from the server, then builds the Alipay order
     * string, signs it and appends the sign and sign type. The Alipay call runs on its own thread,
     * and its result is posted to payHandler.
     */
    private void alipay() {
        DialogUtils.showMessageDialog(this, "正在获取订单信息");

        String userName = SharedPrefs.getConfigString(this, "UserName", "");
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        // Declared final because the anonymous callback below reads it to derive the decryption
        // key.
        final String token = SharedPrefs.getConfigString(this, "new_token", "");

        RequestParams f2 = new RequestParams("https://portal.example/apppay/getSign.php");
        f2.addBodyParameter("subject", videoDetail.getSubject());
        f2.addBodyParameter("body", videoDetail.getSubject());
        f2.addBodyParameter("fee", videoDetail.getFee());
        f2.addBodyParameter("mount", videoDetail.getMount());
        f2.addBodyParameter("sid", videoDetail.getSid());
        f2.addBodyParameter("uid", uid);
        f2.addBodyParameter("username", userName);
        f2.addBodyParameter("token", token);
        f2.addBodyParameter("tel", videoDetail.getTel());
        f2.addBodyParameter("other", videoDetail.getOther());
        f2.addBodyParameter("orderid", videoDetail.getOrderid());
        f2.addBodyParameter("act", videoDetail.getAct());

        f2.addBodyParameter("client", "2_"+ Build.VERSION.RELEASE);
        String brand = Build.MODEL;
        f2.addBodyParameter("brand", Build.BRAND+":"+brand);
        HttpRequestManager.request(f2,new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                DialogUtils.dismissMessageDialog(CourseVideoListActivity.this);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equals("success")) {
                        // The whole reply is parsed again by Gson, this time into OrderSignInfo,
                        // whose msg holds every order field and the encrypted sign.
                        OrderSignInfo orderSignInfo = gson.fromJson(response, OrderSignInfo.class);
                        final String orderInfo = buildOrderString(orderSignInfo.getMsg());
                        String decryptSign = "";
                        try {
                            // The key is the token's first eight characters. If decryption throws,
                            // including when the token is shorter than eight characters,
                            // decryptSign stays empty and is still passed to RsaSigner.sign.
                            decryptSign = RsaUtils.decrypt(orderSignInfo.getMsg().getSign(),
                                    firstEightChars(token));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String signBefore = RsaSigner.sign(orderInfo, decryptSign);
                        try {
                            // The signature is form-encoded as UTF-8 before it is placed inside
                            // the quoted sign field.
                            signBefore = URLEncoder.encode(signBefore, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        final String signAfter = signBefore;
                        // For example, it produces orderInfo followed by
                        // &sign="ENCODED"&sign_type="T", where T is the server's sign_type.
                        final String payInfo = orderInfo + "&" + "sign=\""+ signAfter + "\"&" + buildSignType(orderSignInfo.getMsg());
                        // PayTask.pay blocks until the Alipay cashier returns, so it runs on a new
                        // thread. The raw result goes back to the UI thread through payHandler.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask payTask = new PayTask(CourseVideoListActivity.this);
                                String result = payTask.pay(payInfo, true);
                                Message m = new Message();
                                m.what = payResultWhat;
                                m.obj = result;
                                payHandler.sendMessage(m);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(CourseVideoListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissMessageDialog(CourseVideoListActivity.this);
                Toast.makeText(CourseVideoListActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there.
     * This is why the pay thread and the timer task post here instead of touching views
     * themselves.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case payResultWhat:
                    // resultStatus "9000" is treated as paid and reloads lessons, "8000" only
                    // reports that the result is still being confirmed, and anything else reports
                    // failure.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(CourseVideoListActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        videoDetail.setIsBuy(1);
                        payStatus = 1;
                        bottomButton.setVisibility(View.GONE);
                        loadCourseList();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(CourseVideoListActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CourseVideoListActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case countdownWhat:
                    // Once the counter reaches 60, each tick lowers it by one. Values 59 down to 0
                    // show the wait text on a grey, unclickable button. The tick that reaches -1
                    // restores the blue retry button and stops the timer, which also lets
                    // requestVerifyCode send again.
                    if (countdownSeconds < 0) {
                        getIdentifyText.setText("重新获取");
                        getIdentifyText.setClickable(true);
                        getIdentifyText.setBackground(getResources().getDrawable(R.drawable.corners_bg_blue));
                        stopCountdown();
                    } else {
                        getIdentifyText.setClickable(false);
                        getIdentifyText.setBackground(getResources().getDrawable(R.drawable.corner_bg_bind_phone_gray));
                        getIdentifyText.setText("等待" + countdownSeconds + "秒");
                    }
                    break;
                case showContentWhat:
                    // Reveals the comment row and coupon banner; loadCourseList posts this when
                    // the course is bought or expired.
                    setCommentVisible(true);
                    couponLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 拼接签名类型
     * @param orderInfo 订单信息
     */
    private String buildSignType(OrderInfo orderInfo) {
        // For a sign_type of T this returns sign_type="T", quotes included, matching the style of
        // buildOrderString.
        StringBuilder sb = new StringBuilder();
        sb.append("sign_type=\"")
                .append(orderInfo.getSign_type())
                .append("\"");
        return sb.toString();
    }

    /**
     * 拼接订单信息
     * @param orderInfo 订单信息
     */
    private String buildOrderString(OrderInfo orderInfo) {
        //商户签约拿到的 partner
        String partner = "partner=\"" + orderInfo.getPartner() + "\"";

        //商户签约时返回的支付宝账号
        String seller = "&seller_id=\"" + orderInfo.getSeller_id() + "\"";

        //商户网站唯一订单号
        String out_trade_no = "&out_trade_no=\"" + orderInfo.getOut_trade_no() + "\"";

        //商品名称
        String subject = "&subject=\"" + orderInfo.getSubject() + "\"";

        //商品详情
        String body = "&body=\"" + orderInfo.getBody() + "\"";

        //商品金额
        String price = "&total_fee=\"" + orderInfo.getTotal_fee() + "\"";

        //服务器异步通知页面路径
        String notify_url = "&notify_url=\"" + orderInfo.getNotify_url() + "\"";

        //接口名称
        String service = "&service=\"" + orderInfo.getService() + "\"";

        //支付类型
        String payment_type = "&payment_type=\"" + orderInfo.getPayment_type() + "\"";

        //参数编码
        String _input_charset = "&_input_charset=\"" + orderInfo.get_input_charset() + "\"";

        //未付款交易的超时时间
        String it_b_pay = "&it_b_pay=\"" + orderInfo.getIt_b_pay() + "\"";

        //完成付款后的返回页面
        String return_url = "&return_url=\"" + orderInfo.getReturn_url() + "\"";

        // Every field is written as key="value", and all but the first are prefixed with &. For
        // example, partner P and seller S begin partner="P"&seller_id="S"&out_trade_no=..., and
        // return_url always comes last.
        return partner + seller + out_trade_no + subject + body + price + notify_url + service
                + payment_type + _input_charset + it_b_pay + return_url;
    }

    /**
     * 取得Token前8位字符串
     */
    private String firstEightChars(String token) {
        // Throws StringIndexOutOfBoundsException for a token shorter than eight characters, such
        // as the empty default. The only caller evaluates it inside a catch-all try.
        return token.substring(0,8);
    }

    /**
     * Asks the server for the user's mobile number and sets phoneBound from it. Only a status-1
     * reply changes the flag; errors, other statuses and malformed replies leave it as it was.
     */
    private void checkPhoneBound() {
        JSONObject object = new JSONObject();
        try {
            // String.valueOf leaves the value as it is for a non-null uid, so the server receives
            // the stored id string.
            object.put("uid", String.valueOf(uid));
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams f2 = new RequestParams("https://portal.example/index.php/Port_v2/User/getMobile");
        f2.addBodyParameter("params", object.toString());
        HttpRequestManager.request(f2,new RequestCallback ()
        {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        JSONObject successInfos = object.getJSONObject("success_response");
                        // An empty mobile means unbound. A reply with no mobile key throws, is
                        // caught, and leaves phoneBound unchanged.
                        if (TextUtils.isEmpty(successInfos.getString("mobile"))) {
                            // 没绑定
                            phoneBound = false;
                        } else {
                            phoneBound = true;
                        }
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
     * Requests an SMS code for the given number. On status 1 it shows the server message, stores
     * the returned code in verifyCode, and starts the countdown at 60 seconds.
     */
    private void requestVerifyCode(String phone) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams verifyFrom = new RequestParams("https://portal.example/index.php/Port_v2/User/acceptVerify");
        verifyFrom.addBodyParameter("params", jsonObject.toString());
        // This is the gate against repeat requests: nothing is sent while a countdown is running
        // (countdownSeconds is 0 or more).
        if (countdownSeconds < 0) {
            HttpRequestManager.request(verifyFrom, new RequestCallback() {
                @Override
                public void onSuccess(String responseStr) {
                    ResponseInfo responseInfo = JsonUtil.parseResponse(responseStr, PhoneVerifyInfo.class);
                    if (responseInfo.getStatus() == 1) {
                        Toast.makeText(CourseVideoListActivity.this, responseInfo.getMsg(), Toast.LENGTH_SHORT).show();
                        verifyCode = ((PhoneVerifyInfo) responseInfo.getSuccess_response()).getVerify();
                        startCountdown();
                        countdownSeconds = 60;
                    } else {
                        Toast.makeText(CourseVideoListActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(CourseVideoListActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Returns early if a timer already exists, so at most one countdown ticks at a time.
     * Timer(true) runs on a daemon thread.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer(true);
        } else {
            return;
        }

        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. It only changes the counter and posts to
                    // payHandler, which updates the button on the UI thread.
                    countdownSeconds--;
                    Message m = new Message();
                    m.what = countdownWhat;
                    payHandler.sendMessage(m);
                }
            };
        }
        // A delay of 0 with a 1000 ms period fires the first tick immediately and then once a
        // second.
        countdownTimer.schedule(countdownTask, 0, 1000);
    }

    /**
     * Both are cancelled and nulled, because a cancelled Timer or TimerTask cannot be scheduled
     * again; startCountdown needs null fields to create new ones.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * Sends the uid, phone and entered code to the bind endpoint. On status 1 it continues
     * straight into confirmPay with the current payType; any other status shows
     * error_response.msg.
     */
    private void bindPhone(String phone, String identify) {
        JSONObject object = new JSONObject();
        String uid = SharedPrefs.getConfigString(CourseVideoListActivity.this, "new_uid", "");
        try {
            object.put("uid", uid);
            object.put("mobile", phone);
            object.put("verificationcode", identify);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams f2 = new RequestParams("https://portal.example/index.php/Port_v2/User/bindUserMobile");
        f2.addBodyParameter("params", object.toString());
        HttpRequestManager.request(f2,new RequestCallback ()
        {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        confirmPay();
                    } else {
                        JSONObject errorInfo = object.getJSONObject("error_response");
                        Toast.makeText(CourseVideoListActivity.this, errorInfo.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CourseVideoListActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * xUtils binds these view ids to this method, so the layout's back button, buy button, comment
     * row and coupon icons all come through here.
     */
    @Event(value = {R.id.back, R.id.btn_bottom, R.id.layout_comment, R.id.iv_close_coupon,
            R.id.iv_get_coupon})
    private void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Returns the same isPay result that onBackPressed returns.
                Intent intent = new Intent();
                intent.putExtra("isPay", videoDetail.getIsBuy() == 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_bottom:
                // States 0 and 2 both start a purchase, while 1 and the unset -1 do nothing.
                switch (payStatus) {
                    case 0:
                    case 2:
                        // A zero price claims the course in place. Otherwise the pay-confirm
                        // screen receives the course and phone-binding state, and reports back
                        // through onActivityResult.
                        if (videoDetail.getPrice() == 0.0f) {
                            requestFreeOrder();
                        } else {
                            Intent intent2 = new Intent(CourseVideoListActivity.this, VideoPayConfirmActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videoDetailInfo", videoDetail);
                            bundle.putBoolean("isPhoneBind", phoneBound);
                            intent2.putExtra("bundle", bundle);
                            startActivityForResult(intent2, payConfirmRequestCode);
                        }
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
                break;
            case R.id.layout_comment:
                // The comment dialog opens only while the course is still unrated, starting from
                // the current star display.
                if (courseInfo != null && courseInfo.getIsComment() == 0) {
                    // 评论
                    showCommentDialog(starLayout.getLevel());
                }
                break;
            case R.id.iv_close_coupon:
                couponLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_get_coupon:
                // isComment -1 makes the coupon icon do nothing. 0 sends the user to rate the
                // course first, and any rating opens the share dialog.
                if (courseInfo != null && courseInfo.getIsComment() != -1) {
                    if (courseInfo.getIsComment() == 0) {
                        showCommentDialog(starLayout.getLevel());
                    } else {
                        showShareDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog's local StarLayout shadows the activity's field. A starting level of 0 is shown
     * as five stars. Commit requires at least one star and non-empty text before calling
     * submitComment.
     */
    private void showCommentDialog(int starLevel) {
        commentDialog = new Dialog(this, R.style.CommentDialog);

        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();
        commentDialog.setContentView(R.layout.dialog_course_comment);
        Window window = commentDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Same sizing as the bind-phone dialog: three quarters of the screen width, with height
        // following the content.
        layoutParams.width = ScreenUtil.getScreenWidth((Context) this) * 3 / 4;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        final StarLayout starLayout = (StarLayout) commentDialog.findViewById(R.id.dialog_star_layout);
        final EditText commentEdit = (EditText) commentDialog.findViewById(R.id.dialog_et_comment);
        ImageView closeImage = (ImageView) commentDialog.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentDialog != null) {
                    commentDialog.dismiss();
                    commentDialog = null;
                }
            }
        });
        Button commitBtn = (Button) commentDialog.findViewById(R.id.btn_commit);
        if (starLevel == 0) {
            starLayout.setStarLevel(5);
        } else {
            starLayout.setStarLevel(starLevel);
        }
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = commentEdit.getText().toString();
                if (starLayout.getLevel() == 0) {
                    Toast.makeText(CourseVideoListActivity.this, "请选择评价星数", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(content)) {
                    Toast.makeText(CourseVideoListActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    submitComment(content, starLayout.getLevel());
                }
            }
        });
    }

    /**
     * Posts the rating and text for this course. On success it closes the dialog and stores the
     * rating as isComment, so later coupon taps go to sharing. It also updates the activity's own
     * star row, takes the share texts from success_response, and opens the share dialog.
     */
    private void submitComment(String content, final int stars) {
        JSONObject object = new JSONObject();
        String uid = SharedPrefs.getConfigString(CourseVideoListActivity.this, "new_uid", "");
        String token = SharedPrefs.getConfigString(CourseVideoListActivity.this, "new_token", "");
        try {
            object.put("courseId", liveId);
            object.put("uid", uid);
            object.put("token", token);
            object.put("stars", stars);
            object.put("message", content);
            // The client field here is the number 0, while the order and payment requests send
            // "2_" plus the release.
            object.put("client", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams f2 = new RequestParams("https://courses.example/api/app/learnOnline/comment/save");
        f2.addBodyParameter("params", object.toString());
        HttpRequestManager.request(f2,new RequestCallback ()
        {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1) {
                        if (commentDialog != null) {
                            commentDialog.dismiss();
                            commentDialog = null;
                        }
                        toCommentText.setText(getResources().getString(R.string.commented));
                        // Storing the star count as isComment makes later coupon taps open the
                        // share dialog instead of the comment dialog.
                        courseInfo.setIsComment(stars);
                        starLayout.setStarLevel(stars);
                        shareTitle = object.getJSONObject("success_response").getString("title");
                        shareContent = object.getJSONObject("success_response").getString("content");
                        shareImages = object.getJSONObject("success_response").getString("images");
                        shareUrl = object.getJSONObject("success_response").getString("url");
                        showShareDialog();
                        Toast.makeText(CourseVideoListActivity.this, object.getJSONObject("success_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject errorObj = object.getJSONObject("error_response");
                        String err_msg = errorObj.getString("msg");
                        Toast.makeText(CourseVideoListActivity.this, err_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CourseVideoListActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds a new share dialog each time and routes its WeChat and Moments rows to onClick. Its
     * window uses the same three-quarter-width sizing as the other dialogs.
     */
    private void showShareDialog() {
        shareDialog = new Dialog(this, R.style.MyDialog);

        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
        shareDialog.setContentView(R.layout.dialog_share_coupon);

        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth((Context) this) * 3 / 4;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        RelativeLayout wxLayout = (RelativeLayout) shareDialog.findViewById(R.id.layout_wechat);
        RelativeLayout circleLayout = (RelativeLayout) shareDialog.findViewById(R.id.layout_wxcircle);

        wxLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
    }

    /**
     * Applies what the player or pay-confirm screen reports. Results without RESULT_OK or data are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case landscapeRequestCode:
                if (resultCode == RESULT_OK && data != null) {
                    // A non-zero commentStatus is a star count rated inside the player, so it is
                    // applied to the label, isComment and the star row.
                    int commentStatus = data.getIntExtra("commentStatus", 0);
                    if (commentStatus != 0) {
                        toCommentText.setText(getResources().getString(R.string.commented));
                        courseInfo.setIsComment(commentStatus);
                        starLayout.setStarLevel(commentStatus);
                    }
                    // A returned isPay of true is applied only when this screen does not already
                    // consider the course bought. It then hides the buy button and reloads the
                    // lessons.
                    if (videoDetail.getIsBuy() != 1) {
                        if (data.getBooleanExtra("isPay", false)) {
                            videoDetail.setIsBuy(1);
                            payStatus = 1;
                            bottomButton.setVisibility(View.GONE);
                            loadCourseList();
                        }
                    }
                }
                break;
            case payConfirmRequestCode:
                // Same purchase update as the player branch. This case has no break and continues
                // into default, which only breaks.
                if (resultCode == RESULT_OK && data != null) {
                    if (videoDetail.getIsBuy() != 1) {
                        if (data.getBooleanExtra("isPay", false)) {
                            videoDetail.setIsBuy(1);
                            payStatus = 1;
                            bottomButton.setVisibility(View.GONE);
                            loadCourseList();
                        }
                    }
                }
            default:
                break;
        }
    }
}
