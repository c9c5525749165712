/*
 * Shows one question thread with its answers and lets the viewer unlock paid answers, like the
 * question, ask a follow-up, answer it as the expert, record audio or share it. onCreate resolves
 * tid and pid and calls loadQuestionDetail(0), which stores the server reply in detailInfo and
 * runs bindDetail. bindDetail fills the header and ends with loadAskCoin, whose callback runs
 * updateAskHint to set up the bottom input bar for the viewer's role. Paid actions go through
 * checkSpringWater, then showCostDialog, then unlockAnswer or openAskComment, and the unlock,
 * comment and record results come back through loadQuestionDetail mode 2 or 1. The input bar and
 * record handlers read detailInfo, so they expect the first load to have filled it.
 */
package com.melsalio.jiazhan100;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.braleno.garvovia.adapter.QuestionReplyAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.entity.QuestionDetailAllInfo;
import com.braleno.garvovia.guide.NewbieGuide;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AudioPlayer;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.widget.CircleImageView;
import com.braleno.garvovia.widget.FullyLinearLayoutManager;
import com.braleno.garvovia.widget.MyScrollview;
import com.braleno.garvovia.widget.RecordCircleView;
import com.braleno.garvovia.widget.RecyclerViewForScrollView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONException;
import org.json.JSONObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_question_detail)
public class QuestionDetailActivity extends BaseActivity {

    /**
     * Static handle to the live screen. It is set in onCreate and cleared in onDestroy, so it is
     * null before creation and after destruction.
     */
    public static QuestionDetailActivity instance = null;

    /**
     * When true, leaving this screen starts WelcomeActivity or MainActivity instead of returning a
     * result to the caller; both the back button and the back key check it.
     */
    private boolean fromUrlScheme;
    private String tid;
    private String pid;
    /**
     * Set from the "isFromComment" extra. It makes updateAskHint request the balance and show the
     * ask-success dialog, and it makes leaving open MyQuestionActivity.
     */
    private boolean fromComment = false;
    private String uid;
    private String token;
    private QuestionDetailAllInfo detailInfo;
    /**
     * -1 means the ask price has not been fetched. updateAskHint leaves the input bar untouched
     * while it is negative, and loadAskCoin replaces it only on a status-1 reply.
     */
    private int askCoin = -1;
    /**
     * Balance from the latest getUserSpringWater reply, shown in the cost dialog and the
     * ask-success dialog.
     */
    private int springWater;
    private ShareHelper shareHelper;
    /**
     * Backing list for replyAdapter. It is only changed in place with clear and addAll, followed
     * by notifyDataSetChanged, so the adapter built with this instance sees the new rows.
     */
    private ArrayList<QuestionDetailAllInfo.QuestionReplyInfo> replies = new ArrayList<>();
    private QuestionReplyAdapter replyAdapter;
    private Gson gson;
    /**
     * Holds the most recent cost dialog so its button listeners can dismiss it; showCostDialog
     * builds a new one on each call.
     */
    private Dialog questionDialog;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to choose how to
     * refresh.
     */
    private static final int REQUEST_COMMENT = 1;
    private static final int REQUEST_RECORD = 2;
    private static final int REQUEST_LOGIN = 3;

    @ViewInject(R.id.share_leading_layout) private LinearLayout shareLeadingLayout;
    @ViewInject(R.id.questioner_avatar) private CircleImageView questionerAvatar;
    @ViewInject(R.id.questioner_name) private TextView questionerName;
    @ViewInject(R.id.question) private LinearLayout questionLayout;
    @ViewInject(R.id.expert_avatar) private CircleImageView expertAvatar;
    @ViewInject(R.id.like_layout) private LinearLayout likeLayout;
    @ViewInject(R.id.watch_layout) private LinearLayout watchLayout;
    @ViewInject(R.id.recycle_view_answer) private RecyclerViewForScrollView answerList;
    @ViewInject(R.id.layout_answer_pay) private LinearLayout answerPayLayout;
    @ViewInject(R.id.layout_answer_unpay) private LinearLayout answerUnpayLayout;
    @ViewInject(R.id.tv_watch) private TextView watchText;
    @ViewInject(R.id.tv_no_answer) private TextView noAnswerText;
    @ViewInject(R.id.time) private TextView timeText;
    @ViewInject(R.id.count) private TextView viewCountText;
    @ViewInject(R.id.iv_question_like) private ImageView likeIcon;
    @ViewInject(R.id.tv_liked_count) private TextView likedCountText;
    @ViewInject(R.id.expert_detail_layout) private RelativeLayout expertDetailLayout;
    @ViewInject(R.id.expert_detail_name) private TextView expertNameText;
    @ViewInject(R.id.expert_detail_focus) private TextView focusText;
    @ViewInject(R.id.expert_detail_des) private TextView briefText;
    @ViewInject(R.id.iv_bottom_expert_avatar)private CircleImageView bottomExpertAvatar;
    @ViewInject(R.id.share) private ImageView shareButton;
    @ViewInject(R.id.center_view)private MyScrollview centerView;

    /**
     * Bottom input bar. updateAskHint decides whether it shows and what its hint says, and the
     * audio button toggles recordLayout open and closed.
     */
    @ViewInject(R.id.response_edittext) private EditText responseEdit;
    @ViewInject(R.id.audio) private ImageView audioButton;
    @ViewInject(R.id.layout_record)private LinearLayout recordLayout;
    @ViewInject(R.id.record_icon)private RecordCircleView recordIcon;
    @ViewInject(R.id.layout_expert_tip)private LinearLayout expertTipLayout;
    @ViewInject(R.id.expert_tip)private TextView expertTipText;
    @ViewInject(R.id.pinglun)LinearLayout commentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // instance is assigned only after super.onCreate, which is also where the injected views
        // become usable.
        super.onCreate(savedInstanceState);
        instance = this;
        gson = new Gson();
        Bundle bundle = getIntent().getExtras();

        // When the extras carry tid, or there is no link, tid and pid come from the extras, and
        // fromComment is read only when the intent is not from a URL scheme. Otherwise they come
        // from the URI query, and fromUrlScheme is forced to true so that back goes to the welcome
        // or main screen.
        if(bundle != null && (getIntent().getData() == null || bundle.containsKey("tid"))){
            fromUrlScheme = bundle.getBoolean("fromUrlScheme", false);
            if(fromUrlScheme){
                tid = bundle.getString("tid");
                pid =  bundle.getString("pid");
            }else{
                tid = getIntent().getStringExtra("tid");
                pid = getIntent().getStringExtra("pid");
                fromComment = getIntent().getBooleanExtra("isFromComment", false);
            }
        }else{
            Uri uri = getIntent().getData();
            if(uri != null){
                tid = uri.getQueryParameter("tid");
                pid = uri.getQueryParameter("pid");
                fromUrlScheme = true;
            }
        }

        // uid and token are empty strings when no login is stored. Later code compares uid with
        // equals, so these must never be null.
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        token = SharedPrefs.getConfigString(this, "new_token", "");
        // Routes a tap on the input bar by role. The expert answers, a question whose cid is "68"
        // asks again without a balance check, and anyone else goes through the balance check with
        // type 2. detailInfo must already be loaded.
        responseEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(uid.equals(detailInfo.getExpert_id())){
                    // 专家则是回答提问了
                    openAnswerComment();
                }else if("68".equals(detailInfo.getCid())){
                    // cid 为 68 时无需检测泉水
                    openAskComment();
                } else {
                    // 普通用户追问
                    checkSpringWater(2);
                }
            }
        });
        centerView.setTipViews(recordLayout, audioButton);

        // The adapter is created once over replies; every later refresh only mutates that list.
        replyAdapter = new QuestionReplyAdapter(this, replies);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        answerList.setLayoutManager(layoutManager);
        answerList.setAdapter(replyAdapter);
        // Mode 0 is the full first load: bind all views, then fetch the ask price.
        loadQuestionDetail(0);
    }

    /**
     * Reports a finished share to the server. The request is sent without waiting, and its reply
     * is ignored.
     */
    private void reportShare(){
        JSONObject object = new JSONObject();
        try {
            // uid is re-read from preferences rather than trusting the field, because the viewer
            // may have logged in since the screen opened. When it is empty, no report is sent.
            uid = SharedPrefs.getConfigString(this, "new_uid", "");
            if(TextUtils.isEmpty(uid)){
                // 未登录则不上报
                return;
            }
            object.put("uid", uid);
            object.put("tag", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.sample.example/index.php/Port_v2/Community/shareArticleCallBack");
        // Like most requests here, the arguments travel as one JSON string in the "params" body
        // field; likeQuestion is the exception.
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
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
     * 检测提问、追问余额
     */
    private void checkSpringWater(final int type) {
        DialogUtils.showLoadingDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.sample.example/index.php/Port_v2/Currency/getUserSpringWater");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 1) {
                        // The balance arrives as a string inside success_response and is parsed to
                        // an int before any comparison.
                        springWater = Integer.valueOf(object.getJSONObject("success_response").getString("springwater"));
                        if(type == 0){
                            showAskSuccessDialog();
                        } else if(type == 1) {
                            // Example: with a balance of 1 the spring dialog opens. With a balance
                            // of 2 or more the cost dialog for type 1 opens, and its confirm
                            // button calls unlockAnswer.
                            if (springWater < 2) {
                                Navigator.showSpringDialog(QuestionDetailActivity.this);
                            } else {
                                showCostDialog(1);
                            }
                        }else if(type == 2){
                            // Example: with askCoin 5, a balance of 3 opens the spring dialog,
                            // while a balance of 5 opens the follow-up cost dialog.
                            if(springWater < askCoin){
                                Navigator.showSpringDialog(QuestionDetailActivity.this);
                            }else{
                                showCostDialog(2);
                            }
                        }
                    } else {
                        // A non-1 status shows the server's error_response message and does not
                        // open any dialog.
                        Toast.makeText(QuestionDetailActivity.this, object.getJSONObject("error_response").getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                // 网络错误
                Toast.makeText(QuestionDetailActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissLoadingDialog(QuestionDetailActivity.this);
            }
        });
    }

    /**
     * mode 0 binds the whole page. Modes 1 (after a reply or a recording) and 2 (after unlocking)
     * only replace detailInfo and the reply list, and they force the paid answer layout visible.
     * Share text, like count and the input bar therefore keep their values from the last mode-0
     * load.
     */
    private void loadQuestionDetail(final int mode) {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("tid", tid);
            object.put("pid", pid);
            object.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.sample.example/index.php/Port_v2/Discovery/askInfoWithVoice");

        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // JsonUtil parses the reply into a ResponseInfo whose success_response is typed as
                // QuestionDetailAllInfo; the branches below cast it back.
                ResponseInfo responseInfo = JsonUtil.parseResponse(result, QuestionDetailAllInfo.class);
                if (responseInfo.getStatus() == 1) {
                    if(mode == 0) {
                        detailInfo = (QuestionDetailAllInfo) responseInfo.getSuccess_response();
                        bindDetail();
                        // When the server sets isNeedJoin to 1, the answers are unlocked right
                        // away with no dialog or balance check, and that unlock then triggers a
                        // mode-2 reload.
                        if(detailInfo.getIsNeedJoin() == 1) {  // isNeedJoin 为 1 时直接拉取回答
                            unlockAnswer();
                        }
                    }else if(mode == 1){ // 回复或上传语音后刷新
                        detailInfo = (QuestionDetailAllInfo) responseInfo.getSuccess_response();
                        replies.clear();
                        answerUnpayLayout.setVisibility(View.GONE);
                        answerPayLayout.setVisibility(View.VISIBLE);
                        likeLayout.setVisibility(View.VISIBLE);
                        // The reply list is taken from the same response object that was just
                        // stored in detailInfo, so both stay in step.
                        replies.addAll(((QuestionDetailAllInfo) responseInfo.getSuccess_response()).getPostcomment());
                        replyAdapter.notifyDataSetChanged();
                    }else if(mode == 2) { // 解锁回答后刷新
                        detailInfo = (QuestionDetailAllInfo) responseInfo.getSuccess_response();
                        answerUnpayLayout.setVisibility(View.GONE);
                        answerPayLayout.setVisibility(View.VISIBLE);
                        likeLayout.setVisibility(View.VISIBLE);
                        replies.clear();
                        replies.addAll(((QuestionDetailAllInfo) responseInfo.getSuccess_response()).getPostcomment());
                        replyAdapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(QuestionDetailActivity.this, responseInfo.getError_response().getMsg(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(QuestionDetailActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the shared AudioPlayer and stops the reply animations whenever the screen
        // leaves the foreground, not only when it is destroyed.
        AudioPlayer.release();
        if(replyAdapter != null){
            replyAdapter.stopAnimations();
        }
    }

    /**
     * Builds the ShareHelper from the loaded detail. The share click ignores taps until this runs,
     * because shareHelper stays null before the first successful load.
     */
    private void setupShare() {
        String shareJumpUrl = detailInfo.getShareUrl();
        String shareContent;

        // Without an expert name the share text is the raw message, including any image tags.
        // Otherwise it reads as the expert having answered the quoted message, for example
        // X答了“msg”.
        if(detailInfo.getExpert() == null){
            shareContent = detailInfo.getThreadpost().getMessage();
        }else{
            shareContent = detailInfo.getExpert() + "答了“" + detailInfo.getThreadpost().getMessage() + "”";
        }
        // 构造分享辅助类
        shareHelper = new ShareHelper(this,
                shareContent,
                shareJumpUrl,
                detailInfo.getExpert_avatar(),
                "学堂圈，与优秀家长比邻而居");
        // 显示分享按钮
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * Called only from a mode-0 load. Its order matters: renderMessage needs the message, and
     * loadAskCoin runs last so updateAskHint sees the visibilities already chosen here.
     */
    private void bindDetail() {
        // 提问分享
        setupShare();
        // 提问者
        ImageLoader2.load(this, detailInfo.getThreadpost().getAvatar(), questionerAvatar);
        questionerName.setText(detailInfo.getThreadpost().getAuthor());
        // 特定格式的提问文本
        renderMessage();
        // 提问时间
        timeText.setText(detailInfo.getThreadpost().getDateline());
        // 提问被查看次数
        viewCountText.setText(detailInfo.getViewcount() + "人偷看过");
        // 答题者信息
        if(TextUtils.isEmpty(detailInfo.getFid())){
            // fid 为空时不显示答题者信息
            expertDetailLayout.setVisibility(View.GONE);
        }else{
            expertDetailLayout.setVisibility(View.VISIBLE);
        }

        expertNameText.setText(detailInfo.getExpert());
        briefText.setText(detailInfo.getBrief());
        focusText.setText(detailInfo.getFavorite() + "人关注");
        ImageLoader2.load(this, detailInfo.getExpert_avatar(), bottomExpertAvatar);

        // 点赞状态
        showLikeCount();
        if(detailInfo.isLike()){
            likeIcon.setImageResource(R.mipmap.question_liked);
        }else {
            likeIcon.setImageResource(R.mipmap.question_like);
        }

        // 是否已付费
        if(detailInfo.getIspay().equals("0")){
            if(detailInfo.getThreadpost().getComment().equals("0")){
                noAnswerText.setVisibility(View.VISIBLE);
                answerUnpayLayout.setVisibility(View.GONE);
                answerPayLayout.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                expertAvatar.setVisibility(View.GONE);
            }else{
                // 未付费且已有回答
                noAnswerText.setVisibility(View.GONE);
                answerUnpayLayout.setVisibility(View.VISIBLE);
                answerPayLayout.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
                ImageLoader2.load(this, detailInfo.getExpert_avatar(), expertAvatar);
                // Both free cases (cid "68" or isfree "1") show the free label; watch_layout uses
                // the same two tests to skip the balance check.
                if("68".equals(detailInfo.getCid())){
                    watchText.setText(getResources().getString(R.string.limit_free_to_watch));
                }else if("1".equals(detailInfo.getIsfree())){
                    watchText.setText(getResources().getString(R.string.limit_free_to_watch));
                }else{
                    watchText.setText(getResources().getString(R.string.two_spring_to_see));
                }
            }
        }else{
            // 已付费
            if(uid.equals(detailInfo.getThreadpost().getAuthorid())
                    || uid.equals(detailInfo.getExpert_id())){
                // 是提问者或专家
                if(detailInfo.getPostcomment().size() != 0){
                    // 有回复才显示分享前导布局
                    shareLeadingLayout.setVisibility(View.VISIBLE);
                }
                if(NewbieGuide.isShown(this, 8)){
                    new NewbieGuide(this, 8)
                            .addTarget(shareButton, 0)
                            .show();
                }
            }
            answerUnpayLayout.setVisibility(View.GONE);
            answerPayLayout.setVisibility(View.VISIBLE);
            likeLayout.setVisibility(View.VISIBLE);
            replies.clear();
            replies.addAll(detailInfo.getPostcomment());
            replyAdapter.notifyDataSetChanged();
            // Paid but with an empty reply list, the no-answer text is shown together with the
            // empty answer layout.
            if(detailInfo.getPostcomment().size() == 0){
                noAnswerText.setVisibility(View.VISIBLE);
            } else {
                noAnswerText.setVisibility(View.GONE);
            }
        }

        // 是专家，就只能回答提问
        if(uid.equals(detailInfo.getExpert_id())){
            answerUnpayLayout.setVisibility(View.GONE);
        }

        // 获取提问水滴消耗
        loadAskCoin();
    }

    /**
     * Example: a count of "12" gives 已收到12个赞. The span runs from index 3 (the length of 已收到) to 3
     * + 2 = 5, so only "12" turns red.
     */
    private void showLikeCount() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("已收到");
        builder.append(detailInfo.getLikeCount());
        builder.append("个赞");
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.like_text_color_red)), 3, detailInfo.getLikeCount().length() + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        likedCountText.setText(builder);
    }

    /**
     * 获取提问水滴消耗
     */
    private void loadAskCoin() {
        JSONObject object = new JSONObject();
        try {
            object.put("eid", detailInfo.getEid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.sample.example/index.php/Port_v2/Discovery/getAskSpringWater");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // askCoin changes only on status 1, but updateAskHint runs for any parsed
                    // reply and also on a network error. A failed fetch therefore still runs the
                    // fromComment step, while the input-bar setup is skipped.
                    if (object.getInt("status") == 1) {
                        askCoin = object.getJSONObject("success_response").getInt("ask_coin");
                    }
                    updateAskHint();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                updateAskHint();
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Runs once per loadAskCoin reply, which means once per mode-0 load.
     */
    private void updateAskHint(){
        // 从提问结果页过来的，就请求水滴
        if(fromComment){
            checkSpringWater(0);
        }
        // With askCoin known, the viewer is matched first as the expert, then as the question's
        // author; everyone else gets the input bar hidden.
        if(askCoin >= 0){
            // 专家查看时，显示回答提示
            if(uid.equals(detailInfo.getExpert_id())) {
                responseEdit.setHint("回答提问");
                commentLayout.setVisibility(View.VISIBLE);
                // For cid "68" the expert sees no reward tip. Otherwise the tip naming askCoin
                // shows only until a reply exists; for example, askCoin 5 shows the 5-drop reward
                // text.
                if("68".equals(detailInfo.getCid())){
                    expertTipLayout.setVisibility(View.GONE);
                }else if (detailInfo.getPostcomment().size() == 0) {
                    // 未回答时给出水滴提示
                    expertTipLayout.setVisibility(View.VISIBLE);
                    expertTipText.setText("回答用户提问后，您将获得" + askCoin + "滴泉水");
                } else {  // 回答后就不提示了
                    expertTipLayout.setVisibility(View.GONE);
                }
            }else if(uid.equals(detailInfo.getThreadpost().getAuthorid())){ // 非专家时，是提问者就显示提问提示
                commentLayout.setVisibility(View.VISIBLE);
                responseEdit.setHint("再提一个问题...");
                // The question's author gets a pen icon in place of the audio toggle, and
                // setClickable(false) keeps the record panel closed for them.
                audioButton.setImageResource(R.mipmap.pen);
                audioButton.setClickable(false);
                expertTipLayout.setVisibility(View.GONE);
            }
            else{
                commentLayout.setVisibility(View.GONE);
                expertTipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 提问成功后弹出的提示框
     */
    private void showAskSuccessDialog(){
        StringBuilder msgBuilder = new StringBuilder();
        String coinStr = String.valueOf(askCoin);
        String springStr = String.valueOf(springWater);
        msgBuilder.append("本次提问您花费 ").append(coinStr)
                .append(" 滴泉水\n还剩余 ").append(springStr).append(" 滴泉水");

        // 高亮coinStr 和 springStr
        SpannableStringBuilder builder = new SpannableStringBuilder(msgBuilder);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color)),
                "本次提问您花费 ".length(),
                "本次提问您花费 ".length() + String.valueOf(coinStr).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color)),
                "本次提问您花费 ".length() + String.valueOf(coinStr).length() + " 滴泉水\n还剩余 ".length(),
                "本次提问您花费 ".length() + String.valueOf(coinStr).length() + " 滴泉水\n还剩余 ".length() +
                        String.valueOf(springStr).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        DialogUtils.showTipDialog(this, "提问成功", builder, "知道了", false, Gravity.CENTER,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismissTipDialog();
                    }
                });
    }

    /**
     * Turns the message into a column of TextViews and ImageViews. Each image is wrapped as
     * <JZ100IMG>url</JZ100IMG>, and text may come before, between or after the images.
     */
    private void renderMessage(){
        // 先清空问题布局再注入
        questionLayout.removeAllViews();
        // 格式如: 文字<JZ100IMG>图片地址</JZ100IMG>文字<JZ100IMG>图片地址</JZ100IMG>文字
        // 前面是问题字符串，后面是图片
        ArrayList<String> imageTags = new ArrayList<>();
        // The lazy .*? makes each match one text run plus the next tag pair, and DOTALL lets the
        // text cross line breaks. Both \b sit between a word character and < or >, so the tags
        // still match literally.
        Pattern p = Pattern.compile(".*?<\\bJZ100IMG>.*?</JZ100IMG\\b>", Pattern.DOTALL);
        Matcher m = p.matcher(detailInfo.getThreadpost().getMessage());
        while (m.find()){
            imageTags.add(m.group());
        }

        // With no tag pair found, the whole message goes into a single TextView.
        if(imageTags.size() == 0) {
            // 纯文本问题
            TextView textView = new TextView(this);
            textView.setText(detailInfo.getThreadpost().getMessage());
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            questionLayout.addView(textView);
        }else{
            for(String s : imageTags){
                // Example: the match A<JZ100IMG>u1</JZ100IMG> splits into "A" and "u1</JZ100IMG>",
                // and the closing tag is then removed to leave the URL. A match that starts with
                // the tag gives an empty first piece, which selects the image-only branch.
                String[] splitStr = s.split("<\\bJZ100IMG>");  // 以"<JZ100IMG>"为分隔符，分成 图片前文字和图片url两部分
                // 1.图片前没有文字
                if(TextUtils.isEmpty(splitStr[0])){  // splitStr[0] 是问题文字描述，空则无
                    ImageView imageView = new ImageView(this);
                    ImageLoader2.load(this, splitStr[1].replace("</JZ100IMG>", ""), imageView);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    questionLayout.addView(imageView);
                }else{
                    // 2.正常文字开头，后面跟着图片
                    // 2.1 先加上前面的文字
                    TextView textView = new TextView(this);
                    textView.setText(splitStr[0]);
                    textView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    questionLayout.addView(textView);
                    // 2.2 再加上图片
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ImageLoader2.load(this, splitStr[1].replace("</JZ100IMG>", ""), imageView);
                    questionLayout.addView(imageView);
                }
            }

            // 最后一张图片之后还有文字的话，加上剩余文字
            if(!detailInfo.getThreadpost().getMessage().endsWith("</JZ100IMG>")){
                String[] lastStrSplit = detailInfo.getThreadpost().getMessage().split("</JZ100IMG\\b>");
                String lastStr = lastStrSplit[lastStrSplit.length - 1];
                TextView textView = new TextView(this);
                textView.setText(lastStr);
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                questionLayout.addView(textView);
            }
        }
    }

    @Event(value = {R.id.back,
                R.id.record_icon,
                R.id.watch_layout,
                R.id.share,
                R.id.audio,
                R.id.iv_question_like,
                R.id.expert_detail_layout})
    private void onViewClick(View view){
        switch (view.getId()) {
            case R.id.back: {
                // Launched from a link: there is no caller to return to, so a screen is started
                // instead. An empty focus_grade preference selects WelcomeActivity, anything else
                // MainActivity. onKeyDown repeats this same logic.
                if (fromUrlScheme) {
                    Intent intent = new Intent();
                    String prefStr = SharedPrefs.getConfigString(this, "focus_grade", "");
                    if (prefStr.equals("")) {
                        intent.setClass(this, WelcomeActivity.class);
                    } else {
                        intent.setClass(this, MainActivity.class);
                    }
                    startActivity(intent);
                } else if (fromComment) { // 从提问页面过来的
                    Intent intent = new Intent(this, MyQuestionActivity.class);
                    intent.putExtra("showMyQuestion", true);
                    startActivity(intent);
                } else {
                    // A normal launch returns RESULT_OK, adding ispay as "isPay" when it is known,
                    // so the caller can update its list.
                    Intent intent = new Intent();
                    if (detailInfo != null && detailInfo.getIspay() != null) {
                        intent.putExtra("isPay", detailInfo.getIspay());
                    }
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            }
            case R.id.share:{
                if(shareHelper != null){
                    shareHelper.share2(shareListener);
                }
                break;
            }
            case R.id.audio:{
                // Toggles the record panel and swaps the audio icon to match; REQUEST_RECORD
                // success closes the panel again.
                if(recordLayout.getVisibility() == View.GONE){
                    audioButton.setImageResource(R.mipmap.btn_audio_select);
                    recordLayout.setVisibility(View.VISIBLE);
                }else{
                    audioButton.setImageResource(R.mipmap.btn_audio_normal);
                    recordLayout.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.record_icon:{
                // RecordActivity gets the thread ids plus uid and token, and reports back with a
                // boolean "success" extra that onActivityResult checks.
                Intent intent = new Intent(this, RecordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("tid", tid);
                intent.putExtra("pid", pid);
                intent.putExtra("fid", detailInfo.getFid());
                intent.putExtra("fuid", detailInfo.getThreadpost().getAuthorid());
                intent.putExtra("uid", uid);
                intent.putExtra("token", token);
                startActivityForResult(intent, REQUEST_RECORD);
                break;
            }
            case R.id.watch_layout:{
                // A viewer with no login is sent to log in first. REQUEST_LOGIN then refreshes uid
                // and token but does not reload the page, so a second tap is needed to unlock.
                if(TextUtils.isEmpty(uid)){
                    Navigator.startLoginForResult(this, REQUEST_LOGIN);
                }else{
                    if(detailInfo != null && detailInfo.getCid() != null){
                        // Free questions are unlocked directly; otherwise the balance is checked
                        // against the 2-drop price first.
                        if("68".equals(detailInfo.getCid())){
                            unlockAnswer();
                        }else if("1".equals(detailInfo.getIsfree())){
                            unlockAnswer();
                        }else{
                            checkSpringWater(1);
                        }
                    }
                }
                break;
            }
            case R.id.iv_question_like:{
                // Liking can only be done once: once isLike is true the tap does nothing, and
                // there is no unlike request.
                if(!detailInfo.isLike()){
                    likeQuestion();
                }
                break;
            }
            case R.id.expert_detail_layout:{
                openExpertDetail();
                break;
            }
        }
    }

    /**
     * Unlike the other calls, this sends plain body fields instead of one JSON "params" string. A
     * status-1 reply returns the new total in "sum".
     */
    private void likeQuestion() {
        RequestParams request = new RequestParams("https://api.sample.example/index.php/Port_v2/Community/giveThumbUp");
        request.addBodyParameter("uid", uid);
        request.addBodyParameter("tid", tid);
        request.addBodyParameter("pid", pid);
        request.addBodyParameter("do", "support");
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getInt("status") == 1){
                        likeIcon.setImageResource(R.mipmap.question_liked);
                        // The local model is updated in place so showLikeCount and the next tap
                        // see the liked state without a reload.
                        detailInfo.setLike(true);
                        detailInfo.setLikeCount(object.getString("sum"));
                        showLikeCount();
                    }else{
                        Toast.makeText(QuestionDetailActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                Toast.makeText(QuestionDetailActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void openExpertDetail() {
        if(detailInfo != null){
            Intent intent = new Intent(this, ExpertDetailActivity.class);
            intent.putExtra("fromQuestionDetail", true);
            intent.putExtra("fid", detailInfo.getFid());
            intent.putExtra("eid", detailInfo.getEid());
            startActivity(intent);
        }
    }

    /**
     * type 1 is the 2-drop unlock and any other value is the follow-up price askCoin. The dialog
     * is shown before setContentView, so its child views exist only after that call. Only the
     * balance digits are coloured.
     */
    private void showCostDialog(final int type){
        questionDialog = new Dialog(this, R.style.MyDialog);
        questionDialog.setCanceledOnTouchOutside(true);
        questionDialog.show();
        questionDialog.setContentView(R.layout.dialog_question);
        TextView textView = (TextView) questionDialog.findViewById(R.id.textDialogTitle);
        if(type == 1){  // 查看答案消耗2滴泉水，用户还有? 滴。
            String msg = "查看答案，需扣除您2滴泉水，您现在还有" + String.valueOf(springWater) + "滴泉水";
            SpannableStringBuilder builder = new SpannableStringBuilder(msg);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color)),
                    "查看答案，需扣除您2滴泉水，您现在还有".length(),
                    "查看答案，需扣除您2滴泉水，您现在还有".length() + String.valueOf(springWater).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        }else{
            // 再提一个问题，需扣除您? 滴泉水，您现在还有? 滴泉水
            String msg = "再提一个问题，需扣除您" + this.askCoin + "滴泉水，您现在还有";
            // Example: with askCoin 5 and springWater 12, msg ends with 您现在还有, and the span covers
            // msg.length() to msg.length() + 2, which is "12".
            String msgEnd = msg + String.valueOf(springWater) + "滴泉水";
            SpannableStringBuilder builder = new SpannableStringBuilder(msgEnd);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color)),
                    msg.length(), msg.length() + String.valueOf(springWater).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(builder);
        }
        ((Button)questionDialog.findViewById(R.id.dialog_button_question_cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        questionDialog.dismiss();
                    }
                });
        ((Button)questionDialog.findViewById(R.id.dialog_button_question_commit))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming either unlocks the answers or opens the ask screen; the
                        // dialog is dismissed in both cases.
                        if(type == 1){
                            unlockAnswer();
                        }else{
                            openAskComment();
                        }
                        questionDialog.dismiss();
                    }
                });
    }

    /**
     * 花费提问水滴后，拉取回答
     */
    private void unlockAnswer() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", uid);
            object.put("tid", tid);
            object.put("pid", pid);
            object.put("token", token);
            // endTimestamp is sent only when the loaded detail carries one.
            if(!TextUtils.isEmpty(detailInfo.getEndTimestamp())) {
                object.put("endTimestamp", detailInfo.getEndTimestamp());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        RequestParams request = new RequestParams("https://api.sample.example/index.php/Port_v2/Discovery/keekAnswer");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getInt("status") == 1){
                        loadQuestionDetail(2);
                    }else{
                        Toast.makeText(QuestionDetailActivity.this, object.getJSONObject("error_response").getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String error) {
                Toast.makeText(QuestionDetailActivity.this, "链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Opens the comment screen in answer mode for the expert, passing the question text and the
     * author's id as fuid; its result comes back as REQUEST_COMMENT.
     */
    private void openAnswerComment() {
        Intent intent = new Intent(this, NewCommentActivity.class);
        intent.putExtra("commentType", "commentFollow");
        intent.putExtra("isAnswerQuestion", true);
        intent.putExtra("questionContent", detailInfo.getThreadpost().getMessage());
        intent.putExtra("fid", detailInfo.getFid());
        intent.putExtra("tid", tid);
        intent.putExtra("pid", pid);
        intent.putExtra("fuid", detailInfo.getThreadpost().getAuthorid());
        startActivityForResult(intent, REQUEST_COMMENT);
    }

    /**
     * Opens the comment screen in ask mode for a follow-up question. It is reached after the cost
     * dialog, or directly when cid is "68".
     */
    private void openAskComment() {
        Intent intent = new Intent(this, NewCommentActivity.class);
        intent.putExtra("commentType", "comment");
        intent.putExtra("tid", tid);
        intent.putExtra("fid", detailInfo.getFid());
        intent.putExtra("isAskQuestion", true);
        startActivityForResult(intent, REQUEST_COMMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share SDK results are forwarded only once a ShareHelper exists, meaning after a
        // successful mode-0 load.
        if(shareHelper != null) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode){
            case REQUEST_COMMENT:{
                // The reload does not depend on resultCode. A question that had no comments gets a
                // full mode-0 rebind, because its unpaid or no-answer layout has to change;
                // otherwise a mode-1 list refresh is enough.
                if(detailInfo.getThreadpost().getComment().equals("0")){
                    loadQuestionDetail(0);
                }else{
                    loadQuestionDetail(1);
                }
                break;
            }
            case REQUEST_RECORD:{
                // Only a recording that returns "success" true closes the record panel and
                // refreshes the list; a cancel leaves the panel as it was.
                if(data != null && data.getBooleanExtra("success", false)){
                    audioButton.setImageResource(R.mipmap.btn_audio_normal);
                    recordLayout.setVisibility(View.GONE);
                    loadQuestionDetail(1);
                }
                break;
            }
            case REQUEST_LOGIN:{
                // 登录后重新读取
                uid = SharedPrefs.getConfigString(this, "new_uid", "");
                token = SharedPrefs.getConfigString(this, "new_token", "");
                break;
            }
        }
    }

    /**
     * The back key runs the same leave logic as the back button and returns true to consume the
     * event; every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // 使之完成逻辑和返回按钮一致
        if(keyCode == android.view.KeyEvent.KEYCODE_BACK ){
            if(fromUrlScheme){
                Intent intent = new Intent();
                String prefStr = SharedPrefs.getConfigString(this, "focus_grade", "");
                if(prefStr.equals("")){
                    intent.setClass(this, WelcomeActivity.class);
                }else{
                    intent.setClass(this, MainActivity.class);
                }
                startActivity(intent);
            }else if(fromComment){  // 从提问页面过来的
                Intent intent = new Intent(this, MyQuestionActivity.class);
                intent.putExtra("showMyQuestion", true);
                startActivity(intent);
            }else{
                Intent intent = new Intent();
                if(detailInfo != null && detailInfo.getIspay() != null){
                    intent.putExtra("isPay", detailInfo.getIspay());
                }
                setResult(RESULT_OK, intent);
            }
            finish();
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle so it does not keep pointing at a destroyed screen.
        super.onDestroy();
        shareHelper = null;
        instance = null;
    }

    /**
     * Passed to shareHelper.share2. Only a success on one of the five listed SHARE_MEDIA targets
     * shows the toast and calls reportShare; a success on any other target is ignored, and cancel
     * is silent.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // 分享成功后上报
            if (share_media == SHARE_MEDIA.WEIXIN || share_media ==  SHARE_MEDIA.WEIXIN_CIRCLE
                    || share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE
                    || share_media == SHARE_MEDIA.SINA) {
                Toast.makeText(QuestionDetailActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
                reportShare();
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable t) {
            Toast.makeText(QuestionDetailActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };
}
