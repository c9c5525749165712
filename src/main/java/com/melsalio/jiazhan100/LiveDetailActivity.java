/*
 * Shows one live course: it fetches the course details by id, fills in the title, time, price,
 * presenter, a description mixing text and images, and viewer avatars, then drives a bottom button
 * whose action depends on buyState (0 buys, 1 opens the live video). Buying goes to a password
 * dialog or free-order request, or to a pay dialog that starts a WeChat or Alipay payment. Alipay
 * runs PayTask on a worker thread and reports back through payHandler, while the WeChat result
 * arrives through payReceiver. Both success paths set buyState to 1 and reload the details.
 * onCreate must register the receiver and create wxApi before any click, and onDestroy unregisters
 * the receiver and clears the static instance.
 */
package com.melsalio.jiazhan100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.braleno.garvovia.adapter.RelevantVideoAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.crypto.RsaUtils;
import com.braleno.garvovia.entity.OrderInfo;
import com.braleno.garvovia.entity.OrderSignInfo;
import com.braleno.garvovia.entity.PayResult;
import com.braleno.garvovia.entity.RelevantVideoInfo;
import com.braleno.garvovia.entity.VideoDetailInfo;
import com.braleno.garvovia.entity.WxPayModel;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.RsaSigner;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.util.StringUtils;
import com.braleno.garvovia.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_live_detail)
public class LiveDetailActivity extends BaseActivity {
    @ViewInject(R.id.live_title)
    private TextView          liveTitle;
    @ViewInject(R.id.btn_bottom)
    private Button            bottomButton; // 支付按钮
    @ViewInject(R.id.tv_live_time)
    private TextView          liveTimeView;
    @ViewInject(R.id.iv_live_img)
    private ImageView         liveImage;
    @ViewInject(R.id.tv_live_title)
    private TextView          liveTitleLabel;
    @ViewInject(R.id.tv_live_price)
    private TextView          livePrice;
    @ViewInject(R.id.iv_presenter)
    private CircleImageView   presenterAvatar;
    @ViewInject(R.id.presenter_name)
    private TextView          presenterName;
    @ViewInject(R.id.presenter_des)
    private TextView          presenterDesc;
    @ViewInject(R.id.live_des)
    private LinearLayout      descContainer;
    @ViewInject(R.id.tv_watch_num)
    private TextView          watchNumView;
    /**
     * Hidden entirely when the reported view count is zero.
     */
    @ViewInject(R.id.ll_watch_people)
    private LinearLayout      watchPeopleLayout; // 观看用户头像区域

    @ViewInject(R.id.recycler_view)
    private RecyclerView        recyclerView;
    @ViewInject(R.id.iv_open_close)
    private ImageView           expandToggle;
    private RelevantVideoAdapter relatedAdapter;
    private List<RelevantVideoInfo> relatedVideos;
    private LinearLayoutManager     layoutManager;

    /**
     * An empty string means no user is logged in; it is read again after the login screen returns.
     */
    private String                  userId; // 用户ID

    /**
     * When true, leaving this screen starts the app's home flow instead of just finishing, because
     * there may be no activity beneath it.
     */
    private boolean                 fromUrlScheme; // 是否从urlscheme跳转
    /**
     * Sent to the server as courseId; stays null if the intent carried no extras.
     */
    private String                  liveId; //公开课ID;

    /**
     * Null until the first detail request succeeds, and replaced on every reload; click handling
     * guards against null only in the buy branch.
     */
    private VideoDetailInfo         videoDetail; // 直播详情信息

    /**
     * Parallel to avatarViews: slot i of one matches slot i of the other.
     */
    private int[]                   avatarIds     = { R.id.iv_avatar1, R.id.iv_avatar2, R.id.iv_avatar3,
                                                      R.id.iv_avatar4 };           // 参与观看的用户头像控件id
    /**
     * Filled lazily in bindViewData by findViewById, and only for as many slots as there are users
     * to show.
     */
    private CircleImageView[]       avatarViews   = new CircleImageView[4];

    private Gson gson;
    /**
     * Copied from the server's isBuy when binding, and forced to 1 after any successful purchase
     * or free order; any value other than 0 or 1 makes the bottom button do nothing on click.
     */
    private int buyState; // 购买按钮状态 0:购买 1:观看
    /**
     * Tracks whether presenterDesc currently shows all its lines; flipped only by the expandToggle
     * click handler.
     */
    private boolean                 descExpanded = false;

    private ShareHelper shareHelper;

    /**
     * Shows a toast on success only for the five platforms checked in onResult, and always on
     * error; start and cancel events are ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE || share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE || share_media == SHARE_MEDIA.SINA) {
                Toast.makeText(LiveDetailActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(LiveDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this activity through the static field until onDestroy clears it.
        instance = this;
        userId = SharedPrefs.getConfigString(this, "new_uid", "");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromUrlScheme = bundle.getBoolean("fromUrlScheme", false);
            // Both branches read the same "liveid" extra, once from the Bundle and once through
            // the intent's own accessor.
            if (fromUrlScheme) {
                liveId = bundle.getString("liveid");
            } else {
                liveId = getIntent().getStringExtra("liveid");
            }
        }
        // Must be matched by the unregisterReceiver call in onDestroy.
        registerPayReceiver();
        // wxApi is needed later by showPayDialog for the support check and by requestWxPay to send
        // the request.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        gson = new Gson();

        loadVideoDetail();
    }

    /**
     * Receives the "action.wxpaylivesuccess" broadcast; in the shown code this is the only place
     * the WeChat path marks the course bought.
     */
    private BroadcastReceiver payReceiver;

    private void registerPayReceiver() {
        payReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The local state is flipped before reloading so that the button already acts as
                // "watch" while the reload is in flight.
                videoDetail.setIsBuy(1);  //动态设置iBuy状态为1 观看视频
                buyState = 1;
                bottomButton.setText(getResources().getString(R.string.live_pay));
                loadVideoDetail();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.wxpaylivesuccess");
        registerReceiver(payReceiver, intentFilter);
    }

    //请求数据
    private void loadVideoDetail() {
        // Both ids are packed into one JSON object and sent as the single form field "params", the
        // same pattern the free-order request uses.
        JSONObject params = new JSONObject();
        try {
            params.put("uid", userId);
            params.put("courseId", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/api/app/learnOnline/info");
        request.addBodyParameter("params", params.toString());

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Status 1 carries a VideoDetailInfo; any other status carries an error message,
                // which is shown as a toast.
                ResponseInfo parseResponse = JsonUtil.parseResponse(result, VideoDetailInfo.class);
                if (parseResponse.getStatus() == 1) {
                    videoDetail = (VideoDetailInfo) parseResponse.getSuccess_response();
                    // Binding runs before initShare, so the share button stays inert (shareHelper
                    // is null) until a load has succeeded.
                    bindViewData();
                    initShare();
                } else {
                    Toast.makeText(LiveDetailActivity.this, parseResponse.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(LiveDetailActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //初始化分享库里面的信息
    private void initShare() {
        // Built from the freshly loaded details, so every reload replaces the helper with one that
        // uses the current title, link, image and text.
        shareHelper = new ShareHelper(this, videoDetail.getTitle(), videoDetail.getShareUrl(), videoDetail.getShareImage(),
                videoDetail.getShareDes());
    }

    /**
     * Runs after every successful load, so each step here must tolerate being repeated on the same
     * views.
     */
    @SuppressLint("SetTextI18n")
    private void bindViewData() {
        // 标题文字
        liveTitle.setText(videoDetail.getTitle());

        // 直播时间描述
        if (System.currentTimeMillis() < videoDetail.getStart_timestamp() * 1000L) {
            liveTimeView.setText("开播时间:" + videoDetail.getStarttime());
        } else {
            liveTimeView.setText(videoDetail.getStarttime());
        }

        // 直播封面
        ImageLoader2.load(this, videoDetail.getCover_pic(), liveImage);

        // 直播标题
        liveTitleLabel.setText(videoDetail.getTitle());

        // 直播价格
        livePrice.setText("￥ "+videoDetail.getPrice());

        // 主讲人头像
        ImageLoader2.load(this, videoDetail.getAvatar(), presenterAvatar);

        // 主讲人姓名
        presenterName.setText(videoDetail.getLive_username());

        // 主讲人简介
        presenterDesc.setText(videoDetail.getIntroduction());
        // The line count is known only after layout, so the check waits for the first global
        // layout pass; if the text has two lines or fewer the toggle is hidden, otherwise it is
        // clipped to two lines.
        presenterDesc.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (presenterDesc.getLineCount() <= COLLAPSED_MAX_LINES) {
                            expandToggle.setVisibility(View.GONE);
                        } else {
                            presenterDesc.setMaxLines(COLLAPSED_MAX_LINES);
                        }
                        // The listener removes itself after one run, so later layouts, such as the
                        // one after expanding, do not clip the text again.
                        presenterDesc.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                    }
                });

        // Integer.MAX_VALUE lifts the line limit, and requestLayout makes the view measure again
        // with the new limit.
        expandToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (descExpanded) {
                    descExpanded = false;
                    presenterDesc.setMaxLines(COLLAPSED_MAX_LINES);
                    presenterDesc.requestLayout();
                    expandToggle.setImageResource(R.mipmap.arrow_down);
                } else {
                    descExpanded = true;
                    presenterDesc.setMaxLines(Integer.MAX_VALUE);
                    presenterDesc.requestLayout();
                    expandToggle.setImageResource(R.mipmap.arrow_up);
                }
            }
        });

        // 购买按钮
        buyState = videoDetail.getIsBuy();
        // Any isBuy value other than 1 is treated as not bought.
        switch (videoDetail.getIsBuy()) {// 是否购买
        case 1:// 已购买
            bottomButton.setText(getResources().getString(R.string.live_pay));
            break;
        default:// 未购买
            // A free course shows the plain label, and a paid one appends its price after passing
            // the value through StringUtils.trimTrailingZeros.
            if (videoDetail.getPrice() == 0) {
                bottomButton.setText(getResources().getString(R.string.video_not_pay));
            } else {
                bottomButton.setText(getResources().getString(R.string.video_not_pay) + "￥"
                        + StringUtils.trimTrailingZeros(String.valueOf(videoDetail.getPrice())));
            }

            // A free course with a logged-in user either asks for a password via the button label,
            // or is ordered right away; the null password means success only updates state and
            // does not open the video.
            if (videoDetail.getPrice() == 0f && !TextUtils.isEmpty(userId)) {
                if (videoDetail.isNeedPassword()) {
                    bottomButton.setText(getResources().getString(R.string.video_need_password));
                } else {
                    requestFreeOrder(null);
                }
            }
            break;
        }
        // This check runs after all labels above, so the finished label overrides them, but
        // buyState is left as it was, which is why the click handler checks the time again.
        if (System.currentTimeMillis() > videoDetail.getEnd_timestamp() * 1000L) {
            bottomButton.setText(getResources().getString(R.string.live_finish));
        }

        // 直播介绍
        renderDescription();

        // 参与观看的用户
        if (videoDetail.getView_num() == 0) {
            watchPeopleLayout.setVisibility(View.GONE);
        } else {
            // At most four avatars are shown: with 6 users len is 4, and with 2 users len is 2,
            // while the other two slots keep whatever the layout gives them.
            final int len = Math.min(avatarViews.length, videoDetail.getUserArray().size());
            for (int i = 0; i < len; i++) {
                avatarViews[i] = (CircleImageView) findViewById(avatarIds[i]);
                ImageLoader2.load(
                        this,
                        "https://avatar.example/avatar.php?uid=" + videoDetail.getUserArray().get(i)
                                + "&size=middle", avatarViews[i]);

                // A final copy of i for the click listener, so each avatar opens the profile of
                // its own user.
                final int index = i;
                avatarViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(LiveDetailActivity.this, OtherUserActivity.class);
                        intent.putExtra("Uid", videoDetail.getUserArray().get(index));
                        startActivity(intent);
                    }
                });
            }
            // Concatenating with "" makes this a string; passing a bare int to setText would be
            // taken as a resource id.
            watchNumView.setText("" + videoDetail.getView_num());
        }
    }

    /**
     * Turns the description into a column of views: each chunk of text followed by a
     * <JZ100IMG>url</JZ100IMG> tag becomes a TextView and an ImageView, and text after the last
     * tag becomes a final TextView.
     */
    private void renderDescription() {
        // Clears the views from a previous load so that a reload does not duplicate them.
        descContainer.removeAllViews();

        String knowledgeContent = videoDetail.getDescription();

        ArrayList<String> imgtxts = new ArrayList<>();
        // The lazy .*? makes each match stop at the nearest closing tag, and DOTALL lets the text
        // before a tag span line breaks; for "Intro<JZ100IMG>a.png</JZ100IMG>Outro" the only match
        // is "Intro<JZ100IMG>a.png</JZ100IMG>".
        Pattern pattern = Pattern.compile(".*?<\\bJZ100IMG>.*?</JZ100IMG\\b>", Pattern.DOTALL);

        Matcher matcher = pattern.matcher(knowledgeContent);  //正则表达式匹配播放知识的图文信息
        while (matcher.find()) {
            imgtxts.add(matcher.group());
        }

        // Without any tag the whole description becomes one TextView, styled like the text views
        // built below.
        if (imgtxts.size() == 0) {
            TextView descText = new TextView(this);
            descText.setTextColor(getResources().getColor(R.color.live_replay_detail_gray));
            descText.setLineSpacing(ScreenUtil.dpToPx(this, 3), 1.0f);
            descText.setText(knowledgeContent);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            descText.setLayoutParams(layoutParams);
            descContainer.addView(descText);
        } else {
            for (String txt : imgtxts) {
                // The split gives the text before the tag in s[0] and the URL plus closing tag in
                // s[1]; a chunk that starts with the tag, such as "<JZ100IMG>b.png</JZ100IMG>",
                // gives an empty s[0], so only an image is added.
                String[] s = txt.split("<\\bJZ100IMG>");

                if (TextUtils.isEmpty(s[0])) {
                    String imgSrc = s[1].replace("</JZ100IMG>", "");
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader2.load(this, imgSrc, imageView);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(layoutParams);
                    descContainer.addView(imageView);
                } else {
                    TextView descText = new TextView(this);
                    descText.setTextColor(getResources().getColor(R.color.live_replay_detail_gray));
                    descText.setLineSpacing(ScreenUtil.dpToPx(this, 3), 1.0f);
                    descText.setText(s[0]);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    descText.setLayoutParams(layoutParams);
                    descContainer.addView(descText);

                    String imgSrc = s[1].replace("</JZ100IMG>", "");
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(layoutParams2);
                    ImageLoader2.load(this, imgSrc, imageView);
                    descContainer.addView(imageView);
                }
            }
            // Picks up text after the last tag: for "Intro<JZ100IMG>a.png</JZ100IMG>Outro",
            // splitting on the closing tag gives ["Intro<JZ100IMG>a.png", "Outro"], and the last
            // element "Outro" is added as text.
            if (!videoDetail.getDescription().endsWith("</JZ100IMG>")) {
                String[] split = videoDetail.getDescription().split("</JZ100IMG\\b>");
                String content = split[split.length - 1];
                TextView descText = new TextView(this);
                descText.setTextColor(getResources().getColor(R.color.live_replay_detail_gray));
                descText.setLineSpacing(ScreenUtil.dpToPx(this, 3), 1.0f);
                descText.setText(content);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                descText.setLayoutParams(layoutParams);
                descContainer.addView(descText);
            }
        }
    }

    /**
     * Handles the hardware back key the same way the back button does in click, so the two blocks
     * have to be kept in step.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromUrlScheme) {
                Intent intent = new Intent();
                // An empty "focus_grade" setting sends the user to WelcomeActivity, and any other
                // value to MainActivity.
                if (SharedPrefs.getConfigString(this, "focus_grade", "").equals("")) {
                    intent.setClass(LiveDetailActivity.this, WelcomeActivity.class);
                } else {
                    intent.setClass(LiveDetailActivity.this, MainActivity.class);
                }
                startActivity(intent);
            }
            finish();
            // Returning true consumes the key, so the default back handling does not run after
            // finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Event({ R.id.back, R.id.btn_bottom, R.id.share })
    private void click(View v) {
        switch (v.getId()) {
        case R.id.back:
            if (fromUrlScheme) {
                Intent intent = new Intent();
                if (SharedPrefs.getConfigString(this, "focus_grade", "").equals("")) {
                    intent.setClass(LiveDetailActivity.this, WelcomeActivity.class);
                } else {
                    intent.setClass(LiveDetailActivity.this, MainActivity.class);
                }
                startActivity(intent);
            }
            finish();
            break;
        case R.id.btn_bottom:
            switch (buyState) {
            case 0: //购买
                // Guards against a click that comes before the first load has succeeded.
                if (videoDetail == null) {
                    return;
                }
                if (TextUtils.isEmpty(userId)) {
                    // The login screen is started for a result, and onActivityResult then
                    // refreshes userId and reloads the details.
                    Navigator.startLoginForResult(this, LOGIN_REQUEST_CODE);
                } else if (System.currentTimeMillis() > videoDetail.getEnd_timestamp() * 1000L) {
                    bottomButton.setText(getResources().getString(R.string.live_finish));
                    liveTimeView.setText(getResources().getString(R.string.live_finish));
                    Toast.makeText(this, getResources().getString(R.string.live_finish), Toast.LENGTH_SHORT).show();
                } else {
                    // A course that needs a password goes through the free-order request with that
                    // password, and any other course goes to the payment choice.
                    if (videoDetail != null && videoDetail.getIsBuy() != 1) {
                        if (videoDetail.isNeedPassword()) {
                            showPasswordDialog();
                        } else {
                            showPayDialog();
                        }
                    }
                }
                break;
            case 1: //跳转直播
                // The end time is checked again here because a finished course can still be in the
                // watch state.
                if (System.currentTimeMillis() > videoDetail.getEnd_timestamp() * 1000L) {
                    bottomButton.setText(getResources().getString(R.string.live_finish));
                    liveTimeView.setText(getResources().getString(R.string.live_finish));
                    Toast.makeText(this, getResources().getString(R.string.live_finish), Toast.LENGTH_SHORT).show();
                } else {

                    openLiveVideo();
                }
                break;
            }
            break;
        case R.id.share:
            // shareHelper is null until a load succeeds, so a share tap before that does nothing.
            if (shareHelper != null) {
                shareHelper.share2(shareListener);
            }
            break;
        }
    }

    /**
     * The details travel inside a nested Bundle under "bundle", so the receiving screen has to
     * take that bundle first and then read "videoDetailInfo" from it.
     */
    private void openLiveVideo() {
        Intent intent = new Intent(this, VideoLiveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("videoDetailInfo", videoDetail);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Called with a null password for the automatic free order from bindViewData, and with the
     * typed text from the password dialog; the password key is added to the request only when it
     * is non-null.
     */
    private void requestFreeOrder(final @Nullable String password) {
        String username = SharedPrefs.getConfigString(this, "UserName", "");
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        String token = SharedPrefs.getConfigString(this, "new_token", "");

        RequestParams parameter = new RequestParams("https://api.example/api/app/learnOnline/order/free");

        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("uid", uid);
            json.put("token", token);
            // The course id here comes from the loaded details, not from the liveId the screen was
            // opened with.
            json.put("courseId", videoDetail.getLive_id());
            json.put("title", videoDetail.getTitle());
            // Client and device fields are sent the same way in all three order requests.
            json.put("client", "2_" + Build.VERSION.RELEASE);
            String phoneModel = Build.MODEL;
            String phoneBrand = Build.BRAND;
            json.put("brand", phoneBrand + ":" + phoneModel);
            if (password != null) {
                json.put("password", password);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        parameter.addBodyParameter("params", json.toString());

        HttpRequestManager.post(parameter, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status 1 means the order went through: state is flipped and the returned
                    // liveUrl is stored on the details; any other status shows the server's error
                    // message. Malformed JSON is only printed.
                    switch (jsonObject.getInt("status")) {
                    case 1://已购买
                        buyState = 1;
                        videoDetail.setIsBuy(1);
                        videoDetail.setLiveUrl(jsonObject.getJSONObject("success_response").getString("liveUrl"));
                        bottomButton.setText(getResources().getString(R.string.live_pay));
                        //判断用户是否点击过弹出对话框中的确定按钮
                        if (password!=null && passwordDialog!=null) {
                            // The video opens only for the password path while the dialog is still
                            // referenced, so the automatic free order never opens the video by
                            // itself.
                            if (passwordDialog.isShowing()) {
                                passwordDialog.dismiss();
                                passwordDialog = null;
                            }
                            //用户点击完成之后跳转到直播界面
                            openLiveVideo();
                        }
                        break;
                    default:
                        String message = jsonObject.getJSONObject("error_response").getString("msg");
                        Toast.makeText(LiveDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(LiveDetailActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Shared by showPasswordDialog, its cancel button and the success branch of requestFreeOrder;
     * it is set to null whenever one of those dismisses it.
     */
    private Dialog passwordDialog;
    /**
     * show() comes before setContentView and the window settings, and the width is three quarters
     * of the screen, for example 810 px on a 1080 px wide screen. A touch outside closes the
     * dialog without clearing this field.
     */
    public void showPasswordDialog() {
        passwordDialog = new Dialog(this, R.style.CommentDialog);
        passwordDialog.setCanceledOnTouchOutside(true);
        passwordDialog.show();
        passwordDialog.setContentView(R.layout.dialog_course_enter_password);
        final Window window = passwordDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth(this) * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final EditText passwordInput = (EditText) passwordDialog.findViewById(R.id.et_invitation);
        Button cancel = (Button) passwordDialog.findViewById(R.id.dialog_button_cancel);
        Button commit = (Button) passwordDialog.findViewById(R.id.dialog_button_commit);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                    passwordDialog = null;
                }
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // An empty password is ignored and the dialog stays open; a failed request shows a
                // toast and also leaves the dialog open for another try.
                if (!TextUtils.isEmpty(password)) {
                    requestFreeOrder(password);
                }
            }
        });

    }
    /**
     * DialogUtils exposes the two radio groups as static fields; the first group's choice wins,
     * the second is used only when the first reports -1, and -1 from both leads to the "choose a
     * method" toast with the dialog left open.
     */
    private void showPayDialog() {
        final Dialog payDialog = new Dialog(this, R.style.MyDialog);
        DialogUtils.showPayDialog(LiveDetailActivity.this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int firstId = DialogUtils.firstRadioGroup.getCheckedRadioButtonId();
                int secondId = DialogUtils.secondRadioGroup.getCheckedRadioButtonId();
                int checkId = -1;
                if (firstId != -1) {
                    checkId = firstId;
                } else {
                    checkId = secondId;
                }
                switch (checkId) {
                case R.id.radio_btn_pay_type_alipay:// 支付宝支付
                    requestAlipay();
                    payDialog.dismiss();
                    break;
                case R.id.radio_btn_pay_type_wx:// 微信支付
                    // The installed WeChat app is checked against this API level before a request
                    // is made; the dialog is dismissed whether or not the check passes.
                    boolean isWXPaySupported = wxApi.getWXAppSupportAPI() >= 0x22000001;
                    if (!isWXPaySupported) {
                        Toast.makeText(LiveDetailActivity.this, R.string.wx_pay_disable, Toast.LENGTH_SHORT).show();
                    } else {
                        requestWxPay();
                    }
                    payDialog.dismiss();
                    break;
                default:
                    Toast.makeText(LiveDetailActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }, payDialog);
    }

    /**
     * Created in onCreate, so it is set before any pay dialog can appear.
     */
    private IWXAPI wxApi;

    /**
     * The progress dialog shown first is dismissed in both the success and error callbacks. On
     * success, "msg" holds a JSON string that is parsed into WxPayModel and copied field by field
     * into a PayReq for wxApi. Nothing here marks the course bought; that happens in payReceiver.
     */
    private void requestWxPay() {
        DialogUtils.showMessageDialog(this, "正在获取订单信息");

        String username = SharedPrefs.getConfigString(this, "UserName", "");
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        String token = SharedPrefs.getConfigString(this, "new_token", "");

        RequestParams parameter = new RequestParams("https://pay.example/wechatPay/wxpay.php");
        parameter.addBodyParameter("subject", videoDetail.getSubject());
        parameter.addBodyParameter("body", videoDetail.getSubject());
        parameter.addBodyParameter("fee", videoDetail.getFee());
        parameter.addBodyParameter("mount", videoDetail.getMount());
        parameter.addBodyParameter("sid", videoDetail.getSid());
        parameter.addBodyParameter("uid", uid);
        parameter.addBodyParameter("username", username);
        parameter.addBodyParameter("token", token);
        parameter.addBodyParameter("tel", videoDetail.getTel());
        parameter.addBodyParameter("other", videoDetail.getOther());
        parameter.addBodyParameter("orderid", videoDetail.getOrderid());
        parameter.addBodyParameter("act", videoDetail.getAct());
        parameter.addBodyParameter("client", "2_" + Build.VERSION.RELEASE);
        String phoneModel = Build.MODEL;
        String phoneBrand = Build.BRAND;
        parameter.addBodyParameter("brand", phoneBrand + ":" + phoneModel);

        HttpRequestManager.post(parameter, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissMessageDialog(LiveDetailActivity.this);
                try {
                    JSONObject orderResult = new JSONObject(result);
                    String status = orderResult.getString("status");

                    if (status.equals("success")) {
                        // "msg" is read as a string and parsed a second time with Gson, so it must
                        // itself contain JSON.
                        WxPayModel wxPayModel = gson.fromJson(orderResult.getString("msg"), WxPayModel.class);

                        PayReq req = new PayReq();
                        req.appId = wxPayModel.getAppid();
                        req.partnerId = wxPayModel.getPartnerid();
                        req.prepayId = wxPayModel.getPrepayid();
                        req.nonceStr = wxPayModel.getNoncestr();
                        req.timeStamp = wxPayModel.getTimestamp();
                        req.packageValue = wxPayModel.getPackageValue();
                        req.sign = wxPayModel.getSign();
                        wxApi.sendReq(req);
                    } else {
                        Toast.makeText(LiveDetailActivity.this, orderResult.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("WX_PAY_GET", "异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                DialogUtils.dismissMessageDialog(LiveDetailActivity.this);
                Toast.makeText(LiveDetailActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Sends the same order fields as requestWxPay to another endpoint. On success the steps are:
     * build the order string, decrypt the returned sign field with the first eight characters of
     * the token, sign the order string with the decrypted value, URL-encode only the signature,
     * then hand the assembled string to PayTask on a worker thread.
     */
    private void requestAlipay() {
        DialogUtils.showMessageDialog(this, "正在获取订单信息");
        String username = SharedPrefs.getConfigString(this, "UserName", "");
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        // Final because the success callback uses it to build the decryption key.
        final String token = SharedPrefs.getConfigString(this, "new_token", "");

        RequestParams parameter = new RequestParams("https://pay.example/apppay/getSign.php");
        parameter.addBodyParameter("subject", videoDetail.getSubject());
        parameter.addBodyParameter("body", videoDetail.getSubject());
        parameter.addBodyParameter("fee", videoDetail.getFee());
        parameter.addBodyParameter("mount", videoDetail.getMount());
        parameter.addBodyParameter("sid", videoDetail.getSid());
        parameter.addBodyParameter("uid", uid);
        parameter.addBodyParameter("username", username);
        parameter.addBodyParameter("token", token);
        parameter.addBodyParameter("tel", videoDetail.getTel());
        parameter.addBodyParameter("other", videoDetail.getOther());
        parameter.addBodyParameter("orderid", videoDetail.getOrderid());
        parameter.addBodyParameter("act", videoDetail.getAct());
        parameter.addBodyParameter("client", "2_" + Build.VERSION.RELEASE);
        String phoneModel = Build.MODEL;
        String phoneBrand = Build.BRAND;
        parameter.addBodyParameter("brand", phoneBrand + ":" + phoneModel);

        HttpRequestManager.post(parameter, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissMessageDialog(LiveDetailActivity.this);
                try {
                    JSONObject orderResult = new JSONObject(result);
                    String status = orderResult.getString("status");
                    if (status.equals("success")) {
                        // The same response is parsed twice: once as a JSONObject for the status
                        // and once with Gson into OrderSignInfo for the order fields.
                        OrderSignInfo info = gson.fromJson(result, OrderSignInfo.class);

                        String orderInfo = buildOrderString(info.getMsg());
                        String backResult = "";

                        try {
                            //获取解密后的数据
                            backResult = RsaUtils.decrypt(info.getMsg().getSign(), prefixEightChars(token));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A failed decryption is only printed, and signing still runs with
                        // whatever backResult holds at that point.
                        String sign = RsaSigner.sign(orderInfo, backResult);

                        try {
                            /**
                             * 仅需对sign 做URL编码
                             */
                            sign = URLEncoder.encode(sign, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        /**
                         * 完整的符合支付宝参数规范的订单信息
                         */
                        final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + buildSignType(info.getMsg());

                        // PayTask.pay blocks until the payment UI finishes, so it runs on a new
                        // thread, and its raw result goes back to the main thread through
                        // payHandler.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(LiveDetailActivity.this);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(payInfo, true);

                                // Toasts and view changes must run on the main thread, so the
                                // result is posted as a message instead of being handled here.
                                Message msg = new Message();
                                msg.what = PAY_RESULT_WHAT;
                                msg.obj = result;
                                payHandler.sendMessage(msg);
                            }
                        };

                        // 在子线程中调用支付
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(LiveDetailActivity.this, orderResult.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                DialogUtils.dismissMessageDialog(LiveDetailActivity.this);
                Toast.makeText(LiveDetailActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Produces sign_type="..." and is appended after the signature, so it is not part of the
     * string that was signed.
     */
    private String buildSignType(OrderInfo orderInfo) {
        return "sign_type=\"" + orderInfo.getSign_type() + "\"";
    }

    /**
     * Joins twelve key="value" pairs with & in a fixed order, for example
     * partner="p"&seller_id="s"&...; the same string is both signed and sent, so any change here
     * changes what is signed. Values are inserted without escaping.
     */
    private String buildOrderString(OrderInfo orderInfo) {
        StringBuilder builder = new StringBuilder();

        builder.append("partner=\"").append(orderInfo.getPartner()).append("\"");
        builder.append("&seller_id=\"").append(orderInfo.getSeller_id()).append("\"");
        builder.append("&out_trade_no=\"").append(orderInfo.getOut_trade_no()).append("\"");
        builder.append("&subject=\"").append(orderInfo.getSubject()).append("\"");
        builder.append("&body=\"").append(orderInfo.getBody()).append("\"");
        builder.append("&total_fee=\"").append(orderInfo.getTotal_fee()).append("\"");
        builder.append("&notify_url=\"").append(orderInfo.getNotify_url()).append("\"");
        builder.append("&service=\"").append(orderInfo.getService()).append("\"");
        builder.append("&payment_type=\"").append(orderInfo.getPayment_type()).append("\"");
        builder.append("&_input_charset=\"").append(orderInfo.get_input_charset()).append("\"");
        builder.append("&it_b_pay=\"").append(orderInfo.getIt_b_pay()).append("\"");
        builder.append("&return_url=\"").append(orderInfo.getReturn_url()).append("\"");

        return builder.toString();
    }

    /**
     * The source must hold at least eight characters or substring throws; for example
     * "abcdef123456" gives "abcdef12".
     */
    private String prefixEightChars(String source) {
        return source.substring(0, 8);
    }

    /**
     * Marks the Alipay result message, so handleMessage can tell it apart from any other message.
     */
    private static final int PAY_RESULT_WHAT = 101;

    /**
     * Created while the activity is being constructed on the main thread, so the no-argument
     * Handler is bound to the main looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case PAY_RESULT_WHAT:
                // PayResult splits the raw string from PayTask into the status code and result
                // text that are checked below.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // resultStatus 为“9000”代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(LiveDetailActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    // Mirrors payReceiver: flip local state so the button acts as "watch" at once,
                    // then reload to get the server's view.
                    videoDetail.setIsBuy(1);
                    buyState = 1;
                    bottomButton.setText(getResources().getString(R.string.live_pay));
                    loadVideoDetail();

                } else {
                    // "8000"代表支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(LiveDetailActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {

                        // 其他值判断为支付失败
                        Toast.makeText(LiveDetailActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Only the login request is handled, and whatever the resultCode, userId is re-read; the
     * reload then rebinds and may place the automatic free order if the user is now logged in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case LOGIN_REQUEST_CODE:
            userId = SharedPrefs.getConfigString(this, "new_uid", "");
            loadVideoDetail();
            break;
        }
    }

    /**
     * Request code for the login screen, ten in decimal, checked in onActivityResult.
     */
    private static final int  LOGIN_REQUEST_CODE    = 0x0A;
    /**
     * Number of presenter description lines shown while collapsed; both the layout listener and
     * the toggle use it.
     */
    private static final int COLLAPSED_MAX_LINES = 2;

    /**
     * Unregisters the receiver registered in onCreate and clears the static instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payReceiver);
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy, so it points to the current screen only while that
     * screen is alive.
     */
    public static LiveDetailActivity instance = null;
    public static String sLastLiveId;
    public static String sLastCourseName;
}
