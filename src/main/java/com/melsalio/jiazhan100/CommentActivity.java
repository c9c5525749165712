/*
 * Lets the user write one or more blocks of text and photos and send them as a new post, a
 * comment, a reply or a follow-up comment; the commentType intent extra picks which. onCreate adds
 * the first block through addCommentItem, and the add control adds more. Each block's text and
 * photos live in a CommentModel kept in commentMap under a position number, while commentPositions
 * keeps the order in which blocks were added. Photos come from the camera or ImageScanActivity
 * through PhotoPickerPopup and return in onActivityResult. There they are downsampled, saved as
 * JPEG and registered by bindPhotoItem under a key from photoCounter. On commit, one submit method
 * builds a multipart request with a JSON params field holding an entry per block, and on success
 * cleanupTempFiles deletes the saved images.
 */
package com.melsalio.jiazhan100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braleno.garvovia.adapter.EmotionGridAdapter;
import com.braleno.garvovia.base.ui.BaseActivity;
import com.braleno.garvovia.entity.CommentModel;
import com.braleno.garvovia.entity.JSModel;
import com.braleno.garvovia.entity.PhotoModel;
import com.braleno.garvovia.entity.PostingModel;
import com.braleno.garvovia.net.RequestCallback;
import com.braleno.garvovia.net.HttpRequestManager;
import com.braleno.garvovia.util.ApiUrls;
import com.braleno.garvovia.util.DialogUtils;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.emoji.EmotionSpan;
import com.braleno.garvovia.util.emoji.EmotionItem;
import com.braleno.garvovia.util.emoji.EmotionRegistry;
import com.braleno.garvovia.view.ImageScanActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * The layout is named through the xUtils ContentView annotation, and each field marked ViewInject
 * below is bound by id to a view from that layout.
 */
@ContentView(R.layout.activity_comment)
public class CommentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Login identity read from shared preferences in onCreate and sent in every request body; it
     * is an empty string when the preference is absent.
     */
    private String uid;
    private String token;

    /**
     * Target ids copied from the launching intent. Each submit method sends a different subset:
     * submitPost sends fid and isgroup, submitReply sends fuid, fid, tid and pid,
     * submitFollowComment sends the same four, and submitComment sends fid and tid.
     */
    private String fid;
    private String tid;
    private String fuid;
    private String pid;
    private String isGroup;
    private JSModel jsModel;
    /**
     * Copy of the title editor's text, refreshed on every keystroke by the watcher set up in
     * onCreate; submitPost reads this field rather than the view when it builds the subject.
     */
    private String titleInput;

    /**
     * Source of photo keys. It is incremented just before each photo is bound and is never reset
     * or decremented, so keys stay unique across all blocks even after deletions. Each key is used
     * as the multipart field name for the photo file and as the number inside its [JZ100] tag.
     */
    public int photoCounter = 0;

    @ViewInject(R.id.title)
    EditText titleEdit;
    @ViewInject(R.id.emotion)
    ImageView emotionButton;
    @ViewInject(R.id.back)
    ImageView backButton;
    @ViewInject(R.id.btCommit)
    Button commitButton;
    @ViewInject(R.id.comment_module_parent)
    LinearLayout commentContainer;
    @ViewInject(R.id.tv_comment_title)
    TextView titleText;

    @ViewInject(R.id.add_comment)
    LinearLayout addCommentLayout;
    /**
     * Position number of the newest block. It starts at 1 for the block created in onCreate and
     * only grows, so a deleted block's number is never handed out again.
     */
    private int commentCount = 1;
    /**
     * Block models keyed by position. HashMap iteration order is unspecified, so the submit
     * methods walk commentPositions rather than this map when they build the ordered message
     * array.
     */
    public Map<Integer, CommentModel> commentMap;

    /**
     * Positions in the order blocks were added. addCommentItem appends here and the delete handler
     * removes here, keeping the list in step with commentMap's keys.
     */
    public List<Integer> commentPositions;
    /**
     * Scratch list reused by a block's delete handler to collect the photo keys that must be
     * dropped from photoMap; it is cleared at the start of every delete.
     */
    public List<Integer> pendingPhotoKeys;

    /**
     * Every bound photo across all blocks, keyed by photo key. onActivityResult counts it for the
     * 10-photo limit, and cleanupTempFiles deletes the file of each entry.
     */
    public Map<Integer, PhotoModel> photoMap;
    /**
     * Chooses which controls show and which submit method runs. onCreate overwrites it from the
     * intent, and the intent must supply it because equals is called on it directly.
     */
    public String commentType = "default";

    /**
     * Set by a block's camera button just before the picker opens. onActivityResult then fills
     * currentPhoto and attaches it to currentComment, and currentCommentPosition tells
     * bindPhotoItem which block owns the photo.
     */
    public CommentModel currentComment;
    /**
     * Model of the most recently added block; besides being stored in commentMap, it receives each
     * new photo in its list from onActivityResult.
     */
    public CommentModel lastComment;
    public int currentCommentPosition;
    public PhotoModel currentPhoto;
    /**
     * Shared holder for the flag that each submit method sets when at least one block has text or
     * photos.
     */
    public ContentState contentState = new ContentState();

    @ViewInject(R.id.emotion_layout)
    LinearLayout emotionLayout;
    /**
     * One GridView per page of emojis, handed to PhotoPagerAdapter; pageDots holds one indicator
     * at the same index for each page.
     */
    private ArrayList<View> pages;
    @ViewInject(R.id.view_pager)
    ViewPager emotionPager;
    @ViewInject(R.id.viewGroup)
    LinearLayout pageIndicators;
    private ImageView[] pageDots;
    /**
     * Editor that receives emojis. It points at the newest block's editor when that block is
     * created, and at any block editor the user taps afterwards.
     */
    private EditText focusedEdit;

    /**
     * Absolute path the camera app is told to write to. createImageFile sets it just before the
     * capture intent starts, and request 1 in onActivityResult decodes from it.
     */
    private String cameraPhotoPath;
    private static final int MSG_SHOW_EMOTION = 1;
    /**
     * Handles MSG_SHOW_EMOTION on the main thread. onClick posts this message 100 ms after asking
     * the keyboard to hide, so the emoji panel is made visible after the hide request rather than
     * in the same step.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_EMOTION:
                    emotionLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reads identity from preferences and target ids from the intent, sets up the controls for the
     * commentType, creates block 1 and builds the emoji pager.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uid = SharedPrefs.getConfigString(this, "new_uid", "");
        token = SharedPrefs.getConfigString(this, "new_token", "");
        fid = getIntent().getStringExtra("fid");
        tid = getIntent().getStringExtra("tid");

        fuid = getIntent().getStringExtra("fuid");
        pid = getIntent().getStringExtra("pid");
        isGroup = getIntent().getStringExtra("isgroup");
        // getExtras is dereferenced directly, so the launching intent must carry extras.
        jsModel = (JSModel) getIntent().getExtras().getSerializable("JSModel");
        commentType = getIntent().getStringExtra("commentType");

        // Only postnote shows the title editor and puts the passed title in the header.
        // commentFollow also hides the add control, so that mode stays at a single block. A type
        // not listed here leaves the layout defaults in place.
        if (commentType.equals("comment")) {
            titleEdit.setVisibility(View.GONE);
        } else if (commentType.equals("reply")) {
            titleEdit.setVisibility(View.GONE);
        } else if (commentType.equals("postnote")) {
            titleText.setText(getIntent().getStringExtra("title"));
            titleEdit.setVisibility(View.VISIBLE);
        } else if (commentType.equals("commentFollow")) {
            titleEdit.setVisibility(View.GONE);
            addCommentLayout.setVisibility(View.GONE);
        }

        // Both collections must exist before addCommentItem runs, because it writes the new
        // block's position and model into them.
        commentMap = new HashMap<>();
        commentPositions = new ArrayList<>();
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        addCommentLayout.setOnClickListener(this);


        // The first block is built here with position 1; every later block comes from the
        // add_comment click in onClick.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_comment_item, null);
        addCommentItem(v, commentCount);
        commentContainer.addView(v);

        commentContainer.setOnClickListener(this);

        photoMap = new HashMap<>();
        pendingPhotoKeys = new ArrayList<>();

        // Only onTextChanged does any work: it copies the whole title text into titleInput on each
        // change.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleInput = titleEdit.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setupImageGrid();
        emotionButton.setOnClickListener(this);
    }

    /**
     * A single click handler serves back, add block, commit, the emoji toggle and the block
     * container; it tells the views apart by id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.add_comment:
                // Incrementing first gives the new block a number one higher than any position
                // used before.
                commentCount++;
                View item = LayoutInflater.from(this).inflate(R.layout.activity_comment_item, null);
                addCommentItem(item, commentCount);
                commentContainer.addView(item);
                break;

            case R.id.btCommit:
                // Dispatch on commentType. postnote also refuses to send, with a toast, when the
                // title editor is empty.
                if (commentType.equals("comment")) {
                    submitComment();
                } else if (commentType.equals("reply")) {
                    submitReply();
                } else if (commentType.equals("postnote")) {
                    if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
                        submitPost();
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入标题", Toast.LENGTH_SHORT).show();
                    }
                } else if (commentType.equals("commentFollow")) {
                    submitFollowComment();
                }
                break;
            case R.id.emotion:
                // Hides the keyboard, shows the emoji panel 100 ms later through the handler, and
                // switches the icon to its selected image.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handler.sendEmptyMessageDelayed(MSG_SHOW_EMOTION, 100);
                emotionButton.setImageResource(R.mipmap.emotion_icon_select);
                break;
            // A tap on the block container closes the emoji panel and restores the normal icon.
            case R.id.comment_module_parent:
                emotionLayout.setVisibility(View.GONE);
                emotionButton.setImageResource(R.mipmap.emotion_icon_normal);
            default:
                break;
        }
    }

    /**
     * Sends a new post. If no block has content it shows a toast and stops. Otherwise it adds, in
     * commentPositions order, one message entry per block and one file part per photo. It then
     * requires a title from titleInput, adds the identity and board fields, shows the loading
     * dialog and posts the request.
     */
    private void submitPost() {
        RequestParams params = new RequestParams(ApiUrls.POST_NOTE_URL);
        JSONObject postData = new JSONObject();
        JSONArray array = new JSONArray();
        try {

            for (Map.Entry<Integer, CommentModel> entry : commentMap.entrySet()) {
                CommentModel commentModel = entry.getValue();
                // A block counts as content when its photo map is non-empty or its text is
                // non-empty; a single such block is enough to allow sending.
                if (!(commentModel.everyPhotoMap == null || commentModel.everyPhotoMap.size() <= 0) || !TextUtils.isEmpty(commentModel.text)) {
                    contentState.hasContent = true;
                }
            }


            if (contentState.hasContent) {

                for (int i = 0; i < commentPositions.size(); i++) {
                    Integer key = commentPositions.get(i);
                    JSONObject jsonItem = new JSONObject();
                    CommentModel commentModel = commentMap.get(key);

                    Log.i("comment", commentModel.toString());

                    String textContent = "";

                    // Each photo becomes both a file part named by its key and an inline tag.
                    // Example: a block holding photo keys 3 and 5 with the text hi yields the msg
                    // [JZ100]3[/JZ100][JZ100]5[/JZ100]hi, with the tags in the map's iteration
                    // order.
                    for (Map.Entry<Integer, PhotoModel> entry : commentModel.everyPhotoMap.entrySet()) {

                        Integer photoKey = entry.getKey();
                        PhotoModel photoModel = entry.getValue();
                        File photoFile = new File(photoModel.file);
                        params.addBodyParameter(photoKey + "", photoFile);
                        String photoTag = "[JZ100]" + photoKey + "[/JZ100]";
                        textContent = textContent + photoTag;

                    }

                    // A photo-only block sends just its tags; when text exists, it always follows
                    // all the tags.
                    if (TextUtils.isEmpty(commentModel.text)) {
                        jsonItem.put("msg", textContent);
                    } else {
                        jsonItem.put("msg", textContent + commentModel.text);
                    }
                    array.put(jsonItem);
                }
                postData.put("token", token);
                postData.put("uid", uid);
                postData.put("fid", fid);
                postData.put("isgroup", isGroup);
                postData.put("client", "0");

                // The title is checked again from the mirrored field. Returning here skips both
                // the loading dialog and the request.
                if (!TextUtils.isEmpty(titleInput)) {
                    postData.put("subject", titleInput);
                } else {
                    Toast.makeText(getApplicationContext(), "请输入标题", Toast.LENGTH_SHORT).show();
                    return;
                }

                postData.put("message", array);

            } else {
                Toast.makeText(getApplicationContext(), "请说点什么吧", Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is shown only after validation has passed, and both the status 0 and status 1
        // branches and onError dismiss it.
        DialogUtils.showLoadingDialog(CommentActivity.this);

        // All the JSON goes into one form field named params, next to the photo file parts added
        // in the loop above.
        params.addBodyParameter("params", postData.toString());

        //发帖
        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String resultData) {
                // status is parsed as an integer. A value of 0 shows error_response.msg and keeps
                // this screen open. A value of 1 clears the temporary images, opens WebActivity
                // for the returned thread id and finishes this screen.
                PostingModel m = new Gson().fromJson(resultData, PostingModel.class);
                if (Integer.valueOf(m.status) == 0) {
                    DialogUtils.dismissLoadingDialog(CommentActivity.this);
                    String msg = m.error_response.msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else if (Integer.valueOf(m.status) == 1) {
                    DialogUtils.dismissLoadingDialog(CommentActivity.this);
                    String msg = m.msg;
                    cleanupTempFiles();
                    Intent i = new Intent(CommentActivity.this, WebActivity.class);
                    i.putExtra("tid", m.getSuccess_response().getTid());
                    i.putExtra("uid", uid);
                    CommentActivity.this.startActivity(i);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    CommentActivity.this.finish();
                }
            }

            @Override
            public void onError(String ex) {
                // On a network failure nothing is cleaned up, so the blocks and photos stay in
                // place for another attempt.
                Toast.makeText(CommentActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissLoadingDialog(CommentActivity.this);
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Sends a reply. It assembles the blocks in the same way as submitPost, sends them to
     * REPLY_URL with fuid, fid, tid and pid and no title, and on success broadcasts the
     * action.shuaxinwangye intent and finishes.
     */
    private void submitReply() {
        RequestParams params = new RequestParams(ApiUrls.REPLY_URL);
        JSONObject postData = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<Integer, CommentModel> entry : commentMap.entrySet()) {
                CommentModel commentModel = entry.getValue();
                // Same content test as submitPost: photos or non-empty text in any block.
                if (!(commentModel.everyPhotoMap == null || commentModel.everyPhotoMap.size() <= 0) || !TextUtils.isEmpty(commentModel.text)) {
                    contentState.hasContent = true;
                }
            }
            if (contentState.hasContent) {
                for (int i = 0; i < commentPositions.size(); i++) {
                    Integer key = commentPositions.get(i);
                    JSONObject jsonItem = new JSONObject();
                    CommentModel commentModel = commentMap.get(key);

                    Log.i("comment", commentModel.toString());

                    String textContent = "";

                    // Each photo is attached as a file part named by its key and prefixed to the
                    // block text as a [JZ100] tag.
                    for (Map.Entry<Integer, PhotoModel> entry : commentModel.everyPhotoMap.entrySet()) {

                        Integer photoKey = entry.getKey();
                        PhotoModel photoModel = entry.getValue();
                        File photoFile = new File(photoModel.file);
                        params.addBodyParameter(photoKey + "", photoFile);
                        String photoTag = "[JZ100]" + photoKey + "[/JZ100]";
                        textContent = textContent + photoTag;


                    }

                    if (TextUtils.isEmpty(commentModel.text)) {
                        jsonItem.put("msg", textContent);
                    } else {
                        jsonItem.put("msg", textContent + commentModel.text);
                    }
                    array.put(jsonItem);
                }
                // Reply target fields; unlike submitPost there is no subject or isgroup.
                postData.put("token", token);
                postData.put("uid", uid);
                postData.put("fuid", fuid);
                postData.put("fid", fid);
                postData.put("tid", tid);
                postData.put("pid", pid);
                postData.put("client", "0");
                postData.put("message", array);


            } else {
                Toast.makeText(getApplicationContext(), "请说点什么吧", Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogUtils.showLoadingDialog(CommentActivity.this);

        params.addBodyParameter("params", postData.toString());

        //发表回复
        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String resultData) {
                PostingModel m = new Gson().fromJson(resultData, PostingModel.class);
                // On status 0 the server's error text is shown and the screen stays open. On
                // status 1, temporary images are deleted, the broadcast is sent and the screen
                // finishes without setting a result code.
                if (Integer.valueOf(m.status) == 0) {
                    DialogUtils.dismissLoadingDialog(CommentActivity.this);
                    String msg = m.error_response.msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else if (Integer.valueOf(m.status) == 1) {
                    DialogUtils.dismissLoadingDialog(CommentActivity.this);
                    String msg = m.msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    cleanupTempFiles();
                    Intent i = new Intent();
                    i.setAction("action.shuaxinwangye");
                    CommentActivity.this.sendBroadcast(i);
                    CommentActivity.this.finish();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(CommentActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissLoadingDialog(CommentActivity.this);
            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Sends a follow-up comment. The block assembly is the same, but the array goes under the key
     * comment and no client field is sent. Because onCreate hides the add control and
     * addCommentItem hides the delete button in this mode, only block 1 is ever sent.
     */
    private void submitFollowComment() {
        RequestParams params = new RequestParams(ApiUrls.COMMENT_FOLLOW_URL);
        JSONObject postData = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<Integer, CommentModel> entry : commentMap.entrySet()) {
                CommentModel commentModel = entry.getValue();
                // Same content test as the other submit methods.
                if (!(commentModel.everyPhotoMap == null || commentModel.everyPhotoMap.size() <= 0) || !TextUtils.isEmpty(commentModel.text)) {
                    contentState.hasContent = true;
                }
            }
            if (contentState.hasContent) {
                for (int i = 0; i < commentPositions.size(); i++) {
                    Integer key = commentPositions.get(i);
                    JSONObject jsonItem = new JSONObject();
                    CommentModel commentModel = commentMap.get(key);

                    Log.i("comment", commentModel.toString());

                    String textContent = "";

                    for (Map.Entry<Integer, PhotoModel> entry : commentModel.everyPhotoMap.entrySet()) {

                        Integer photoKey = entry.getKey();
                        PhotoModel photoModel = entry.getValue();
                        File photoFile = new File(photoModel.file);
                        params.addBodyParameter(photoKey + "", photoFile);
                        String photoTag = "[JZ100]" + photoKey + "[/JZ100]";
                        textContent = textContent + photoTag;


                    }

                    if (TextUtils.isEmpty(commentModel.text)) {
                        jsonItem.put("msg", textContent);
                    } else {
                        jsonItem.put("msg", textContent + commentModel.text);
                    }
                    array.put(jsonItem);
                }
                postData.put("token", token);
                postData.put("uid", uid);
                postData.put("tid", tid);
                postData.put("pid", pid);
                postData.put("fuid", fuid);
                postData.put("fid", fid);
                // The array key here is comment; the other three submit methods use message.
                postData.put("comment", array);


            } else {
                Toast.makeText(getApplicationContext(), "请说点什么吧", Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogUtils.showLoadingDialog(CommentActivity.this);

        params.addBodyParameter("params", postData.toString());

        //追评
        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String resultData) {
                PostingModel m = new Gson().fromJson(resultData, PostingModel.class);
                if (Integer.valueOf(m.status) == 0) {
                    DialogUtils.dismissLoadingDialog(CommentActivity.this);
                    String msg = m.error_response.msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else if (Integer.valueOf(m.status) == 1) {
                    DialogUtils.dismissLoadingDialog(CommentActivity.this);
                    String msg = m.msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    cleanupTempFiles();
                    Intent i = new Intent();
                    i.setAction("action.shuaxinwangye");
                    CommentActivity.this.sendBroadcast(i);
                    CommentActivity.this.finish();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(CommentActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissLoadingDialog(CommentActivity.this);
            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Sends a comment with fid and tid. Besides the broadcast and cleanup on success, it also sets
     * RESULT_OK, so a caller that used startActivityForResult can tell that the comment was
     * posted.
     */
    private void submitComment() {
        RequestParams params = new RequestParams(ApiUrls.COMMENT_URL);
        JSONObject postData = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<Integer, CommentModel> entry : commentMap.entrySet()) {
                CommentModel commentModel = entry.getValue();
                // Same content test as the other submit methods.
                if (!(commentModel.everyPhotoMap == null || commentModel.everyPhotoMap.size() <= 0) || !TextUtils.isEmpty(commentModel.text)) {
                    contentState.hasContent = true;
                }
            }
            if (contentState.hasContent) {
                for (int i = 0; i < commentPositions.size(); i++) {
                    Integer key = commentPositions.get(i);
                    JSONObject jsonItem = new JSONObject();
                    CommentModel commentModel = commentMap.get(key);

                    Log.i("comment", commentModel.toString());

                    String textContent = "";

                    // Same photo handling as the other submit methods: a file part per key plus a
                    // [JZ100] tag in front of the text.
                    for (Map.Entry<Integer, PhotoModel> entry : commentModel.everyPhotoMap.entrySet()) {

                        Integer photoKey = entry.getKey();
                        PhotoModel photoModel = entry.getValue();
                        File photoFile = new File(photoModel.file);
                        params.addBodyParameter(photoKey + "", photoFile);
                        String photoTag = "[JZ100]" + photoKey + "[/JZ100]";
                        textContent = textContent + photoTag;


                    }

                    if (TextUtils.isEmpty(commentModel.text)) {
                        jsonItem.put("msg", textContent);
                    } else {
                        jsonItem.put("msg", textContent + commentModel.text);
                    }
                    array.put(jsonItem);
                }
                postData.put("token", token);
                postData.put("uid", uid);
                postData.put("fid", fid);
                postData.put("tid", tid);
                postData.put("client", "0");
                postData.put("message", array);


            } else {
                Toast.makeText(getApplicationContext(), "请说点什么吧", Toast.LENGTH_SHORT).show();
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogUtils.showLoadingDialog(CommentActivity.this);

        params.addBodyParameter("params", postData.toString());

        //评论
        HttpRequestManager.post(params, new RequestCallback() {
            @Override
            public void onSuccess(String resultData) {
                PostingModel m = new Gson().fromJson(resultData, PostingModel.class);
                if (Integer.valueOf(m.status) == 0) {
                    DialogUtils.dismissLoadingDialog(CommentActivity.this);
                    String msg = m.error_response.msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else if (Integer.valueOf(m.status) == 1) {
                    DialogUtils.dismissLoadingDialog(CommentActivity.this);
                    String msg = m.msg;
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    cleanupTempFiles();
                    Intent i = new Intent();
                    i.setAction("action.shuaxinwangye");
                    CommentActivity.this.sendBroadcast(i);
                    // Among the four submit paths, only this one sets a result code before
                    // finishing.
                    CommentActivity.this.setResult(Activity.RESULT_OK);
                    CommentActivity.this.finish();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(CommentActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                DialogUtils.dismissLoadingDialog(CommentActivity.this);
            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Deletes each file recorded in photoMap, then empties the camera output folder from
     * getPhotoDir and the folder of recompressed images used by onActivityResult. deleteDirectory
     * removes files and recurses into subfolders but leaves the folders themselves in place.
     */
    private void cleanupTempFiles() {
        for (Map.Entry<Integer, PhotoModel> entry : photoMap.entrySet()) {

            Integer photoKey = entry.getKey();
            PhotoModel photoModel = entry.getValue();
            File photoFile = new File(photoModel.file);
            if (photoFile.exists()) {
                photoFile.delete();
            }
        }
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/" + "upload";
        String imagesDirPath = "/sdcard/jiazhan100/image/images";
        deleteDirectory(dirPath);
        deleteDirectory(imagesDirPath);
    }

    /**
     * Splits EmotionRegistry.EMOTIONS into pages of 32 and gives each page an 8-column GridView;
     * it then adds one indicator dot per page, with the first dot marked as selected.
     */
    private void setupImageGrid() {
        pages = new ArrayList<>();
        int page_margin = 32;
        // Ceiling division gives the page count: with 70 emojis, (70 + 31) / 32 = 3 pages, whose
        // slices start at indexes 0, 32 and 64.
        int index = (EmotionRegistry.EMOTIONS.size() + page_margin - 1) / page_margin;
        for (int i = 0; i <= index - 1; i++) {
            // Each page gets its own final list, so its click listener maps a grid position back
            // into that page's slice and not into the whole registry.
            final ArrayList<EmotionItem> group = new ArrayList<>();
            if (i != index - 1) {
                group.addAll(EmotionRegistry.EMOTIONS.subList(i * page_margin, i * page_margin + page_margin));
            } else {
                group.addAll(EmotionRegistry.EMOTIONS.subList(i * page_margin, EmotionRegistry.EMOTIONS.size() - 1));
            }
            GridView gv = new GridView(this);
            gv.setAdapter(new EmotionGridAdapter(this, group));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The clicked emoji goes into whichever editor focusedEdit points at when the
                    // click happens.
                    appendEmojiSpan(group.get(position).getAssetPath(), group.get(position).getCode());
                }

            });
            gv.setNumColumns(8);
            gv.setBackgroundColor(Color.TRANSPARENT);
            gv.setHorizontalSpacing(1);
            gv.setVerticalSpacing(20);
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setCacheColorHint(0);
            gv.setPadding(5, 5, 5, 5);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            gv.setGravity(Gravity.CENTER);
            pages.add(gv);
        }
        // One dot per page, 20 by 20 pixels, stored at the same index as its page.
        pageDots = new ImageView[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            ImageView ib = new ImageView(this);
            ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(20, 20);
            ib.setLayoutParams(vl);
            pageDots[i] = ib;
            if (i == 0) {
                pageDots[i].setBackgroundResource(R.mipmap.point);
            } else {
                pageDots[i].setBackgroundResource(R.mipmap.point_n);
            }
            LinearLayout.LayoutParams vl1 = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            vl1.leftMargin = 5;
            vl1.rightMargin = 5;
            vl1.bottomMargin = 10;
            pageIndicators.addView(pageDots[i], vl1);
        }
        // The adapter reuses the page views held in pages. The page listener gives the selected
        // page's dot the point image and every other dot the point_n image.
        emotionPager.setAdapter(new PhotoPagerAdapter(this, pages));
        emotionPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    public void onPageSelected(int position) {
                        // Example with 3 pages and position 1: every pass sets dot 1 to point, and
                        // dots 0 and 2 get point_n, so exactly one dot ends up highlighted.
                        for (int i = 0; i < pageDots.length; i++) {
                            pageDots[position].setBackgroundResource(R.mipmap.point);
                            if (position != i) {
                                pageDots[i].setBackgroundResource(R.mipmap.point_n);
                            }
                        }
                    }

                    public void onPageScrollStateChanged(int state) {
                    }

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                }

        );
    }

    /**
     * Appends the emoji code as text and covers the whole code with an EmotionSpan sized to the
     * editor's text size. The editor draws the image, but the underlying string is still the code,
     * so the block's text watcher stores the code and the submit methods send it.
     */
    private void appendEmojiSpan(String imageName, String code) {
        SpannableString ss = new SpannableString(code);
        ss.setSpan(
                new EmotionSpan(this, imageName,
                        (int) (focusedEdit.getTextSize()),
                        1, (int) focusedEdit.getTextSize()), 0,
                code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        focusedEdit.append(ss);
    }

    /**
     * Wires one inflated block view to a new CommentModel at the given position; the caller adds
     * the view to commentContainer afterwards.
     */
    private void addCommentItem(final View v, final int position) {
        // The position is registered alongside the model because the submit loops look up every
        // listed position in commentMap; the two must stay in step.
        commentPositions.add(position);
        lastComment = new CommentModel();
        lastComment.everyPhotoMap = new HashMap<>();
        final LinearLayout showPhotoLayout = (LinearLayout) v.findViewById(R.id.showPhoto);
        lastComment.list = new ArrayList<>();
        // The block's photo strip is kept on the model, so onActivityResult can add thumbnails and
        // bindPhotoItem can remove them through it.
        lastComment.setShowPhoto(showPhotoLayout);
        final ImageView cameraButton = (ImageView) v.findViewById(R.id.carmera);
        final EditText contentEdit = (EditText) v.findViewById(R.id.plContent);
        // The newest block becomes the emoji target until the user taps another block's editor.
        focusedEdit = contentEdit;
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an editor makes it the emoji target and closes the emoji panel.
                focusedEdit = contentEdit;
                emotionLayout.setVisibility(View.GONE);
                emotionButton.setImageResource(R.mipmap.emotion_icon_normal);
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                String content = contentEdit.getText().toString();
                Log.i("comment", content);

                // The model is looked up by position on each change. commentMap.put below runs
                // inside this method, before the user can type, so the lookup finds this block's
                // model.
                CommentModel commentModel = commentMap.get(position);
                commentModel.setText(content);

                Log.i("comment", commentModel.toString() + "position" + position);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        commentMap.put(position, lastComment);
        ImageButton deleteButton = (ImageButton) v.findViewById(R.id.deleteBtn);
        // Follow-up mode keeps a single block, so its delete button is hidden.
        if (commentType.equals("commentFollow")) {
            deleteButton.setVisibility(View.GONE);
        }

        cameraButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Records which block the next photo belongs to and starts a blank PhotoModel for
                // onActivityResult to fill. The popup shows itself from its constructor.
                currentCommentPosition = position;
                new PhotoPickerPopup(getApplicationContext(), cameraButton);
                currentComment = commentMap.get(position);
                currentPhoto = new PhotoModel();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                // Deletion is refused when only one block is left, so there is always at least one
                // block to submit.
                pendingPhotoKeys.clear();
                if (commentMap.size() > 1) {
                    commentContainer.removeView(v);
                    commentMap.remove(position);
                    // Wrapping the position in an Integer selects remove(Object), which removes
                    // that value rather than the element at that index.
                    commentPositions.remove(new Integer(position));
                    // Works out which keys in photoMap belong to no remaining block. First it
                    // collects every key still used by a remaining block; then it walks photoMap,
                    // dropping shared keys from the list and adding keys found only in photoMap.
                    // Example: remaining blocks use keys 1 and 4 and photoMap holds 1, 2 and 4, so
                    // the list ends as [2] and key 2 leaves photoMap.
                    for (Map.Entry<Integer, CommentModel> entry : commentMap.entrySet()) {


                        CommentModel commentModel = entry.getValue();
                        for (Map.Entry<Integer, PhotoModel> innerEntry : commentModel.everyPhotoMap.entrySet()) {
                            Integer key = innerEntry.getKey();
                            pendingPhotoKeys.add(key);
                        }

                    }

                    for (Map.Entry<Integer, PhotoModel> innerEntry : photoMap.entrySet()) {
                        Integer key = innerEntry.getKey();
                        if (pendingPhotoKeys.contains(key)) {
                            // key is an Integer here too, so remove(Object) removes the value
                            // rather than an index.
                            pendingPhotoKeys.remove(key);
                        } else {
                            pendingPhotoKeys.add(key);
                        }

                    }

                    for (Integer key : pendingPhotoKeys) {
                        photoMap.remove(key);
                    }

                }

            }
        });

    }

    /**
     * Registers currentPhoto in photoMap under photoKey and sets up the thumbnail view.
     * currentPhoto must already hold its bitmap and file path. The caller adds the same model to
     * the owning block's everyPhotoMap and the view to that block's strip.
     */
    public void bindPhotoItem(final View v, final int photoKey, final int commentPosition) {
        photoMap.put(photoKey, currentPhoto);
        ImageView img = (ImageView) v.findViewById(R.id.photo);
        img.setImageBitmap(currentPhoto.getPhoto());
        ImageButton btn = (ImageButton) v.findViewById(R.id.deletePhoto);
        // Deleting a thumbnail tries every block's strip to remove its view, deletes the saved
        // JPEG, and drops the key from both the owning block's map and photoMap.
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (photoMap.size() >= 0) {

                    for (Map.Entry<Integer, CommentModel> entry : commentMap.entrySet()) {
                        CommentModel commentModel = entry.getValue();
                        commentModel.getShowPhoto().removeView(v);
                    }


                    // The file path is read from photoMap before the key is removed from it below.
                    File photoFile = new File(photoMap.get(photoKey).getFile());
                    if (photoFile.exists()) {
                        photoFile.delete();
                    }
                    commentMap.get(commentPosition).everyPhotoMap.remove(photoKey);
                    photoMap.remove(photoKey);

                }
            }
        });
    }

    /**
     * Request 1 is a camera capture, 2 a pick from ImageScanActivity and 3 a crop. Requests 1 and
     * 2 add a photo to the block chosen by the camera button.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode) {
            case 1:
                // The camera output at cameraPhotoPath is read only when the capture succeeded and
                // external storage is mounted.
                if (resultCode == RESULT_OK && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    DateFormat df = new DateFormat();
                    // Time-stamped name in yyyyMMdd_hhmmss form; in Android's DateFormat, hh is
                    // the hour on a 12-hour clock.
                    String newName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

                    File dirFile = new File("/sdcard/jiazhan100/image/images");
                    dirFile.mkdirs();
                    String compressImage = "/sdcard/jiazhan100/image/images/" + newName;
                    FileOutputStream fos = null;
                    try {
                        // loadSampledBitmap keeps each side at 1000 px or less. The result is then
                        // re-encoded at quality 98 into the images folder, and that copy, not the
                        // camera original, is the file later uploaded.
                        Bitmap bitmap = loadSampledBitmap(cameraPhotoPath);
                        fos = new FileOutputStream(compressImage);
                        if (bitmap != null && fos != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 98, fos);
                        }

                        currentPhoto.setPhoto(bitmap);
                        currentPhoto.setFile(compressImage);

                        lastComment.list.add(currentPhoto);

                        // The limit counts photos across all blocks: with 10 already in photoMap,
                        // the new photo is neither bound nor shown.
                        if (photoMap.size() >= 10) {
                            Toast.makeText(getApplicationContext(), "最多只能上传10张", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_comment_image_item, null);
                        // The key is taken after the limit check, so a rejected photo uses up no
                        // key.
                        photoCounter++;
                        bindPhotoItem(v, photoCounter, currentCommentPosition);
                        // The same PhotoModel object goes into photoMap through bindPhotoItem and
                        // into the block's map here.
                        currentComment.everyPhotoMap.put(photoCounter, currentPhoto);
                        currentComment.showPhoto.addView(v);


                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block also runs on the early return for the limit, so the
                        // output stream is always flushed and closed once opened.
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                break;
            case 2:
                // Gallery path: ImageScanActivity returns the chosen file in the path extra, and
                // the rest follows the camera case.
                if (resultCode == RESULT_OK && data != null) {
                    String resultPath = data.getStringExtra("path");
                    DateFormat dft = new DateFormat();
                    String fname = dft.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    File folder = new File("/sdcard/jiazhan100/image/images");
                    folder.mkdirs();
                    String pfinal = "/sdcard/jiazhan100/image/images/" + fname;
                    FileOutputStream fos = null;
                    try {
                        Bitmap myBitmap = loadSampledBitmap(resultPath);
                        fos = new FileOutputStream(pfinal);
                        // Unlike the camera case, the bitmap is not checked for null before
                        // compressing.
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 98, fos);

                        currentPhoto.setPhoto(myBitmap);
                        currentPhoto.setFile(pfinal);

                        lastComment.list.add(currentPhoto);

                        if (photoMap.size() >= 10) {
                            Toast.makeText(getApplicationContext(), "最多只能上传10张", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_comment_image_item, null);
                        photoCounter++;
                        bindPhotoItem(v, photoCounter, currentCommentPosition);
                        currentComment.everyPhotoMap.put(photoCounter, currentPhoto);
                        currentComment.showPhoto.addView(v);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case 3:
                // Crop result: the cropped bitmap arrives in the data extra and is written at
                // quality 100 to the thumbnail folder; it is not attached to any block.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    Bitmap mBitmap = extras.getParcelable("data");
                    DateFormat dft = new DateFormat();


                    String fname = dft.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                    File folder = new File("/sdcard/jiazhan100/image/thumbnail/");
                    folder.mkdirs();
                    String pfinal = "/sdcard/jiazhan100/image/thumbnail/" + fname;

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(pfinal);


                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                break;
        }
    }

    /**
     * Full-screen popup that shows itself at the bottom of parent as soon as it is built. Its
     * buttons start the camera as request 1, ImageScanActivity as request 2, or just close it.
     */
    public class PhotoPickerPopup extends PopupWindow {
        public PhotoPickerPopup(Context mContext, View parent) {
            super();

            View view = View.inflate(mContext, R.layout.activity_user_item_popupwindows, null);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background is set together with focusable and outside-touchable, so a tap outside
            // the content can dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button btn1 = (Button) view.findViewById(R.id.getPhoto);
            Button btn2 = (Button) view.findViewById(R.id.fromAlbum);
            Button btn3 = (Button) view.findViewById(R.id.cancel);

            //设置按钮监听
            btn1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Passes 1 as the request code, which onActivityResult treats as a camera
                    // capture.
                    takePhoto(1);
                    dismiss();
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(CommentActivity.this, ImageScanActivity.class);
                    startActivityForResult(intent, 2);
                    dismiss();
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dismiss();
                }
            });


        }
    }


    /**
     * 创建一个File文件;
     */
    private File createImageFile() {

        // Picks a time-stamped name in the upload folder and records its path in cameraPhotoPath
        // for onActivityResult; the camera app writes the file itself.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp + ".jpg";

        File photoFile = new File(getPhotoDir(), imageFileName);
        cameraPhotoPath = photoFile.getAbsolutePath();
        return photoFile;
    }

    /**
     * Asks a crop activity for a square 200 by 200 crop, returned inline as data and handled as
     * request 3.
     */
    void cropImage(String path) {


        Uri imagesUri = Uri.fromFile(new File(path));
        // 尝试Crop功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imagesUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 拍摄并获取照片保存的路径;
     */
    protected void takePhoto(int type) {
        try {
            File imageFile = createImageFile();

            // The camera gets a content URI from the app's FileProvider, since another app cannot
            // be handed a plain file URI on recent Android versions. Any exception, including a
            // missing camera app or an unconfigured path, shows a toast instead.
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri captureUri = FileProvider.getUriForFile(this, "com.melsalio.jiazhan100.fileprovider", imageFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            startActivityForResult(captureIntent, type);

        } catch (Exception e) {
            Toast.makeText(this, "照相机打开失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates Pictures/upload on external storage if needed; cleanupTempFiles empties the same
     * folder.
     */
    public File getPhotoDir() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "upload");

        if (!file.exists())
            file.mkdirs();


        return file;
    }

    /**
     * 删除文件夹里面的所有文件
     *
     * @param path String 文件夹路径 如 /sdcard/jiazhan100
     */
    public static boolean deleteDirectory(String path) {
        // Returns false for a missing path or a plain file. Otherwise it deletes each file,
        // recurses into each subfolder, and returns true only if a subfolder was seen; no folder,
        // this one included, is removed.
        boolean isDelete = false;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return isDelete;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // This check avoids a doubled separator when the path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.lastModified();


                long nowtime = new Date().getTime();
                temp.delete();
            }
            if (temp.isDirectory()) {
                //先删除文件夹里面的文件
                deleteDirectory(path + "/" + tempList[i]);
                isDelete = true;
            }
        }
        return isDelete;
    }


    /**
     * First decodes only the bounds, then picks a sample size from the longer side. Example: a
     * 3000 by 2000 landscape image gives (int)(3000/768f) = 3, and a 1000 by 3000 portrait image
     * gives (int)(3000/1200f) = 2. A square image matches neither branch and keeps a sample size
     * of 1.
     */
    private Bitmap decodeScaledBitmap(String pathName) {
        int scale = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //通过设置options.inJustDecodeBounds=true这个参数,我们可以在不加载位图到内存中的情况下获取到该位图的大小。
        BitmapFactory.decodeFile(pathName, options);
        options.inJustDecodeBounds = false;
        /**
         *
         * 根据当前图片的宽高和目标宽高的比例以及较长的宽高进行相应的压缩
         */
        int width = options.outWidth;
        int height = options.outHeight;
        int widthScale = 1;
        int heightScale = 1;
        if (width > height && width > 768) {
            widthScale = (int) (options.outWidth / 768f);
        } else if (width < height && height > 1200) {
            heightScale = (int) (options.outHeight / 1200f);
        }
        scale = Math.max(widthScale, heightScale);
        options.inSampleSize = scale > 0 ? scale : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        Log.i("bitmap", String.valueOf(getBitmapSize(bitmap)));
        return bitmap;
    }

    /**
     * Reads the file twice: once for the bounds only, then again to decode with a power-of-two
     * sample size. The stream is reopened because the first decode consumed it.
     */
    public Bitmap loadSampledBitmap(String filePath) throws IOException {
        BufferedInputStream ins = new BufferedInputStream(new FileInputStream(
                new File(filePath)));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(ins, null, options);
        ins.close();

        int specScale = 1000;

        int scale = 0;
        // Finds the smallest shift that brings both sides to 1000 or below. Example: 4000 by 3000
        // needs a shift of 2, giving 1000 by 750, so inSampleSize is 4.
        while (true) {
            if ((options.outWidth >> scale <= specScale)
                    && (options.outHeight >> scale <= specScale)) {
                break;
            }
            scale += 1;
        }
        ins = new BufferedInputStream(new FileInputStream(new File(filePath)));
        options.inSampleSize = (int) Math.pow(2.0D, scale);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(ins, null, options);
        Log.i("bitmap2", String.valueOf(getBitmapSize(bitmap)));
        return bitmap;
    }

    /**
     * 获取Bitmap的内存大小
     */
    public long getBitmapSize(Bitmap bitmap) {
        // Uses the allocation size from KitKat on, the byte count from HONEYCOMB_MR1 on, and
        // otherwise row bytes times height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Pages are prebuilt views. instantiateItem attaches the stored view and returns it as its own
     * key, isViewFromObject compares by identity, and destroyItem detaches the view, so each page
     * is reused and never recreated.
     */
    public class PhotoPagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<View> views;

        public PhotoPagerAdapter(Context con, ArrayList<View> views) {
            super();
            this.context = con;
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return this.views.get(position);
        }
    }

    /**
     * Holder for the flag that tells a submit method whether any block has text or photos.
     */
    public class ContentState {
        boolean hasContent = false;
    }


}
