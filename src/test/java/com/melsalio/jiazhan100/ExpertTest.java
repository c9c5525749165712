/*
 * Robolectric tests drive the app's question-and-expert screens end to end against the inherited
 * request recorder `server`, checking both what each screen shows and the JSON `params` it sent.
 * Each test sets the login state through `SharedPrefs` before building its activity, then waits
 * with `waitUntil` until lists fill or requests settle before asserting. Tests that override a
 * path's answer with `server.reply` drop the override in `finally`, so later tests get the sample
 * answer again. The `@After` hook tears down any Q&A home a test opened and drains its banner
 * thread, so its posted work does not run during the next test.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.garvovia.util.SharedPrefs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall 360x1600 dp screen lets RecyclerViews lay out more rows at once, so the rows the tests
 * reach through `getChildAt` are attached.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ExpertTest extends StandInTest {
    /**
     * The application context is used both for the `SharedPrefs` login writes and for building
     * explicit intents to the screens under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Casts the found view to `TextView`, so a missing id fails with a NullPointerException and a
     * non-text view fails with a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ActivityController<MainFragmentActivity> home;

    /** Opens the Q&A home the way the index page does (no extras). */
    private MainFragmentActivity qaHome() {
        // `setup()` takes the activity through create, start and resume, so its first requests are
        // already under way on return.
        home = Robolectric.buildActivity(MainFragmentActivity.class, new Intent()).setup();
        return home.get();
    }

    /** Ends the Q&A home, which stops its banner's scroll thread; what the thread last posted is run here. */
    @After
    public void closeTheQaHome() throws InterruptedException {
        // Tears the home down in lifecycle order, from pause to stop to destroy, before waiting on
        // the banner thread it stops.
        if (home != null) {
            home.pause().stop().destroy();
            // The thread is found by its class's simple name among all live threads; `join(5000)`
            // bounds the wait so a stuck thread cannot hang the test run.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getSimpleName().equals("AdsScrollThread")) {
                    thread.join(5000);
                }
            }
            // Running the main looper afterwards executes whatever the thread posted last, instead
            // of leaving it queued for the next test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void qaHomeShowsTheAdsAndTheQuestionTabs() throws Exception {
        MainFragmentActivity home = qaHome();
        ViewPager ads = home.findViewById(R.id.vp);
        // The banner pager counts as ready only once its adapter exists and holds the two ads from
        // the sample answer.
        waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);
        ViewPager tabs = home.findViewById(R.id.id_stickynavlayout_viewpager);
        waitUntil(() -> {
            // The inner list is looked up again on each poll because the first tab page's rows
            // arrive later than the pager itself.
            RecyclerView list = tabs.getChildAt(0).findViewById(R.id.id_stickynavlayout_innerscrollview);
            return list.getChildCount() >= 2;
        });
        RecyclerView list = tabs.getChildAt(0).findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertEquals("孩子小升初该怎么选学校？", text(list.getChildAt(0), R.id.question));
        assertEquals("王老师 | 升学规划师", text(list.getChildAt(0), R.id.expert_name_and_des));
        assertEquals("12人偷看过", text(list.getChildAt(0), R.id.seen_count));
        list.getChildAt(0).performClick();
        // `getNextStartedActivity` pops the oldest recorded start, so the row click must be the
        // first start this home made.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9001", detail.getStringExtra("pid"));
    }

    /**
     * Stores uid "42" and a token; the screens read these values as the logged-in user, so tests
     * that need a login call this before building any activity.
     */
    private void logIn() {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigString(context, "new_token", "t0k3n");
    }

    /**
     * Returns only after at least one row is attached, so callers can read `getChildAt(0)` at
     * once.
     */
    private static RecyclerView listShown(View page, int id) throws InterruptedException {
        RecyclerView list = page.findViewById(id);
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** Whether the path was asked for since the given count of received requests. */
    private static boolean askedSince(int mark, String path) {
        // Only requests recorded after `mark` are checked; for example, with `mark` 5 and eight
        // received requests, entries 5, 6 and 7 are searched for the path.
        return server.received.subList(mark, server.received.size()).stream().anyMatch(r -> r.path.equals(path));
    }

    private static String sent(String path, String key) throws Exception {
        // Reads the last request to `path`, parses its `params` field as JSON and returns one key
        // as a string; `getString` throws if the key was not sent.
        return new JSONObject(server.last(path).get("params")).getString(key);
    }

    @Test
    public void expertsByCategoryAreListedAndOneIsFollowed() throws Exception {
        logIn();
        ExpertClassifyListActivity page = Robolectric.buildActivity(ExpertClassifyListActivity.class, new Intent()).setup().get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // The category titles come from the sample answer; index 1 is the second tab.
        assertEquals("升学", pager.getAdapter().getPageTitle(1));
        RecyclerView list = listShown(pager.getChildAt(0), R.id.expert_classify_listview);
        assertEquals("王老师", text(list.getChildAt(0), R.id.expert_name));
        assertEquals("3个回答\t\t10次偷听", text(list.getChildAt(0), R.id.expert_answer));
        // Following swaps the button's label to "已关注" once the request answers, and the request
        // must carry the expert id 21.
        list.getChildAt(0).findViewById(R.id.tv_focus_expert).performClick();
        waitUntil(() -> "已关注".equals(text(list.getChildAt(0), R.id.tv_focus_expert)));
        assertEquals("21", sent("api.parents-portal.example/index.php/Port_v2/Discovery/followExpert", "expId"));
    }

    @Test
    public void theOlderCategoryGridOpensTheChosenCategoryExperts() throws Exception {
        ExpertAllClassifyActivity all = Robolectric.buildActivity(ExpertAllClassifyActivity.class, new Intent()).setup().get();
        ListView list = all.findViewById(R.id.expert_classify_first_list);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals("升学", text(list.getChildAt(0), R.id.tv_top_classify));
        GridView grid = list.getChildAt(0).findViewById(R.id.sub_classify_gridview);
        // Clicks grid position 1 (id 1), the second category cell; the chosen screen then opens on
        // pager page 1, as checked below.
        grid.performItemClick(null, 1, 1);
        // `follow` gives back the activity that the grid click started, as the given class.
        NewChosenClassifyExpertListActivity chosen = follow(all, NewChosenClassifyExpertListActivity.class);
        assertEquals("升学", text(chosen.getWindow().getDecorView(), R.id.expert_detail_title));
        ViewPager pager = chosen.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView experts = listShown(pager.getChildAt(0), R.id.expert_classify_listview);
        assertEquals("王老师", text(experts.getChildAt(0), R.id.expert_name));
    }

    /**
     * Opens the expert page as a question detail screen would, with follow id 21 and expert id 7.
     */
    private ExpertDetailActivity expertPage() throws InterruptedException {
        Intent intent = new Intent(context, ExpertDetailActivity.class)
                .putExtra("fromQuestionDetail", true).putExtra("fid", "21").putExtra("eid", "7");
        // The mark is taken before the build so requests made during setup count.
        int mark = server.received.size();
        ExpertDetailActivity page = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // Ready means the H5 URL is loaded, the price request has gone out and no request is still
        // in flight.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null && askedSince(mark, "api.app.example/index.php/Port_v2/Discovery/getAskSpringWater")
                && noRequestInFlight());
        shadowOf(Looper.getMainLooper()).idle(); // the price's answer, which shows nothing
        return page;
    }

    /** Calls the page's JavaScript bridge the way the H5 page does. */
    private static void callBridge(ExpertDetailActivity page, String method, String data) throws Exception {
        // The bridge object is the one registered on the WebView under the name "jz100", and its
        // method is found by name with a single String parameter.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("jz100");
        Method call = bridge.getClass().getMethod(method, String.class);
        // `getMethod` finds public methods only, but the bridge's class itself may not be public,
        // so access is opened before invoking.
        call.setAccessible(true);
        call.invoke(bridge, data);
        // Runs what the bridge call posted to the main thread, so callers can check started
        // activities right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theExpertPageLoadsItsH5AndAsksALoggedOutUserToLogIn() throws Exception {
        ExpertDetailActivity page = expertPage();
        // The loaded URL carries both the expert id 7 from the intent and the stored uid 42.
        assertEquals("https://api.example/expert/index.html?eid=7&uid=42", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("7", sent("api.app.example/index.php/Port_v2/Discovery/getExpertAskUrl", "eid"));
        // The H5 "questions" call with empty data stands for the page's ask button; the activity
        // answers it by opening the login screen.
        callBridge(page, "questions", "");
        assertEquals(NewLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void askingOnTheExpertPageWithTooLittleWaterShowsTheWaterDialog() throws Exception {
        logIn();
        ExpertDetailActivity page = expertPage();
        // The native ask button checks the balance first; with the sample balance the water dialog
        // opens instead of the ask screen.
        page.findViewById(R.id.question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("充值春币", ((TextView) dialog.findViewById(R.id.recharge_get_spring)).getText().toString());
        // Nothing was started before the dialog's button is pressed, so the dialog replaced
        // navigation rather than coming along with it.
        assertNull(shadowOf(page).getNextStartedActivity());
        dialog.findViewById(R.id.recharge_get_spring).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private static final String WATER = "api.example/index.php/Port_v2/Currency/getUserSpringWater";
    private static final String ASKED = "api.example/index.php/Port_v2/Community/followpost";

    /** Opens the ask screen from the Q&A home's "ask" entry, writes the question and sends it as an anonymous one. */
    private NewCommentActivity askAnonymously(String question) throws Exception {
        logIn();
        MainFragmentActivity home = qaHome();
        home.findViewById(R.id.classify_layout3).performClick();
        // The mark is taken before `follow`, so the balance request that the ask screen makes on
        // opening is counted.
        int mark = server.received.size();
        NewCommentActivity ask = follow(home, NewCommentActivity.class);
        waitUntil(() -> askedSince(mark, WATER) && noRequestInFlight());
        shadowOf(Looper.getMainLooper()).idle(); // the balance's answer, which shows nothing
        ((EditText) ask.findViewById(R.id.editContent)).setText(question);
        ask.findViewById(R.id.btCommit).performClick();
        return ask;
    }

    /**
     * Picks the anonymous-to-expert option and confirms, then waits until a different dialog, the
     * price tip read by `tipShown`, has replaced it.
     */
    private static void chooseAnonymous() throws InterruptedException {
        Dialog type = ShadowDialog.getLatestDialog();
        type.findViewById(R.id.ll_anonymous_expert).performClick();
        type.findViewById(R.id.dialog_button_confirm).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != type);
    }

    /**
     * Reads the message of whichever dialog is latest; callers rely on the tip dialog being that
     * one.
     */
    private static String tipShown() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textDialogMessage)).getText().toString();
    }

    @Test
    public void aQuestionIsAskedAnonymouslyForItsPriceInWater() throws Exception {
        // A balance of 5 covers the price of 2 drops; the `isExpert` flag arrives with it.
        server.reply(WATER, "{\"status\":1,\"success_response\":{\"springwater\":\"5\",\"isExpert\":1}}"); // paid for by the test alone
        try {
            NewCommentActivity ask = askAnonymously("孩子上三年级了数学总是粗心怎么办呢");
            chooseAnonymous();
            // The home's ask entry names no expert, and the price request goes out with eid 0.
            assertEquals("0", sent("api.example/index.php/Port_v2/Discovery/getAskSpringWater", "eid"));
            assertEquals("本次提问您需要花费 2 滴泉水,行家一周内未回答泉水将全额退还", tipShown());
            // On this dialog the cancel button is the one that goes on to post the question; the
            // test then waits for the ask screen to finish.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
            waitUntil(ask::isFinishing);
            JSONObject question = new JSONObject(server.last(ASKED).get("params"));
            assertEquals("664353", question.getString("tid"));
            // The question text is sent as the first message entry with a newline appended to what
            // was typed.
            assertEquals("孩子上三年级了数学总是粗心怎么办呢\n", question.getJSONArray("message").getJSONObject(0).getString("msg"));
            Intent detail = shadowOf(ask).getNextStartedActivity();
            // Started intents without a component are skipped until the detail screen's intent is
            // reached.
            while (detail.getComponent() == null) { // the storage permission request asked for on opening
                detail = shadowOf(ask).getNextStartedActivity();
            }
            assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail screen opens on the new post's id 77 from the post answer.
            assertEquals("77", detail.getStringExtra("pid"));
        } finally {
            // Dropping the override restores the sample balance of 0 that the refusal tests below
            // rely on.
            server.forget(WATER);
        }
    }

    @Test
    public void askingWithTooLittleWaterIsRefusedAndNothingIsSent() throws Exception {
        int mark = server.received.size();
        askAnonymously("孩子上三年级了数学总是粗心怎么办呢"); // the sample balance is 0
        chooseAnonymous();
        // The tip names the price and the shortage, and cancelling it must not post anything.
        assertEquals("本次提问您需要花费 2 滴泉水,您的泉水不足，请充值后提问", tipShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(askedSince(mark, ASKED));
    }

    @Test
    public void anEmptyQuestionIsRefused() throws Exception {
        int mark = server.received.size();
        askAnonymously("");
        // An empty question fails the length check of 10 characters before any price is asked.
        assertEquals("问题太短了，请至少输入10个字", tipShown());
        assertFalse(askedSince(mark, "api.example/index.php/Port_v2/Discovery/getAskSpringWater"));
    }

    /**
     * Host prefix of the sample paths used by the question detail screen's requests.
     */
    private static final String SAMPLE = "api.sample.example/index.php/Port_v2/";

    /** Opens a question the way the question lists do. */
    private QuestionDetailActivity questionShown() throws InterruptedException {
        // Opens question 5001 at post 9001, the ids the question lists pass.
        Intent intent = new Intent(context, QuestionDetailActivity.class).putExtra("tid", "5001").putExtra("pid", "9001");
        QuestionDetailActivity page = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
        // The page counts as shown once the questioner's name from the sample answer appears.
        waitUntil(() -> "小明妈妈".equals(text(page.getWindow().getDecorView(), R.id.questioner_name)));
        return page;
    }

    @Test
    public void peekingPaysTwoDropsAndThenTheVoiceAnswerPlays() throws Exception {
        logIn();
        // Both overrides are needed: a balance of 5 so the cost dialog offers to pay, and a
        // success answer so paying unlocks the answer list.
        server.reply(SAMPLE + "Currency/getUserSpringWater", "{\"status\":1,\"success_response\":{\"springwater\":\"5\"}}"); // paid for by the test alone
        server.reply(SAMPLE + "Discovery/keekAnswer", "{\"status\":1,\"success_response\":{}}");
        try {
            QuestionDetailActivity page = questionShown();
            View shown = page.getWindow().getDecorView();
            assertEquals(context.getString(R.string.two_spring_to_see), text(shown, R.id.tv_watch));
            page.findViewById(R.id.watch_layout).performClick();
            // The wait is for a dialog that has the commit button, since another dialog may be
            // latest first.
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_question_commit) != null);
            Dialog cost = ShadowDialog.getLatestDialog();
            // The cost text states the price of 2 and the current balance of 5 taken from the
            // override.
            assertEquals("查看答案，需扣除您2滴泉水，您现在还有5滴泉水", text(cost.findViewById(android.R.id.content), R.id.textDialogTitle));
            cost.findViewById(R.id.dialog_button_question_commit).performClick();
            RecyclerView answers = listShown(shown, R.id.recycle_view_answer);
            // The peek request carries the post id 9001 passed in the intent.
            assertEquals("9001", sent(SAMPLE + "Discovery/keekAnswer", "pid"));
            View answer = answers.getChildAt(0);
            // The voice answer's duration is shown in seconds followed by two quote marks.
            assertEquals("35\'\'", text(answer, R.id.tv_audio_duration));
            answer.findViewById(R.id.audio_content).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After the click, the voice animation runs and the loading spinner is hidden, which
            // shows playback began.
            assertTrue(((AnimationDrawable) answer.findViewById(R.id.iv_voice_img).getBackground()).isRunning());
            assertEquals(View.GONE, answer.findViewById(R.id.iv_loading).getVisibility());
        } finally {
            server.forget(SAMPLE + "Currency/getUserSpringWater");
            server.forget(SAMPLE + "Discovery/keekAnswer");
        }
    }

    @Test
    public void peekingWithTooLittleWaterShowsTheWaterDialogAndPaysNothing() throws Exception {
        logIn();
        int mark = server.received.size();
        QuestionDetailActivity page = questionShown(); // the sample balance is 0
        page.findViewById(R.id.watch_layout).performClick();
        // With the sample balance of 0 the recharge dialog appears, and no peek request may
        // follow.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recharge_get_spring) != null);
        assertFalse(askedSince(mark, SAMPLE + "Discovery/keekAnswer"));
    }

    @Test
    public void aQuestionIsLiked() throws Exception {
        logIn();
        QuestionDetailActivity page = questionShown();
        View shown = page.getWindow().getDecorView();
        assertEquals("已收到3个赞", text(shown, R.id.tv_liked_count));
        // Liking sends `do=support` to the thumb-up path, and the shown count goes from 3 to 4
        // once it answers.
        page.findViewById(R.id.iv_question_like).performClick();
        waitUntil(() -> "已收到4个赞".equals(text(shown, R.id.tv_liked_count)));
        assertEquals("support", server.last(SAMPLE + "Community/giveThumbUp").get("do"));
    }

    @Test
    public void aQuestionIsSharedThroughTheShareBoard() throws Exception {
        QuestionDetailActivity page = questionShown();
        page.findViewById(R.id.share).performClick();
        // Picks the first share target; in the test environment the share fails and the failure
        // toast is shown.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theExpertRecordsAVoiceAnswerThatIsSent() throws Exception {
        // Logs in as uid 99 rather than 42, the account the recording path is tested with.
        SharedPrefs.putConfigString(context, "new_uid", "99");
        SharedPrefs.putConfigString(context, "new_token", "t0k3n");
        // Granting both permissions up front lets the recorder start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QuestionDetailActivity page = questionShown();
        page.findViewById(R.id.record_icon).performClick();
        RecordActivity record = follow(page, RecordActivity.class);
        // The record button is the second child of the record layout.
        View button = ((ViewGroup) record.findViewById(R.id.record_layout)).getChildAt(1);
        // `MotionEvent.obtain` takes down time, event time, action, x, y and meta state; a press
        // at (0, 0) starts recording.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the microphone's recording lands in the recorder's file
        Files.write(new File(Environment.getExternalStorageDirectory(), "jz100Record").toPath(), new byte[]{1, 2, 3, 4});
        // Advancing the main looper's clock by 3 seconds is what makes the sent duration 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Releasing the button reveals the bottom layout that holds the send button.
        assertEquals(View.VISIBLE, record.findViewById(R.id.bottom_layout).getVisibility());
        record.findViewById(R.id.send).performClick();
        waitUntil(record::isFinishing);
        Map<String, String> answer = server.last("api.example/index.php/Port_v2/Discovery/answerWithVoice");
        // The upload names the recorder's file and its size, 4 for the four bytes written above.
        assertEquals("file:jz100Record,4", answer.get("aud"));
        JSONObject params = new JSONObject(answer.get("params"));
        assertEquals("5001", params.getString("tid"));
        assertEquals(3, params.getInt("duration"));
        // The recorder returns a result with `success` set, which the calling detail screen
        // receives.
        assertTrue(shadowOf(record).getResultIntent().getBooleanExtra("success", false));
    }

    private static final String DISCOVERY = "api.example/index.php/Port_v2/Discovery/";

    @Test
    public void myQuestionsAreListedAndAUserMayBecomeAnExpert() throws Exception {
        logIn();
        // Opened as from the user center, with the question list on the pager's first page.
        MyQuestionActivity mine = Robolectric.buildActivity(MyQuestionActivity.class, new Intent().putExtra("fromUserCenter", true)).setup().get();
        ViewPager pager = mine.findViewById(R.id.viewpager);
        RecyclerView list = listShown(pager.getChildAt(0), R.id.recycler_view);
        assertEquals("孩子小升初该怎么选学校？", text(list.getChildAt(0), R.id.question));
        // A question still waiting for an answer shows "(等待回答)" after its text.
        assertEquals("英语启蒙从几岁开始？ (等待回答)", text(list.getChildAt(1), R.id.question));
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("tid"));
        TextView become = mine.findViewById(R.id.tv_my_expert_info);
        // The "become an expert" label appears only after the user's expert info has been fetched.
        waitUntil(() -> "成为行家".equals(become.getText().toString()));
        become.performClick();
        Intent join = shadowOf(mine).getNextStartedActivity();
        // The join page opens in `TakePassWord` with the H5 join URL passed as an extra.
        assertEquals(TakePassWord.class.getName(), join.getComponent().getClassName());
        assertEquals("https://api.example/expert/join.html", join.getStringExtra("url"));
    }

    @Test
    public void followedTagsAndExpertsAreShownWithTheirQuestionsAndCanBeUnfollowed() throws Exception {
        logIn();
        ExpertMyFocusActivity focus = Robolectric.buildActivity(ExpertMyFocusActivity.class, new Intent()).setup().get();
        ViewPager pager = focus.findViewById(R.id.view_pager);
        // The first row of the tag page holds the horizontal tag strip; the question rows follow
        // it.
        RecyclerView tagPage = listShown(pager.getChildAt(0), R.id.recycler_view);
        waitUntil(() -> tagPage.getChildCount() >= 2);
        assertEquals("幼升小要准备什么？", text(tagPage.getChildAt(1), R.id.question));
        RecyclerView tags = tagPage.getChildAt(0).findViewById(R.id.nav_recycler_view);
        waitUntil(() -> tags.getChildCount() == 2);
        assertEquals("幼小衔接", text(tags.getChildAt(0), R.id.tv_question_tag));
        // The strip ends with a "more" entry after the followed tags.
        assertEquals("更多", text(tags.getChildAt(1), R.id.tv_question_tag));
        // the short list's end asks for the next page at once; a follow then lists the questions from the first page
        waitUntil(() -> !server.last(DISCOVERY + "getFollowLabelQuestionList").get("params").contains("\"page\":\"0\"") && noRequestInFlight());
        // The mark is taken after the page-loading requests settle, so only the follow and the
        // refresh it causes are seen.
        int mark = server.received.size();
        tags.getChildAt(0).performClick();
        waitUntil(() -> askedSince(mark, DISCOVERY + "followLabel") && askedSince(mark, DISCOVERY + "getFollowLabelQuestionList"));
        // The label id is sent as a number, 3, not a string.
        assertEquals(3, new JSONObject(server.last(DISCOVERY + "followLabel").get("params")).getInt("labelId"));
        assertEquals("0", sent(DISCOVERY + "getFollowLabelQuestionList", "page"));
        RecyclerView expertPage = listShown(pager.getChildAt(1), R.id.recycler_view);
        waitUntil(() -> expertPage.getChildCount() >= 2);
        RecyclerView experts = expertPage.getChildAt(0).findViewById(R.id.nav_recycler_view);
        waitUntil(() -> experts.getChildCount() > 0);
        // The expert strip shows the followed expert; clicking the button unfollows, through the
        // same follow path with expert id 21, and the label turns back to "+关注".
        assertEquals("已关注", text(experts.getChildAt(0), R.id.tv_focus_expert));
        experts.getChildAt(0).findViewById(R.id.tv_focus_expert).performClick();
        waitUntil(() -> "+关注".equals(text(experts.getChildAt(0), R.id.tv_focus_expert)));
        assertEquals("21", sent(DISCOVERY + "followExpert", "expId"));
    }

    @Test
    public void tagsAreBrowsedByCategoryAndOneIsFollowedThenItsQuestionsShown() throws Exception {
        logIn();
        QuestionTagClassifyActivity classify = Robolectric.buildActivity(QuestionTagClassifyActivity.class, new Intent()).setup().get();
        ViewPager pager = classify.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        // Tag categories come from the sample answer; index 1 is the second tab.
        assertEquals("升学", pager.getAdapter().getPageTitle(1));
        RecyclerView tags = listShown(pager.getChildAt(0), R.id.recycler_view);
        assertEquals("幼小衔接", text(tags.getChildAt(0), R.id.tv_question_tag));
        int mark = server.received.size();
        // Clicking a tag in the category list follows it, with label id 3 sent as a number.
        tags.getChildAt(0).performClick();
        waitUntil(() -> askedSince(mark, DISCOVERY + "followLabel"));
        assertEquals(3, new JSONObject(server.last(DISCOVERY + "followLabel").get("params")).getInt("labelId"));

        // The tag's question screen is opened directly with the name and the id as a string; its
        // request sends the id under the lowercase key `labelid`.
        Intent intent = new Intent(context, QuestionTagActivity.class).putExtra("labelName", "幼小衔接").putExtra("labelId", "3");
        QuestionTagActivity tag = Robolectric.buildActivity(QuestionTagActivity.class, intent).setup().get();
        assertEquals("幼小衔接", text(tag.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView questions = listShown(tag.getWindow().getDecorView(), R.id.question_recycler_view);
        assertEquals("幼升小要准备什么？", text(questions.getChildAt(0), R.id.question));
        assertEquals("3", sent(DISCOVERY + "getLabelQuestionList", "labelid"));
    }

    @Test
    public void theOlderQaScreenShowsItsTwoTabs() {
        ExpertQuestionActivity older = Robolectric.buildActivity(ExpertQuestionActivity.class, new Intent()).setup().get();
        ViewGroup tabs = older.findViewById(R.id.tab_indicator);
        assertEquals("问答", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("行家", ((TextView) tabs.getChildAt(1)).getText().toString());
        older.findViewById(R.id.back).performClick();
        assertTrue(older.isFinishing());
    }

    /**
     * Search path for both tabs; the `type` parameter tells questions from experts.
     */
    private static final String SEARCH = "api.search-service.example/index.php/Port_v2/Discovery/searchExpertOrQuestion";

    @Test
    public void questionsAndExpertsAreSearchedFromAHotKeyword() throws Exception {
        logIn();
        MainFragmentActivity home = qaHome();
        home.findViewById(R.id.search_expert_question).performClick();
        SearchExpertQuestionActivity search = follow(home, SearchExpertQuestionActivity.class);
        ViewGroup hot = search.findViewById(R.id.flow_layout);
        // The hot keywords from the sample answer fill the flow layout with two entries.
        waitUntil(() -> hot.getChildCount() == 2);
        assertEquals("小升初", ((TextView) hot.getChildAt(0)).getText().toString());
        hot.getChildAt(0).performClick();
        RecyclerView results = listShown(search.getWindow().getDecorView(), R.id.search_result_recyclerview);
        assertEquals("孩子小升初该怎么选学校？", text(results.getChildAt(0), R.id.question));
        // Clicking a hot keyword searches with that keyword and lists the matching questions.
        assertEquals("小升初", sent(SEARCH, "keywords"));
        // The expert tab reuses the sample expert list file, read as UTF-8 from the stub folder of
        // the parents-portal host, as the search answer.
        server.reply(SEARCH, new String(Files.readAllBytes(Paths.get("stubs/data/" + DISCOVERY.replace("api.example", "api.parents-portal.example") + "getExpertListByNewClassify.json")), StandardCharsets.UTF_8));
        try {
            search.findViewById(R.id.tab_expert).performClick();
            // The wait is for a row that has an expert name, since the question rows may still be
            // attached when the tab switches.
            waitUntil(() -> results.getChildCount() > 0 && results.getChildAt(0).findViewById(R.id.expert_name) != null);
            assertEquals("王老师", text(results.getChildAt(0), R.id.expert_name));
            // The expert tab searches with type "2".
            assertEquals("2", sent(SEARCH, "type"));
        } finally {
            server.forget(SEARCH);
        }
    }

    @Test
    public void anEmptySearchIsRefused() {
        SearchExpertQuestionActivity search = Robolectric.buildActivity(SearchExpertQuestionActivity.class, new Intent()).setup().get();
        int mark = server.received.size();
        ViewGroup box = search.findViewById(R.id.main_search_layout);
        // The third child of the search box is the search trigger; with no keyword typed it only
        // shows a toast and sends nothing.
        box.getChildAt(2).performClick();
        assertEquals("搜索关键词不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(askedSince(mark, SEARCH));
    }
}
