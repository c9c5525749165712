/*
 * Shows another user's profile. The target uid comes from the launching intent and the viewer's
 * uid from stored config. loadUserInfo posts both ids to the server and fills the name, avatar,
 * article and comment views from the reply. The same reply writes thread, post and follower
 * counts, plus the target id, into the first three entries of the shared static
 * MyCenterItem.OTHER_ITEMS list and broadcasts that list on the default EventBus. Follow and
 * message controls appear only when the viewer differs from the target; a follow tap posts a
 * toggle and, on success, reloads the profile so the button restyles.
 */
package com.melsalio.jiazhan100;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.garvovia.entity.MyCenterItem;
import com.braleno.garvovia.entity.MyFollowInfo;
import com.braleno.garvovia.entity.OtherUserInfo;
import com.braleno.garvovia.entity.message.MyCenterEvent;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.widget.CircleImageView;

import org.xutils.x;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_other_user)
public class OtherUserActivity extends FragmentActivity {

    /**
     * Uid of the profile being shown, read from the "Uid" intent extra; it must be a decimal
     * integer, since the reply callback parses it with Integer.parseInt.
     */
    private String targetUid;
    /**
     * Viewer's uid from the "new_uid" config entry; when empty it is replaced by targetUid, which
     * later hides the follow and message controls.
     */
    private String currentUid;

    @ViewInject(R.id.other_user_uname)
    TextView userNameView;
    @ViewInject(R.id.other_user_img)
    CircleImageView avatarView;
    @ViewInject(R.id.other_user_article)
    TextView articleView;
    @ViewInject(R.id.other_user_comment)
    TextView commentView;
    @ViewInject(R.id.back)
    ImageView backButton;
    @ViewInject(R.id.other_user_follow)
    TextView followButton;
    @ViewInject(R.id.other_user_msg)
    TextView messageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills every @ViewInject field; the listener setup below would dereference null views if
        // it ran before this.
        x.view().inject(this);

        targetUid = getIntent().getStringExtra("Uid");

        currentUid = SharedPrefs.getConfigString(this, "new_uid", "");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no stored login, the viewer is treated as the target, so the request still carries
        // a uid and the equality check in the reply hides the follow and message buttons.
        if(TextUtils.isEmpty(currentUid)){
            currentUid = targetUid;
        }
        // Asynchronous; the views stay at their layout defaults until the reply arrives.
        loadUserInfo();
        // FLAG_TRANSLUCENT_STATUS only exists from API 19 (KitKat), matching the @TargetApi(19) on
        // the helper.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(this, true);
        }
        SystemBarTintManager statusBarTint = new SystemBarTintManager(this);
        statusBarTint.setStatusBarTintEnabled(true);
        statusBarTint.setStatusBarTintResource(R.color.status_bar_color);

    }

    /**
     * Sets or clears the translucent-status bit by OR-ing or masking it in the window attributes;
     * nothing changes on screen until setAttributes writes them back.
     */
    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 获取他人个人信息
     */
    private void loadUserInfo() {
        // The body is one JSON object holding viewer and target uids, sent as the single form
        // field "params".
        JSONObject js = new JSONObject();
        try {
            js.put("uid", currentUid);
            js.put("fuid", targetUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/User/getUserInfoByUid");
        httpRequest.addBodyParameter("params", js.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                // A reply without success_response returns early and leaves every view unchanged.
                OtherUserInfo info = JsonUtil.fromJson2(s, OtherUserInfo.class);
                final OtherUserInfo.Success_response item = info.getSuccess_response();
                if (item == null)
                    return;
                userNameView.setText(item.getUsername());
                ImageLoader2.loadWithPlaceholderAndError(OtherUserActivity.this,
                        R.mipmap.ic_default_user, R.mipmap.ic_default_user,
                        item.getAvatar(), avatarView);
                articleView.setText(item.getArticle());
                commentView.setText(item.getComment());

                // Entries 0, 1 and 2 receive threads, posts and followers respectively, so the
                // shared list must hold at least three items.
                MyCenterItem.OTHER_ITEMS.get(0).setMsgNum(item.getThreads());
                MyCenterItem.OTHER_ITEMS.get(0).setId(Integer.parseInt(targetUid));
                MyCenterItem.OTHER_ITEMS.get(1).setMsgNum(item.getPosts());
                MyCenterItem.OTHER_ITEMS.get(1).setId(Integer.parseInt(targetUid));
                MyCenterItem.OTHER_ITEMS.get(2).setMsgNum(item.getFollower());
                MyCenterItem.OTHER_ITEMS.get(2).setId(Integer.parseInt(targetUid));

                // The event carries the static list itself, so subscribers read exactly the values
                // written just above.
                EventBus.getDefault().post(new MyCenterEvent.OtherEvent(MyCenterItem.OTHER_ITEMS));

                if (TextUtils.isEmpty(currentUid)) return;
                if (!currentUid.equals(targetUid)) {
                    followButton.setVisibility(View.VISIBLE);
                    messageButton.setVisibility(View.VISIBLE);
                    // Green "follow" shows only when follow_status is 0 and the reply's uid is not
                    // the viewer; any other status, or a matching uid, shows orange "cancel".
                    if (!currentUid.equals(item.getUid()) && item.getFollow_status() == 0) {
                        followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_bg_green));
                        followButton.setText(" ＋ 关注 ");
                    } else {
                        followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_bg_orange));
                        followButton.setText(" - 取消 ");
                    }
                    // Each reload installs a new listener bound to the latest reply's uid.
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            followUser(item.getUid());
                        }
                    });
                    messageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The message screen receives the target uid and display name as
                            // extras.
                            Intent intent = new Intent(OtherUserActivity.this, ShortMessageActivity.class);
                            intent.putExtra("fuid", targetUid);
                            intent.putExtra("fUserName", item.getUsername());
                            startActivity(intent);
                        }
                    });
                } else {
                    followButton.setVisibility(View.GONE);
                    messageButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 关注取关他人
     */
    public void followUser(final String uid) {
        JSONObject js = new JSONObject();
        try {
            js.put("uid", currentUid);
            js.put("fuid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams httpRequest = new RequestParams("https://api.example/index.php/Port_v2/User/followUser");
        httpRequest.addBodyParameter("params", js.toString());
        HttpRequestManager.post(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                MyFollowInfo info = JsonUtil.fromJson2(s, MyFollowInfo.class);
                // Status 1 triggers a full profile reload to restyle the follow button, then
                // toasts the server message; any other status toasts the error message.
                if (info.getStatus() == 1) {
                    loadUserInfo();
                    Toast.makeText(OtherUserActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OtherUserActivity.this, info.getError_response().msg, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking needs onResume and onPause to be paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
