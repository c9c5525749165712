/*
 * Shows one recorded course: it fetches the course details from a server, then fills the player,
 * the title and a bottom action button whose label and click behaviour depend on purchase state,
 * price and password need. onCreate injects the views, builds the three-tab pager and calls
 * loadVideoInfo; on success the details go out as a sticky EventBus message for the tabs, then
 * bindVideoInfo and initShareHelper run, so videoDetail and shareHelper stay null until a response
 * arrives. Button clicks lead to login, payment, a password dialog for claiming a free course, or
 * a rating dialog whose successful save opens a share dialog. onActivityResult folds login and
 * payment results back into videoDetail and buyState, while the lifecycle methods pause, resume
 * and release the GSY player manager.
 */
package com.melsalio.jiazhan100;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.listener.VideoPlayerCallbackAdapter;
import com.braleno.garvovia.entity.VideoDetailInfo;
import com.braleno.garvovia.entity.message.VideoDetailInfoMessage;
import com.braleno.garvovia.fragment.course.CourseCommentFragment;
import com.braleno.garvovia.fragment.course.CourseIntroductionFragment;
import com.braleno.garvovia.fragment.course.CourseListFragment;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.ShareHelper;
import com.braleno.garvovia.util.StringUtils;
import com.braleno.garvovia.util.ImageLoader2;
import com.braleno.garvovia.widget.ReplayVideoPlayer;
import com.braleno.garvovia.widget.StarLayout;
import com.braleno.garvovia.widget.TabViewPagerIndicator;

import org.xutils.x;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

@ContentView(R.layout.activity_video_replay)
public class VideoReplayActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the most recently created page
     * until that page is destroyed.
     */
    public static VideoReplayActivity instance = null;

    private static final int REQUEST_PAY = 101;
    /**
     * Passed to startActivityForResult when opening VideoPayConfirmActivity; the matching
     * onActivityResult branch marks the course bought when the result carries isPay.
     */
    private static final int REQUEST_PAY_CONFIRM = 101;
    /**
     * Used by click() to start login; when login returns, onActivityResult rereads the uid and
     * reloads the details if one is now stored.
     */
    public static final int REQUEST_LOGIN = 10;
    /**
     * Its onActivityResult branch marks the course bought and writes a fixed deadline into the
     * button label.
     */
    private static final int REQUEST_DEADLINE = 11;

    /**
     * Its onActivityResult branch hides the bottom button once a comment status comes back, and
     * can also mark the course bought.
     */
    public static final int REQUEST_COMMENT = 12;

    /**
     * Gets its thumbnail and video URL in bindVideoInfo and its behaviour flags in setupPlayer;
     * the same view is switched to fullscreen in onConfigurationChanged.
     */
    @ViewInject(R.id.detail_player)
    ReplayVideoPlayer replayPlayer;
    @ViewInject(R.id.tv_title)
    TextView titleText;

    /**
     * The one action button: its text is set in onCreate, bindVideoInfo, orderFreeCourse and
     * onActivityResult, and its clicks go through click().
     */
    @ViewInject(R.id.btn_bottom)
    private Button bottomButton;

    @ViewInject(R.id.id_stickynavlayout_indicator)
    private TabViewPagerIndicator tabIndicator;
    @ViewInject(R.id.id_stickynavlayout_viewpager)
    private ViewPager viewPager;
    /**
     * Order matches getItem: position 0 is the course list, 1 the introduction (shown first), 2
     * the comments; the array length is the page count.
     */
    private String[] titles = new String[]{"课程", "简介", "评论"};
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Becomes true on the player's onPrepared callback; together with isPaused it gates the
     * orientation handling in onConfigurationChanged.
     */
    private boolean isPrepared;  //播放器是否prepared
    private boolean isPaused;  //是否onPause
    /**
     * Empty means not logged in, which sends a button click to login and stops free courses from
     * being claimed automatically.
     */
    private String userId;
    private Gson gson;
    /**
     * Each dialog field holds the dialog currently shown and is set to null when code dismisses
     * it, so the null checks elsewhere refer to a live dialog.
     */
    private Dialog commentDialog;
    private Dialog shareDialog;
    private Dialog passwordDialog;
    /**
     * Stays null until the details load, so the toolbar share click does nothing before then.
     */
    private ShareHelper shareHelper;
    /**
     * One listener shared by the toolbar share and by both buttons of the post-comment share
     * dialog.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only these five platforms get the success toast and close the share dialog; any
            // other platform's success passes silently.
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE || platform == SHARE_MEDIA.SINA) {
                Toast.makeText(VideoReplayActivity.this, "分享成功啦", Toast.LENGTH_SHORT).show();
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                    shareDialog = null;
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Failures on any platform show the same toast and leave the share dialog open so
            // another target can be tried.
            Toast.makeText(VideoReplayActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    //是否是点击urlScheme跳转过来的
    private boolean fromUrlScheme;

    /**
     * Taken from the launch extras; stays null when there are none, and it is sent as courseId
     * with the info request, each tab and the comment save.
     */
    private String replayId;  //课程id
    private VideoDetailInfo videoDetail;
    /**
     * Kept equal to videoDetail's isBuy value wherever the purchase state changes in this class.
     */
    private int buyState;  //1: 已购买  2：已过期  其他：未购买

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any injected view is touched; bottomButton is used on the very next
        // lines.
        x.view().inject(this);
        instance = this;
        // Read once here and again only after a login result, so a login done elsewhere is not
        // seen until then.
        userId = SharedPrefs.getConfigString(this, "new_uid", "");
        gson = new Gson();
        // Placeholder label until bindVideoInfo replaces it from the purchase state.
        bottomButton.setText(getResources().getString(R.string.entry_course));
        // A sticky message left by an earlier course page would show that course in the new tabs.
        EventBus.getDefault().removeStickyEvent(VideoDetailInfoMessage.class);
        setupPager();
        bindPageListener();
        // Both branches read the same extras; the flag decides only whether back navigation later
        // leaves to another screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromUrlScheme = bundle.getBoolean("fromUrlScheme", false);
            if (fromUrlScheme) {
                replayId = bundle.getString("replayId");
            } else {
                replayId = getIntent().getStringExtra("replayId");
            }
        }
        //设置播放器全屏时的样式
        replayPlayer.getTitleTextView().setVisibility(View.GONE);
        replayPlayer.getBackButton().setVisibility(View.GONE);
        replayPlayer.getStartButton().setVisibility(View.GONE);

        // Everything that depends on the course (label, player URL, share data) waits for this
        // request's callback.
        loadVideoInfo();
    }

    /**
     * viewpager绑定滑动监听
     */
    private void bindPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the swipe fraction (0 to 1 between position and position+1) so the tab
                // underline slides with the finger.
                tabIndicator.updateIndicatorOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                tabIndicator.setCurrentViewPager(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Every tab receives replayId through its newInstance factory; the adapter asks for a fragment
     * only when the pager needs that page.
     */
    private void setupPager() {
        tabIndicator.setTitles(titles);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case 0:
                        fragment = CourseListFragment.newInstance(replayId);
                        break;
                    case 2:
                        fragment = CourseCommentFragment.newInstance(replayId);
                        break;
                    default:
                        // Position 1 falls through here; the second argument 2 is passed to the
                        // introduction fragment as is.
                        fragment = CourseIntroductionFragment.newInstance(replayId, 2);
                        break;
                }
                return fragment;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Opens on the middle tab, the introduction, rather than the course list.
        viewPager.setCurrentItem(1);
        // With three pages, a limit of 3 keeps every tab alive from any position, so none is torn
        // down and rebuilt while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        tabIndicator.setViewPager(viewPager);
    }

    /**
     * Sends {"uid", "courseId"} as a JSON string in the single form field "params"; runs from
     * onCreate and again after a successful login, binding the page anew each time.
     */
    private void loadVideoInfo() {
        JSONObject object = new JSONObject();
        try {
            object.put("uid", userId);
            object.put("courseId", replayId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final RequestParams request = new RequestParams("https://service.example/api/app/learnOnline/info");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String body) {
                // Parsed into VideoDetailInfo; status 1 is success, and any other status shows the
                // server's error message and leaves the page unbound.
                ResponseInfo responseInfo = JsonUtil.parseResponse(body, VideoDetailInfo.class);
                if (responseInfo.getStatus() == 1) {
                    videoDetail = (VideoDetailInfo) responseInfo.getSuccess_response();
                    // Posted before binding so subscribers get the fresh details even if binding
                    // below throws; sticky, so tabs the pager makes later get them too.
                    EventBus.getDefault().postSticky(new VideoDetailInfoMessage(videoDetail));
                    bindVideoInfo();
                    initShareHelper();
                } else {
                    Toast.makeText(VideoReplayActivity.this, responseInfo.getError_response().getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(String message) {
                // Network failure leaves videoDetail as it was, so button clicks and sharing stay
                // inert until a later load succeeds.
                Toast.makeText(VideoReplayActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 加载视频信息后在此绑定
     */
    private void bindVideoInfo() {
        titleText.setText(videoDetail.getTitle());
        if (videoDetail != null) {
            // isBuy values: 1 bought, 2 expired, anything else not bought; buyState copies it
            // before the branches below change the label.
            buyState = videoDetail.getIsBuy();
            switch (videoDetail.getIsBuy()) {
                case 1:
                    // Bought and already commented hides the button; bought without a comment
                    // turns it into a rate-this-course prompt.
                    if (videoDetail.isHasComment())
                        bottomButton.setVisibility(View.GONE);
                    else
                        bottomButton.setText(getResources().getString(R.string.comment_course));
                    break;
                case 2:
                    bottomButton.setText(getResources().getString(R.string.video_out_of_date));
                    // Expired but free, with a user logged in: a password-protected course shows
                    // the password label, otherwise it is claimed straight away without a click.
                    if (videoDetail.getPrice() == 0.f && !TextUtils.isEmpty(userId)) {
                        if (videoDetail.isNeedPassword()) {
                            bottomButton.setText(getResources().getString(R.string.video_need_password));
                        } else {
                            orderFreeCourse(null);
                        }
                    }
                    break;
                default:
                    // For a paid course the price is appended, e.g. 12.0f becomes the string
                    // "12.0" before StringUtils.trimTrailingZeros formats it.
                    if (videoDetail.getPrice() == 0.f)
                        bottomButton.setText(getResources().getString(R.string.video_not_pay));
                    else
                        bottomButton.setText(getResources().getString(R.string.video_not_pay) + "￥" + StringUtils.trimTrailingZeros(String.valueOf(videoDetail.getPrice())));
                    // Same free-course rule as the expired case, so a free unbought course is
                    // claimed on load when no password is needed.
                    if (videoDetail.getPrice() == 0.f && !TextUtils.isEmpty(userId)) {
                        if (videoDetail.isNeedPassword()) {
                            bottomButton.setText(getResources().getString(R.string.video_need_password));
                        } else {
                            orderFreeCourse(null);
                        }
                    }
                    break;
            }
        }
        // A fresh CENTER_CROP image view is built on each bind, filled with the cover picture and
        // handed to the player as its thumbnail.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader2.load(this, videoDetail.getCover_pic(), imageView);
        replayPlayer.setThumbImageView(imageView);

        // false and null are passed for the caching flag and cache path, and the title goes along
        // for the player's fullscreen header.
        replayPlayer.setUp(videoDetail.getTop_video_addr(), false, null, videoDetail.getTitle());
        // Runs after setUp and after videoDetail is set, since updateStartButton reads
        // videoDetail.
        setupPlayer();
    }

    private void initShareHelper() {
        // Built from the loaded share fields; each reload replaces it with one holding the new
        // details.
        shareHelper = new ShareHelper(VideoReplayActivity.this, videoDetail.getTitle(), videoDetail.getShareUrl(), videoDetail.getShareImage(), videoDetail.getShareDes());
    }

    /**
     * 设置播放器
     */
    private void setupPlayer() {
        // Whether the start button shows depends on the course's isimage flag.
        updateStartButton();
        replayPlayer.setIsTouchWiget(true);
        //关闭自动旋转
        replayPlayer.setRotateViewAuto(false);
        replayPlayer.setLockLand(false);
        replayPlayer.setShowFullAnimation(false);
        // Shows the lock control in fullscreen; the lock listener below does nothing on click.
        replayPlayer.setNeedLockFull(true);
        replayPlayer.setStandardVideoAllCallBack(new VideoPlayerCallbackAdapter() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // Lets onConfigurationChanged act; until the first prepare, rotations are ignored.
                isPrepared = true;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            //全屏按钮退出全屏
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);

            }
        });

        replayPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
            }
        });
    }

    /**
     * 领取免费课程
     */
    private void orderFreeCourse(@Nullable String password) {
        // Loading dialog stays up until onFinished closes it, whatever the outcome.
        DialogUtils.showMessageDialog(this, "加载中...");
        // Credentials come from stored preferences, not from the fields of this page.
        String username = SharedPrefs.getConfigString(this, "UserName", "");
        String uid = SharedPrefs.getConfigString(this, "new_uid", "");
        String token = SharedPrefs.getConfigString(this, "new_token", "");
        RequestParams requestPay = new RequestParams("https://service.example/api/app/learnOnline/order/free");
        JSONObject object = new JSONObject();
        try {
            object.put("username", username);
            object.put("uid", uid);
            object.put("token", token);
            // Sends the course's live id from the loaded details, not replayId.
            object.put("courseId", videoDetail.getLive_id());
            object.put("title", videoDetail.getTitle());
            // Client tag is "2_" plus the Android release, e.g. "2_9"; brand is BRAND and MODEL
            // joined by a colon.
            object.put("client", "2_" + Build.VERSION.RELEASE);
            String model = Build.MODEL;
            object.put("brand", Build.BRAND + ":" + model);
            // Null when bindVideoInfo claims automatically; the text typed in the password dialog
            // otherwise, and the key is left out when null.
            if (password != null) {
                object.put("password", password);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestPay.addBodyParameter("params", object.toString());
        HttpRequestManager.post(requestPay, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // On status 1 the local copy is flipped to bought and sent to current EventBus
                    // subscribers so the tabs can refresh.
                    if (object.getInt("status") == 1) {
                        buyState = 1;
                        videoDetail.setIsBuy(1);
                        videoDetail.setNeedPassword(false);  //领取后不再需要密码
                        bottomButton.setText(getResources().getString(R.string.comment_course));
                        EventBus.getDefault().post(new VideoDetailInfoMessage(videoDetail));
                        // Password dialog closes only on success, so after an error toast the user
                        // can correct the password and submit again.
                        if (passwordDialog != null) {
                            if (passwordDialog.isShowing())
                                passwordDialog.dismiss();
                            passwordDialog = null;
                        }
                    } else {
                        // Missing error fields throw JSONException, which is caught below and
                        // shows nothing.
                        Toast.makeText(VideoReplayActivity.this, object.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(VideoReplayActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                DialogUtils.dismissMessageDialog(VideoReplayActivity.this);
            }
        });
    }

    /**
     * 领取免费课程-需要密码
     */
    public void showPasswordDialog() {
        // Only one reference is kept; opening the dialog again replaces the field with a new
        // dialog.
        passwordDialog = new Dialog(this, R.style.CommentDialog);
        passwordDialog.setCanceledOnTouchOutside(true);
        // show() comes before setContentView and the window changes; the width is three quarters
        // of the screen, e.g. 1080 px gives 810 px.
        passwordDialog.show();
        passwordDialog.setContentView(R.layout.dialog_course_enter_password);
        Window window = passwordDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = ScreenUtil.getScreenWidth((Context) this);
        lp.width = width * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        final EditText passwordEdit = (EditText) passwordDialog.findViewById(R.id.et_invitation);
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
                String password = passwordEdit.getText().toString();
                // An empty password is ignored and the dialog stays open; each non-empty commit
                // sends a new claim request.
                if (TextUtils.isEmpty(password)) {
                    return;
                }
                orderFreeCourse(password);
            }
        });
    }


    /**
     * 评论课程
     */
    private void showCommentDialog(int starLevel) {
        // Built the same way as the password dialog: shown first, then given its layout and a
        // three-quarter-width window.
        commentDialog = new Dialog(VideoReplayActivity.this, R.style.CommentDialog);
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();
        commentDialog.setContentView(R.layout.dialog_course_comment);
        Window window = commentDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth((Context) this) * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        final StarLayout starLayout = (StarLayout) commentDialog.findViewById(R.id.dialog_star_layout);
        final EditText commentEdit = (EditText) commentDialog.findViewById(R.id.dialog_et_comment);
        ImageView closeImg = (ImageView) commentDialog.findViewById(R.id.iv_close);
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentDialog != null) {
                    commentDialog.dismiss();
                    commentDialog = null;
                }
            }
        });
        Button btnCommit = (Button) commentDialog.findViewById(R.id.btn_commit);

        // Star level 0 falls back to five stars; the only caller here passes 5.
        if (starLevel == 0)
            starLayout.setStarLevel(5);
        else
            starLayout.setStarLevel(starLevel);

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentContent = commentEdit.getText().toString();
                // Checks stars first, then text; a submission needs both a non-zero star level and
                // a non-empty comment.
                if (starLayout.getLevel() == 0) {
                    Toast.makeText(VideoReplayActivity.this, "请选择评价星数", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(commentContent)) {
                    Toast.makeText(VideoReplayActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    submitComment(commentContent, starLayout.getLevel());
                }
            }
        });
    }

    /**
     * 提交评论
     */
    private void submitComment(String commentContent, int starLevel) {
        JSONObject object = new JSONObject();
        String uid = SharedPrefs.getConfigString(VideoReplayActivity.this, "new_uid", "");
        String token = SharedPrefs.getConfigString(VideoReplayActivity.this, "new_token", "");
        try {
            // Uses replayId as the course id, unlike the free claim, which sends the live id.
            object.put("courseId", replayId);
            object.put("uid", uid);
            object.put("token", token);
            object.put("stars", starLevel);
            object.put("message", commentContent);
            // Here client is the number 0, not the version string sent when claiming.
            object.put("client", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://service.example/api/app/learnOnline/comment/save");
        request.addBodyParameter("params", object.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String s) {
                JSONObject object;
                try {
                    object = new JSONObject(s);
                    // Success closes the comment dialog and hides the button before the share
                    // fields are read; if a field is missing, getString throws and neither the
                    // share dialog nor the toast appears.
                    if (object.getInt("status") == 1) {
                        if (commentDialog != null) {
                            commentDialog.dismiss();
                            commentDialog = null;
                        }
                        bottomButton.setVisibility(View.GONE);
                        String title = object.getJSONObject("success_response").getString("title");
                        String content = object.getJSONObject("success_response").getString("content");
                        String image = object.getJSONObject("success_response").getString("image");
                        String url = object.getJSONObject("success_response").getString("url");
                        // Share content comes from this response, not from the course details held
                        // in shareHelper.
                        showShareDialog(title, content, image, url);
                        Toast.makeText(VideoReplayActivity.this, object.getJSONObject("success_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VideoReplayActivity.this, object.getJSONObject("error_response").getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(VideoReplayActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 评论成功后弹出分享课程的弹窗
     */
    private void showShareDialog(String title, final String content, final String image, final String url) {
        // Offers two targets, WEIXIN and WEIXIN_CIRCLE; shareListener closes this dialog once a
        // share succeeds.
        shareDialog = new Dialog(VideoReplayActivity.this, R.style.MyDialog);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
        shareDialog.setContentView(R.layout.dialog_share_coupon);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.getScreenWidth((Context) VideoReplayActivity.this) * 3 / 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        RelativeLayout layWechat = (RelativeLayout) shareDialog.findViewById(R.id.layout_wechat);

        layWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments go to ShareHelper.share in the order content, title, url, image.
                ShareHelper.share(VideoReplayActivity.this, SHARE_MEDIA.WEIXIN, shareListener,
                        content, title, url, image);
            }
        });

        RelativeLayout layWxCircle = (RelativeLayout) shareDialog.findViewById(R.id.layout_wxcircle);
        layWxCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(VideoReplayActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, shareListener,
                        content, title, url, image);
            }
        });
    }

    /**
     * 全屏时先退出全屏；从urlScheme进入时返回首页或欢迎页。
     */
    @Override
    public void onBackPressed() {
        // True means the player was fullscreen and has just left it, so this press does nothing
        // more.
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {

        } else {
            // Opens another screen with startActivity and does not call finish, so this page stays
            // beneath it in the task.
            if (fromUrlScheme) {
                Intent intent = new Intent();
                String focus_grade = SharedPrefs.getConfigString(VideoReplayActivity.this, "focus_grade", "");
                // An empty focus_grade preference leads to the welcome screen, any other value to
                // the main screen; the back button in click() uses the same rule.
                if (focus_grade.equals("")) {
                    intent.setClass(VideoReplayActivity.this, WelcomeActivity.class);
                } else {
                    intent.setClass(VideoReplayActivity.this, MainActivity.class);
                }
                startActivity(intent);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback through the shared manager and marks the page paused so rotations are
        // ignored until onResume.
        GSYVideoManager.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
        isPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player and the preview manager's player, then clears the static reference
        // set in onCreate.
        GSYVideoPlayer.releaseAllVideos();
        GSYPreViewManager.instance().releaseMediaPlayer();
        if (instance != null) {
            instance = null;
        }

    }


    /**
     * 横竖屏切换监听
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only after the first prepare and while the page is in the foreground; each branch
        // checks the current fullscreen state, so a repeated event does nothing.
        if (isPrepared && !isPaused) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //切换到横屏
                if (!replayPlayer.isIfCurrentIsFullscreen())
                    replayPlayer.startWindowFullscreen(this, true, true);
            } else {
                //切换到竖屏
                if (replayPlayer.isIfCurrentIsFullscreen())
                    StandardGSYVideoPlayer.backFromWindowFull(this);
            }
        }
    }

    /**
     * 更新start按钮显示
     */
    private void updateStartButton() {
        // isimage 1 hides the start button; any other value shows it.
        if (videoDetail.getIsimage() == 1) {
            replayPlayer.getStartButton().setVisibility(View.GONE);
        } else {
            replayPlayer.getStartButton().setVisibility(View.VISIBLE);
        }
    }

    /**
     * xUtils routes clicks on these three views here; each case below handles one of them.
     */
    @Event(value = {R.id.back, R.id.btn_bottom, R.id.share})
    private void click(final View view) {
        switch (view.getId()) {
            case R.id.btn_bottom:
                // With no stored uid every bottom-button click goes to login first.
                if (TextUtils.isEmpty(userId)) {
                    Navigator.startLoginForResult(this, REQUEST_LOGIN);
                    return;
                }
                if (videoDetail != null) {
                    // Unbought or expired: a password course opens the password dialog, otherwise
                    // the pay-confirm screen receives the details in a nested "bundle" extra.
                    if (videoDetail.getIsBuy() != 1) {
                        if (videoDetail.isNeedPassword()) {
                            showPasswordDialog();
                        } else {
                            Intent intent = new Intent(this, VideoPayConfirmActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videoDetailInfo", videoDetail);
                            bundle.putBoolean("isPhoneBind", true);
                            intent.putExtra("bundle", bundle);
                            startActivityForResult(intent, REQUEST_PAY_CONFIRM);
                        }
                    } else if (!videoDetail.isHasComment()) {
                        showCommentDialog(5);
                    }
                }
                break;
            case R.id.back:
                // Same exit rule as onBackPressed, without the fullscreen check, and finish() when
                // not launched from a URL scheme.
                if (fromUrlScheme) {
                    Intent intent = new Intent();
                    String focus_grade = SharedPrefs.getConfigString(VideoReplayActivity.this, "focus_grade", "");
                    if (focus_grade.equals("")) {
                        intent.setClass(VideoReplayActivity.this, WelcomeActivity.class);
                    } else {
                        intent.setClass(VideoReplayActivity.this, MainActivity.class);
                    }
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
            case R.id.share:
                // Before the details load, shareHelper is null and the click is ignored.
                if (shareHelper != null)
                    shareHelper.share2(shareListener);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is not checked; only whether a uid is now stored decides the reload.
            case REQUEST_LOGIN:
                userId = SharedPrefs.getConfigString(this, "new_uid", "");
                if (!TextUtils.isEmpty(userId)) {
                    loadVideoInfo();
                }
                break;
            case REQUEST_DEADLINE:
                // Applies only when details are loaded, the course is not yet bought and the
                // result carries isPay; the label gets a fixed 365-day deadline.
                if (videoDetail != null && videoDetail.getIsBuy() != 1 && data != null) {
                    if (data.getBooleanExtra("isPay", false)) {
                        videoDetail.setIsBuy(1);
                        buyState = videoDetail.getIsBuy();
                        videoDetail.setDeadline("(有效期还剩365天)");
                        bottomButton.setText(getResources().getString(R.string.video_pay) + videoDetail.getDeadline());
                    }
                }
                break;
            case REQUEST_COMMENT:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // A non-zero commentStatus hides the button whether or not isPay is set.
                        int commentStatus = data.getIntExtra("commentStatus", 0);
                        if (commentStatus != 0) {
                            bottomButton.setVisibility(View.GONE);
                        }
                        // When payment also happened, the course becomes bought and the label
                        // shows the comment prompt only if no comment status came back.
                        if (videoDetail != null && videoDetail.getIsBuy() != 1 && data.getBooleanExtra("isPay", false)) {
                            videoDetail.setIsBuy(1);
                            buyState = 1;
                            if (commentStatus == 0) {
                                bottomButton.setText(getResources().getString(R.string.comment_course));
                            } else {
                                bottomButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            case REQUEST_PAY_CONFIRM:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Only a RESULT_OK result with isPay true marks the course bought and
                        // turns the button into the comment prompt.
                        if (videoDetail.getIsBuy() != 1 && data.getBooleanExtra("isPay", false)) {
                            videoDetail.setIsBuy(1);
                            buyState = 1;
                            bottomButton.setText(getResources().getString(R.string.comment_course));
                            //通知其他页面课程信息已更新
                            EventBus.getDefault().post(new VideoDetailInfoMessage(videoDetail));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
