/*
 * Exercises the school screens under Robolectric: the grade-tabbed school list with its categories
 * and follow button, school search with hot keywords and history, and the choice of page by school
 * edition. It also covers the three school page editions, the thread and expert lists, the older
 * pages reached by push, the stored school comparison, and the older list and tab. Each test
 * builds a screen with the helpers here and waits until the test server's replies have filled its
 * views. It then reads texts, taps rows, and checks the next started intent with assertStarted or
 * the params of the last recorded request. A uid in the stored config decides whether follow sends
 * a request or opens the login; tests that replace a server reply undo it in finally, and the
 * search tests start with the history file deleted.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.util.SharedPrefs;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A 3000dp tall screen gives lists room to lay out every row, so getChildAt indices match adapter
 * positions in the checks below.
 */
@Config(qualifiers = "w400dp-h3000dp")
public class SchoolTest extends StandInTest {
    /**
     * Path prefix of the school endpoints on the default host, joined with a method name when
     * requests are looked up.
     */
    private static final String SCHOOL = "api.example/index.php/Port_v2/School/";
    /**
     * File in which the search screen keeps its history; searchScreen deletes it so each search
     * test begins with none.
     */
    private static final String HISTORY = "/sdcard/schoolapp/HistoryFile/searchSchool.txt";
    private final Context context = RuntimeEnvironment.getApplication();

    /** Taps the row at this adapter position the way a finger does (item-touch listeners see it). */
    private static void tap(RecyclerView list, int index) {
        // index is a child index, which equals the adapter position only while the list starts at
        // its first row.
        View row = list.getChildAt(index);
        // The touch point is just inside the row's left edge and halfway down its height.
        float x = row.getLeft() + 1, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up events 50 ms apart at the same point, dispatched to the list itself, read as
        // a tap by item-touch listeners that performClick would bypass.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent started(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started screens in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static long sent(String path) {
        // Counts every recorded request whose path matches exactly; tests compare counts before
        // and after a tap to prove that nothing was sent.
        return server.received.stream().filter(r -> r.path.equals(path)).count();
    }

    /** Opens the school list the way Navigator.openAllSchool does and waits for the chosen grade's schools. */
    private NewAllSchoolActivity schoolList() throws Exception {
        // chosenClassify 2 must select the second tab (index 1) and its grade title, and the list
        // on that page must then fill with three schools.
        Intent intent = new Intent(context, NewAllSchoolActivity.class).putExtra("chosenClassify", 2);
        NewAllSchoolActivity all = Robolectric.buildActivity(NewAllSchoolActivity.class, intent).setup().get();
        ViewPager pager = all.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(1, pager.getCurrentItem());
        android.support.design.widget.TabLayout tabs = all.findViewById(R.id.tab_layout);
        assertEquals("小升初", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        RecyclerView list = rows(all);
        waitUntil(() -> list.getChildCount() == 3);
        return all;
    }

    private static RecyclerView rows(NewAllSchoolActivity all) {
        ViewPager pager = all.findViewById(R.id.view_pager);
        // The page at index 1 is the one chosenClassify 2 selects; its fragment's view holds the
        // school list.
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        return page.findViewById(R.id.school_list_recycler_view);
    }

    @Test
    public void theSchoolListShowsTheGradesCategoriesAndSchoolsAndFollowsOne() throws Exception {
        // A stored uid makes the follow button send a request instead of opening the login.
        SharedPrefs.putConfigString(context, "new_uid", "42");
        NewAllSchoolActivity all = schoolList();
        RecyclerView list = rows(all);
        View first = list.getChildAt(0);
        assertEquals("实验小学", text(first, R.id.tv_school_name));
        // Per the labels, row 0 starts unfollowed and row 1 already followed.
        assertEquals("+ 关注", text(first, R.id.tv_school_focus));
        assertEquals("- 已关注", text(list.getChildAt(1), R.id.tv_school_focus));
        // Tapping follow on school 101 flips the row's label after the reply and sends the id as
        // schoolId.
        first.findViewById(R.id.tv_school_focus).performClick();
        waitUntil(() -> "- 已关注".equals(text(list.getChildAt(0), R.id.tv_school_focus)));
        assertEquals("101", new JSONObject(server.last(SCHOOL + "followSchool").get("params")).getString("schoolId"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // another category reloads the list, a row opens its school's page by its edition
        RecyclerView classes = ((View) list.getParent()).findViewById(R.id.school_classify_recycler_view);
        assertEquals("√ 公办", text(classes.getChildAt(0), R.id.tv_school_classify));
        // The category rows take taps through touch listeners, so tap() is used; choosing category
        // 1 reloads the list with category 12, the chosen tab's grade and the stored uid.
        tap(classes, 1);
        waitUntil(() -> server.last(SCHOOL + "getSchoolListByCategory").get("params").contains("\"category\":12"));
        JSONObject asked = new JSONObject(server.last(SCHOOL + "getSchoolListByCategory").get("params"));
        assertEquals("2", asked.getString("grade"));
        assertEquals("42", asked.getString("uid"));
        // The check mark moves to the tapped category.
        assertEquals("√ 民办", text(classes.getChildAt(1), R.id.tv_school_classify));
        tap(list, 1);
        // Row 1 is school 102, whose edition opens SchoolActivity; the id arrives as an int extra.
        assertStarted(all, SchoolActivity.class, "schoolId", 102);
    }

    @Test
    public void followingASchoolWhileLoggedOutOpensTheLogin() throws Exception {
        NewAllSchoolActivity all = schoolList();
        // With no uid stored, follow opens NewLoginActivity and the followSchool count stays where
        // it was.
        long follows = sent(SCHOOL + "followSchool");
        rows(all).getChildAt(0).findViewById(R.id.tv_school_focus).performClick();
        assertEquals(NewLoginActivity.class.getName(), started(all).getComponent().getClassName());
        assertEquals(follows, sent(SCHOOL + "followSchool"));
    }

    private SearchSchoolActivity searchScreen() throws Exception {
        // Saving the search history needs the storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(HISTORY).delete();
        SearchSchoolActivity search = Robolectric.buildActivity(SearchSchoolActivity.class).setup().get();
        ViewGroup hot = search.findViewById(R.id.flow_layout);
        // Two hot keyword chips mean the hot-keyword reply has arrived.
        waitUntil(() -> hot.getChildCount() == 2);
        return search;
    }

    @Test
    public void searchingSchoolsByAHotKeywordListsThemKeepsTheKeywordAndOpensAndFollowsOne() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SearchSchoolActivity search = searchScreen();
        ViewGroup hot = search.findViewById(R.id.flow_layout);
        assertEquals("实验", ((TextView) hot.getChildAt(0)).getText().toString());
        // Tapping a chip searches that keyword with type 5 and adds it to the history.
        hot.getChildAt(0).performClick();
        ListView results = search.findViewById(R.id.search_result_listview);
        waitUntil(() -> results.getVisibility() == View.VISIBLE);
        JSONObject sent = new JSONObject(server.last("api.service.example/api/app/search/content").get("params"));
        assertEquals("实验", sent.getString("keywords"));
        assertEquals(5, sent.getInt("type"));
        ViewGroup history = search.findViewById(R.id.history_flow_layout);
        assertEquals("实验", ((TextView) history.getChildAt(0)).getText().toString());
        // populateItems lays out the ListView's children so they can be read by index; child 1
        // holds school 101 and child 2 school 104.
        shadowOf(results).populateItems();
        View second = results.getChildAt(2);
        assertEquals("实验中学", text(second, R.id.tv_school_name));
        // The item click opens school 104 straight on the second-edition page, with an int
        // schoolId.
        results.performItemClick(second, 2, 2);
        Intent open = started(search);
        assertEquals(SecondEditionSchoolActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(104, open.getIntExtra("schoolId", 0));
        // Following from the results flips child 1's label once the reply comes and sends 101.
        results.getChildAt(1).findViewById(R.id.tv_school_focus).performClick();
        waitUntil(() -> "- 取消关注".equals(text(results.getChildAt(1), R.id.tv_school_focus)));
        assertEquals("101", new JSONObject(server.last("school-portal.example/index.php/Port_v2/School/followSchool").get("params")).getString("schoolId"));
        // the history is cleared through the dialog
        search.findViewById(R.id.delete_history).performClick();
        // Confirming the dialog deletes the history file and hides the history row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_confirm).performClick();
        assertFalse(new File(HISTORY).exists());
        assertEquals(View.GONE, history.getVisibility());
    }

    @Test
    public void anEmptySchoolSearchIsRefusedWithoutARequest() throws Exception {
        SearchSchoolActivity search = searchScreen();
        // The count is taken first; tapping the third child of the search bar with nothing typed
        // must toast and leave the count unchanged.
        long searches = sent("api.service.example/api/app/search/content");
        ((ViewGroup) search.findViewById(R.id.main_search_layout)).getChildAt(2).performClick();
        assertEquals("搜索关键词不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(searches, sent("api.service.example/api/app/search/content"));
    }

    /**
     * Builds, sets up and returns the screen for the intent.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * schoolId is put in as an int, the type the checks below compare against.
     */
    private Intent school(Class<?> screen, int schoolId) {
        return new Intent(context, screen).putExtra("schoolId", schoolId);
    }

    /**
     * Consumes the next started intent and checks its screen and one extra. The extra is compared
     * as an object, so an int extra must be checked with an int and a string extra with a string,
     * as with 101 against "5002".
     */
    private static void assertStarted(android.app.Activity from, Class<?> screen, String extra, Object value) {
        Intent next = started(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getExtras().get(extra));
    }

    @Test
    public void openingASchoolAsksItsEditionAndOpensThePageOfThatEdition() throws Exception {
        // A bare Activity serves only as the starter whose started intents are read.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Class<?>[] pages = {NewSchoolInfoActivity.class, SchoolActivity.class, SecondEditionSchoolActivity.class};
        // Each round replies with a different edition and expects pages[edition]: 1 opens
        // SchoolActivity, 2 SecondEditionSchoolActivity and 0 NewSchoolInfoActivity. Each gets
        // schoolId 101 as an int, though the id was passed as a string.
        for (int edition : new int[]{1, 2, 0}) {
            server.reply(SCHOOL + "getSchoolVersion", "{\"status\":1,\"success_response\":{\"edition\":" + edition + "}}");
            Navigator.openSchool(from, "101");
            // The page is opened only after the version reply, hence the wait.
            waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
            assertStarted(from, pages[edition], "schoolId", 101);
        }
        assertEquals("101", new JSONObject(server.last(SCHOOL + "getSchoolVersion").get("params")).getString("schoolId"));
    }

    @Test
    public void theSchoolPageShowsItsPlaceLinksQuestionsAndThreadsAndFollowsIt() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        NewSchoolInfoActivity page = open(NewSchoolInfoActivity.class, school(NewSchoolInfoActivity.class, 101));
        RecyclerView questions = page.findViewById(R.id.school_question_recycler_view);
        RecyclerView threads = page.findViewById(R.id.info_recycler_view);
        RecyclerView links = page.findViewById(R.id.nav_grid);
        // The three lists are filled by separate replies, so one wait covers them all.
        waitUntil(() -> questions.getChildCount() == 1 && threads.getChildCount() == 2 && links.getChildCount() == 2);
        assertEquals("实验小学", text(page.getWindow().getDecorView(), R.id.school_name));
        assertEquals("粉丝:12", text(page.getWindow().getDecorView(), R.id.tv_fans));
        com.baidu.mapapi.map.MapStatus map = ((com.baidu.mapapi.map.TextureMapView) page.findViewById(R.id.map_view)).getMap().getMapStatus();
        // The map is centred on the school's coordinates, compared to within 1e-9 degrees.
        assertEquals(30.54, map.target.latitude, 1e-9);
        assertEquals(114.36, map.target.longitude, 1e-9);
        assertEquals("如何选择小学？", text(questions.getChildAt(0), R.id.question));
        // The title is compared with its leading spaces and prefix exactly as the row shows them.
        assertEquals(" 官方   招生简章", text(threads.getChildAt(1), R.id.school_item_title));
        // Each click is followed by assertStarted, which consumes that intent, so checks pair one
        // to one with clicks: threads carry tid as a string, the first link passes the school name
        // and the more buttons pass the int schoolId.
        threads.getChildAt(1).performClick();
        assertStarted(page, WebActivity.class, "tid", "5002");
        questions.getChildAt(0).performClick();
        assertStarted(page, QuestionDetailActivity.class, "tid", "9001");
        assertEquals("学校圈子", text(links.getChildAt(0), R.id.tv_nav_name));
        links.getChildAt(0).findViewById(R.id.nav_layout).performClick();
        assertStarted(page, SchoolInfoListActivity.class, "schoolName", "实验小学");
        page.findViewById(R.id.info_more).performClick();
        assertStarted(page, SchoolInfoListActivity.class, "schoolId", 101);
        page.findViewById(R.id.question_more).performClick();
        assertStarted(page, SchoolExpertQuestionActivity.class, "schoolId", 101);
        // With a uid stored, the star sends followSchool, and the wait is on its toast.
        page.findViewById(R.id.iv_star).performClick();
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("101", new JSONObject(server.last(SCHOOL + "followSchool").get("params")).getString("schoolId"));
    }

    @Test
    public void theTabbedSchoolPageShowsItsGuideTalkAndAnswersAndUnfollowsIt() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        // School 102 is shown as a tabbed page with guide, talk and answers pages.
        SchoolActivity page = open(SchoolActivity.class, school(SchoolActivity.class, 102));
        ViewPager pager = page.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals("外国语学校", text(page.getWindow().getDecorView(), R.id.school_name));
        android.support.design.widget.TabLayout tabs = page.findViewById(R.id.tab_layout);
        assertEquals("同校交流", tabs.getTabAt(1).getText().toString());
        android.support.v4.app.FragmentPagerAdapter pages = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        // The guide page is a WebView, whose shadow records the school's guide URL it loaded.
        android.webkit.WebView guide = pages.getItem(0).getView().findViewById(R.id.webView);
        assertEquals("https://portal.example/school/102/guide", shadowOf(guide).getLastLoadedUrl());
        RecyclerView talk = pages.getItem(1).getView().findViewById(R.id.recycler_view_communication);
        RecyclerView answers = pages.getItem(2).getView().findViewById(R.id.recycler_view);
        // The talk list must have both items bound and laid out; the answers list fills from its
        // own reply.
        waitUntil(() -> talk.getAdapter().getItemCount() == 2 && talk.getChildCount() == 2 && answers.getChildCount() == 2);
        assertEquals("同校家长交流会", text(talk.getChildAt(0), R.id.tv_title));
        // The talk rows open different screens by their data: row 0 a thread by tid, row 1 a web
        // page by url.
        tap(talk, 0);
        assertStarted(page, WebActivity.class, "tid", "6001");
        tap(talk, 1);
        assertStarted(page, TakePassWord.class, "url", "https://portal.example/talk/2");
        assertEquals("外国语学校怎么报名？", text(answers.getChildAt(1), R.id.question));
        android.widget.ImageView star = page.findViewById(R.id.school_star);
        // School 102 starts out followed, so the star unfollows: it toasts, swaps the icon back to
        // R.mipmap.school_star and sends the id to the followSchool endpoint on its host.
        click(star);
        waitUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.mipmap.school_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals("102", new JSONObject(server.last("forum.school-portal.example/index.php/Port_v2/School/followSchool").get("params")).getString("schoolId"));
    }

    @Test
    public void theWebSchoolPageLoadsItsPageAnswersItsBridgeSignsUpAndShares() throws Exception {
        SecondEditionSchoolActivity page = open(SecondEditionSchoolActivity.class, school(SecondEditionSchoolActivity.class, 103));
        android.webkit.WebView web = page.findViewById(R.id.webView);
        // The page is ready once the WebView has loaded the school's home URL.
        waitUntil(() -> "https://portal.example/school/103/home".equals(shadowOf(web).getLastLoadedUrl()));
        // The page registers a JavaScript bridge under the name jz100, and its jumpToThread is
        // called as page script would call it, with a JSON argument.
        Object bridge = shadowOf(web).getJavascriptInterface("jz100");
        java.lang.reflect.Method jump = bridge.getClass().getMethod("jumpToThread", String.class);
        // setAccessible lets the reflective call through even if the bridge's class isn't public.
        jump.setAccessible(true);
        jump.invoke(bridge, "{\"tid\":\"7001\"}");
        assertStarted(page, WebActivity.class, "tid", "7001");
        click(page.findViewById(R.id.fl_sign_up));
        assertStarted(page, TakePassWord.class, "url", "https://portal.example/school/103/signup");
        // No uid is stored, so the star opens the login instead of following.
        click(page.findViewById(R.id.school_star));
        assertEquals(NewLoginActivity.class.getName(), started(page).getComponent().getClassName());
        click(page.findViewById(R.id.school_share));
        // The first share target is picked, and the toast shown when that target's client is
        // missing is expected.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("WEIXIN client is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSchoolsThreadsListShowsItsHotTopicsAndThreads() throws Exception {
        // classify 5 is passed in, while the search screen opened later gets classify 4.
        Intent intent = school(SchoolInfoListActivity.class, 101).putExtra("schoolName", "实验小学").putExtra("classify", 5);
        SchoolInfoListActivity list = open(SchoolInfoListActivity.class, intent);
        RecyclerView threads = list.findViewById(R.id.info_recycler_view);
        // Row 0 is the hot-topic header with its own flow layout, filled by a separate reply; rows
        // 1 to 3 are threads.
        waitUntil(() -> threads.getChildCount() == 4 && ((ViewGroup) threads.getChildAt(0).findViewById(R.id.flow_layout)).getChildCount() == 2);
        ViewGroup topics = threads.getChildAt(0).findViewById(R.id.flow_layout);
        assertEquals("学区划分", ((TextView) topics.getChildAt(1)).getText().toString());
        assertEquals("开放日安排", text(threads.getChildAt(1), R.id.school_item_title));
        assertEquals("家长甲", text(threads.getChildAt(1), R.id.school_item_author));
        threads.getChildAt(1).performClick();
        assertStarted(list, WebActivity.class, "tid", "5001");
        // A topic chip opens ThreadCollectionActivity with its id as a string.
        topics.getChildAt(1).performClick();
        assertStarted(list, ThreadCollectionActivity.class, "collectionId", "302");
        click(list.findViewById(R.id.ll_search));
        assertStarted(list, SearchThreadActivity.class, "classify", 4);
    }

    @Test
    public void aSchoolWithNoThreadsAndNoTopicsShowsTheEmptyPage() throws Exception {
        String threadsPath = "api.school-app.example/index.php/Port_v2/School/getCurSchoolThreads";
        String topicsPath = "api.school-app.example/index.php/Port_v2/School/getSchoolHotTopicList";
        // A failed threads reply and an empty topics list together must show the empty layout and
        // hide the list.
        server.reply(threadsPath, "{\"status\":0,\"error_response\":{\"code\":2,\"msg\":\"暂无数据\"}}");
        server.reply(topicsPath, "{\"status\":1,\"success_response\":[]}");
        try {
            SchoolInfoListActivity list = open(SchoolInfoListActivity.class, school(SchoolInfoListActivity.class, 101));
            View empty = list.findViewById(R.id.no_content_layout);
            waitUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.findViewById(R.id.info_recycler_view).getVisibility());
        } finally {
            server.forget(threadsPath);
            server.forget(topicsPath);
        }
    }

    @Test
    public void aSchoolsExpertsAndTheirAnswersAreListed() throws Exception {
        SchoolExpertQuestionActivity page = open(SchoolExpertQuestionActivity.class, school(SchoolExpertQuestionActivity.class, 101));
        RecyclerView experts = page.findViewById(R.id.expert_recycler_view);
        RecyclerView questions = page.findViewById(R.id.question_recycler_view);
        // The experts adapter must hold two entries, and both lists must have laid-out rows.
        waitUntil(() -> experts.getAdapter().getItemCount() == 2 && experts.getChildCount() > 0 && questions.getChildCount() > 0);
        assertEquals("王老师", text(experts.getChildAt(0), R.id.tv_nav_name));
        assertEquals("101", new JSONObject(server.last("api.school-service.example/index.php/Port_v2/School/getSchoolExpertList").get("params")).getString("schoolId"));
        assertEquals("如何选择小学？", text(questions.getChildAt(0), R.id.question));
        // The question row opens by pid, the expert link by eid and the avatar inside the question
        // by fid: three different extras for the same detail screens.
        questions.getChildAt(0).performClick();
        assertStarted(page, QuestionDetailActivity.class, "pid", "9002");
        experts.getChildAt(0).findViewById(R.id.nav_layout).performClick();
        assertStarted(page, ExpertDetailActivity.class, "eid", "77");
        questions.getChildAt(0).findViewById(R.id.avatar).performClick();
        assertStarted(page, ExpertDetailActivity.class, "fid", "1541");
    }

    /** The older school page, as a tapped push with a school id opens it. */
    private SchoolInfoActivity pushedSchool() throws Exception {
        // Builds the opened-notification broadcast with a fid of 101, takes the screen the app
        // starts, and builds SchoolInfoActivity from that very intent so it receives the push's
        // extras.
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName());
        push.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, "{\"fid\":\"101\"}");
        app.sendBroadcast(push);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SchoolInfoActivity.class.getName(), opened.getComponent().getClassName());
        return open(SchoolInfoActivity.class, opened);
    }

    @Test
    public void aPushedSchoolOpensTheOlderPageWithThreadsFollowAndItsInfoAndNews() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SchoolInfoActivity page = pushedSchool();
        // The older page asks for the school's details with the id taken from the push.
        assertEquals("101", new JSONObject(server.last("school-api.example/index.php/Port_v2/School/getSchoolDetails").get("params")).getString("schoolId"));
        RecyclerView threads = page.findViewById(R.id.school_thread_list);
        RecyclerView links = page.findViewById(R.id.nav_recycler_view);
        // Four thread children and at least one link mean the thread list and nav link replies
        // have been bound.
        waitUntil(() -> threads.getChildCount() == 4 && links.getChildCount() > 0);
        View decor = page.getWindow().getDecorView();
        assertEquals("实验小学", text(decor, R.id.school_name));
        assertEquals("主题:56   粉丝:12", text(decor, R.id.school_thread));
        assertEquals("百年老校", text(decor, R.id.school_des));
        assertEquals("开放日安排", text(threads.getChildAt(1), R.id.school_item_title));
        threads.getChildAt(1).performClick();
        assertStarted(page, WebActivity.class, "tid", "5001");
        page.findViewById(R.id.school_attention).performClick();
        waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("101", new JSONObject(server.last("api.schoolapp.example/index.php/Port_v2/School/followSchool").get("params")).getString("schoolId"));
        // its links: the base info, then the news
        assertEquals("学校概况", text(links.getChildAt(0), R.id.tv_nav_name));
        // The first link opens the base info screen, built from the started intent by follow.
        links.getChildAt(0).findViewById(R.id.nav_layout).performClick();
        SchoolBaseInfoActivity info = follow(page, SchoolBaseInfoActivity.class);
        assertEquals("实验小学", text(info.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView rows = info.findViewById(R.id.scroll);
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals("基本信息", text(rows.getChildAt(1), R.id.name));
        assertEquals("公办", text(rows.getChildAt(2), R.id.content));
        // The news link is the last one and appears only after scrolling, so the wait lasts until
        // the last laid-out child shows it.
        links.scrollToPosition(1);
        waitUntil(() -> "学校新闻".equals(text(links.getChildAt(links.getChildCount() - 1), R.id.tv_nav_name)));
        links.getChildAt(links.getChildCount() - 1).findViewById(R.id.nav_layout).performClick();
        SchoolBaseInfoActivity news = follow(page, SchoolBaseInfoActivity.class);
        RecyclerView newsRows = news.findViewById(R.id.scroll);
        waitUntil(() -> newsRows.getChildCount() == 3);
        assertEquals("春季招生公告", text(newsRows.getChildAt(1), R.id.school_item_title));
        // The news screen is the same SchoolBaseInfoActivity, asking getStrategyOrNews with type
        // -2.
        assertEquals("-2", new JSONObject(server.last("th7.jz100.com/index.php/Port_v2/School/getStrategyOrNews").get("params")).getString("type"));
    }

    @Test
    public void theOlderSchoolPageAddsItToTheStoredComparisonWhichComparesThem() throws Exception {
        // School 201 is stored for comparison before the page opens; entries take the form
        // id:name%0, as written here and read back below.
        SharedPrefs.putConfigString(context, "compare_school", SharedPrefs.joinToString(new java.util.ArrayList<>(java.util.Arrays.asList("201:育才小学%0"))));
        SchoolInfoActivity page = pushedSchool();
        // Adding school 101 raises the count to 2 and appends its entry to the stored list.
        page.findViewById(R.id.school_pk).performClick();
        assertEquals("加入对比成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.compare_school_count));
        assertTrue(SharedPrefs.getConfigString(context, "compare_school", "").contains("101:实验小学%0"));
        page.findViewById(R.id.tv_compare).performClick();
        SchoolCompareActivity compare = follow(page, SchoolCompareActivity.class);
        ListView primary = compare.findViewById(R.id.primary_school_list);
        // The primary list shows the stored schools in order, 201 first, and the junior section
        // stays hidden.
        shadowOf(primary).populateItems();
        assertEquals("育才小学", text(primary.getChildAt(0), R.id.school_name));
        assertEquals(View.GONE, compare.findViewById(R.id.junior_school_layout).getVisibility());
        // Comparing opens TakePassWord with the compare URL, whose params are the URL-encoded JSON
        // of type 0 and the ids in stored order, 201 then 101.
        compare.findViewById(R.id.primary_school_compare).performClick();
        Intent web = started(compare);
        assertEquals(TakePassWord.class.getName(), web.getComponent().getClassName());
        assertEquals("https://api.school-service.example/index.php/Port_v2/Compare/schoolCompare?params="
                + java.net.URLEncoder.encode("{\"type\":\"0\",\"schoolid\":[\"201\",\"101\"]}", "UTF-8"), web.getStringExtra("url"));
        // removing one keeps too few to compare
        primary.getChildAt(0).findViewById(R.id.delete_compare_school).performClick();
        // Deleting row 0 removes 201, leaving exactly the 101 entry once the main looper has run;
        // with one school left, comparing toasts instead of opening.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("101:实验小学%0", SharedPrefs.getConfigString(context, "compare_school", ""));
        compare.findViewById(R.id.primary_school_compare).performClick();
        assertEquals("请至少选取两所小学进行对比", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOlderSchoolListFiltersComparesAndOpensSchools() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigBoolean(context, "isLoading", true); // the stored flag that sends the uid; nothing in the app sets it
        // chosenClassify 1 selects the first grade: the header shows grade and category separated
        // by a tab, and the category request is sent with tag 1.
        AllSchoolActivity all = open(AllSchoolActivity.class, new Intent(context, AllSchoolActivity.class).putExtra("chosenClassify", 1));
        ListView list = all.findViewById(R.id.lv_att);
        TextView chosen = all.findViewById(R.id.tv_chosen_school);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("小学\t全部分类", chosen.getText().toString());
        assertEquals("1", new JSONObject(server.last("www.forum.example/index.php/Port_v2/School/getGradeCategoryList").get("params")).getString("tag"));
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The compare button is the row's third child.
        TextView compare = (TextView) row.getChildAt(2);
        assertEquals("加入对比", compare.getText().toString());
        compare.performClick();
        // The main looper is idled so the compare handling posts its toast and count.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("加入对比成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(all.getWindow().getDecorView(), R.id.compare_school_count));
        // The stored list holds exactly this one entry.
        assertEquals("101:实验小学%0", SharedPrefs.getConfigString(context, "compare_school", ""));
        // a district from the picker
        click(all.findViewById(R.id.tb_school));
        // The district picker is a chain of two dialogs, item 0 of the first and then item 1 of
        // the second, after which the header shows the chosen district.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> "小学\t武昌区".equals(chosen.getText().toString()));
        // The school list request carries the district's areaId and eduId along with the stored
        // uid.
        JSONObject asked = new JSONObject(server.last("training.forum.example/api/app/school/list").get("params"));
        assertEquals("5", asked.getString("areaId"));
        assertEquals("2", asked.getString("eduId"));
        assertEquals("42", asked.getString("uid"));
        // The rows open different screens: row 0 the older SchoolInfoActivity with a string
        // schoolType, row 1 NewSchoolInfoActivity for school 104.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertStarted(all, SchoolInfoActivity.class, "schoolType", "0");
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertStarted(all, NewSchoolInfoActivity.class, "schoolId", 104);
    }

    @Test
    public void theOlderSchoolsTabShowsItsKeywordsLinksTodaysThreadsAndAsksToFollowASchool() throws Exception {
        // focus_grade 2 picks the grade the tab shows and sends as its tag.
        SharedPrefs.putConfigString(context, "focus_grade", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.braleno.garvovia.fragment.SchoolFragment tab = new com.braleno.garvovia.fragment.SchoolFragment();
        // commitNow adds the tab at once so its view can be read.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View root = tab.getView();
        ViewGroup keywords = root.findViewById(R.id.searchFlowLayout);
        RecyclerView links = root.findViewById(R.id.nav_recycler_view);
        waitUntil(() -> keywords.getChildCount() == 3 && links.getChildCount() == 1);
        assertEquals("小升初", text(root, R.id.classify_title));
        assertEquals("2", new JSONObject(server.last("api.campus.example/index.php/Port_v2/School/getSchoolCarAndNav").get("params")).getString("tag"));
        // The chip shows its keyword wrapped in # signs, but the search opens with the bare
        // keyword.
        assertEquals("#学区房#", ((TextView) keywords.getChildAt(1)).getText().toString());
        keywords.getChildAt(1).performClick();
        assertStarted(main, SearchThreadActivity.class, "keyword", "学区房");
        links.getChildAt(0).findViewById(R.id.nav_layout).performClick();
        // The single nav link opens the new school list on the stored grade, chosenClassify 2.
        assertStarted(main, NewAllSchoolActivity.class, "chosenClassify", 2);
        // the two tabs: today's threads, and the followed schools' news asking to follow one first
        ViewPager pager = root.findViewById(R.id.id_stickynavlayout_viewpager);
        android.support.v4.app.FragmentPagerAdapter pages = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        // Page 0 holds today's threads, read once the pager has created its view.
        RecyclerView today = pages.getItem(0).getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        waitUntil(() -> today.getChildCount() == 1 && "今日热议：学区划分".equals(text(today.getChildAt(0), R.id.school_item_title)));
        today.getChildAt(0).performClick();
        assertStarted(main, WebActivity.class, "tid", "5101");
        // Page 1's fragment gets its view only after the pager moves to it, hence the wait.
        pager.setCurrentItem(1);
        waitUntil(() -> pages.getItem(1).getView() != null);
        RecyclerView followed = pages.getItem(1).getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        waitUntil(() -> followed.getChildCount() == 1 && followed.getChildAt(0).findViewById(R.id.btn_go_focus) != null
                && followed.getChildAt(0).findViewById(R.id.btn_go_focus).hasOnClickListeners()); // bound by the reply
        // The follow-a-school button leads to the school list for the same grade.
        followed.getChildAt(0).findViewById(R.id.btn_go_focus).performClick();
        assertStarted(main, NewAllSchoolActivity.class, "chosenClassify", 2);
    }

    @Test
    public void aSchoolsAnswersStayListedWhenTheNextPageHasNoMore() throws Exception {
        String asks = "api.school-service.example/index.php/Port_v2/School/getSchoolExpertAsk";
        // Taking the count before the page opens lets the wait ask for exactly two new requests.
        long before = sent(asks);
        SchoolExpertQuestionActivity page = open(SchoolExpertQuestionActivity.class, school(SchoolExpertQuestionActivity.class, 101));
        RecyclerView questions = page.findViewById(R.id.question_recycler_view);
        // the load-more row asks for page 1 at once, which the sample data answers with "no more" (code 2)
        waitUntil(() -> sent(asks) == before + 2 && noRequestInFlight());
        // Idling the main looper runs any handling still posted after the last reply.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The reply with nothing more must leave the first page's rows in place: the refresh
        // layout stays visible, the empty layout stays hidden and the first question still shows.
        assertEquals(View.VISIBLE, page.findViewById(R.id.swipe_refresh_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.no_content_layout).getVisibility());
        assertEquals("如何选择小学？", text(questions.getChildAt(0), R.id.question));
    }

    @Test
    public void theOlderSchoolListShowsTheNextListAfterARefusedOne() throws Exception {
        String list = "training.forum.example/api/app/school/list";
        // Counting the received requests now lets the wait skip those sent by earlier tests.
        int asked = server.received.size();
        // The first school list request is refused with code 2.
        server.reply(list, "{\"status\":0,\"error_response\":{\"code\":2,\"msg\":\"暂无数据\"}}");
        try {
            AllSchoolActivity all = open(AllSchoolActivity.class, new Intent(context, AllSchoolActivity.class).putExtra("chosenClassify", 1));
            waitUntil(() -> server.received.stream().skip(asked).anyMatch(request -> request.path.equals(list)));
            // The refusal is undone once it has been received, so the next list request gets the
            // normal reply.
            server.forget(list);
            ListView schools = all.findViewById(R.id.lv_att);
            click(all.findViewById(R.id.tb_school));
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            // After a district is chosen, the new reply must fill the list with two rows, even
            // though the previous reply was a refusal.
            waitUntil(() -> schools.getAdapter() != null && schools.getChildCount() == 2);
        } finally {
            // Repeated in finally so the reply is undone even when the wait above fails first.
            server.forget(list);
        }
    }

    @Test
    public void aNewSchoolSearchAfterMorePagesAsksForTheFirstPage() throws Exception {
        SearchSchoolActivity search = searchScreen();
        ViewGroup hot = search.findViewById(R.id.flow_layout);
        hot.getChildAt(0).performClick();
        ListView results = search.findViewById(R.id.search_result_listview);
        waitUntil(() -> results.getVisibility() == View.VISIBLE);
        // The footer is the adapter's last view, and its first child loads the next page.
        ViewGroup footer = (ViewGroup) results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results);
        footer.getChildAt(0).performClick();
        // The wait lasts until page 2 has been asked for and answered.
        waitUntil(() -> server.last("api.service.example/api/app/search/content").get("params").contains("\"page\":2") && noRequestInFlight());
        // Tapping the second hot keyword starts a new search, which must go back to page 1.
        hot.getChildAt(1).performClick();
        waitUntil(() -> noRequestInFlight());
        JSONObject sent = new JSONObject(server.last("api.service.example/api/app/search/content").get("params"));
        assertEquals(((TextView) hot.getChildAt(1)).getText().toString(), sent.getString("keywords"));
        // The page went 1, then 2, then 1 again for the new keyword.
        assertEquals(1, sent.getInt("page"));
    }
}
