/*
 * Runs one editor screen that serves several modes: new forum posts, thread comments, replies to
 * comments, expert follow-up comments, question asks and answers, and course comments. The mode
 * comes from the commentType string and the boolean extras that initData reads. The content box
 * takes typed text, emotion codes drawn as image spans from a paged grid, and photos from the
 * camera or an album picker. Each photo is watermarked, copied under the external jz100/image
 * folder and shown inline. On submit, submitComment turns each image placeholder into a numbered
 * [JZ100] marker, uploads the image files as parts with matching numbers, and posts a JSON params
 * body to the endpoint for the current mode. In post mode, onPause writes the editor to a draft
 * store keyed by forum id and onCreate restores it; after a successful post, the posted flag makes
 * the next pause delete the draft instead.
 */
package com.melsalio.jiazhan100;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsalio.jiazhan100.choosepicture.TestPicActivity;
import com.braleno.garvovia.adapter.EmotionGridAdapter;
import com.braleno.garvovia.base.ResponseInfo;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.db.DraftDaoImpl;
import com.braleno.garvovia.entity.DraftInfo;
import com.braleno.garvovia.entity.ThreadModel;
import com.braleno.garvovia.listener.Refreshable;
import com.braleno.garvovia.listener.StringArrayCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.ScreenUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.StringUtils;
import com.braleno.garvovia.util.emoji.EmotionItem;
import com.braleno.garvovia.util.emoji.EmotionRegistry;
import com.braleno.garvovia.util.emoji.EmotionSpan;
import com.braleno.garvovia.view.BottomPopup;
import com.braleno.garvovia.widget.HideEmotionLinearLayout;
import com.braleno.garvovia.widget.PasteControlEditText;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * 板块评论、问题评论、问题专家回答、发帖共用活动
 * 发帖，带草稿功能
 */
@ContentView(R.layout.activity_new_comment)
public class NewCommentActivity extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {
    /**
     * Display width in pixels, set in initData. bitmapToDrawable uses it, less 20 dp, as the image
     * width until the content box has been measured. decodeSampledBitmap compares picture widths
     * against it.
     */
    private static int screenWidth;

    /**
     * 键盘消息
     */
    private static final int MSG_SCROLL_BOTTOM = 1;
    /**
     * Sent 100 ms after the soft keyboard is hidden. The handler then flips the emotion panel
     * between visible and gone.
     */
    private static final int MSG_TOGGLE_EMOTION = 2;
    /**
     * 请求码
     */

    private static final int REQUEST_CHOOSE_EXPERT = 10;
    /**
     * These equal 10 and 11, the literal case labels that onActivityResult matches for the expert
     * and forum choosers. Changing either value means changing those labels as well.
     */
    private static final int REQUEST_CHOOSE_FORUM = 11;
    /**
     * Camera and album results return under these codes. REQUEST_CAMERA goes to startCamera and
     * REQUEST_ALBUM to the media picker's forResult.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_ALBUM = 102;

    /**
     * 申请外部存储权限返回码
     */
    private static final int REQUEST_PERMISSION = 200;
    /**
     * tid fid uid fuid pid 评论贴子或回复用到的参数
     */
    private String threadId;
    /**
     * Comes from the fid extra or from the forum chooser's result. It is the key under which
     * drafts are stored, looked up and deleted, and a post cannot be submitted while it is empty.
     */
    private String forumId;
    private String uid;
    /**
     * Read from shared preferences in initData together with uid, and placed in the JSON body of
     * each submit request.
     */
    private String token;
    private String fromUid;
    private String postId;
    private String groupId;
    /**
     * Sent as isgroup only in the post-mode request.
     */
    private String isGroup;
    /**
     * The user's balance as the string returned by loadSpringWater. It stays null until that
     * request succeeds, and loadAskSpringWater then takes the dialog path for an insufficient
     * balance.
     */
    private String springWater;

    /**
     * 判断是否要去申请问题，问题的评论用
     */
    private boolean isAskQuestion = false;
    /**
     * 判断是否要去回复问题
     */
    private boolean isAnswerQuestion = false;
    /**
     * 判断问题是否是匿名
     */
    private boolean isAnonymous = false;
    /**
     * 判断提问是否选择匿名专家回答
     */
    private boolean askAnonymous = false;
    /**
     * 正在回答的问题内容
     */
    private String questionContent;
    /**
     * 表情的ViewPager
     */
    @ViewInject(R.id.view_pager)
    ViewPager emotionPager;
    /**
     * 保存ViewPager视图的数组
     */
    private ArrayList<View> pageViews;
    /**
     * 装ViewPager小圆点的容器
     */
    @ViewInject(R.id.viewGroup)
    LinearLayout pointContainer;
    /**
     * ViewPager里面的小圆点
     */
    private ImageView[] pointDots;

    /**
     * The draft whose fid matched forumId in restoreDraft; it is read only when hasDraft is true.
     */
    private DraftInfo draft;
    /**
     * 视图控件对象
     */
    @ViewInject(R.id.back)
    private ImageView backButton;
    @ViewInject(R.id.tv_comment_title)
    private TextView titleView;
    @ViewInject(R.id.iv_arrow_down)
    private ImageView arrowDown;
    @ViewInject(R.id.iv_ask_question_tip)
    private ImageView askTipIcon;
    @ViewInject(R.id.layout_title)
    private LinearLayout titleLayout;
    @ViewInject(R.id.layout_content)
    private HideEmotionLinearLayout contentLayout;
    @ViewInject(R.id.et_title_post)
    private PasteControlEditText titleEdit;
    @ViewInject(R.id.post_scrollview)
    private ScrollView scrollView;
    @ViewInject(R.id.editContent)
    private PasteControlEditText contentEdit;
    /**
     * 表情布局
     */
    @ViewInject(R.id.emotion_layout)
    LinearLayout emotionLayout;
    /**
     * Used by ClipboardListener to read the clipboard and replace its contents.
     */
    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private float startX;
    private float startY;

    /**
     * 编辑区容器，是Popup布局弹出的参照
     */
    @ViewInject(R.id.editor_base_content)
    private LinearLayout editorBase;
    /**
     * 选择照片
     */
    @ViewInject(R.id.pic_select)
    private ImageView picSelectButton;
    /**
     * 显示键盘
     */
    @ViewInject(R.id.keyboard_select)
    private ImageView keyboardButton;
    /**
     * 评论按钮
     */
    @ViewInject(R.id.btCommit)
    private Button commitButton;
    /**
     * 点击显示表情
     */
    @ViewInject(R.id.emotion_select)
    private ImageView emotionButton;
    /**
     * 当前焦点所在的输入编辑框
     */
    private EditText focusedEditor;
    /**
     * 存放草稿帖子的数据
     */
    private DraftDaoImpl draftManager;
    /**
     * 遮罩
     */
    @ViewInject(R.id.viewMask)
    private View maskView;

    /**
     * Set by showBottomPopup. Its btn_save_draft, btn_give_up and btn_cancel_draft buttons are
     * handled in onClick, because createPopup passes this activity as their listener.
     */
    private BottomPopup bottomPopup;
    /**
     * Overwritten in initData from the commentType extra. initData and submitComment branch on
     * comment, reply, postnote, commentFollow and goodsComment; submitComment builds a request
     * only for the first four, and goodsComment goes through submitCourseComment instead.
     */
    public String commentType = "default";
    private String ask_text;
    /**
     * 判断草稿箱中是否有该帖子草稿
     */
    private boolean hasDraft = false;
    /**
     * 判断当前帖子是否已经发表过
     */
    private boolean posted = false;

    /**
     * Display height in pixels, used by decodeSampledBitmap when a picture is taller than it is
     * wide.
     */
    private int screenHeight;
    /**
     * Main-thread handler for the two MSG_ codes. The scroll-to-bottom message also hides the
     * emotion panel, and it is sent after an image is inserted or the keyboard button is tapped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Scrolls the editor to its end so that newly inserted content is in view.
                case MSG_SCROLL_BOTTOM:
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    if (emotionLayout.getVisibility() == View.VISIBLE) {
                        emotionLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_TOGGLE_EMOTION:
                    if (emotionLayout.getVisibility() == View.VISIBLE) {
                        emotionLayout.setVisibility(View.GONE);
                    } else {
                        emotionLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    /**
     * 拍照获取照片的存储路径，用于将该照片路径下保存的照片显示到输入框内
     */
    private String photoPath;
    /**
     * Html.fromHtml calls this for each img tag and passes the src value, which the callers here
     * set to a local file path. The file is decoded at full size and scaled by bitmapToDrawable;
     * any exception makes it return null for that image.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String s) {
            Drawable drawable = null;
            try {
                drawable = bitmapToDrawable(BitmapFactory.decodeFile(s));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is called first; the ContentView annotation suggests the layout and the
        // ViewInject fields are set up there, before the fields are used below.
        super.onCreate(savedInstanceState);

        //判断当前系统版本，进行权限检查
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On Android 6.0 and later, storage access is checked at runtime. The request is
            // asynchronous, so the rest of onCreate runs without waiting for the user's answer.
            requestStoragePermissions();
        }
        //设置默认输入焦点在内容编辑框，进行插入图片或表情操作时，如果当前焦点不在编辑框，则无效果
        focusedEditor = contentEdit;
        //内容编辑框聚焦时，隐藏表情布局
        contentLayout.setEmotionLayout(emotionLayout);
        // initData must run before the isAskQuestion check below and before restoreDraft, because
        // it reads the mode flags, commentType and forumId from the intent. In post mode it also
        // points focusedEditor at the title box.
        initData();
        if (isAskQuestion) {
            contentEdit.setHint(R.string.ask_question_hint);
            titleView.setText(R.string.tab_ask_question);
        }
        //绑定点击事件
        bindClickListeners();
        // Builds the emotion pages once. The panel itself stays hidden until the emotion button
        // toggles it.
        setupEmotionPager();

        //没有传入gid时恢复草稿
        if (null == groupId) {
            // Course comments carry a gid and never load a draft. For the other modes,
            // restoreDraft still needs a forum id to find one.
            restoreDraft();
        }
    }

    /**
     * Reads the account from preferences and the ids and mode flags from the intent, then adjusts
     * the visible controls for the mode and wires the focus and paste listeners.
     */
    private void initData() {
        draftManager = new DraftDaoImpl(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // Read with an empty-string default, so a missing login yields empty uid and token values
        // in the requests rather than null.
        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        token = SharedPrefs.getConfigString(this, "new_token", "");
        forumId = getIntent().getStringExtra("fid");
        threadId = getIntent().getStringExtra("tid");
        fromUid = getIntent().getStringExtra("fuid");
        postId = getIntent().getStringExtra("pid");
        groupId = getIntent().getStringExtra("gid");
        isGroup = getIntent().getStringExtra("isgroup");
        isAskQuestion = getIntent().getBooleanExtra("isAskQuestion", false);
        isAnonymous = getIntent().getBooleanExtra("isAnonymous", false);
        isAnswerQuestion = getIntent().getBooleanExtra("isAnswerQuestion", false);
        //评论贴子:comment ；回复评论：reply；发帖：postnote；专家图文评论：commentFollow
        commentType = getIntent().getStringExtra("commentType");
        // commentType must be present in the intent, because equals is called on it directly.
        if (commentType.equals("comment")) {
            titleLayout.setVisibility(View.GONE);
        } else if (commentType.equals("reply")) {
            titleLayout.setVisibility(View.GONE);
        } else if (commentType.equals("postnote")) {
            // Post mode starts with the title box as the insertion target. The forum label and the
            // arrow become buttons that open the forum chooser; the label shows the title extra or
            // a prompt to pick a forum.
            focusedEditor = titleEdit;
            titleLayout.setVisibility(View.VISIBLE);
            arrowDown.setVisibility(View.VISIBLE);
            titleView.setOnClickListener(this);
            arrowDown.setOnClickListener(this);
            if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                titleView.setText("请选择发帖版块");
            } else {
                titleView.setText(getIntent().getStringExtra("title"));
            }
        } else if (commentType.equals("commentFollow")) {
            titleLayout.setVisibility(View.GONE);
        } else if (commentType.equals("goodsComment")) {
            titleLayout.setVisibility(View.GONE);
            emotionButton.setVisibility(View.GONE);
            picSelectButton.setVisibility(View.GONE);
            keyboardButton.setVisibility(View.GONE);
        }
        // Asking a question fetches the balance early, so springWater can be filled before an
        // anonymous ask compares it with the cost. The tip icon gets a listener even though it is
        // hidden here.
        if (isAskQuestion) {
            askTipIcon.setVisibility(View.GONE);
            askTipIcon.setOnClickListener(this);
            loadSpringWater();
        }
        // Answer mode keeps the question text for the tip dialogs. The title label becomes a "view
        // question" button that shows the text through stripImageTags.
        if (isAnswerQuestion) {
            questionContent = getIntent().getStringExtra("questionContent");
            askTipIcon.setVisibility(View.GONE);
            askTipIcon.setOnClickListener(this);
            askTipIcon.setImageResource(R.mipmap.triangle_down);
            titleView.setText("查看问题");
            titleView.setOnClickListener(this);
        }
        //处理标题编辑框和内容编辑框聚焦事件
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (emotionLayout.getVisibility() == View.VISIBLE) {
                        emotionLayout.setVisibility(View.GONE);
                    }
                    focusedEditor = titleEdit;
                } else {
                    focusedEditor = contentEdit;
                }
            }
        });
        // Focusing the content box hides the emotion panel. focusedEditor is not changed here,
        // because the title listener already resets it when the title loses focus.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && emotionLayout.getVisibility() == View.VISIBLE) {
                    emotionLayout.setVisibility(View.GONE);
                }
            }
        });
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // One listener instance serves both boxes. On paste it rewrites the clipboard as plain
        // text with no image placeholders or emotion codes.
        ClipboardListener listener = new ClipboardListener();
        titleEdit.addPasteListener(listener);
        contentEdit.addPasteListener(listener);
    }

    /**
     * 去除富文本编辑框隐藏的文本字符
     *
     * @param content 需要去除“\uFFFC"的content
     * @return 处理后的content
     */
    private String removeImageTags(String content) {
        return content.replaceAll("\uFFFC", "");
    }

    /**
     * 去除表情编码
     *
     * @param content 需要去除{:10_%%%:}的content
     * @return 处理后的content
     */
    private String removeEmotionCodes(String content) {
        // Removes only codes of exactly this shape, three digits after 10_. For example,
        // "a{:10_123:}b" becomes "ab", while a code with a different prefix or digit count is left
        // in place.
        return content.replaceAll("\\{:10_\\d{3}:\\}", "");
    }


    /**
     * 向服务器获取用户的泉水数
     */
    private void loadSpringWater() {
        //创建请求体数据
        JSONObject params = new JSONObject();
        // The body carries uid and token as a JSON string in the single form field params, the
        // same shape the other requests in this class use.
        try {
            params.put("uid", uid);
            params.put("token",
                    SharedPrefs.getConfigString(NewCommentActivity.this, "new_token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Currency/getUserSpringWater");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("status");
                    // Only status 1 stores the balance. Any other status, or JSON that fails to
                    // parse, leaves springWater as it was; network errors are ignored.
                    if (resultCode == 1) {
                        JSONObject success_response = jsonObject.getJSONObject("success_response");
                        springWater = success_response.getString("springwater");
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
     * All these views route clicks to the shared onClick switch below, which tells them apart by
     * view id.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        picSelectButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        maskView.setOnClickListener(this);
    }

    /**
     * 设置表情页面
     */
    private void setupEmotionPager() {
        //获取每一页的视图
        pageViews = new ArrayList<View>();
        //计算布局中应该添加多少个表情页面
        int emotionPageCount = (EmotionRegistry.EMOTIONS.size() + 31) / 32;
        //循环添加ViewPager的页面
        for (int i = 0; i <= emotionPageCount - 1; i++) {
            // Each page holds 32 emotions, and the page count rounds up. For example, 70 emotions
            // give (70 + 31) / 32 = 3 pages: pages 0 and 1 take indices 0–31 and 32–63, and the
            // last page's sublist starts at 64 and ends before index size() - 1.
            final ArrayList<EmotionItem> pageEmotions = new ArrayList<>();
            //判断该页是否是最后一页
            if (i != emotionPageCount - 1) {
                //不是最后一页，是其他页面的话，则直接添加32个
                pageEmotions.addAll(EmotionRegistry.EMOTIONS.subList(i * 32, i * 32 + 32));
            } else {
                //最后一页的话，添加的则是表情列表中剩下的所有元素
                pageEmotions.addAll(EmotionRegistry.EMOTIONS.subList(i * 32, EmotionRegistry.EMOTIONS.size() - 1));
            }
            //表情页面中以表格形式显示item
            GridView grid = new GridView(this);
            //设置
            EmotionGridAdapter adapter = new EmotionGridAdapter(this, pageEmotions);
            grid.setAdapter(adapter);
            // The page's own list is captured, so position maps straight to an emotion on this
            // page. Clicks insert into the content box only; with the title focused, a toast is
            // shown instead.
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    if (focusedEditor == contentEdit) {
                        insertEmotion(pageEmotions.get(position).getAssetPath(), pageEmotions.get(position).getCode());
                    } else {
                        Toast.makeText(NewCommentActivity.this, "标题不能插入表情", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            //设置每页为8列
            grid.setNumColumns(8);
            //设置GridView背景透明
            grid.setBackgroundColor(Color.TRANSPARENT);
            //设置行（水平方向）之间的间距
            grid.setHorizontalSpacing(1);
            //设置列（垂直方向）之间的间距
            grid.setVerticalSpacing(20);
            //设置列宽拉伸模式的方法
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Styles the page grid: 8 columns stretched to the pager width, a transparent
            // background and selector, 5 px padding, and 20 px of vertical spacing.
            grid.setCacheColorHint(0);
            grid.setPadding(5, 5, 5, 5);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            //该属性设置布局里面的内容居中显示 17是只在中间显示
            grid.setGravity(Gravity.CENTER);
            // The views are built once and kept in pageViews. EmotionPagerAdapter only attaches
            // and detaches them, so a page's adapter and click listener survive paging.
            pageViews.add(grid);
        }
        //设置ViewPager的小圆点数和点击事件等
        pointDots = new ImageView[pageViews.size()];
        // Creates one dot per page. The first dot uses the active image and the rest the inactive
        // one, matching the pager's start on page 0.
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            //设置视图中的小圆点大小
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            pointDots[i] = imageView;
            if (i == 0) {
                //首页为撑开状态下的原点，非首页为缩放的样式
                pointDots[i].setBackgroundResource(R.mipmap.point);
            } else {
                pointDots[i].setBackgroundResource(R.mipmap.point_g);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.bottomMargin = 10;
            pointContainer.addView(pointDots[i], layoutParams);
        }
        //给ViewPager添加适配器
        emotionPager.setAdapter(new EmotionPagerAdapter(this, pageViews));
        emotionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks the selected page's dot active and resets every other dot to the inactive
                // image.
                for (int i = 0; i < pointDots.length; i++) {
                    pointDots[position].setBackgroundResource(R.mipmap.point);
                    if (position != i) {
                        pointDots[i].setBackgroundResource(R.mipmap.point_g);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 插入表情
     *
     * @param uri  表情的路径
     * @param code 表示表情用的编码
     */
    private void insertEmotion(String uri, String code) {
        // Repeats the grid's title check, so this method never writes into the title box.
        if (focusedEditor == titleEdit) {
            Toast.makeText(NewCommentActivity.this, "标题不能加入表情", Toast.LENGTH_SHORT).show();
            return;
        }
        // The span only changes how the code text is drawn; the code characters stay in the
        // Editable. This is how toString and Html.toHtml carry emotions into drafts and submitted
        // messages, and how restoreDraft finds them again.
        SpannableString ss = new SpannableString(code);
        EmotionSpan span = new EmotionSpan(this, uri, (int) focusedEditor.getTextSize(),
                1, (int) focusedEditor.getTextSize());
        ss.setSpan(span, 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //先获取当前光标的位置
        int index = focusedEditor.getSelectionStart();
        // Inserting at getSelectionStart places the emotion at the cursor, or in place of nothing
        // when there is no selection, so it can land in the middle of existing text.
        Editable editable = focusedEditor.getEditableText();
        //在当前光标位置插入表情ss
        editable.insert(index, ss);
    }

    /**
     * 从草稿箱中获取数据
     */
    private void restoreDraft() {
        //查找当前板块的草稿
        List<DraftInfo> allDraft = draftManager.getAllDrafts();
        // Only the first stored draft whose fid equals forumId is used. Without a forum id nothing
        // is restored, and with an empty store hasDraft stays false.
        if (allDraft.size() != 0) {
            if (null == forumId) {
                return;
            }
            for (int i = 0; i < allDraft.size(); i++) {
                if (forumId.equals(allDraft.get(i).getFid())) {
                    hasDraft = true;
                    draft = allDraft.get(i);
                    break;
                }
            }
        } else {
            hasDraft = false;
        }
        if (!hasDraft) {
            return;
        }
        //将草稿内容恢复到编辑框
        Editable editable = contentEdit.getEditableText();
        //设置标题（最简单的）
        titleEdit.setText(draft.getTitle());
        //0.获取到带占位符的文本
        String[] text = draft.getText().split("\n");
        //1.获取带HTML类型的文本
        String[] html = draft.getHtml().split("\n");
        //2.获取图片在内部存储的文件路径
        List<String> imgPaths = new ArrayList<>();
        // Image paths are taken from the HTML lines in their order. The n-th placeholder line of
        // the plain text is therefore paired with the n-th extracted path.
        for (String line : html) {
            if (line.contains("src=")) {
                imgPaths.add(FileUtil.extractImageSrc(line));
            }
        }
        // Indexes imgPaths and advances once for each placeholder line that gets an image
        // inserted.
        int i = 0;
        for (String text_ : text
                ) {
            if (text_.contains("\uFFFC")) {
                if (imgPaths.size() > 0) {
                    String path = imgPaths.get(i);
                    // Each image is rebuilt by passing an img tag with line breaks back through
                    // imageGetter, at the current cursor, just as images are inserted when first
                    // picked.
                    editable.insert(contentEdit.getSelectionStart(), Html.fromHtml("<br/><img src=" + path + "><br/>", imageGetter, null));
                    i++;
                }
                if (!text_.equals("\uFFFC")) {
                    String sub = text_.substring(text_.indexOf("\uFFFC") + 1);
                    editable.insert(contentEdit.getSelectionStart(), sub);
                }
            } else {
                List<String> stringList = new ArrayList<>();
                // Matches a code such as {:10_123:}, with exactly six word characters between the
                // colons.
                Pattern pattern_ = Pattern.compile("[{]:\\w{6}:[}]");
                Matcher matcher_ = pattern_.matcher(text_);
                //这个判断是对else进行处理，为了分割所有表情符和其他字符串成为序列；
                if (matcher_.find()) {
                    // Splits the line into alternating text and code segments. For example,
                    // "ab{:10_001:}cd" gives ["ab", "{:10_001:}", "cd"]. Two adjacent codes add no
                    // empty segment, because when start equals begin only the code is added.
                    int begin = 0;
                    matcher_.reset();
                    while (matcher_.find()) {
                        if (matcher_.start() == begin) {
                            stringList.add(matcher_.group());
                        } else {
                            stringList.add(text_.substring(begin, matcher_.start()));
                            stringList.add(matcher_.group());
                        }
                        begin = matcher_.end();
                    }
                    // Adds any text after the last code; a line that ends on a code adds nothing
                    // here.
                    if (text_.length() != begin) {
                        stringList.add(text_.substring(begin));
                    }
                    //循环遍历每一个片段，对表情字符串片段和非表情字符串片段分别进行不同的处理
                    for (String string : stringList
                            ) {
                        if (string.startsWith("{:")) {
                            for (EmotionItem item :
                                    EmotionRegistry.EMOTIONS) {
                                // A segment that starts with {: is looked up in the registry by
                                // exact code and appended as a span; a code that matches no
                                // registered emotion adds nothing.
                                if (string.equals(item.getCode())) {
                                    SpannableString ss = new SpannableString(item.getCode());
                                    EmotionSpan span = new EmotionSpan(this, item.getAssetPath(), (int) contentEdit.getTextSize(),
                                            1, (int) contentEdit.getTextSize());
                                    ss.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    contentEdit.append(ss);
                                    break;
                                }
                            }
                        } else {
                            //如果片段不是表情符，则直接插入；
                            //先获取当前光标的位置
                            int index = contentEdit.getSelectionStart();
                            Editable editable1 = contentEdit.getEditableText();
                            //在当前光标位置插入文本片段
                            editable1.insert(index, string);
                        }
                    }
                } else {
                    // A line with no emotion code is inserted whole at the cursor.
                    editable.insert(contentEdit.getSelectionStart(), text_);
                }
            }
        }
    }

    /**
     * 申请外部存储读写权限
     */
    private void requestStoragePermissions() {
        // Write and read access are checked separately. When the system says a rationale should be
        // shown, only a toast appears and that permission is not requested; otherwise it is
        // requested with REQUEST_PERMISSION.
        if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "储存草稿需要SD卡读写权限", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }
        }
        if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "储存草稿需要SD卡读写权限", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            }
        }
    }

    /**
     * 发帖时离开页面自动保存草稿，已发表则删除草稿
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Drafts exist only in post mode; for the other modes, leaving the screen discards the
        // text.
        if (commentType.equals("postnote")) {
            if (posted) {
                // A successful post leaves nothing to keep, so the draft under this forum id and
                // the one under an empty path are both deleted.
                draftManager.deleteDraftByPath(forumId);
                draftManager.deleteDraftByPath("");
            } else {
                // Every other pause in post mode, including opening the forum chooser, the camera
                // or the album, saves the current title and content.
                saveDraft();
            }
        }
    }

    /**
     * 处理视图点击事件
     *
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // Handles clicks from the toolbar, the two boxes, the mask, the title row and the
        // BottomPopup buttons, all of which register this activity as their listener.
        switch (v.getId()) {
            case R.id.back:
                // Going back reports RESULT_CANCELED. In post mode, onPause still saves the draft
                // as the activity finishes.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_comment_title:
                if (commentType.equals("postnote")) {
                    chooseForum();
                } else if (isAnswerQuestion) {
                    // In answer mode, the title label shows the question with its image tag blocks
                    // reduced to text by stripImageTags.
                    DialogUtils.showTipDialog(this, "问题", stripImageTags(questionContent), "确定", true, Gravity.START, null);
                }

                break;
            case R.id.iv_arrow_down:
                chooseForum();
                break;
            // 评论--点击评论按钮后的执行逻辑
            case R.id.btCommit:
                // Course comments skip every check below and go straight to submitCourseComment.
                if ("goodsComment".equals(commentType)) {
                    submitCourseComment();
                    return;
                }
                // A question needs at least 10 characters as counted by
                // StringUtils.countChineseChars. With fewer, a tip dialog is shown and nothing is
                // sent.
                if (isAskQuestion && StringUtils.countChineseChars(contentEdit.getText().toString()) < 10) {
                    DialogUtils.showTipDialog(this, null, getResources().getString(R.string.ask_question_tip), "知道了", true, Gravity.CENTER, null);
                    return;
                }
                // Anonymous questions are not sent from here. showAskTypeDialog leads either to
                // the paid anonymous path or to the expert chooser, and both end in submitComment.
                if (isAnonymous) {
                    showAskTypeDialog();
                    return;
                }
                // A post needs a forum, from the intent or from the chooser, before anything is
                // sent.
                if ("postnote".equals(commentType) && TextUtils.isEmpty(forumId)) {
                    Toast.makeText(this, "请选择发帖版块", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitComment();
                break;

            //问号图标的点击事件
            case R.id.iv_ask_question_tip:
                if (isAskQuestion) {
                    DialogUtils.showTipDialog(this, null, getResources().getString(R.string.question_title_tip), "知道了", true, Gravity.START, null);
                } else if (isAnswerQuestion) {
                    DialogUtils.showTipDialog(this, null, stripImageTags(questionContent), "确定", true, Gravity.START, null);
                }
                break;

            case R.id.et_title_post:
                // Tapping a box also sets focusedEditor, alongside the focus listeners.
                focusedEditor = titleEdit;
                break;
            case R.id.editContent:
                focusedEditor = contentEdit;
                break;

            //点击键盘按钮
            case R.id.keyboard_select:
                InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard and scrolls to the end. MSG_SCROLL_BOTTOM also hides
                // the emotion panel.
                imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
                break;
            //点击选择图片按钮
            case R.id.pic_select:
                // Images can go only into the content box. The keyboard is hidden first, then the
                // source popup opens at the bottom, anchored on editorBase.
                if (focusedEditor == contentEdit) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    new ImageSourcePopup(getApplicationContext(), editorBase);
                } else {
                    Toast.makeText(NewCommentActivity.this, "标题不能插入图片", Toast.LENGTH_SHORT).show();
                }
                break;

            //隐藏输入法点击表情按钮
            case R.id.emotion_select:
                if (focusedEditor == titleEdit) {
                    Toast.makeText(NewCommentActivity.this, "标题不能加入表情", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The keyboard is hidden before the panel is toggled; the 100 ms delay lets the
                // hide request start first.
                handler.sendEmptyMessageDelayed(MSG_TOGGLE_EMOTION, 100);
                break;
            case R.id.viewMask:
                // Tapping the dimming mask closes the bottom popup if it is open and removes the
                // mask.
                if (bottomPopup != null && bottomPopup.isShowing()) {
                    bottomPopup.dismiss();
                }
                maskView.setVisibility(View.GONE);
                break;
            // These three ids belong to the BottomPopup built in createPopup, which receives this
            // activity as its click listener.
            case R.id.btn_save_draft:
                saveDraft();
                break;
            case R.id.btn_give_up:
                if (bottomPopup != null) {
                    bottomPopup.dismiss();
                }
                // Giving up finishes the screen. In post mode, onPause still saves a draft,
                // because posted is false.
                finish();
                break;
            case R.id.btn_cancel_draft:
                bottomPopup.dismiss();
                maskView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 选择板块
     */
    private void chooseForum() {
        // The result returns under code 11, where onActivityResult sets forumId and the title
        // label.
        Intent intent = new Intent(this, ChooseForumActivity.class);
        startActivityForResult(intent, REQUEST_CHOOSE_FORUM);
    }


    /**
     * 为了解决带有混合图文回复的问题，当没有图片时，只需要剔除html的标签，只有在有图片的时候才需要特殊处理
     * 思路：
     * 1.过滤出所有带html标签的字段，存进列表中
     * 2.开始向筛选过的字段中添加所需要添加的图片的url，删除不用的元素
     * 3.将回复列表中的元素添加到待显示的字段中
     * 4.如果回复的结尾不是\</JZ100IMG\>的形式，直接添加后面的字段
     *
     * @param ask_html 带图片进行评论进行操作的字段过滤
     */
    private String stripImageTags(String ask_html) {
        String question_html = "";
        String question_text;
        ArrayList<String> replyHtmls = new ArrayList<>();
        // Each match is a lazy run of text up to and including one <JZ100IMG>…</JZ100IMG> block,
        // and DOTALL lets it span lines. The \b before JZ100IMG always holds after "<", so it does
        // not change what matches.
        String pattern = ".*?<\\bJZ100IMG>.*?</JZ100IMG\\b>";
        Pattern pattern2 = Pattern.compile(pattern, Pattern.DOTALL);
        Matcher matcher = pattern2.matcher(ask_html);
        while (matcher.find()) {
            replyHtmls.add(matcher.group());
        }
        // Text without any image block is returned unchanged, except that a single leading newline
        // is removed below.
        if (replyHtmls.size() == 0) {
            question_html = ask_html;
        } else {
            for (String reply : replyHtmls
                    ) {
                // Keeps the text before each block's opening tag and drops the block. For example,
                // "Q1<JZ100IMG>a.jpg</JZ100IMG>Q2<JZ100IMG>b.jpg</JZ100IMG>tail" collects
                // "\nQ1\nQ2".
                if (!reply.startsWith(("<JZ100IMG>"))) {
                    question_html = question_html + "\n" + reply.split("<\\bJZ100IMG>")[0];
                }
            }
            // Text after the last closing tag is appended, so the example above becomes
            // "\nQ1\nQ2\ntail".
            if (!ask_html.endsWith("</JZ100IMG>")) {
                String[] arrayOfQuestionHtml = ask_html.split("</JZ100IMG\\b>");
                question_text = arrayOfQuestionHtml[arrayOfQuestionHtml.length - 1];
                question_html = question_html + "\n" + question_text;
            }
        }
        // Removes the newline that the first append added, giving "Q1\nQ2\ntail" for the example.
        if (question_html.startsWith("\n")) {
            question_html = question_html.replaceFirst("\n", "");
        }
        return question_html;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        //保存草稿逻辑，如果草稿箱中保存过改草稿帖子，则覆盖，如果没有，则直接添加数据
        if (hasDraft) {
            //存储到HTML中
            String html = Html.toHtml(contentEdit.getEditableText());
            //存储到纯文本中
            String text = contentEdit.getText().toString();
            //获取标题
            String title = titleEdit.getText().toString();
            // An existing draft for this forum is replaced by deleting it and then inserting the
            // new one. hasDraft is set by restoreDraft or by the first save.
            draftManager.deleteDraftByPath(forumId);
            draftManager.insertDraft(forumId, title, html, text);
        } else {
            //存储到HTML中
            String html = Html.toHtml(contentEdit.getEditableText());
            //存储到纯文本中
            String text = contentEdit.getText().toString();
            //获取标题
            String title = titleEdit.getText().toString();
            draftManager.insertDraft(forumId, title, html, text);
            // After the first insert, later saves take the branch above and replace this forum's
            // draft instead of adding another.
            hasDraft = true;
        }
    }

    /**
     * 空方法
     */
    private void doNothing() {
    }

    /**
     * Captures a photo into a new file under the external jz100/image folder. A toast is shown
     * instead when external storage is not mounted.
     */
    private void takePhoto() {
        //如果外部存储可用
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 从SD卡中读取或写入文件
            //准备照片路径
            File dir = new File(Environment.getExternalStorageDirectory() + "/jz100/image");
            if (!dir.exists())
                dir.mkdirs();
            // The name is the current time in milliseconds. photoPath records where the camera
            // writes the full-size photo, and onActivityResult reads it back from there.
            File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
            photoPath = file.getPath();
            //启动相机
            startCamera(REQUEST_CAMERA, file);
        } else {
            Toast.makeText(NewCommentActivity.this, "没有储存卡", Toast.LENGTH_SHORT).show();
        }
    }

    private void startCamera(int requestCode, File file) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens and no result will arrive.
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            // Below API 24, a file Uri is passed as the output. From API 24, a content Uri from
            // the FileProvider under this authority is used, because file Uris cannot be shared
            // with other apps on those versions.
            if (Build.VERSION.SDK_INT < 24) {
                Uri imageUri = Uri.fromFile(file);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(captureIntent, requestCode);
            } else {
                if (file != null) {
                    Uri imageUri = FileProvider.getUriForFile(this,
                            "com.melsalio.jiazhan100.fileprovider", file);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    startActivityForResult(captureIntent, requestCode);
                }
            }
        }
    }

    /**
     * Starts TestPicActivity for a result with the given request code, on the given activity.
     */
    private void openPicker(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, TestPicActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Scales a picture to the width of the content box while keeping its aspect ratio. For
     * example, a 2000×1500 image with a box 1000 px wide gets bounds of 1000×750.
     */
    private Drawable bitmapToDrawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        int margin ;
        // Before layout, the measured width is 0, so the screen width less 20 dp is used instead.
        if (contentEdit.getMeasuredWidth() == 0) {
            margin = NewCommentActivity.screenWidth - ScreenUtil.dpToPx(NewCommentActivity.this, 20);
        } else {
            margin = contentEdit.getMeasuredWidth();
        }
        drawable.setBounds(
                0, 0,
                margin,
                margin * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth()
        );
        return drawable;
    }

    private Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options opts = null;
        Bitmap bmp = null;
        try {
            opts = new BitmapFactory.Options();
            // The first pass reads only the picture's size without allocating pixels; the second
            // pass decodes with the computed sample size.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(
                    new FileInputStream(filePath), null, opts);// 计算采样率
            opts.inJustDecodeBounds = false;
            int width = opts.outWidth;
            int height = opts.outHeight;
            int scale = 1;
            // The scale comes from the longer side, and only when it exceeds the screen. For
            // example, a 3000×2000 picture on a 1080 px wide screen gives 3000 / 1080 = 2 and an
            // inSampleSize of 4; a picture within the screen gets 1 × 2 = 2.
            if (width > height && width > screenWidth) {// 如果宽度大的话根据宽度固定大小缩放
                scale = width / screenWidth;
            } else if (height > width && height > screenHeight) {// 如果高度高的话根据高度固定大小缩放
                scale = height / screenHeight;
            }
            opts.inSampleSize = scale * 2;// 设置采样率
            bmp = BitmapFactory.decodeStream(
                    new FileInputStream(filePath), null, opts);// 限制大小
        } catch (Exception e) {
            // A missing or unreadable file is reported on standard output, and the method returns
            // null.
            System.out.println("文件不存在");
        }
        return bmp;
    }

    /**
     * 接收Activity的结果：选择专家、选择板块、拍照、相册选图
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles camera, album, expert-chooser and forum-chooser results. Picked or captured
        // photos are never inserted directly; a watermarked copy is written first and that copy is
        // what appears in the editor.
        super.onActivityResult(requestCode, resultCode, data);
        // Makes sure the image folder exists before any copy is written into it, whatever the
        // result.
        File file = new File(Environment.getExternalStorageDirectory() + "/jz100/image");
        file.mkdirs();
        switch (requestCode) {
            /**
             * 拍摄完成时回调
             */
            case REQUEST_CAMERA:
                DateFormat dateFormat = new DateFormat();
                // The copy is named from the current date and time, so it is a different file from
                // the one at photoPath.
                String fileName = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                String path = Environment.getExternalStorageDirectory() + "/jz100/image/" + fileName;
                if (resultCode == RESULT_OK) {
                    try {
                        // Loads the captured photo from photoPath through
                        // FileUtil.loadSampledBitmap, adds the watermark, and writes it as JPEG at
                        // quality 98 to the new path.
                        Bitmap bitmapWithWaterMark = FileUtil.addWatermark(this,
                                FileUtil.loadSampledBitmap(photoPath), null, R.mipmap.jz100_watermark);
                        FileOutputStream fos = new FileOutputStream(path);
                        if (bitmapWithWaterMark != null && null != fos) {
                            bitmapWithWaterMark.compress(Bitmap.CompressFormat.JPEG, 98, fos);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Editable editable = contentEdit.getEditableText();
                    // The inserted image points at the watermarked copy. submitComment later
                    // uploads that file, and clearTempImages removes it after a successful send.
                    editable.insert(contentEdit.getSelectionStart(), Html.fromHtml("<br/><img src='" + path + "'/><br/>", imageGetter, null));
                    handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
                }
                break;
            case 10:
                // Code 10 is REQUEST_CHOOSE_EXPERT. The chosen expert's tid and fid replace the
                // current ones, and the question is submitted right away.
                if (resultCode == RESULT_OK && data.getStringExtra("tid") != null && data.getStringExtra("fid") != null) {
                    threadId = data.getStringExtra("tid");
                    forumId = data.getStringExtra("fid");
                    submitComment();
                }
                break;
            case 11:
                // Code 11 is REQUEST_CHOOSE_FORUM. The chosen forum becomes the post target and
                // its title replaces the label.
                if (resultCode == RESULT_OK && data.getStringExtra("fid") != null && data.getStringExtra("title") != null) {
                    forumId = data.getStringExtra("fid");
                    titleView.setText(data.getStringExtra("title"));
                }
                break;
            case REQUEST_ALBUM:
                if (resultCode == RESULT_OK) {
                    // Matisse returns up to 9 selected content Uris, which are processed in the
                    // order given.
                    List<Uri> mSelected = Matisse.obtainResult(data);
                    DateFormat df = new DateFormat();
                    for (int i = 0; i < mSelected.size(); i++) {
                        // The index suffix, as in _0 and _1, keeps the copies distinct when
                        // several are written within the same second.
                        String fileName_ = df.format("yyyyMMdd_hhmmss" + "_" + i, Calendar.getInstance(Locale.CHINA)) + ".jpg";
                        String path_ = Environment.getExternalStorageDirectory() + "/jz100/image/" + fileName_;
                        Uri uri = mSelected.get(i);
                        String uriPath;
                        uriPath = FileUtil.getFilePathFromUri(this, uri);
                        // Uris that FileUtil cannot resolve to a file path are skipped.
                        if (uriPath == null) {
                            continue;
                        }
                        File file_ = new File(uriPath);
                        if (file_.exists()) {
                            try {
                                Bitmap bitmapWithWaterMark = FileUtil.addWatermark(this,
                                        FileUtil.loadSampledBitmap(uriPath), null, R.mipmap.jz100_watermark);
                                FileOutputStream fos = new FileOutputStream(path_);
                                if (bitmapWithWaterMark != null && null != fos) {
                                    bitmapWithWaterMark.compress(Bitmap.CompressFormat.JPEG, 98, fos);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (null != uriPath) {
                                Editable editable_ = contentEdit.getEditableText();
                                // Each image goes in at the cursor, surrounded by line breaks,
                                // after the previous one, and the view scrolls to the end each
                                // time.
                                editable_.insert(contentEdit.getSelectionStart(), Html.fromHtml("<br/><img src='" + path_ + "'/><br/>", imageGetter, null));
                                handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
                            }
                        }
                    }
                }
            // REQUEST_ALBUM falls through to here, and this case only breaks.
            default:
                break;
        }
    }

    /**
     * 提交评论(发帖,single ,reply)
     */
    private void submitComment() {
        // An empty content box stops the send before any dialog or request. An image alone still
        // counts as content, because its placeholder is a character.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            Toast.makeText(NewCommentActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject o = new JSONObject();
        JSONArray a = new JSONArray();
        String message = "";
        //以换行为标记对文本解码获取占位符的字段集合（不带html格式）
        String[] text = contentEdit.getText().toString().split("\n");
        //拿出每一行的图片文件存储地址
        String[] html = Html.toHtml(contentEdit.getEditableText()).split("\n");
        //获取图片在内部存储的文件路径,这里为了下边拿去图片文件
        List<String> imgPaths = new ArrayList<>();
        // Collects image paths in document order. Their list positions, plus one, are the numbers
        // used for both the upload part names and the [JZ100] markers.
        for (String line : html
                ) {
            if (line.contains("src=")) {
                imgPaths.add(FileUtil.extractImageSrc(line));
            }
        }

        int a_bak = 1;
        for (String text_ : text
                ) {
            //因为文本已经根据图片占位符'\uFFFC'被分割成片段，所以，如果片段中有'\uFFFC'直接用[JZ100]1[/JZ100]替换，
            // 如果片段中没有占位符字段，则直接添加“\n”补上之前字段的\n。
            if (text_.contains("\uFFFC")) {
                message += "[JZ100]" + String.valueOf(a_bak) + "[/JZ100]";
                // Numbering starts at 1, matching the first uploaded part name.
                a_bak++;
                if (!text_.equals("\uFFFC")) {
                    String sub = text_.substring(text_.indexOf("\uFFFC") + 1);
                    message = message + sub + "\n";
                }
            } else {
                message = message + text_ + "\n";
            }
        }
        // The upload dialog appears here. The empty-title check below dismisses it again before
        // returning; otherwise the request callbacks dismiss it.
        DialogUtils.showUploadDialog(this);
        RequestParams request = null;
        // 发帖
        if (commentType.equals("postnote")) {
            request = new RequestParams("https://api.example/index.php/Port_v2/Community/posting");
            if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                DialogUtils.dismissUploadDialog(this);
                Toast.makeText(NewCommentActivity.this, "标题不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            String subject = titleEdit.getText().toString();
            try {
                for (int i = 0; i < imgPaths.size(); i++) {
                    File file = new File(imgPaths.get(i));
                    // Each image becomes a multipart file part named by its 1-based position, the
                    // same number its [JZ100] marker carries in the message.
                    request.addBodyParameter("" + (i + 1), file);
                }
                // The text goes out as a one-element array [{"msg": message}] under "message",
                // next to the account and forum fields and the subject.
                JSONObject data = new JSONObject();
                data.put("msg", message);
                a.put(data);
                o.put("token", token);
                o.put("uid", uid);
                o.put("fid", forumId);
                o.put("isgroup", isGroup);
                o.put("client", "0");
                o.put("subject", subject);
                o.put("message", a);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.addBodyParameter("params", o.toString());
        } else if (commentType.equals("comment")) {
            // 评论板块
            request = new RequestParams("https://api.example/index.php/Port_v2/Community/followpost");
            try {
                for (int i = 0; i < imgPaths.size(); i++) {
                    File file = new File(imgPaths.get(i));
                    request.addBodyParameter("" + (i + 1), file);
                }
                JSONObject data = new JSONObject();
                data.put("msg", message);
                a.put(data);
                o.put("token", token);
                o.put("uid", uid);
                o.put("fid", forumId);
                o.put("tid", threadId);
                o.put("client", "0");
                o.put("message", a);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.addBodyParameter("params", o.toString());
        } else if (commentType.equals("reply")) {
            // 回复评论
            request = new RequestParams("https://api.example/index.php/Port_v2/Community/reply");
            try {
                for (int i = 0; i < imgPaths.size(); i++) {
                    File file = new File(imgPaths.get(i));
                    request.addBodyParameter("" + (i + 1), file);
                }
                JSONObject data = new JSONObject();
                data.put("msg", message);
                a.put(data);
                o.put("token", token);
                o.put("uid", uid);
                o.put("fuid", fromUid);
                o.put("fid", forumId);
                o.put("tid", threadId);
                o.put("pid", postId);
                o.put("client", "0");
                o.put("message", a);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.addBodyParameter("params", o.toString());
        } else if (commentType.equals("commentFollow")) {
            // An expert follow-up puts the message array under "comment" instead of "message", and
            // sends no client field.
            request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/expertComment");
            try {
                for (int i = 0; i < imgPaths.size(); i++) {
                    File file = new File(imgPaths.get(i));
                    request.addBodyParameter("" + (i + 1), file);
                }
                JSONObject data = new JSONObject();
                data.put("msg", message);
                a.put(data);
                o.put("token", token);
                o.put("uid", uid);
                o.put("tid", threadId);
                o.put("pid", postId);
                o.put("fuid", fromUid);
                o.put("fid", forumId);
                o.put("comment", a);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.addBodyParameter("params", o.toString());
        }

        // The same callback serves every mode, and it branches on commentType and the question
        // flags to decide where to go after success.
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissUploadDialog(NewCommentActivity.this);
                //发表帖子成功后返回另外一个实体
                ResponseInfo<ThreadModel> info = JsonUtil.parseResponse(result, ThreadModel.class);
                // Status 0 shows the server's error message and leaves the editor open with its
                // content.
                if (info.getStatus() == 0) {
                    String msg = info.error_response.msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else if (info.getStatus() == 1) {
                    // posted is set before finish, so the onPause that follows deletes the draft
                    // instead of saving it again.
                    posted = true;
                    String msg = info.getMsg();
                    Toast.makeText(NewCommentActivity.this, msg, Toast.LENGTH_SHORT).show();
                    //删除发帖时候缓存的图片以及截图图片
                    clearTempImages();
                    // A new post opens the created thread in WebActivity, using the tid from the
                    // response.
                    if (commentType.equals("postnote")) {
                        //如果是发帖成功则跳转到帖子
                        Intent intent = new Intent(NewCommentActivity.this, WebActivity.class);
                        intent.putExtra("tid", info.getSuccess_response().getTid());
                        intent.putExtra("uid", uid);
                        startActivity(intent);
                        finish();
                    } else if (isAskQuestion) {
                        if (isAnonymous) {
                            // An anonymous question opens its detail screen with the returned pid.
                            Intent intent = new Intent(NewCommentActivity.this, QuestionDetailActivity.class);
                            intent.putExtra("tid", threadId);
                            intent.putExtra("pid", info.getSuccess_response().getPid());
                            intent.putExtra("isFromComment", true);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent();
                            // Other successful sends broadcast this action and finish with
                            // RESULT_OK.
                            intent.setAction("action.shuaxinwangye");
                            sendBroadcast(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        //如果是回复则发送刷新广播并直接finish此页面
                        Intent intent = new Intent();
                        intent.setAction("action.shuaxinwangye");
                        sendBroadcast(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // A network failure keeps the editor and its content, and closes the upload
                // dialog.
                Toast.makeText(NewCommentActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissUploadDialog(NewCommentActivity.this);
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * 显示匿名和指定专家列表的对话框
     */
    private void showAskTypeDialog() {
        // Lets an anonymous question choose between a paid anonymous expert answer and a specific
        // expert chosen from a list.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before setContentView, and the views are looked up only after the
        // content is set.
        dialog.show();
        dialog.setContentView(R.layout.dialog_choose_ask_type);
        final LinearLayout ll_anonymous_expert = (LinearLayout) dialog.findViewById(R.id.ll_anonymous_expert);
        final TextView tv_anonymous_expert = (TextView) dialog.findViewById(R.id.tv_anonymous_expert);
        final TextView tv_anonymous_right = (TextView) dialog.findViewById(R.id.tv_anonymous_right);
        final LinearLayout ll_specific_expert = (LinearLayout) dialog.findViewById(R.id.ll_specific_expert);
        final TextView tv_specific_expert = (TextView) dialog.findViewById(R.id.tv_specific_expert);
        final TextView tv_specific_right = (TextView) dialog.findViewById(R.id.tv_specific_right);
        Button dialog_button_confirm = (Button) dialog.findViewById(R.id.dialog_button_confirm);
        ll_anonymous_expert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option sets askAnonymous and swaps which label is highlighted and which
                // checkmark is visible.
                askAnonymous = true;
                tv_anonymous_expert.setTextColor(getResources().getColor(R.color.question_dialog_text_select));
                tv_anonymous_right.setVisibility(View.VISIBLE);
                tv_specific_expert.setTextColor(getResources().getColor(R.color.question_dialog_text_normal));
                tv_specific_right.setVisibility(View.GONE);
            }
        });
        ll_specific_expert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askAnonymous = false;
                tv_specific_expert.setTextColor(getResources().getColor(R.color.question_dialog_text_select));
                tv_specific_right.setVisibility(View.VISIBLE);
                tv_anonymous_expert.setTextColor(getResources().getColor(R.color.question_dialog_text_normal));
                tv_anonymous_right.setVisibility(View.GONE);
            }
        });
        //问题设置确定按钮点击事件
        dialog_button_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // askAnonymous starts as false, so confirming without picking an option opens the
                // expert list. The dialog is not dismissed here.
                if (askAnonymous) {
                    //已经设置问题为匿名问题，则去请求问题所需要的泉水值
                    loadAskSpringWater();

                } else {
                    // The chosen expert returns under code 10, and onActivityResult then submits.
                    Intent intent = new Intent(NewCommentActivity.this, ExpertClassifyListActivity.class);
                    intent.putExtra("chooseExpert", true);
                    startActivityForResult(intent, REQUEST_CHOOSE_EXPERT);
                }
            }
        });
    }

    /**
     * 向服务器获取发布问题所需的泉水
     */
    private void loadAskSpringWater() {
        //创建请求体数据
        JSONObject params = new JSONObject();
        try {
            // eid "0" asks for the cost of a question without a specific expert.
            params.put("eid", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Discovery/getAskSpringWater");
        request.addBodyParameter("params", params.toString());
        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("status");
                    if (resultCode == 1) {
                        JSONObject success_response = jsonObject.getJSONObject("success_response");
                        int ask_coin = success_response.getInt("ask_coin");
                        // A zero cost sends at once. Otherwise the cached balance decides the
                        // dialog: for example, a balance of "50" against a cost of 30 shows the
                        // cost dialog, while "20" shows the insufficient-balance dialog.
                        if (ask_coin == 0) {
                            submitComment();
                            return;
                        }
                        if (springWater != null && Integer.valueOf(springWater) >= ask_coin) {
                            showAskCostDialog(ask_coin);
                        } else {
                            showInsufficientWaterDialog(ask_coin);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(NewCommentActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 泉水足够时提示本次提问花费的对话框，确认后提交
     *
     * @param ask_coin 提问需要的泉水值
     */
    private void showAskCostDialog(int ask_coin) {
        // The amount is colored by a span that starts after the 10-character prefix, including its
        // trailing space. For a cost of 30 the span covers [10, 12).
        String value = String.valueOf(ask_coin);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("本次提问您需要花费 ").append(value).append(" 滴泉水,行家一周内未回答泉水将全额退还");
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color)),
                "本次提问您需要花费 ".length(),
                "本次提问您需要花费 ".length() + value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        DialogUtils.showTipDialog(this, null, style,
                null,
                true, Gravity.CENTER,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the dialog sends the question through the same submitComment
                        // path as other modes.
                        submitComment();
                    }
                });

    }

    /**
     * 泉水不足时弹出的对话框
     *
     * @param ask_coin 提问需要的泉水值
     */
    private void showInsufficientWaterDialog(int ask_coin) {
        // Uses the same highlighted message layout but passes no confirm listener, so nothing is
        // sent.
        String value = String.valueOf(ask_coin);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("本次提问您需要花费 ").append(value).append(" 滴泉水,您的泉水不足，请充值后提问");
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.status_bar_color)),
                "本次提问您需要花费 ".length(),
                "本次提问您需要花费 ".length() + value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        DialogUtils.showTipDialog(this, null, style,
                null,
                true, Gravity.CENTER, null);
    }

    /**
     * 课程评论提交
     */
    private void submitCourseComment() {

        // Sends plain text only, with gid from the intent. Emotion codes stay as raw text, and no
        // image parts are added.
        JSONObject o = new JSONObject();
        try {
            o.put("uid", uid);
            o.put("gid", groupId);
            o.put("token", token);
            o.put("message", contentEdit.getText().toString());
            o.put("client", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams("https://api.example/index.php/Port_v2/Course/commentCourse");
        request.addBodyParameter("params", o.toString());
        DialogUtils.showUploadDialog(this);

        HttpRequestManager.post(request, new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                DialogUtils.dismissUploadDialog(NewCommentActivity.this);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int resultCode = jsonObject.getInt("status");
                    // Status 1 shows the server message and closes with RESULT_OK. Any other
                    // status shows error_response.msg and keeps the editor open.
                    if (resultCode == 1) {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(NewCommentActivity.this, msg, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        JSONObject error_response = jsonObject.getJSONObject("error_response");
                        String msg = error_response.getString("msg");
                        Toast.makeText(NewCommentActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                DialogUtils.dismissUploadDialog(NewCommentActivity.this);
                Toast.makeText(NewCommentActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 清空缓存图片文件夹
     */
    private void clearTempImages() {
        // Empties two folders: the upload folder under public Pictures and the jz100/image folder,
        // which holds both camera originals and the watermarked copies.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/upload";
        FileUtil.clearDirectory(path);
        String path2 = Environment.getExternalStorageDirectory() + "/jz100/image/";
        FileUtil.clearDirectory(path2);
    }

    /**
     * 粘贴时去除剪贴板中的图片占位符和表情编码
     */
    class ClipboardListener implements Refreshable {
        /**
         * Called by the paste-control boxes. It replaces the clipboard's primary clip with a
         * plain-text clip under the same label.
         */
        @Override
        public void refresh() {
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            if (primaryClip != null) {
                // Only the first item is used. An empty or textless clip leaves the clipboard
                // unchanged.
                ClipData.Item itemAt = primaryClip.getItemAt(0);
                if (itemAt != null && !TextUtils.isEmpty(itemAt.getText())) {
                    clipData = primaryClip;
                    // coerceToText also turns URI or intent items into text before placeholders
                    // and then emotion codes are removed.
                    String unhtml = removeImageTags(itemAt.coerceToText(NewCommentActivity.this).toString());
                    String text = removeEmotionCodes(unhtml);
                    ClipData newPlainText = ClipData.newPlainText(primaryClip.getDescription().getLabel(), text);
                    clipboardManager.setPrimaryClip(newPlainText);
                }
            }
        }
    }

    // 显示弹出popup菜单
    private void showBottomPopup() {
        // Shows the draft action popup over the dimming mask. Tapping the mask or the cancel
        // button hides both.
        bottomPopup = createPopup(this, this, editorBase);
        maskView.setVisibility(View.VISIBLE);
    }


    private BottomPopup createPopup(Context context, View.OnClickListener clickListener, View parent) {
        BottomPopup popup = new BottomPopup(context, clickListener);
        try {
            // Places the popup at the bottom centre of parent, with no offset.
            popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
            popup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return popup;
    }
    /**
     * Full-screen popup offering camera, album or cancel. Each button dismisses the popup after
     * starting its action.
     */
    public class ImageSourcePopup extends PopupWindow {
        public ImageSourcePopup(Context context, View parent) {
            View view = View.inflate(context, R.layout.activity_user_item_popupwindows, null);
            this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // A background drawable is set, which lets the outside-touchable setting close the
            // popup on older platform versions.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            this.update();
            Button bt1 = (Button) view.findViewById(R.id.getPhoto);
            Button bt2 = (Button) view.findViewById(R.id.fromAlbum);
            Button bt3 = (Button) view.findViewById(R.id.cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Camera access is requested through the base activity's helper. Its
                        // onStart callback runs takePhoto, and onResult shows a toast saying the
                        // camera permission was not granted.
                        NewCommentActivity.this.requestRuntimePermissions(new String[]{permission
                                .CAMERA}, new StringArrayCallback() {
                            @Override
                            public void onStart() {
                                takePhoto();
                            }

                            @Override
                            public void onResult(String[] permits) {
                                Toast.makeText(NewCommentActivity.this, "没有获取到摄像头权限，请开启权限后拍照",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        takePhoto();
                    }
                    // The popup closes right away, whichever way the permission request turns out.
                    ImageSourcePopup.this.dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the album picker for JPEG, PNG and GIF files, with at most 9 picks,
                    // and returns them under REQUEST_ALBUM.
                    Matisse.from(
                            NewCommentActivity.this)
                            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                            .maxSelectable(9)
                            .countable(false)
                            .thumbnailScale(0.8f)
                            .theme(R.style.Matisse_Zhihu)
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .imageEngine(new GlideEngine())
                            .forResult(REQUEST_ALBUM);
                    ImageSourcePopup.this.dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImageSourcePopup.this.dismiss();
                }
            });
        }
    }

    /**
     * Serves the prebuilt emotion grid views. The pager only attaches and detaches them, so each
     * page keeps its state.
     */
    public class EmotionPagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<View> views;

        public EmotionPagerAdapter(Context context, ArrayList<View> views) {
            this.context = context;
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewPager pager = (ViewPager) container;
            // Adds the stored view for this page and returns it as the page's key object.
            pager.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The key object is the view itself, so identity comparison is enough.
            return arg0 == arg1;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in the list and is added back when the page is
            // needed again.
            container.removeView((View) object);
        }
    }
}
