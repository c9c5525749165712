/*
 * Drives the app's user-centre, messaging, settings, feedback, payment, coupon, spring-water and
 * QQ-group screens under Robolectric, asserting on shown text, started activities, broadcasts and
 * the params each screen sends to the server fixture inherited from StandInTest. Each test builds
 * an activity, waits with waitUntil for served content, acts through clicks, dialogs and results
 * fed back with receiveResult, then reads server.last(path) for the request body. A @Before step
 * stores a logged-in user in SharedPrefs, and the requests echo that uid and token. Helpers read
 * text from activities, dialogs or views, wait for list rows, tap RecyclerView rows with touch
 * events, and record and remove files the picture flows write under /sdcard. Tests that change a
 * reply with server.reply restore it with server.forget or a fresh reply so later tests see the
 * default fixtures.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braleno.garvovia.entity.CollectionInfo;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.braleno.garvovia.entity.UserThreadInfo;
import com.braleno.garvovia.entity.VideoDetailInfo;
import com.braleno.garvovia.fragment.UserCenterFragment;
import com.braleno.garvovia.fragment.qqgroup.QQGroupFragment;
import com.braleno.garvovia.fragment.qqgroup.QQGroupListFragment;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.album.BitmapLoader;
import com.braleno.garvovia.view.ImageScanActivity;
import com.braleno.garvovia.widget.SignInLine;
import com.google.gson.Gson;
import com.melsalio.jiazhan100.choosepicture.TestPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user centre, messages, settings, and payments (left unpaid), coupons and the spring water. */
public class UserCentreTest extends StandInTest {
    /**
     * The Robolectric application, so prefs written here and the cache dir used below are those of
     * the same application the built activities run under.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Logged in the way LoginActivity stores a user. */
    @Before
    public void logIn() {
        // Uid 42 is what later assertions expect as "uid" in the rename, follow, feedback and
        // avatar params.
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigString(context, "UserName", "小明妈妈");
        // The avatar upload test checks that this exact token comes back in the modAvatar params,
        // so changing it means changing that expected JSON too.
        SharedPrefs.putConfigString(context, "new_token", "a1b2c3d4e5f6a7b8");
    }

    /** Waits until the list holds served rows, and lets it lay them out (frames need the clock to move). */
    private static void rowsShown(ListView list) throws InterruptedException {
        // A count above headers plus footers means at least one served row; with one header and
        // one loading footer the adapter must report 3 or more.
        waitUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The main looper is paused, so layout frames run only when its clock moves; idling 100 ms
        // lets the ListView create its child views, which callers then read with getChildAt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Reads the text of view id under an activity's or dialog's decor view, or under a view passed
     * directly; any other object fails the cast, and an id absent from that tree gives a
     * NullPointerException.
     */
    private static String text(Object screen, int id) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : (View) screen;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Me tab of the main screen (its view), once the profile summary is shown. */
    private View meTab(MainActivity main) throws Exception {
        // Clicks ll5 on the main screen, then idles the looper so the fragment transaction the
        // click posts has run before the fragments are scanned.
        click(main.findViewById(R.id.ll5));
        shadowOf(Looper.getMainLooper()).idle();
        View me = null;
        // Keeps the view of the last UserCenterFragment found; if none is attached, me stays null
        // and the wait below fails inside text.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            me = fragment instanceof UserCenterFragment ? fragment.getView() : me;
        }
        // The lambda needs an effectively final variable, and me is reassigned in the loop, so it
        // is copied first.
        View tab = me;
        // Waiting for the level, registration date and water prefix means the profile request has
        // been answered before any test reads names or taps.
        waitUntil(() -> text(tab, R.id.my_center_user_info).startsWith("新手上路 | 2016-03-01注册 | 泉水:"));
        return tab;
    }

    @Test
    public void theMeTabShowsTheProfileSignsInAndSwitchesTheCity() throws Exception {
        // setup() runs create, start and resume, so the screen has already sent its first requests
        // when this returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = meTab(main);
        assertEquals("小明妈妈", text(me, R.id.my_center_uname));
        click(me.findViewById(R.id.text_sign_in));
        // Sign-in both relabels the button and reloads the info line; waiting for both ensures the
        // second request is done before the dialog is read.
        waitUntil(() -> "已签到".equals(text(me, R.id.text_sign_in)) && text(me, R.id.my_center_user_info).endsWith("泉水:0"));
        // The sign-in result dialog is the latest one shown: three days signed in, drawn on a
        // seven-slot SignInLine.
        Dialog signed = ShadowDialog.getLatestDialog();
        assertEquals("3 天", text(signed, R.id.tv_sign_in_date));
        assertEquals(7, ((SignInLine) signed.findViewById(R.id.sign_in_line)).getAllCount());
        click(me.findViewById(R.id.tv_city));
        // Item 1 of the city list stores 0731 and broadcasts CHANGESITE; only the last broadcast
        // is checked, so earlier ones do not matter.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("0731", SharedPrefs.getConfigString(context, "city", ""));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.garvovia.action.CHANGESITE", sent.get(sent.size() - 1).getAction());
        click(me.findViewById(R.id.tv_coupon));
        // getNextStartedActivity removes the intent it returns, so the avatar check below sees
        // only the intent started by its own click.
        assertEquals(CouponActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        me.findViewById(R.id.avatar_group).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOlderMeScreenShowsTheProfileAndOpensTheMessages() throws Exception {
        // The older screen reads a fixture that reports 5 water, unlike the tab's 0, so the wait
        // on the suffix confirms which reply arrived.
        UserCenterActivity me = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        waitUntil(() -> text(me, R.id.my_center_user_info).endsWith("泉水:5"));
        click(me.findViewById(R.id.tv_my_message));
        UserCenterDetailActivity messages = follow(me, UserCenterDetailActivity.class);
        assertEquals("我的消息", text(messages, R.id.title));
        // "(2)" is the in-station message count taken from the served fixture.
        assertEquals("(2)", text(messages, R.id.my_center_detail_in_station_num));
    }

    @Test
    public void theProfileEditorRenamesChangesTheGradeAndPicksAnAvatar() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil(() -> "幼升小".equals(text(info, R.id.text_grade)));
        assertEquals("女", text(info, R.id.text_sex));
        click(info.findViewById(R.id.user_name_layout));
        // follow gives the rename screen that the tap started, so its result intent can be fed
        // back below.
        ChangeUserNameActivity rename = follow(info, ChangeUserNameActivity.class);
        ((EditText) rename.findViewById(R.id.et_username)).setText("小红妈妈");
        click(rename.findViewById(R.id.btn_confirm));
        // The rename screen finishes only after the server has answered, so the request can be
        // inspected right after.
        waitUntil(rename::isFinishing);
        assertTrue(server.last("service.example/api/app/user/account/rename").get("params").contains("\"uid\":\"42\""));
        // Robolectric does not pass results between separately built activities, so the rename
        // screen's result intent is delivered to the editor by hand.
        shadowOf(info).receiveResult(new Intent(info, ChangeUserNameActivity.class), Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("小红妈妈", text(info, R.id.text_user_name));

        // The grade chooser's result carries only gradeName, so the "grade":"3" in the update
        // request must come from this stored focus_grade.
        SharedPrefs.putConfigString(context, "focus_grade", "3");
        click(info.findViewById(R.id.grade_layout));
        Intent grades = shadowOf(info).getNextStartedActivity();
        assertEquals(ChooseFocusGradeActivity.class.getName(), grades.getComponent().getClassName());
        shadowOf(info).receiveResult(grades, Activity.RESULT_OK, new Intent().putExtra("gradeName", "小升初"));
        waitUntil(() -> "小升初".equals(text(info, R.id.text_grade)));
        assertTrue(server.last("api.parents.example/index.php/Port_v2/User/updateUserGrade").get("params").contains("\"grade\":\"3\""));

        // With storage permission already granted, choosing the album (item 1) starts the picture
        // picker directly rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info.findViewById(R.id.avatar_layout));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent album = shadowOf(info).getNextStartedActivity();
        assertEquals(TestPicActivity.class.getName(), album.getComponent().getClassName());
        // isChangeAvatar tells TestPicActivity the pick is for an avatar.
        assertTrue(album.getBooleanExtra("isChangeAvatar", false));
    }

    @Test
    public void myFollowsShowTheServedCountsListMyReadersAndMySubscribedThreads() throws Exception {
        // Type 2 opens the follows view; the counts travel as string extras, and the screen turns
        // them into the "(4)" awaited below.
        Intent intent = new Intent(context, UserCenterDetailActivity.class).putExtra("type", 2)
                .putExtra("countFollowUser", "3").putExtra("countFollowThread", "2").putExtra("countMyReader", "1");
        UserCenterDetailActivity follows = Robolectric.buildActivity(UserCenterDetailActivity.class, intent).setup().get();
        waitUntil(() -> "(4)".equals(text(follows, R.id.my_center_focusing_num)));
        click(follows.findViewById(R.id.my_center_detail_follow_fans_layout));
        MyCenterListActivity fans = follow(follows, MyCenterListActivity.class);
        assertEquals("我的读者", text(fans, R.id.my_center_item_list_title));
        ListView list = fans.findViewById(R.id.my_center_item_list);
        rowsShown(list);
        // Index 1 is used throughout these lists, skipping the first child; the reader row with
        // uid 77 is the one tapped.
        assertEquals("读者小李", text(list.getChildAt(1), R.id.follow_uname));
        list.getChildAt(1).findViewById(R.id.follow_user_img).performClick();
        // Tapping the avatar image, not the row, opens that reader's page with Uid 77.
        assertEquals("77", follow(fans, OtherUserActivity.class).getIntent().getStringExtra("Uid"));

        click(follows.findViewById(R.id.my_center_detail_follow_subscription_layout));
        MyCenterListActivity subscribed = follow(follows, MyCenterListActivity.class);
        ListView threads = subscribed.findViewById(R.id.my_center_item_list);
        rowsShown(threads);
        // performItemClick with position 1 and id 0 runs the list's item listener as a tap on that
        // row would.
        threads.performItemClick(threads.getChildAt(1), 1, 0);
        Intent thread = shadowOf(subscribed).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), thread.getComponent().getClassName());
        // The thread opens in WebActivity with its subject passed as the title extra.
        assertEquals("小升初择校心得", thread.getStringExtra("title"));
    }

    @Test
    public void myFavouritesListTheServedThreadsOrShowTheEmptyPage() throws Exception {
        Intent intent = new Intent(context, UserCenterDetailActivity.class).putExtra("type", 1);
        UserCenterDetailActivity favourites = Robolectric.buildActivity(UserCenterDetailActivity.class, intent).setup().get();
        ListView list = favourites.findViewById(R.id.my_center_detail_listview);
        rowsShown(list);
        // Rows are CollectionInfo.Success_response objects; position 1 is the first served
        // favourite.
        assertEquals("幼升小面谈准备经验", ((CollectionInfo.Success_response) list.getItemAtPosition(1)).getTitle());
        // Status 0 with a null success_response makes a second screen show its no-content layout
        // instead of a list.
        server.reply("api.example/index.php/Port_v2/User/userFavoriteThread", "{\"status\":0,\"msg\":\"\",\"success_response\":null,\"error_response\":{\"msg\":\"暂无\"}}");
        UserCenterDetailActivity empty = Robolectric.buildActivity(UserCenterDetailActivity.class, intent).setup().get();
        waitUntil(() -> empty.findViewById(R.id.user_center_detail_no_content_layout).getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.collection_no_content), text(empty, R.id.tv_no_content));
        // Puts the default favourites fixture back as the reply, read as UTF-8 so the Chinese
        // titles keep their bytes, so later tests see served rows again.
        server.reply("api.example/index.php/Port_v2/User/userFavoriteThread",
                new String(Files.readAllBytes(Paths.get("stubs/data/api.example/index.php/Port_v2/User/userFavoriteThread.json")), "UTF-8"));
    }

    @Test
    public void aPrivateMessageOpensFromTheListAndIsSent() throws Exception {
        // The "instation" type makes MyCenterListActivity list private-message conversations.
        MyCenterListActivity inbox = Robolectric.buildActivity(MyCenterListActivity.class,
                new Intent(context, MyCenterListActivity.class).setType("instation")).setup().get();
        ListView list = inbox.findViewById(R.id.my_center_item_list);
        rowsShown(list);
        list.performItemClick(list.getChildAt(1), 1, 0);
        ShortMessageActivity chat = follow(inbox, ShortMessageActivity.class);
        assertEquals("读者小李", text(chat, R.id.tv_title));
        ListView messages = chat.findViewById(R.id.list_view_message);
        // Two served messages plus the list's headers must be present before a reply is typed.
        waitUntil(() -> messages.getAdapter().getCount() >= 2 + messages.getHeaderViewsCount());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("好的，谢谢");
        chat.findViewById(R.id.btn_send).performClick();
        // The input box is cleared once sending completes, so an empty box marks the request as
        // done.
        waitUntil(() -> ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().length() == 0);
        Map<String, String> sent = server.last("api.app-service.example/index.php/Port_v2/User/insertFriendPm");
        // fuid 77 comes from the conversation row tapped in the inbox, and the typed text travels
        // in the same params.
        assertTrue(sent.get("params").contains("\"fuid\":\"77\""));
        assertTrue(sent.get("params").contains("好的，谢谢"));
    }

    @Test
    public void anotherUsersPageShowsTheirThreadsAndFollowsThem() throws Exception {
        OtherUserActivity other = Robolectric.buildActivity(OtherUserActivity.class,
                new Intent(context, OtherUserActivity.class).putExtra("Uid", "77")).setup().get();
        // The follow button label, spaces included, shows that the user's data has loaded and that
        // 42 does not yet follow 77.
        waitUntil(() -> " ＋ 关注 ".equals(text(other, R.id.other_user_follow)));
        assertEquals("读者小李", text(other, R.id.other_user_uname));
        ListView threads = other.findViewById(R.id.item_detail_list);
        rowsShown(threads);
        assertEquals("我家孩子的择校经历", ((UserThreadInfo.Success_response) threads.getItemAtPosition(1)).getSubject());
        click(other.findViewById(R.id.other_user_follow));
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // An exact comparison: the params hold only uid then fuid, in that order.
        assertEquals("{\"uid\":\"42\",\"fuid\":\"77\"}", server.last("api.example/index.php/Port_v2/User/followUser").get("params"));
        click(other.findViewById(R.id.other_user_msg));
        // The message button passes the viewed uid to the chat as fuid.
        assertEquals("77", follow(other, ShortMessageActivity.class).getIntent().getStringExtra("fuid"));
    }

    @Test
    public void settingsShowTheVersionCheckForUpdatesClearTheCachesAndLogOut() throws Exception {
        // Stored before logout so the check below can show that logging out clears the token but
        // keeps the focus grade.
        SharedPrefs.putConfigString(context, "focus_grade", "3");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The version label is built from the app's own version name.
        assertEquals("当前版本：v4.0.7", text(settings, R.id.current_version));
        click(settings.findViewById(R.id.textUpDate));
        waitUntil(() -> "当前版本已经是最新了".equals(ShadowToast.getTextOfLatestToast()));
        File cached = new File(context.getCacheDir(), "page.html");
        // A one-byte file in the cache dir; clearing the cache must delete it.
        Files.write(cached.toPath(), new byte[] {1});
        click(settings.findViewById(R.id.textDeleteCache));
        // The cache and logout prompts are dialogs; their confirm buttons are pressed directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_delete_commit).performClick();
        assertEquals("已经清除缓存", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        click(settings.findViewById(R.id.textLoginOut));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_logout_commit).performClick();
        // Logout empties new_token while focus_grade survives, and a LOGOUT broadcast follows.
        assertEquals("", SharedPrefs.getConfigString(context, "new_token", ""));
        assertEquals("3", SharedPrefs.getConfigString(context, "focus_grade", ""));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.jiazhan100.action.LOGOUT", sent.get(sent.size() - 1).getAction());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void feedbackIsSentWithItsTextAndOffersPictures() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // With no text the commit is refused locally and nothing reaches the server.
        click(feedback.findViewById(R.id.textCommit));
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
        // server.last returns null when no request to that path was received, so this also needs
        // earlier tests to leave no feedback behind.
        assertNull(server.last("feedback.example/index.php/Port_v2/User/feedbackWithPic"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        feedback.findViewById(R.id.carmera).performClick();
        // The picture choice opens a PopupWindow; fromAlbum in its content starts
        // ImageScanActivity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.fromAlbum).performClick();
        assertEquals(ImageScanActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        ((EditText) feedback.findViewById(R.id.plContent)).setText("希望增加更多学校");
        click(feedback.findViewById(R.id.textCommit));
        waitUntil(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        String sent = server.last("feedback.example/index.php/Port_v2/User/feedbackWithPic").get("params");
        // Exact params: uid, one text message, and client "0"; with no picture attached there is
        // no marker prefix.
        assertEquals("{\"uid\":\"42\",\"message\":[{\"msg\":\"希望增加更多学校\"}],\"client\":\"0\"}", sent);
    }

    // ---- pictures: the avatar and feedback copies go to the code's hard-coded /sdcard/jz100/image/ ----

    private static final File SDCARD_IMAGES = new File("/sdcard/jz100/image");

    /** What exists in /sdcard/jz100/image/ and on the way to it before a test copies pictures there. */
    private static List<File> sdcardBefore() {
        // Walks from /sdcard/jz100/image up to the root, recording each directory that already
        // exists, then adds the files already in the image directory.
        List<File> existing = new ArrayList<>();
        for (File dir = SDCARD_IMAGES; dir != null; dir = dir.getParentFile()) {
            if (dir.exists()) existing.add(dir);
        }
        File[] files = SDCARD_IMAGES.listFiles();
        // listFiles returns null when the directory is missing, which is treated as no files.
        existing.addAll(Arrays.asList(files == null ? new File[0] : files));
        return existing;
    }

    /** Deletes what the test made in /sdcard. */
    private static void sdcardCleanUp(List<File> before) {
        // New files go first: File.delete fails on a non-empty directory, so the directories can
        // be removed only after them.
        File[] files = SDCARD_IMAGES.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!before.contains(file)) file.delete();
        }
        // Climbs from the image directory towards the root, deleting only directories that did not
        // exist before; pre-existing ones such as /sdcard are kept.
        for (File dir = SDCARD_IMAGES; dir != null; dir = dir.getParentFile()) {
            if (!before.contains(dir)) dir.delete();
        }
    }

    /** Checks that a received file part ("file:<name>,<size>") is the code's whole copy in /sdcard/jz100/image/. */
    private static void isSdcardCopy(String part) {
        // For "file:a.jpg,1234" this yields name "a.jpg" and size "1234", which must be positive
        // and equal the length of /sdcard/jz100/image/a.jpg.
        String[] nameAndSize = part.substring("file:".length()).split(",");
        assertTrue(Long.parseLong(nameAndSize[1]) > 0);
        assertEquals(nameAndSize[1], String.valueOf(new File(SDCARD_IMAGES, nameAndSize[0]).length()));
    }

    /** A small real picture written where a camera or the album leaves it. */
    private static void writePicture(OutputStream out) throws IOException {
        // try-with-resources closes the stream even if compress throws, so the JPEG is fully
        // written before the code under test reads it.
        try (OutputStream picture = out) {
            // A 60x40 ARGB bitmap saved as JPEG at quality 90, a real image the code can decode,
            // copy and size.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        }
    }

    @Test
    public void aNewAvatarFromTheCameraAndFromTheAlbumIsUploaded() throws Exception {
        List<File> before = sdcardBefore();
        try {
            // External storage is reported mounted so the code takes its /sdcard path.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Registers an activity for ACTION_IMAGE_CAPTURE so that the camera choice finds a
            // camera to start.
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera.example";
            camera.activityInfo.name = "camera.example.Shoot";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
            waitUntil(() -> "幼升小".equals(text(info, R.id.text_grade)));
            String upload = "api.parents.example/index.php/Port_v2/User/modAvatar";

            click(info.findViewById(R.id.avatar_layout));
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            // The camera is started for a result, and this intent is the one answered with
            // receiveResult below.
            Intent shoot = shadowOf(info).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
            // Writes the picture to the EXTRA_OUTPUT uri the code supplied, where a real camera
            // would leave it.
            writePicture(context.getContentResolver().openOutputStream((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
            // The camera's result carries no data, so the code has to read the picture from its
            // own output uri.
            shadowOf(info).receiveResult(shoot, Activity.RESULT_OK, null);
            // Both the upload and the success toast are awaited, because the toast is shown only
            // after the server replies.
            waitUntil(() -> server.last(upload) != null && "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
            isSdcardCopy(server.last(upload).get("avatar"));
            // The params hold only the stored uid and token; the picture travels as the separate
            // avatar part.
            assertEquals("{\"uid\":\"42\",\"token\":\"a1b2c3d4e5f6a7b8\"}", server.last(upload).get("params"));
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            // After a successful change a LOGIN broadcast is the last one sent.
            assertEquals("com.jiazhan100.action.LOGIN", sent.get(sent.size() - 1).getAction());
            // The progress dialog shown during the upload has been dismissed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            ImageView avatar = info.findViewById(R.id.image_avatar);
            // the 60x40 picture, cropped square by the avatar's CENTER_CROP
            waitUntil(() -> avatar.getDrawable() instanceof GlideDrawable && avatar.getDrawable().getIntrinsicWidth() == 40);

            click(info.findViewById(R.id.avatar_layout));
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
            assertEquals(TestPicActivity.class.getName(), album.getComponent().getClassName());
            File picked = new File(context.getCacheDir(), "picked.jpg");
            writePicture(new FileOutputStream(picked));
            // selectedPaths is a static list that holds the album's selection; clearing it first
            // keeps any earlier selection out of this upload.
            BitmapLoader.selectedPaths.clear();
            BitmapLoader.selectedPaths.add(picked.getPath());
            // The album also answers with no data; the picked path is read from
            // BitmapLoader.selectedPaths.
            shadowOf(info).receiveResult(album, Activity.RESULT_OK, null);
            // Two modAvatar requests in total, the camera one then this one, with the progress
            // dialog closed again.
            waitUntil(() -> server.received.stream().filter(r -> r.path.equals(upload)).count() == 2 && !ShadowDialog.getLatestDialog().isShowing());
            isSdcardCopy(server.last(upload).get("avatar"));
        } finally {
            // Runs even when an assertion fails, so leftover pictures cannot change what later
            // runs find in /sdcard.
            sdcardCleanUp(before);
        }
    }

    @Test
    public void feedbackIsSentWithAPictureFromTheAlbum() throws Exception {
        List<File> before = sdcardBefore();
        try {
            FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            feedback.findViewById(R.id.carmera).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fromAlbum).performClick();
            Intent album = shadowOf(feedback).getNextStartedActivityForResult().intent;
            File picked = new File(context.getCacheDir(), "picked.jpg");
            writePicture(new FileOutputStream(picked));
            // Unlike the avatar flow, the feedback album returns the picked file as a "path"
            // extra.
            shadowOf(feedback).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("path", picked.getPath()));
            // One thumbnail is added to showPhoto for the picked picture.
            assertEquals(1, ((ViewGroup) feedback.findViewById(R.id.showPhoto)).getChildCount());

            ((EditText) feedback.findViewById(R.id.plContent)).setText("学校页面的截图");
            click(feedback.findViewById(R.id.textCommit));
            waitUntil(feedback::isFinishing);
            assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
            Map<String, String> sent = server.last("feedback.example/index.php/Port_v2/User/feedbackWithPic");
            // The text is prefixed with a [JZ100]1[\/JZ100] marker, slash escaped in the JSON,
            // whose number matches the part named "1" checked next.
            assertEquals("{\"uid\":\"42\",\"message\":[{\"msg\":\"[JZ100]1[\\/JZ100]学校页面的截图\"}],\"client\":\"0\"}", sent.get("params"));
            isSdcardCopy(sent.get("1"));
        } finally {
            sdcardCleanUp(before);
            // feedbackIsSentWithItsTextAndOffersPictures expects no feedback received before its own
            server.received.removeIf(r -> r.path.equals("feedback.example/index.php/Port_v2/User/feedbackWithPic"));
        }
    }

    @Test
    public void dailyTasksCollectTheWaterAndOpenAnUnfinishedTask() throws Exception {
        DayTaskActivity tasks = Robolectric.buildActivity(DayTaskActivity.class).setup().get();
        RecyclerView list = tasks.findViewById(R.id.recycle_view_task);
        // Idling inside the condition lets the RecyclerView lay out its rows between checks; three
        // tasks are expected, the first already collected.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getChildCount() == 3 && "已领取".equals(text(list.getChildAt(0), R.id.btn_get_water));
        });
        // The first task's water count, 25, is read from its row.
        assertEquals("25", text(list.getChildAt(0), R.id.water_count));
        // No tap collects the water here; the collect toast is already the latest one once the
        // list has loaded.
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已完成", text(list.getChildAt(1), R.id.go_complete_mission));
        // The third task is unfinished at 1 of 3, so its button opens CompleteTaskActivity.
        assertEquals("1/3", text(list.getChildAt(2), R.id.mission_complete_info));
        list.getChildAt(2).findViewById(R.id.go_complete_mission).performClick();
        assertEquals(CompleteTaskActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
    }

    /** The course pay screen, started the way VideoReplayActivity starts it. */
    private VideoPayConfirmActivity coursePay() throws InterruptedException {
        // The course as VideoReplayActivity passes it; price 100 is the base for the totals
        // checked in the order tests.
        VideoDetailInfo course = new Gson().fromJson("{\"live_id\":\"88\",\"title\":\"幼升小面试课\",\"price\":100,"
                + "\"subject\":\"幼升小面试课\",\"mount\":\"1\",\"sid\":\"5\",\"orderid\":\"\",\"act\":\"course\"}", VideoDetailInfo.class);
        Bundle bundle = new Bundle();
        // The screen takes the course as a Serializable under "videoDetailInfo" inside a Bundle
        // extra named "bundle".
        bundle.putSerializable("videoDetailInfo", course);
        VideoPayConfirmActivity pay = Robolectric.buildActivity(VideoPayConfirmActivity.class,
                new Intent(context, VideoPayConfirmActivity.class).putExtra("bundle", bundle)).setup().get();
        // Waiting for the coupon count shows that the coupon list has been fetched before any test
        // acts.
        waitUntil(() -> "有2张优惠卷可用".equals(text(pay, R.id.tv_coupon_count)));
        return pay;
    }

    /** Taps a RecyclerView row the way a finger does (the coupon list reports taps through a touch listener). */
    private static void tap(RecyclerView list, View row) {
        // getLeft and getTop are relative to the list, which is where the list's touch events are
        // dispatched; a row at top 120 with height 80 gives y 160.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the down time, the up arriving 50 ms later at the same point, so the
        // list sees a short tap without movement.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aCourseOrderTakesACouponAndAnInviteRebateAndSendsAVerifyCode() throws Exception {
        VideoPayConfirmActivity pay = coursePay();
        assertEquals("课程名称:幼升小面试课", text(pay, R.id.tv_name));
        ((EditText) pay.findViewById(R.id.et_invitation_code)).setText("AB12");
        click(pay.findViewById(R.id.tv_invitation_code));
        // The invite code brings the 100 course down to 90.00.
        waitUntil(() -> "￥90.00".equals(text(pay, R.id.tv_pay_price)));
        assertEquals("{\"invite_code\":\"AB12\"}", server.last("app.example/index.php/Port_v2/WechatRebate/checkInviteCode").get("params"));

        click(pay.findViewById(R.id.layout_coupon));
        ChooseCouponActivity coupons = follow(pay, ChooseCouponActivity.class);
        RecyclerView list = coupons.findViewById(R.id.my_coupon_recycler_view);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getChildCount() >= 2;
        });
        // The second coupon is worth more than the course and is refused with a toast; the first
        // one is accepted and closes the chooser.
        tap(list, list.getChildAt(1));
        assertEquals("优惠价格高于课程价格，不能使用", ShadowToast.getTextOfLatestToast());
        tap(list, list.getChildAt(0));
        assertTrue(coupons.isFinishing());
        // The chooser's result is fed back to the pay screen by hand, as Robolectric does not
        // deliver it.
        shadowOf(pay).receiveResult(new Intent(pay, ChooseCouponActivity.class), Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("已使用满100减20", text(pay, R.id.tv_coupon_count));
        // The 20-off coupon applies to the discounted price: 90 − 20 = 70.00.
        assertEquals("￥70.00", text(pay, R.id.tv_pay_price));

        ((EditText) pay.findViewById(R.id.et_phone)).setText("13800138000");
        click(pay.findViewById(R.id.tv_get_identify));
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The verify-code request carries only the typed mobile number.
        assertEquals("{\"mobile\":\"13800138000\"}", server.last("app.example/index.php/Port_v2/User/acceptVerify").get("params"));
    }

    @Test
    public void aCourseOrderStaysUnpaidByWeChatAndByAlipay() throws Exception {
        VideoPayConfirmActivity pay = coursePay();
        click(pay.findViewById(R.id.btn_buy));
        // WeChat is the default method, and it is refused with wx_pay_disable before any request.
        assertEquals(pay.getString(R.string.wx_pay_disable), ShadowToast.getTextOfLatestToast());
        click(pay.findViewById(R.id.image_alipay));
        click(pay.findViewById(R.id.btn_buy));
        // With Alipay chosen the order goes to getSign.php, and the fixture's reply produces the
        // signing-failure toast.
        waitUntil(() -> "订单签名失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // This fresh screen has no rebate or coupon, so the fee is the full price, sent as
        // "100.0".
        assertEquals("100.0", server.last("app.example/apppay/getSign.php").get("fee"));
        assertFalse(pay.isFinishing());
        click(pay.findViewById(R.id.back));
        // Back sets the result; isPay defaults to true here, so reading false shows the screen set
        // it explicitly.
        assertFalse(shadowOf(pay).getResultIntent().getBooleanExtra("isPay", true));
    }

    @Test
    public void aStoreItemStaysUnpaidBySpringWaterWeChatAndAlipay() throws Exception {
        String link = "https://api.example/webstatic/trade.html?act=apptrade&gid=7";
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent(context, PayActivity.class).putExtra("url", link)).setup().get();
        waitUntil(() -> "小升初冲刺资料包".equals(text(pay, R.id.tv_goods_name_content)));
        // The gid from the page url's query reaches getGoodsInfo.
        assertTrue(server.last("api.example/index.php/Port_v2/Course/getGoodsInfo").get("params").contains("\"gid\":\"7\""));
        ((EditText) pay.findViewById(R.id.et_goods_count)).setText("1");
        ((EditText) pay.findViewById(R.id.et_consignee_name)).setText("王芳");
        ((EditText) pay.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) pay.findViewById(R.id.et_address)).setText("武汉市洪山区");
        // With et_addition1 still empty the order is refused as incomplete.
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        assertEquals("请将订单信息填写完整", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.et_addition1)).setText("五年级");

        pay.findViewById(R.id.btn_confirm_pay).performClick();
        // The spring-water payment ends in a dialog whose recharge_get_spring button is then used,
        // so the wait is for that dialog to be shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recharge_get_spring) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.recharge_get_spring).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // No haokePay request was sent along the spring-water path.
        assertNull(server.last("api.example/index.php/Port_v2/Course/haokePay"));

        ((RadioButton) pay.findViewById(R.id.radio_btn_pay_type_wx)).setChecked(true);
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        // Switching to WeChat is refused locally, as on the course screen.
        assertEquals(pay.getString(R.string.wx_pay_disable), ShadowToast.getTextOfLatestToast());
        ((RadioButton) pay.findViewById(R.id.radio_btn_pay_type_alipay)).setChecked(true);
        pay.findViewById(R.id.btn_confirm_pay).performClick();
        waitUntil(() -> "订单签名失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aTopUpIsRefusedBelowTenAndStaysUnpaid() throws Exception {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.et_recharge_count)).setText("5");
        click(recharge.findViewById(R.id.confirm_recharge));
        assertEquals("最少充值10滴泉水哦，请返回修改", ShadowToast.getTextOfLatestToast());
        // The 50 preset replaces the typed amount, which the fee of "50" below confirms.
        recharge.findViewById(R.id.recharge_50).performClick();
        click(recharge.findViewById(R.id.confirm_recharge));
        assertEquals(recharge.getString(R.string.wx_pay_disable), ShadowToast.getTextOfLatestToast());
        click(recharge.findViewById(R.id.image_alipay));
        click(recharge.findViewById(R.id.confirm_recharge));
        waitUntil(() -> "订单签名失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> order = server.last("pay.example/apppay/getSign.php");
        assertEquals("50", order.get("fee"));
        // Top-ups are signed with act "deposit" and the fee in drops.
        assertEquals("deposit", order.get("act"));
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void theBalanceShowsItsDetailAndAWithdrawalAboveItIsRefused() throws Exception {
        MySpringActivity spring = Robolectric.buildActivity(MySpringActivity.class).setup().get();
        // The served balance is 0, which all later withdrawal checks depend on.
        waitUntil(() -> "0滴".equals(text(spring, R.id.my_spring_count)));
        click(spring.findViewById(R.id.view_detail));
        AccountDetailActivity detail = follow(spring, AccountDetailActivity.class);
        ListView list = detail.findViewById(R.id.account_detail_list);
        rowsShown(list);
        // The detail row for a paid question shows its title and −10.
        assertEquals("孩子幼升小怎么准备？", text(list.getChildAt(1), R.id.detail_des));
        assertEquals("-10", text(list.getChildAt(1), R.id.detail_count));

        click(spring.findViewById(R.id.withdraw_cash));
        WithdrawCashActivity withdraw = follow(spring, WithdrawCashActivity.class);
        // The tip shows the balance and the 1 yuan = 1 drop rate until an amount is typed.
        assertEquals("泉水数量：0滴  1元=1滴泉水", text(withdraw, R.id.withdraw_cash_tip));
        ((EditText) withdraw.findViewById(R.id.et_withdraw_name)).setText("王芳");
        ((EditText) withdraw.findViewById(R.id.et_spring_count)).setText("100");
        // Typing an amount above the 0 balance replaces the tip at once.
        assertEquals("输入金额超过水滴总数", text(withdraw, R.id.withdraw_cash_tip));
        click(withdraw.findViewById(R.id.withdraw_cash_confirm));
        // 100 is rejected locally against the 200 minimum before any request is made.
        assertEquals("提现泉水数量不能小于200", ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.et_spring_count)).setText("300");
        ((EditText) withdraw.findViewById(R.id.et_withdraw_account)).setText("wangfang@example.com");
        click(withdraw.findViewById(R.id.withdraw_cash_confirm));
        waitUntil(() -> "泉水余额不足，无法提现".equals(ShadowToast.getTextOfLatestToast()));
        // 300 passes the local checks, so the request is sent and the refusal comes from the
        // server's reply.
        assertTrue(server.last("api.parentapp.example/index.php/Port_v2/Currency/withdrawCash").get("params").contains("\"water_amount\":\"300\""));
    }

    @Test
    public void myCouponsListTheUnusedOnesWhichOpenTheCourses() throws Exception {
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        TabLayout tabs = coupons.findViewById(R.id.tab_layout);
        // The third tab holds expired coupons.
        assertEquals("已失效", tabs.getTabAt(2).getText().toString());
        RecyclerView list = null;
        for (Fragment page : coupons.getSupportFragmentManager().getFragments()) {
            // Keeps the RecyclerView of the page whose user-visible hint is set, which is the
            // first, unused tab.
            list = page.getUserVisibleHint() ? (RecyclerView) page.getView().findViewById(R.id.recycler_view) : list;
        }
        RecyclerView unused = list;
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A LinearLayout child marks a coupon row rather than a loading or empty view.
            return unused.getChildCount() > 0 && unused.getChildAt(0) instanceof LinearLayout;
        });
        // type 0 asks for unused coupons.
        assertTrue(server.last("api.example/index.php/Port_v2/Currency/getCouponList").get("params").contains("\"type\":0"));
        LinearLayout row = (LinearLayout) unused.getChildAt(0);
        // The row's last child is its state button, reading 去使用, which opens the course list.
        TextView state = (TextView) row.getChildAt(row.getChildCount() - 1);
        assertEquals("去使用", state.getText().toString());
        state.performClick();
        assertEquals(NewLiveReplayListActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- QQ groups: nothing in the tree hosts QQGroupFragment; its status-bar padding makes it a main-screen tab ----

    private static final String GROUPS = "groups.example/index.php/Port_v2/Recommend/";

    /** The QQ group tab on the main screen (city Wuhan stored), once its categories are tabs. */
    private QQGroupFragment qqGroups(MainActivity main) throws Exception {
        // 027 is sent as siteId in every group request.
        SharedPrefs.putConfigString(context, "city", "027");
        QQGroupFragment groups = new QQGroupFragment();
        // commitNow attaches the fragment synchronously, so getView is not null on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, groups).commitNow();
        TabLayout tabs = groups.getView().findViewById(R.id.tab_layout);
        // The three categories served for this city become three tabs.
        waitUntil(() -> tabs.getTabCount() == 3);
        return groups;
    }

    /** The shown category's group list, once its rows are laid out. */
    private static RecyclerView shownGroups(MainActivity main) throws Exception {
        RecyclerView list = null;
        // Category pages are child fragments of the fragment placed in android.R.id.content; the
        // one with the user-visible hint is shown.
        for (Fragment page : main.getSupportFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager().getFragments()) {
            list = page instanceof QQGroupListFragment && page.getUserVisibleHint() ? (RecyclerView) page.getView().findViewById(R.id.recycler_view) : list;
        }
        RecyclerView rows = list;
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A row holding tv_qq_group_name is a group row, not a loading view.
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tv_qq_group_name) != null;
        });
        return rows;
    }

    /** Whether the server received a request to this path with these params (a list also asks for its next page). */
    private static boolean asked(String path, String params) {
        // The list also requests its next page, so the wanted request may not be the last one;
        // anyMatch searches every request received.
        return server.received.stream().anyMatch(r -> r.path.equals(path) && params.equals(r.params.get("params")));
    }

    @Test
    public void theQqGroupTabShowsTheCategoriesOfTheCityAsTabs() throws Exception {
        QQGroupFragment groups = qqGroups(Robolectric.buildActivity(MainActivity.class).setup().get());
        TabLayout tabs = groups.getView().findViewById(R.id.tab_layout);
        assertEquals("幼升小", tabs.getTabAt(0).getText().toString());
        assertEquals("中考", tabs.getTabAt(2).getText().toString());
        // No grade is stored, so grade is sent as an empty string.
        assertEquals("{\"siteId\":\"027\",\"grade\":\"\"}", server.last(GROUPS + "getQQGroupCategory").get("params"));
    }

    @Test
    public void aCategoryListsItsGroupsUntilTheEnd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        qqGroups(main);
        RecyclerView rows = shownGroups(main);
        assertEquals("武汉幼升小家长群", text(rows.getChildAt(0), R.id.tv_qq_group_name));
        rows.scrollToPosition(2);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The third child is the list's end row; its third view is the no-more text.
            return rows.getChildCount() == 3 && ((ViewGroup) rows.getChildAt(2)).getChildAt(2).isShown();
        });
        assertEquals("没有更多了", ((TextView) ((ViewGroup) rows.getChildAt(2)).getChildAt(2)).getText().toString());
        // The first page is numbered 0 for category 1.
        assertTrue(asked(GROUPS + "getQQGroupList", "{\"siteId\":\"027\",\"cid\":\"1\",\"page\":0,\"client\":0}"));
    }

    @Test
    public void joiningAGroupOpensQqWithItsKeyAndALongPressCopiesItsNumber() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        qqGroups(main);
        View row = shownGroups(main).getChildAt(0);
        row.findViewById(R.id.tv_join_qqgroup).performClick();
        // The data uri targets the QQ scheme and carries the group's key within its encoded url.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3Da1b2c3d4",
                shadowOf(main).getNextStartedActivity().getDataString());
        row.performLongClick();
        // A long press copies the group number and names it in the toast.
        assertEquals("武汉幼升小家长群群号:301234567已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchingGroupsRefusesAnEmptyKeywordAndListsTheFoundOnes() throws Exception {
        // The search screen keeps its history in this file, and it is removed when the test ends.
        File history = new File("/sdcard/examplesite/HistoryFile/searchQQGroup.txt");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            click(qqGroups(main).getView().findViewById(R.id.search_qq_group));
            SearchQQGroupActivity search = follow(main, SearchQQGroupActivity.class);
            // Two entries in flow_layout mean the screen's suggestions have loaded.
            waitUntil(() -> ((ViewGroup) search.findViewById(R.id.flow_layout)).getChildCount() == 2);
            ViewGroup box = search.findViewById(R.id.main_search_layout);
            // In the search box, child 0 is the text input and child 2 the search button.
            box.getChildAt(2).performClick();
            assertEquals("搜索关键词不能为空", ShadowToast.getTextOfLatestToast());
            assertNull(server.last("th7.examplesite.example/index.php/Port_v2/Recommend/searchQQgroup"));
            ((EditText) box.getChildAt(0)).setText("数学");
            box.getChildAt(2).performClick();
            RecyclerView results = search.findViewById(R.id.recycler_view);
            waitUntil(() -> results.isShown() && results.getChildCount() > 0);
            assertEquals("武汉小升初数学群", text(results.getChildAt(0), R.id.tv_qq_group_name));
            assertTrue(asked("th7.examplesite.example/index.php/Port_v2/Recommend/searchQQgroup",
                    "{\"page\":1,\"keywords\":\"数学\",\"client\":0,\"siteId\":\"027\"}"));
            // The keyword is added first to the history shown on the screen.
            assertEquals("数学", ((TextView) ((ViewGroup) search.findViewById(R.id.history_flow_layout)).getChildAt(0)).getText().toString());
        } finally {
            // Deletes the file, then its directory and that directory's parent; each delete
            // succeeds only if the directory is empty.
            history.delete();
            history.getParentFile().delete();
            history.getParentFile().getParentFile().delete();
        }
    }

    @Test
    public void aPrivateMessageOnTheFirstPageStillOpensItsOwnChatAfterTheNextPage() throws Exception {
        MyCenterListActivity inbox = Robolectric.buildActivity(MyCenterListActivity.class,
                new Intent(context, MyCenterListActivity.class).setType("instation")).setup().get();
        ListView list = inbox.findViewById(R.id.my_center_item_list);
        rowsShown(list);
        String messages = "service.example/index.php/Port_v2/User/getPmMessages";
        // The next page holds one conversation from uid 78, so a tap that resolved rows by the new
        // page would open 78.
        server.reply(messages, "{\"status\":1,\"msg\":\"\",\"success_response\":[{\"fusername\":\"读者小王\",\"message\":\"你好\","
                + "\"pmid\":\"6\",\"authorid\":\"42\",\"plid\":\"4\",\"fuid\":\"78\",\"dateline\":\"05-02\",\"isnew\":\"0\",\"avatar\":\"\"}]}");
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
        // Two conversations in total once the second page has been appended.
        waitUntil(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Restores the default reply for later tests.
        server.forget(messages);
        // Position 1 is the first-page row with uid 77, and it must still open 77 after the new
        // page has arrived.
        list.performItemClick(null, 1, 1);
        assertEquals("77", shadowOf(inbox).getNextStartedActivity().getStringExtra("fuid"));
    }

    @Test
    public void aNextPageOfGroupsThatFailedIsAskedForAgainOnRetry() throws Exception {
        String path = GROUPS + "getQQGroupList";
        StringBuilder groups = new StringBuilder();
        // Twenty groups make position 20 the row after the last group, where the end row appears.
        for (int i = 0; i < 20; i++) {
            groups.append(i == 0 ? "" : ",").append("{\"nickname\":\"家长群" + i + "\",\"number\":\"30123456" + i + "\",\"key\":\"k" + i + "\"}");
        }
        server.reply(path, "{\"status\":1,\"success_response\":[" + groups + "]}");
        // Requests received before this point are skipped, so only this test's requests are
        // counted.
        int from = server.received.size();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            qqGroups(main);
            RecyclerView rows = shownGroups(main);
            // The next page is answered with an error, so the end row shows its retry view.
            server.reply(path, "{\"status\":0,\"success_response\":null,\"error_response\":{\"code\":1,\"msg\":\"服务器繁忙，请稍后再试\"}}");
            rows.scrollToPosition(20);
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // Child 1 of the end row is the retry view, which is shown after the failed page.
                View end = rows.getLayoutManager().findViewByPosition(20);
                return end != null && ((ViewGroup) end).getChildAt(1).isShown();
            });
            // The retry gets the default reply again.
            server.forget(path);
            ((ViewGroup) rows.getLayoutManager().findViewByPosition(20)).getChildAt(1).performClick();
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // Three list requests for cid 1: the first page, the failed page and the retried
                // one.
                return server.received.subList(from, server.received.size()).stream().filter(r -> r.path.equals(path) && r.params.get("params").contains("\"cid\":\"1\"")).count() == 3;
            });
            // The retry asks for page 1 again.
            assertEquals("{\"siteId\":\"027\",\"cid\":\"1\",\"page\":1,\"client\":0}", server.last(path).get("params"));
        } finally {
            // Resets the reply even when the test fails.
            server.forget(path);
        }
    }

    @Test
    public void aWithdrawalOfTenDigitsIsRefusedAsAboveTheBalance() throws Exception {
        MySpringActivity spring = Robolectric.buildActivity(MySpringActivity.class).setup().get();
        waitUntil(() -> "0滴".equals(text(spring, R.id.my_spring_count)));
        click(spring.findViewById(R.id.withdraw_cash));
        WithdrawCashActivity withdraw = follow(spring, WithdrawCashActivity.class);
        ((EditText) withdraw.findViewById(R.id.et_withdraw_name)).setText("王芳");
        ((EditText) withdraw.findViewById(R.id.et_spring_count)).setText("3000000000");
        assertEquals("输入金额超过水滴总数", text(withdraw, R.id.withdraw_cash_tip));
        ((EditText) withdraw.findViewById(R.id.et_withdraw_account)).setText("wangfang@example.com");
        click(withdraw.findViewById(R.id.withdraw_cash_confirm));
        waitUntil(() -> "泉水余额不足，无法提现".equals(ShadowToast.getTextOfLatestToast()));
        // The amount reaches the server exactly as typed.
        assertTrue(server.last("api.parentapp.example/index.php/Port_v2/Currency/withdrawCash").get("params").contains("\"water_amount\":\"3000000000\""));
    }
}
