/*
 * Exercises the app's video-course, live-class, voice-live and course-store screens under
 * Robolectric. Each test builds an activity from the intent another screen would send, waits for
 * its network replies, and taps through it. It then checks what is shown, the intents started, and
 * the parameters of recorded requests. Helpers log in by writing the preferences the app reads,
 * force a layout so RecyclerView rows exist, pick fragment views off the course page, and repeat
 * taps until they take effect. One chat server runs for the whole class and is shared by every
 * live test; the inherited request server is shared too, so any custom reply a test installs must
 * be removed again.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braleno.garvovia.util.SharedPrefs;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Courses, video and live: each job from the screen the app opens for it, against the stand-ins. */
public class CourseTest extends StandInTest {
    /**
     * Robolectric's application context; every intent and every preference write below goes
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reply body for the content-search endpoint: a one-item list whose title the search part of
     * the first test then expects in the first result row.
     */
    private static final String VOD_LIST = "{\"status\":1,\"success_response\":[{\"live_id\":\"201\",\"title\":\"小升初择校微课\",\"type\":2,\"jumpType\":\"vod\",\"price\":\"9.90\"}]}";

    private static standin.ChatServer chat;

    @BeforeClass
    public static void startChat() throws Exception {
        // Started once before any activity is built, so all live screens in this class talk to the
        // same server instance.
        chat = new standin.ChatServer();
        // Set as a JVM-wide system property before any test runs, so a screen that reads
        // "chat.url" finds this server.
        System.setProperty("chat.url", chat.url());
    }

    @AfterClass
    public static void stopChat() {
        // Runs after the last test; live screens still holding a connection lose it here.
        chat.stop();
    }

    /** Taps a view until it takes effect (xUtils' @Event drops a tap that comes within 300 ms of the last). */
    private static void tap(View view, java.util.function.BooleanSupplier effect) throws InterruptedException {
        // The click sits inside the retried condition, so a tap dropped by the debounce is simply
        // tried again. The effect check must turn true as soon as one tap lands; otherwise more
        // taps follow and may start a screen twice.
        waitUntil(() -> {
            view.performClick();
            return effect.getAsBoolean();
        });
    }

    /** As the login code stores a user. */
    private void logIn() {
        // The uid "42" written here is what later assertions look for in request params and in
        // query strings, so the login-dependent checks fail if this key changes.
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigString(context, "UserName", "小明妈妈");
        SharedPrefs.putConfigString(context, "new_token", "a1b2c3d4e5f6a7b8");
    }

    private static String text(View root, int id) {
        // Casts to TextView, so it throws ClassCastException if the id belongs to another widget
        // and NullPointerException if no view under root has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown row of a list, waiting for it. */
    private static View firstRow(RecyclerView list) throws InterruptedException {
        // Each attempt forces a layout first, because without one the RecyclerView never creates
        // children under Robolectric; rows lacking tv_title, such as headers, do not count.
        waitUntil(() -> {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.tv_title) != null) {
                    return true;
                }
            }
            return false;
        });
        // Unbounded on purpose: the wait above has already seen a row with tv_title, so this loop
        // stops at that same child.
        for (int i = 0; ; i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_title) != null) {
                return list.getChildAt(i);
            }
        }
    }

    @Test
    public void liveReplayHomeShowsPicksAndListAndLeadsToSearchAndMyCourses() throws Exception {
        logIn();
        // Extras as the list screen receives them: type 2 and a category id, which select what the
        // home page loads.
        Intent intent = new Intent(context, NewLiveReplayListActivity.class).putExtra("type", 2).putExtra("categoryId", 99);
        NewLiveReplayListActivity home = Robolectric.buildActivity(NewLiveReplayListActivity.class, intent).setup().get();
        // The recommend list may be inflated only after the first reply, so it is waited for
        // before being searched.
        waitUntil(() -> home.findViewById(R.id.recommend_recycler_view) != null);
        View row = firstRow(home.findViewById(R.id.recommend_recycler_view));
        assertEquals("幼升小面试指导", text(row, R.id.tv_title));
        // Looked up on the decor view because the search hint sits outside the content area the
        // activity's own findViewById covers.
        assertEquals("搜索视频", text(home.getWindow().getDecorView(), R.id.tv_search));
        home.findViewById(R.id.iv_my_course).performClick();
        // follow is given the starting activity and the expected class, and returns the screen
        // that was opened.
        LiveReplayListActivity mine = follow(home, LiveReplayListActivity.class);
        assertEquals("小升初择校微课", text(firstRow(mine.findViewById(R.id.recycler_view)), R.id.tv_title));
        // Proves the my-course request carries the uid written by logIn.
        assertTrue(server.last("course.example/api/app/learnOnline/mine").get("params").contains("\"uid\":\"42\""));
        home.findViewById(R.id.search_video).performClick();
        SearchVideoActivity search = follow(home, SearchVideoActivity.class);
        // Must be installed before the search is submitted, otherwise the request gets the
        // server's default answer and the row title differs.
        server.reply("service.example/api/app/search/content", VOD_LIST);
        // The search box has no id of its own, so it is reached as the first child of the search
        // layout.
        EditText input = (EditText) ((ViewGroup) search.findViewById(R.id.main_search_layout)).getChildAt(0);
        input.setText("择校");
        // Submitting through the IME search action is the path the screen listens to; there is no
        // search button to click.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("小升初择校微课", text(firstRow(search.findViewById(R.id.recycler_view)), R.id.tv_title));
        assertTrue(server.last("service.example/api/app/search/content").get("params").contains("\"keywords\":\"择校\""));
    }

    @Test
    public void courseViewersAreListedAndOpenTheirProfile() throws Exception {
        // viewNum 2 becomes the title "2人加入课程", and userCourseId is sent back to the server as
        // "courseId".
        Intent intent = new Intent(context, LiveReplayUsersActivity.class).putExtra("viewNum", 2).putExtra("userCourseId", "201");
        LiveReplayUsersActivity users = Robolectric.buildActivity(LiveReplayUsersActivity.class, intent).setup().get();
        assertEquals("2人加入课程", text(users.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView list = users.findViewById(R.id.recycler_view);
        // Waits for the two users from the reply before laying out, since rows only appear after
        // both data and layout.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);
        assertEquals("豆豆妈妈", text(list.getChildAt(0), R.id.tv_user_name));
        list.getChildAt(0).performClick();
        // A row click starts the profile screen with that user's id under the "Uid" extra.
        assertEquals("77", shadowOf(users).getNextStartedActivity().getStringExtra("Uid"));
        assertTrue(server.last("api.service.example/index.php/Port_v2/VideoLive/getViewCourseUserList").get("params").contains("\"courseId\":\"201\""));
    }

    /** Opens the course page as the course lists open it, once its title has arrived. */
    private VideoReplayActivity courseOpened() throws Exception {
        // replayId is the course id; the page's requests are expected to be keyed by it.
        Intent intent = new Intent(context, VideoReplayActivity.class).putExtra("replayId", "201");
        VideoReplayActivity page = Robolectric.buildActivity(VideoReplayActivity.class, intent).setup().get();
        // The title arriving marks the course reply as handled; tests that read other fields start
        // only after it.
        waitUntil(() -> "小升初择校微课".equals(text(page.getWindow().getDecorView(), R.id.tv_title)));
        return page;
    }

    /** Opens the course page logged in (its reply comes before the tabs are made). */
    private VideoReplayActivity coursePage() throws Exception {
        logIn();
        VideoReplayActivity page = courseOpened();
        // The tabs are built only after the reply, so they are looked up after courseOpened
        // returns.
        View intro = tab(page, com.braleno.garvovia.fragment.course.CourseIntroductionFragment.class);
        // The presenter name shows once the intro fragment has bound the course data, which the
        // course-page tests depend on.
        waitUntil(() -> "李老师".equals(text(intro, R.id.presenter_name)));
        return page;
    }

    @Test
    public void aCoursePageOpenedLoggedOutSendsToLoginAndReloadsAfterIt() throws Exception {
        VideoReplayActivity page = courseOpened();
        // Logged out, the bottom button starts login for a result instead of buying.
        tap(page.findViewById(R.id.btn_bottom), () -> shadowOf(page).peekNextStartedActivity() != null);
        // Popped from the for-result queue so its intent can be handed back in receiveResult
        // below.
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // Written before the result is delivered so the reload sees the new uid.
        logIn();
        // An OK result with an empty intent is enough for the page to request its info again; the
        // wait then checks that request used uid 42.
        shadowOf(page).receiveResult(login, android.app.Activity.RESULT_OK, new Intent());
        waitUntil(() -> server.last("service.example/api/app/learnOnline/info").get("params").contains("\"uid\":\"42\""));
    }

    private static View tab(VideoReplayActivity page, Class<?> fragment) {
        // Takes the first fragment of the given class; fragments of other classes and null views
        // are skipped over by the type test.
        for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        // Thrown when no fragment of that class has been added yet, naming the class in the
        // failure.
        throw new AssertionError(fragment.getName());
    }

    private static void layout(View view) {
        // Exact 1080x1920 specs give the view a fixed size, so RecyclerViews create their child
        // rows and getChildAt returns them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The course page's lesson list once it has loaded. */
    private static RecyclerView lessons(VideoReplayActivity page) throws InterruptedException {
        // Both the lesson and comment tabs use the same inner-scroll id, which is why the tab
        // fragment is chosen first.
        RecyclerView list = tab(page, com.braleno.garvovia.fragment.course.CourseListFragment.class).findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The adapter stays null until the lesson reply arrives; two lessons mark it as loaded.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        layout(list);
        return list;
    }

    @Test
    public void coursePageShowsLessonsIntroCommentsAndLeadsToPayAndShare() throws Exception {
        VideoReplayActivity page = coursePage();
        View intro = tab(page, com.braleno.garvovia.fragment.course.CourseIntroductionFragment.class);
        assertEquals("3节课", text(intro, R.id.tv_replay_duration));
        RecyclerView list = lessons(page);
        // Each lesson row is a ViewGroup whose first child is the numbered title and second the
        // access label: the first lesson reads "试听", the second "未购买".
        assertEquals("1. 择校第一课", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("试听", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("未购买", ((TextView) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).getText().toString());
        RecyclerView comments = tab(page, com.braleno.garvovia.fragment.course.CourseCommentFragment.class).findViewById(R.id.id_stickynavlayout_innerscrollview);
        // With no comments the list shows exactly one placeholder row, so a count of 1 means the
        // empty state has been reached.
        waitUntil(() -> { layout(comments); return comments.getChildCount() == 1; });
        assertEquals("暂无评论", text(comments.getChildAt(0), R.id.tv_no_data));
        Button buy = page.findViewById(R.id.btn_bottom);
        assertEquals("购买课程￥9.9", buy.getText().toString());
        // The share dialog is opened before buying; buying is then tapped while that dialog is the
        // latest one.
        tap(page.findViewById(R.id.share), () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(buy, () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPayConfirmActivity.class.getName(), pay.getComponent().getClassName());
        // The price travels as a serializable entity in a bundle under "bundle"; the float 9.9 is
        // compared with a 0.001 tolerance.
        assertEquals(9.9f, ((com.braleno.garvovia.entity.VideoDetailInfo) pay.getBundleExtra("bundle").getSerializable("videoDetailInfo")).getPrice(), 0.001);
    }

    @Test
    public void aTriedLessonPlaysFullScreenUntilTheTrialEndsThenAsksToPay() throws Exception {
        VideoReplayActivity page = coursePage();
        // Clicking the trial lesson raises a confirmation alert rather than starting the player
        // directly.
        lessons(page).getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoLandscapeActivity.class.getName(), play.getComponent().getClassName());
        // A one-unit free time and isPay false are what make the player stop and ask for payment.
        assertEquals(1, play.getIntExtra("freeTime", 0));
        assertEquals(false, play.getBooleanExtra("isPay", true));
        // Registers a 600000 ms clip for the exact url extra so the shadow player can prepare it;
        // without this, preparing fails and no tip appears.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("url")), new ShadowMediaPlayer.MediaInfo(600000, 0));
        VideoLandscapeActivity player = Robolectric.buildActivity(VideoLandscapeActivity.class, play).setup().get();
        waitUntil(() -> {
            // Each attempt moves the main looper 500 ms, so the trial timer keeps running until
            // the tip dialog with tv_tip2 is showing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog tip = ShadowDialog.getLatestDialog();
            return tip != null && tip.isShowing() && tip.findViewById(R.id.tv_tip2) != null;
        });
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("\"课程仅需9.9元\"", ((TextView) tip.findViewById(R.id.tv_tip2)).getText().toString());
        // The tip's commit button leads from the player itself to payment confirmation.
        tip.findViewById(R.id.dialog_button_commit).performClick();
        assertEquals(VideoPayConfirmActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    private LiveDetailActivity livePage(String liveId) throws Exception {
        logIn();
        Intent intent = new Intent(context, LiveDetailActivity.class).putExtra("liveid", liveId);
        LiveDetailActivity live = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
        // The title starts empty and fills from the reply, so non-empty means the live detail has
        // loaded.
        waitUntil(() -> !"".equals(text(live.getWindow().getDecorView(), R.id.live_title)));
        return live;
    }

    @Test
    public void aLiveClassWithAPasswordRefusesAWrongOneAndOpensTheStreamWithTheRightOne() throws Exception {
        LiveDetailActivity live = livePage("301");
        Button enter = live.findViewById(R.id.btn_bottom);
        // This label marks a password-protected class; the button text settles only after the
        // reply.
        waitUntil(() -> "输入密码观看".equals(enter.getText().toString()));
        tap(enter, () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_invitation)).setText("0000");
        dialog.findViewById(R.id.dialog_button_commit).performClick();
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(live).getNextStartedActivity());
        ((EditText) dialog.findViewById(R.id.et_invitation)).setText("2468");
        dialog.findViewById(R.id.dialog_button_commit).performClick();
        waitUntil(() -> shadowOf(live).peekNextStartedActivity() != null);
        // The free-order request carries the password, and only after it does the live screen
        // start.
        assertTrue(server.last("api.example/api/app/learnOnline/order/free").get("params").contains("\"password\":\"2468\""));
        Intent watch = shadowOf(live).getNextStartedActivity();
        assertEquals(VideoLiveActivity.class.getName(), watch.getComponent().getClassName());
        // The stream url is read from the entity passed in the bundle, not from a plain string
        // extra.
        assertEquals("rtmp://live.example/live/301", ((com.braleno.garvovia.entity.VideoDetailInfo) watch.getBundleExtra("bundle").getSerializable("videoDetailInfo")).getLiveUrl());
    }

    @Test
    public void aPaidLiveClassOffersThePayChoicesAndStaysUnpaid() throws Exception {
        LiveDetailActivity live = livePage("302");
        Button buy = live.findViewById(R.id.btn_bottom);
        // A paid class shows its price on the button as soon as the page has loaded.
        assertEquals("购买课程￥19.9", buy.getText().toString());
        assertEquals("小升初数学直播", text(live.getWindow().getDecorView(), R.id.live_title));
        tap(buy, () -> ShadowDialog.getLatestDialog() != null);
        // The pay dialog is recognised by its payment radio group; no activity starts until a
        // payment is made.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.radio_group_pay_first));
        assertNull(shadowOf(live).getNextStartedActivity());
    }

    /** The live class as LiveDetailActivity hands it to the live screen, from its reply. */
    private Intent liveStream(long startSeconds) {
        // Built with Gson from JSON shaped like the detail reply, so the entity is filled as the
        // app fills it; only the start time varies between tests.
        com.braleno.garvovia.entity.VideoDetailInfo live = new com.google.gson.Gson().fromJson("{\"live_id\":\"301\",\"title\":\"幼升小面试指导\",\"channel_id\":\"live301\",\"liveUrl\":\"rtmp://live.example/live/301\",\"shareUrl\":\"https://share.example/live/301\",\"shareImage\":\"\",\"shareDes\":\"面试指导\",\"start_timestamp\":" + startSeconds + ",\"end_timestamp\":4102444800}", com.braleno.garvovia.entity.VideoDetailInfo.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("videoDetailInfo", live);
        // Wrapped in a bundle under "bundle", the same layout the detail screen hands over.
        return new Intent(context, VideoLiveActivity.class).putExtra("bundle", bundle);
    }

    @Test
    public void watchingALiveStreamShowsTheChatOfItsRoomAndSendsOnlyText() throws Exception {
        {
            logIn();
            // Gives the rtmp url a 3600000 ms clip so the player can prepare and become visible.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtmp://live.example/live/301"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
            // The start time passed here is treated by the test as already past, so the countdown
            // view must go away.
            VideoLiveActivity live = Robolectric.buildActivity(VideoLiveActivity.class, liveStream(1700000000L)).setup().get();
            waitUntil(() -> live.findViewById(R.id.detail_player).getVisibility() == View.VISIBLE && live.findViewById(R.id.rl_not_begin).getVisibility() == View.GONE);
            // joined the room: the server's "sys" count shows in the player
            waitUntil(() -> !"0".equals(text(live.findViewById(R.id.detail_player), R.id.current_online_num)));
            android.widget.ListView list = live.findViewById(R.id.live_chat_list);
            EditText input = live.findViewById(R.id.et_sendmessage);
            // The first send is with an empty box; the count of exactly 1 below proves it added
            // nothing.
            live.findViewById(R.id.btn_send).performClick();
            input.setText("老师好");
            live.findViewById(R.id.btn_send).performClick();
            waitUntil(() -> list.getAdapter().getCount() > 0);
            assertEquals(1, list.getAdapter().getCount());
            // Only messages for room live301 are kept, since the relayed list is shared across
            // tests; each entry reads room/name: text.
            assertEquals("[live301/小明妈妈: 老师好]", chat.relayed.stream().filter(m -> m.startsWith("live301/")).collect(java.util.stream.Collectors.toList()).toString());
            // The box is cleared after a successful send.
            assertEquals("", input.getText().toString());
            // getView with a null convertView inflates a fresh row, so it works without the
            // ListView being laid out.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("小明妈妈: 老师好", text(row, R.id.tv_name_content));
        }
    }

    @Test
    public void beforeItsStartALiveStreamCountsDown() throws Exception {
        // Now in epoch seconds plus 3600, i.e. one hour ahead.
        long inAnHour = System.currentTimeMillis() / 1000 + 3600;
        // Makes preparing the stream throw, so the player cannot start before the countdown ends.
        ShadowMediaPlayer.addException(DataSource.toDataSource("rtmp://live.example/live/301"), new java.io.IOException("no stream yet"));
        VideoLiveActivity live = Robolectric.buildActivity(VideoLiveActivity.class, liveStream(inAnHour)).setup().get();
        waitUntil(() -> live.findViewById(R.id.rl_not_begin).getVisibility() == View.VISIBLE);
        String shown = ((TextView) live.findViewById(R.id.chronometer)).getText().toString();
        // About an hour less the few seconds spent starting up leaves 59 minutes, e.g. 3600 − 5 s
        // shows 59:55, so "59" must appear.
        assertTrue(shown, shown.contains("59"));
    }

    @Test
    public void theStreamingSettingsNeedARoomNameThenOpenTheBroadcast() throws Exception {
        // Granted before the activity is built so it does not stop at runtime permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE);
        StreamingSettingActivity settings = Robolectric.buildActivity(StreamingSettingActivity.class).setup().get();
        // With an empty room name the screen only toasts and starts nothing.
        settings.findViewById(R.id.StartAVBtn).performClick();
        assertEquals("请填写直播房间名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        ((EditText) settings.findViewById(R.id.room_name)).setText("家长课堂");
        settings.findViewById(R.id.StartAVBtn).performClick();
        Intent preview = shadowOf(settings).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The broadcast address handed to the preview screen must be an rtmp url.
        assertTrue(preview.getStringExtra("mediaPath").startsWith("rtmp://"));
    }

    @Test
    public void anAnchorBroadcastsSeesTheRoomsChatAndEndsTheLive() throws Exception {
        logIn();
        // as the "me" tab opens it with the person-centre data
        Intent intent = new Intent(context, MediaPreviewActivity.class).putExtra("mediaPath", "rtmp://push.example/live/401")
                .putExtra("videoResolution", "SD").putExtra("filter", true).putExtra("roomId", "live401");
        MediaPreviewActivity anchor = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().get();
        // The toast "直播开始" is the sign that pushing has begun.
        waitUntil(() -> "直播开始".equals(ShadowToast.getTextOfLatestToast()));
        TextView viewers = anchor.findViewById(R.id.tv_num);
        // The anchor counts as the first person in the room.
        waitUntil(() -> "人数:1".equals(viewers.getText().toString()));
        // A second ChatRoom client acts as a viewer; connect, joinRoom and sendMessage are called
        // in that order.
        com.braleno.garvovia.util.ChatRoom viewer = new com.braleno.garvovia.util.ChatRoom("live401");
        viewer.connect();
        viewer.joinRoom("豆豆妈妈");
        viewer.sendMessage("老师好");
        android.widget.ListView chatList = anchor.findViewById(R.id.chat_list);
        waitUntil(() -> chatList.getAdapter().getCount() == 1);
        // Disconnects only after the anchor has shown the message.
        viewer.disconnect();
        assertEquals("豆豆妈妈: 老师好", text(chatList.getAdapter().getView(0, null, chatList), R.id.tv_name_content));
        // The count includes the viewer who joined.
        assertEquals("人数:2", viewers.getText().toString());
        anchor.findViewById(R.id.end_live).performClick();
        // Ending asks for confirmation; only the confirm button finishes the page and sends the
        // turnoff request with the room as channel_id.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        waitUntil(anchor::isFinishing);
        assertTrue(server.last("live.example/api/app/learnOnline/live/turnoff").get("params").contains("\"channel_id\":\"live401\""));
    }

    @Test
    public void aVoiceLivePageRecordsThroughItsBridgeAndGetsTheUploadedVoiceBack() throws Exception {
        logIn();
        String url = "https://h5.example/Live/VoiceLive/www/anchor.html?liveId=501";
        Intent intent = new Intent(context, TakePassWord.class).putExtra("url", url).putExtra("title", "语音直播").putExtra("liveid", "501");
        TakePassWord page = Robolectric.buildActivity(TakePassWord.class, intent).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.wv_password);
        // The page appends the logged-in uid to the url it was given.
        assertEquals(url + "&uid=42", shadowOf(web).getLastLoadedUrl());
        // Calls the client's override directly; this link stays in the same WebView rather than
        // opening another screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.example/Live/VoiceLive/www/list.html");
        assertEquals("https://h5.example/Live/VoiceLive/www/list.html", shadowOf(web).getLastLoadedUrl());
        // The bridge is registered under "jz100" and its class is not visible here, so its methods
        // are called by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("jz100");
        bridge.getClass().getMethod("record").invoke(bridge);
        // record starts the recorder for a result with isLiveRecord set.
        Intent record = shadowOf(page).getNextStartedActivityForResult().intent;
        assertTrue(record.getBooleanExtra("isLiveRecord", false));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        // The hold-to-record control is the second child of record_layout.
        View hold = ((ViewGroup) recorder.findViewById(R.id.record_layout)).getChildAt(1);
        // obtain(downTime, eventTime, action, x, y, metaState): a press at time 0.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holds for three seconds of main-looper time while the button stays pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // what the microphone would have written
        java.nio.file.Files.write(java.nio.file.Paths.get(android.os.Environment.getExternalStorageDirectory().getPath(), "jz100Record"), new byte[64]);
        // Release at eventTime 3000, three seconds after the press.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 3000, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // The send controls appear once recording stops.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.bottom_layout).getVisibility());
        recorder.findViewById(R.id.send).performClick();
        waitUntil(recorder::isFinishing);
        // The uploaded "aud" part must name the recording file.
        assertTrue(server.last("api.example/index.php/Port_v2/VoiceLive/uploadFile").get("aud").startsWith("file:jz100Record"));
        // The two activities were built separately, so the recorder's result is handed to the page
        // by hand.
        shadowOf(page).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // The page passes the upload result into the web page as a javascript: call to
        // vm.postRecord.
        assertEquals("javascript:vm.postRecord('3','https://media.example/voicelive/501/1.aac')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theCourseStoreOpensItsPagesAndFromThemPayAndComments() throws Exception {
        logIn();
        MainFragmentActivity store = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(context, MainFragmentActivity.class).putExtra("isGoodCourse", true)).setup().get();
        android.webkit.WebView index = store.findViewById(R.id.good_course_webView);
        // The store WebView loads the course index page on opening.
        assertTrue(shadowOf(index).getLastLoadedUrl().endsWith("/index.php/Port_v2/Course/indexone"));
        String course = "https://h5.example/Course/detail?gid=88";
        // A course detail link opens a new page with isGoodCourse set instead of loading in place.
        shadowOf(index).getWebViewClient().shouldOverrideUrlLoading(index, course);
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("isGoodCourse", false));
        TakePassWord page = Robolectric.buildActivity(TakePassWord.class, opened).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.wv_password);
        assertEquals(course, shadowOf(web).getLastLoadedUrl());
        // An order link with act=apptrade starts PayActivity for a result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://h5.example/Course/order?act=apptrade&gid=88");
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Starting for result also queues the intent among plain started activities; popping it
        // here lets the next read return the comment screen.
        shadowOf(page).getNextStartedActivity();
        Object bridge = shadowOf(web).getJavascriptInterface("jz100");
        // apptrade takes a JSON string with type and price and shows the recharge dialog.
        bridge.getClass().getMethod("apptrade", String.class).invoke(bridge, "{\"type\":\"3\",\"price\":\"10\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recharge_get_spring) != null);
        assertNull(server.last("api.school-app.example/index.php/Port_v2/Course/haokePay")); // the sample balance is 0
        // The url inside the JSON carries an HTML-escaped ampersand; only gid is asserted on the
        // screen that opens.
        bridge.getClass().getMethod("jumpToCourseComment", String.class).invoke(bridge, "{\"url\":\"https://h5.example/Course/comment?gid=88&amp;page=1\",\"gid\":\"88\"}");
        Intent comments = shadowOf(page).getNextStartedActivity();
        assertEquals(GoodsCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("88", comments.getStringExtra("gid"));
        store.findViewById(R.id.search_course).performClick();
        assertEquals(SearchCourseActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        store.findViewById(R.id.iv_my_order).performClick();
        // The order page url carries the uid from logIn.
        assertEquals("https://api.example/index.php/Port_v2/User/getUserOrderNew?uid=42", shadowOf(store).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void searchingCoursesListsThemAndOpensOne() throws Exception {
        SearchCourseActivity search = Robolectric.buildActivity(SearchCourseActivity.class).setup().get();
        // The screen asks for suggested keywords on opening; searching waits for that request.
        waitUntil(() -> server.last("courses.school-app.example/api/app/search/keywords") != null);
        EditText input = (EditText) ((ViewGroup) search.findViewById(R.id.main_search_layout)).getChildAt(0);
        input.setText("拼音");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.widget.ListView results = search.findViewById(R.id.search_result_listview);
        // The quick-search panel is hidden once results are shown.
        waitUntil(() -> search.findViewById(R.id.quick_search).getVisibility() == View.GONE);
        assertTrue(server.last("api.school-app.example/index.php/Port_v2/Course/searchCourse").get("params").contains("\"keywords\":\"拼音\""));
        // The course row sits at position 1 of the result adapter.
        View row = results.getAdapter().getView(1, null, results);
        assertEquals("幼小衔接拼音班", text(row, R.id.tv_name));
        // position 1 and id 1 match the row fetched above.
        results.performItemClick(row, 1, 1);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(TakePassWord.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://h5.example/Course/detail?gid=88", opened.getStringExtra("url"));
    }

    private GoodsCommentActivity goodsComments() {
        // The comment url and gid extras as the store page sends them.
        Intent intent = new Intent(context, GoodsCommentActivity.class).putExtra("url", "https://h5.example/Course/comment?gid=88").putExtra("gid", "88");
        return Robolectric.buildActivity(GoodsCommentActivity.class, intent).setup().get();
    }

    @Test
    public void anUnboughtCourseCannotBeCommentedAndABoughtOneCan() throws Exception {
        logIn();
        GoodsCommentActivity notBought = goodsComments(); // the sample data answers unpaid
        // Waits both for the purchase check and for the comment entry to be hidden.
        waitUntil(() -> server.last("legacy.example/index.php/Port_v2/Course/isBuyGoods") != null
                && notBought.findViewById(R.id.tv_goods_comment).getVisibility() == View.GONE);
        // The gid is sent to the purchase check.
        assertTrue(server.last("legacy.example/index.php/Port_v2/Course/isBuyGoods").get("params").contains("\"88\""));
        // Overrides the reply so the next page sees the course as bought.
        server.reply("legacy.example/index.php/Port_v2/Course/isBuyGoods", "{\"status\":1,\"success_response\":{\"isBuy\":1}}");
        try {
            GoodsCommentActivity bought = goodsComments();
            View comment = bought.findViewById(R.id.tv_goods_comment);
            waitUntil(comment::hasOnClickListeners); // set only for a bought course
            comment.performClick();
            Intent write = shadowOf(bought).getNextStartedActivity();
            assertEquals(NewCommentActivity.class.getName(), write.getComponent().getClassName());
            assertEquals("goodsComment", write.getStringExtra("commentType"));
            assertEquals("88", write.getStringExtra("gid"));
        } finally {
            // Removes the override even if an assertion fails, so later tests get the default
            // unpaid answer.
            server.forget("legacy.example/index.php/Port_v2/Course/isBuyGoods");
        }
    }

    @Test
    public void theCourseVideoListPlaysATriedLesson() throws Exception {
        logIn();
        // The course is built directly with price 9.9 and isBuy 0 and passed under "bundleInfo".
        com.braleno.garvovia.entity.VideoDetailInfo course = new com.google.gson.Gson().fromJson(
                "{\"live_id\":\"201\",\"title\":\"小升初择校微课\",\"price\":9.9,\"isBuy\":0}", com.braleno.garvovia.entity.VideoDetailInfo.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putSerializable("videoDetailInfo", course);
        CourseVideoListActivity list = Robolectric.buildActivity(CourseVideoListActivity.class,
                new Intent(context, CourseVideoListActivity.class).putExtra("bundleInfo", bundle)).setup().get();
        RecyclerView lessons = list.findViewById(R.id.course_recycler_view);
        waitUntil(() -> lessons.getAdapter().getItemCount() == 2);
        layout(lessons);
        // Unbought, the button shows no price, only "购买课程".
        assertEquals("购买课程", ((Button) list.findViewById(R.id.btn_bottom)).getText().toString());
        // The first lesson is the trial one; the alert confirms playing it.
        lessons.getChildAt(0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoLandscapeActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the lesson's own video url and isPay false.
        assertEquals("http://video.example/vod/201/11.mp4", play.getStringExtra("url"));
        assertEquals(false, play.getBooleanExtra("isPay", true));
    }
}
