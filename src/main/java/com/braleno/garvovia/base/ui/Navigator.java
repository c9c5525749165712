/*
 * Static helpers that move the user between screens and adjust an Activity's window. Most routes
 * build an explicit Intent, attach string-keyed extras and start it at once. openSchool,
 * openSchoolDetail and openExpertAsk first post a JSON "params" form field through
 * HttpRequestManager and only choose the target activity inside the success callback. The banner,
 * index-thread and campaign routers switch on a type string from an entity and copy its generic
 * content fields into the extras each screen reads. The logged-in user id is shared through
 * SharedPrefs under "new_uid": onLoginSuccess writes it and several routes read it back.
 */
package com.braleno.garvovia.base.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.LoginActivity;
import com.melsalio.jiazhan100.DayTaskActivity;
import com.melsalio.jiazhan100.ExpertClassifyListActivity;
import com.melsalio.jiazhan100.ExpertDetailActivity;
import com.melsalio.jiazhan100.LiveDetailActivity;
import com.melsalio.jiazhan100.MainActivity;
import com.melsalio.jiazhan100.NewAllSchoolActivity;
import com.melsalio.jiazhan100.NewBindPhoneActivity;
import com.melsalio.jiazhan100.NewCommentActivity;
import com.melsalio.jiazhan100.NewLiveReplayListActivity;
import com.melsalio.jiazhan100.NewLoginActivity;
import com.melsalio.jiazhan100.NewSchoolInfoActivity;
import com.melsalio.jiazhan100.QuestionDetailActivity;
import com.melsalio.jiazhan100.QuestionTagActivity;
import com.melsalio.jiazhan100.R;
import com.melsalio.jiazhan100.RechargeActivity;
import com.melsalio.jiazhan100.SchoolActivity;
import com.melsalio.jiazhan100.SchoolInfoActivity;
import com.melsalio.jiazhan100.SecondEditionSchoolActivity;
import com.melsalio.jiazhan100.ShortMessageActivity;
import com.melsalio.jiazhan100.TakePassWord;
import com.melsalio.jiazhan100.ThreadCollectionActivity;
import com.melsalio.jiazhan100.VideoReplayActivity;
import com.melsalio.jiazhan100.WebActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.entity.CampaignInfo;
import com.braleno.garvovia.entity.ExpertUrlInfo;
import com.braleno.garvovia.entity.IndexThreadInfo;
import com.braleno.garvovia.entity.LunBoInfo;
import com.braleno.garvovia.entity.NewExpertListInfo;
import com.braleno.garvovia.entity.NewPhoneRegisterLoginInfo;
import com.braleno.garvovia.entity.SchoolParticularsInfo;
import com.braleno.garvovia.entity.SchoolVersionInfo;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.AppConstants;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Has no fields and only static methods, so nothing is kept between calls except what SharedPrefs
 * holds and the static instance references of the login and main activities.
 */
public class Navigator {


    /**
     * Opens the expert category list with a bare intent that carries no extras.
     */
    public static void openExpertClassifyList(Context context, String feidId, String expertMall) {
        Intent intent = new Intent(context, ExpertClassifyListActivity.class);
        context.startActivity(intent);
    }

    public static void openOrders(Context context) {
        // When no user is stored, the fallback empty string turns this into just "uid=", so the
        // order page is still opened with an empty id.
        String uid = "uid=" + SharedPrefs.getConfigString(context, "new_uid", "");
        try {
            URLEncoder.encode(uid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The uid pair is joined to the query string as built above, for example "uid=42" gives
        // "...getUserOrderNew?uid=42".
        final String url = "https://api.example/index.php/Port_v2/User/getUserOrderNew?" + uid;
        // TakePassWord is the screen given a url and title throughout this class; here the
        // showShare extra is set to false.
        final Intent intent = new Intent(context, TakePassWord.class);

        intent.putExtra("url", url);
        intent.putExtra("title", "我的订单");
        intent.putExtra("showShare", false);

        context.startActivity(intent);
    }

    /**
     * Builds a two-button dialog; each button opens its own screen and then dismisses the dialog,
     * and a touch outside the dialog cancels it.
     */
    public static void showSpringDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The content view is set after show(), and the two buttons are looked up on the dialog
        // only after that, because findViewById searches the content just set.
        dialog.setContentView(R.layout.dialog_get_spring);

        TextView textview = (TextView) dialog.findViewById(R.id.task_get_spring);

        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DayTaskActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });


        // The same TextView variable is reused for the second button; the first listener is
        // already attached, so reassigning it is harmless.
        textview = (TextView) dialog.findViewById(R.id.recharge_get_spring);
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RechargeActivity.class);
                context.startActivity(intent);
                dialog.dismiss();

            }
        });

    }


    /**
     * No loading dialog is shown here, and onFinished is empty, so a failed or slow request only
     * produces the toast from onError.
     */
    public static void openSchool(final Context context, final String schoolId) {
        JSONObject jsonObject = new JSONObject();

        try {
            // If the put fails, the failure is only logged and the request is still sent with
            // whatever the object holds.
            jsonObject.put("schoolId", schoolId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/School/getSchoolVersion");
        // The server reads a single form field named "params" holding JSON text, for example
        // {"schoolId":"12"}; the id is sent as a string.
        request.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(String jsonResponse) {
                ResponseInfo<SchoolVersionInfo> successInfo = JsonUtil.parseResponse(jsonResponse, SchoolVersionInfo.class);
                Intent intent;
                // Edition 0 opens NewSchoolInfoActivity and edition 1 opens SchoolActivity; any
                // other value, for example 2, falls through to SecondEditionSchoolActivity.
                if (successInfo.getSuccess_response().getEdition() == 0) {
                    intent = new Intent(context, NewSchoolInfoActivity.class);
                    // Integer.valueOf requires schoolId to be a decimal integer string; anything
                    // else throws NumberFormatException inside this callback, and no screen opens.
                    intent.putExtra("schoolId", Integer.valueOf(schoolId));
                } else if (successInfo.getSuccess_response().getEdition() == 1) {
                    intent = new Intent(context, SchoolActivity.class);
                    intent.putExtra("schoolId", Integer.valueOf(schoolId));
                } else {
                    intent = new Intent(context, SecondEditionSchoolActivity.class);
                    intent.putExtra("schoolId", Integer.valueOf(schoolId));
                }
                context.startActivity(intent);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, "未能获取到学校信息，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Shows a blocking "loading" message dialog before the request and relies on onFinished to
     * close it.
     */
    public static void openSchoolDetail(final Context context, String schoolId) {
        DialogUtils.showMessageDialog(context, "加载中...");
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uid", String.valueOf(SharedPrefs.getConfigString(context, "new_uid", "")));
            jsonObject.put("schoolId", schoolId);
            // Asks for the first page of the school's content.
            jsonObject.put("page", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/School/getSchoolDetails");
        request.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(String jsonResponse) {
                ResponseInfo<SchoolParticularsInfo> successInfo = JsonUtil.parseResponse(jsonResponse, SchoolParticularsInfo.class);
                Intent intent;
                // Version 0 hands every fetched field to SchoolInfoActivity as extras. Any other
                // version opens SchoolActivity with only the id, and that id is taken from the
                // response rather than from the argument.
                if (successInfo.getSuccess_response().getVersion() == 0) {
                    intent = new Intent(context, SchoolInfoActivity.class);
                    intent.putExtra("schoolId", successInfo.getSuccess_response().getSchool_id());
                    intent.putExtra("schoolName", successInfo.getSuccess_response().getName());
                    intent.putExtra("schoolIcon", successInfo.getSuccess_response().getIcon());
                    intent.putExtra("schoolThreads", successInfo.getSuccess_response().getThreads());
                    intent.putExtra("followStatus", successInfo.getSuccess_response().getFollow_status());
                    intent.putExtra("description", successInfo.getSuccess_response().getDes());
                    intent.putExtra("followNum", successInfo.getSuccess_response().getFollow_num());
                    intent.putExtra("schoolType", successInfo.getSuccess_response().getEdu_level());


                } else {
                    intent = new Intent(context, SchoolActivity.class);
                    intent.putExtra("schoolId", successInfo.getSuccess_response().getSchool_id());
                }

                context.startActivity(intent);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, "未能获取到学校信息，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                // Closing the message dialog here, rather than in onSuccess, means it is also
                // closed when the request fails.
                DialogUtils.dismissMessageDialog(context);
            }
        });

    }


    /**
     * Banner "vodlist", "videolivelist" and "voicelivelist" entries call this with type 2, 1 and 3
     * and the same category value.
     */
    public static void openLiveReplayList(Context context, int type, int categoryId) {
        Intent intent = new Intent(context, NewLiveReplayListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }


    public static void openAllSchool(Context context, int chosenClassify) {
        Intent intent = new Intent();
        intent.setClass(context, NewAllSchoolActivity.class);
        intent.putExtra("chosenClassify", chosenClassify);
        context.startActivity(intent);
    }

    /**
     * Opens the comment editor for one fixed topic and forum, with the anonymous and ask-question
     * flags both set to true.
     */
    public static void openComment(Context context) {
        Intent intent = new Intent(context, NewCommentActivity.class);
        // 这是话题的评论
        intent.putExtra("commentType", "comment");
        intent.putExtra("tid", "664353");//话题id
        intent.putExtra("fid", "1541");
        intent.putExtra("isAnonymous", true);

        intent.putExtra("isAskQuestion", true);

        context.startActivity(intent);

    }


    /**
     * 打开QQ聊天窗
     *
     * @param context
     * @param qq      qq号码
     */
    public static void openQqChat(Context context, String qq) {
        // The chat URI is handled by the QQ client, so the installation check comes first; without
        // it, startActivity would have no app to resolve the intent.
        if (AppConstants.isQqInstalled(context)) {
            // The number is appended without encoding, so it should already contain only digits.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "请安装QQ客户端后再试", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Prefers a QQ chat with a fixed support number. Without QQ, it falls back to an in-app
     * message thread with a fixed user, and a visitor who is not logged in is sent to the login
     * screen instead.
     */
    public static void openCustomerService(Context context) {
        if (AppConstants.isQqInstalled(context)) {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=1234567890";
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            String uid = SharedPrefs.getConfigString(context, "new_uid", "");
            // This intent is only used in the logged-in branch; the login path starts its own
            // intent through startLogin.
            Intent intent = new Intent();
            if (TextUtils.isEmpty(uid)) {
                startLogin(context);
            } else {
                intent.setClass(context, ShortMessageActivity.class);
                intent.putExtra("fuid", "138610");
                intent.putExtra("fUserName", "客服");

                context.startActivity(intent);
            }
        }
    }


    /**
     * Returns true when some app accepted the intent and false when startActivity threw, for
     * example when no installed app handles the scheme.
     */
    public static boolean openQmQrCode(Context context, String qmcode) {
        Intent intent = new Intent();
        // qmcode goes at the end of a parameter that is already percent-encoded, so it is inserted
        // as given and is not encoded again.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qmcode));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same editor as openComment; the two are told apart by commentType, which is
     * "postnote" here and "comment" there, and isgroup is passed as the string "0".
     */
    public static void openPostNote(Context context, String fid, String title) {
        Intent intent = new Intent(context, NewCommentActivity.class);
        intent.putExtra("fid", fid);
        intent.putExtra("title", title);
        intent.putExtra("isgroup", "0");
        intent.putExtra("commentType", "postnote");
        context.startActivity(intent);
    }

    /**
     * A switch on a String throws NullPointerException when getType() returns null, so every
     * banner needs a type. An unknown type reaches default and opens nothing.
     */
    public static void openBanner(Context context, LunBoInfo lunBoInfo) {
        Intent intent = new Intent();
        switch (lunBoInfo.getType()) {
            // Topic banners go to WebActivity with the stored uid. isShowMyReply is passed as the
            // string "-1", not as a number.
            case "tid":/*评论     话题id  	是*/
                intent.setClass(context, WebActivity.class);
                String uid = SharedPrefs.getConfigString(context, "new_uid", "");
                intent.putExtra("fromAdvNews", true);
                intent.putExtra("shareUrl", lunBoInfo.getShareurl());
                intent.putExtra("tid", lunBoInfo.getContent());
                intent.putExtra("uid", uid);
                intent.putExtra("isShowMyReply", "-1");
                intent.putExtra("title", lunBoInfo.getTitle());
                context.startActivity(intent);

                break;
            case "fid":/*进入学校 学校主贴id        	是*/
                // School banners go through the network lookup in openSchool, so the screen
                // appears only after the request succeeds.
                Navigator.openSchool(context, lunBoInfo.getContent());
                break;
            case "url":/*链接打开    */
                intent.setClass(context, TakePassWord.class);
                intent.putExtra("shareUrl", lunBoInfo.getShareurl());
                intent.putExtra("url", lunBoInfo.getContent());
                intent.putExtra("title", lunBoInfo.getTitle());
                intent.putExtra("shareDes", lunBoInfo.getShareDes());

                context.startActivity(intent);
                break;
            case "eid":/*专家主页 专家id       	是*/
                intent.setClass(context, ExpertDetailActivity.class);
                intent.putExtra("fromAdv", true);
                intent.putExtra("shareUrl", lunBoInfo.getShareurl());
                intent.putExtra("fid", lunBoInfo.getContent());
                // For expert banners, content holds the fid and content_ext holds the expert id,
                // the reverse of how the names might read.
                intent.putExtra("eid", lunBoInfo.getContent_ext());
                context.startActivity(intent);
                break;
            case "collection":/*话题集合id     	是*/
                intent.setClass(context, ThreadCollectionActivity.class);
                intent.putExtra("collectionId", lunBoInfo.getContent());
                context.startActivity(intent);
                break;
            case "ask":/*专家问答页   	话题id	是*/
                intent.setClass(context, QuestionDetailActivity.class);
                intent.putExtra("tid", lunBoInfo.getContent());
                // content and content_ext carry the topic id and post id here, and in the
                // "labelid" case below they carry the label name and label id.
                intent.putExtra("pid", lunBoInfo.getContent_ext());
                context.startActivity(intent);
                break;
            case "labelid": /*标签话题列表        	标签名称id	是*/
                intent.setClass(context, QuestionTagActivity.class);
                intent.putExtra("labelName", lunBoInfo.getContent());
                intent.putExtra("labelId", lunBoInfo.getContent_ext());
                context.startActivity(intent);
                break;
            case "vod":/*直播回放 */
                intent.setClass(context, VideoReplayActivity.class);
                intent.putExtra("replayId", lunBoInfo.getContent());
                context.startActivity(intent);
                break;
            case "videolive":
                intent.setClass(context, LiveDetailActivity.class);
                intent.putExtra("liveid", lunBoInfo.getContent());
                context.startActivity(intent);
                break;
            case "voicelive":
                intent.setClass(context, TakePassWord.class);
                intent.putExtra("title", lunBoInfo.getTitle());
                intent.putExtra("liveid", lunBoInfo.getContent());
                // Voice lives open in TakePassWord: the live id comes from content and the page
                // url from content_ext.
                intent.putExtra("url", lunBoInfo.getContent_ext());
                context.startActivity(intent);
                break;
            case "vodlist":/*回放列表 */
                openLiveReplayList(context, 2, 99);
                break;
            case "videolivelist":
                openLiveReplayList(context, 1, 99);
                break;
            case "voicelivelist":/*回放列表 */
                openLiveReplayList(context, 3, 99);
                break;
            default:
                break;
        }
    }


    /**
     * Fetches the expert's ask-page info before opening ExpertDetailActivity, so the screen gets
     * both the list entry and the server data. The uid comes from the caller, not from
     * SharedPrefs.
     */
    public static void openExpertAsk(final Context context, final NewExpertListInfo expertInfo, String uidx) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("eid", expertInfo.getId());
            jsonObject.put("fid", expertInfo.getFid());
            jsonObject.put("uid", uidx);
            // client is sent as the integer 0 along with the expert and user ids.
            jsonObject.put("client", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getExpertAskUrl");
        request.addBodyParameter("params", jsonObject.toString());

        HttpRequestManager.sendRequest(request, new RequestCallback() {

            @Override
            public void onSuccess(String jsonResponse) {
                ResponseInfo<ExpertUrlInfo> successInfo = JsonUtil.parseResponse(jsonResponse, ExpertUrlInfo.class);
                // Only status 1 counts as success. Any other status shows the server's own error
                // message, which assumes the error_response part of the reply is present.
                if (successInfo.getStatus() == 1) {
                    ExpertUrlInfo urlInfo = successInfo.getSuccess_response();
                    Intent intent = new Intent();
                    intent.setClass(context, ExpertDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Both objects travel through Bundle.putSerializable, so each is serialized
                    // into the intent and the receiving screen gets copies.
                    bundle.putSerializable("expertInfo", expertInfo);
                    bundle.putSerializable("expertUrlInfo", urlInfo);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, successInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, "获取行家信息失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Unlike openBanner and openCampaign, most cases here only prepare the intent and break to one
     * shared startActivity at the end. The cases that start their own activity return early
     * instead.
     */
    public static void openIndexThread(Context context, IndexThreadInfo threadInfo) {
        Intent intent = new Intent();
        // As in openBanner, a null jump type makes this switch throw NullPointerException.
        switch (threadInfo.getJumpType()) {
            case "tid":
                intent.setClass(context, WebActivity.class);
                intent.putExtra("fromAdvNews", true);
                intent.putExtra("shareUrl", threadInfo.getShareUrl());
                // getTid() is reused by every case for a different key, for example the topic id
                // here, the school id for "fid", the page url for "url" and the collection id for
                // "collection".
                intent.putExtra("tid", threadInfo.getTid());
                intent.putExtra("isShowMyReply", "-1");
                intent.putExtra("title", threadInfo.getTitle());
                context.startActivity(intent);

                return;
            case "fid":
                // openSchool starts its own activity once the request returns
                Navigator.openSchool(context, threadInfo.getTid());
                return;
            case "url":/*链接打开    */
                intent.setClass(context, TakePassWord.class);
                intent.putExtra("shareUrl", threadInfo.getShareUrl());
                intent.putExtra("url", threadInfo.getTid());
                intent.putExtra("title", threadInfo.getTitle());
                break;
            case "eid":/*专家主页 专家id       	是*/
                intent.setClass(context, ExpertDetailActivity.class);
                intent.putExtra("fromAdv", true);
                intent.putExtra("shareUrl", threadInfo.getShareUrl());
                intent.putExtra("fid", threadInfo.getTid());
                // getExtras() supplies the second value where a case needs two, such as the expert
                // id here and the post id for "ask".
                intent.putExtra("eid", threadInfo.getExtras());
                break;
            case "collection":
                intent.setClass(context, ThreadCollectionActivity.class);
                intent.putExtra("collectionId", threadInfo.getTid());
                break;
            case "ask":/*专家问答页   	话题id	是*/
                intent.setClass(context, QuestionDetailActivity.class);
                intent.putExtra("tid", threadInfo.getTid());
                intent.putExtra("pid", threadInfo.getExtras());
                break;
            case "vod":/*直播回放 */
                intent.setClass(context, VideoReplayActivity.class);
                intent.putExtra("replayId", threadInfo.getTid());
                break;
            case "videolive":
                intent.setClass(context, LiveDetailActivity.class);
                intent.putExtra("liveid", threadInfo.getTid());
                break;
            case "voicelive":
                intent.setClass(context, TakePassWord.class);
                intent.putExtra("title", threadInfo.getTitle());
                intent.putExtra("liveid", threadInfo.getTid());
                intent.putExtra("url", threadInfo.getExtras());
                break;
            default:
                // Returning here means an intent with no target class is never passed to
                // startActivity.
                return;
        }
        context.startActivity(intent);
    }


    /**
     * Campaigns carry two generic fields, param and param1, whose meaning depends on the type.
     * "haoke" uses param1 as its url, "url" uses param, and "voicelive" uses param as the live id
     * and param1 as the url.
     */
    public static void openCampaign(Context context, CampaignInfo campaignInfo) {
        Intent intent = new Intent();
        switch (campaignInfo.getType()) {
            case "haoke":
                intent.setClass(context, TakePassWord.class);
                intent.putExtra("url", campaignInfo.getParam1());
                intent.putExtra("title", campaignInfo.getTitle());
                context.startActivity(intent);
                break;
            case "tid":/*评论     话题id  	是*/
                intent.setClass(context, WebActivity.class);
                intent.putExtra("fromAdvNews", true);
                intent.putExtra("tid", campaignInfo.getParam());
                // The stored uid is read at click time, so a user who just logged in is sent with
                // the new id.
                intent.putExtra("uid", SharedPrefs.getConfigString(context, "new_uid", ""));
                intent.putExtra("isShowMyReply", "-1");
                intent.putExtra("title", campaignInfo.getTitle());
                context.startActivity(intent);
                break;
            case "vod":/*直播回放 */
                intent.setClass(context, VideoReplayActivity.class);
                intent.putExtra("replayId", campaignInfo.getParam());
                context.startActivity(intent);
                break;

            case "videolive":
                intent.setClass(context, LiveDetailActivity.class);
                intent.putExtra("liveid", campaignInfo.getParam());
                context.startActivity(intent);
                break;
            case "voicelive":
                intent.setClass(context, TakePassWord.class);
                intent.putExtra("title", campaignInfo.getTitle());
                intent.putExtra("liveid", campaignInfo.getParam());
                intent.putExtra("url", campaignInfo.getParam1());
                context.startActivity(intent);
                break;
            case "url":/*链接打开    */
                intent.setClass(context, TakePassWord.class);
                intent.putExtra("url", campaignInfo.getParam());
                intent.putExtra("title", campaignInfo.getTitle());
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Forwards a named event and its string attributes to Umeng analytics through
     * MobclickAgent.onEvent.
     */
    public static void logEvent(Context context, String event, Map<String, String> map) {
        MobclickAgent.onEvent(context, event, map);
    }


    /**
     * On API 19 and above, the status bar is first made translucent so that the tint view placed
     * by SystemBarTintManager shows through in status_bar_color. Below 19, only the tint manager
     * calls run.
     */
    public static void setupStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentFlag(activity, true);
        }

        SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.status_bar_color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentFlag(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the translucent-status bit without touching the other window flags, and AND
            // with the complement clears only that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Changes to the attributes object take effect only once it is passed back through
        // setAttributes.
        win.setAttributes(winParams);
    }

    /*
    * 设置状态栏颜色
    * */
    public static void setStatusBarColor2(Activity activity, int color) {
        // On API 21 and above, the window must draw system bar backgrounds and must not have
        // translucent status for setStatusBarColor to apply. Below 21 the call does nothing, and
        // color is an ARGB value, not a resource id.
        if (Build.VERSION.SDK_INT >= 21) {
// 5.0 以上版本的沉浸效果
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /*
    * 给布局里添加paddingTop
    * */
    public static void applyStatusBarPadding(Activity act, View view) {
        // The cast requires the view to sit in a FrameLayout, or to carry
        // FrameLayout.LayoutParams; any other parent type throws ClassCastException here.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Replaces the left, top and right padding and keeps only the bottom. For example, a 72px
        // status bar gives padding (0, 72, 0, bottom), and any earlier left or right padding is
        // lost.
        view.setPadding(0, getStatusBarHeight(act), 0, view.getPaddingBottom());
    }

    /*
    * 获取状态栏高度
    * */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework's own dimension by name. getIdentifier returns 0 when no such
        // resource exists, so the method then returns 0 and callers get no extra padding.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static void setFullScreen(Activity mContext) {
        {
            View decorView = mContext.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= 19) {
                // Immersive sticky mode, available from API 19, keeps the navigation bar hidden
                // and only shows it briefly after a swipe. Older versions get plain
                // hide-navigation, which the system clears on the next touch.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Stores the session before broadcasting, so receivers of the login action already read the
     * new uid and token from SharedPrefs.
     */
    public static void onLoginSuccess(Activity activity, NewPhoneRegisterLoginInfo registerInfo) {
        SharedPrefs.putConfigString(activity, "new_uid", registerInfo.getUid());
        SharedPrefs.putConfigString(activity, "UserName", registerInfo.getUsername());
        SharedPrefs.putConfigString(activity, "new_token", registerInfo.getToken());
        SharedPrefs.putConfigString(activity, "focus_grade", registerInfo.getNewGrade());
        activity.sendBroadcast(new Intent("com.jiazhan100.action.LOGIN"));

        // 删除各种登录页面
        if (!(activity instanceof NewLoginActivity) && NewLoginActivity.instance != null) {
            NewLoginActivity.instance.finish();
            NewLoginActivity.instance = null;
        }
        if (!(activity instanceof NewBindPhoneActivity) && NewBindPhoneActivity.instance != null) {
            NewBindPhoneActivity.instance.finish();
            NewBindPhoneActivity.instance = null;
        }
        if (!(activity instanceof LoginActivity) && LoginActivity.instance != null) {
            LoginActivity.instance.finish();
            LoginActivity.instance = null;
        }
        // MainActivity is started only when no instance is recorded, so a login begun from inside
        // the app returns to the existing main screen.
        if (MainActivity.instance == null) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
    }

    public static void startLoginForResult(Activity activity, int requestCode) {
        // The result comes back to this activity's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(activity, NewLoginActivity.class), requestCode);
    }

    public static void startLogin(Context context){
        // Opens the login screen without asking for a result, as used when openCustomerService
        // finds no stored uid.
        context.startActivity(new Intent(context,NewLoginActivity.class));
    }




}
