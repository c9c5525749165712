/*
 * Robolectric tests that drive the app screen by screen against canned server replies: the main
 * screen and its tabs, the home feed and its paging, thread pages, the list screens, the daily
 * task, app update and the entry ad. Most tests build MainActivity through main(), which blocks
 * until the home feed has filled in. tap() and tab() then click and idle the main looper until the
 * expected effect shows. Started activities, services, broadcasts and toasts are read back through
 * Robolectric shadows. Login state lives in SharedPrefs: a "new_uid" written between two taps
 * changes what the second tap does. Tests that override a reply with server.reply undo it with
 * server.forget in a finally block.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.service.JPushMessageReceiver;
import com.braleno.garvovia.adapter.IndexThreadAdapter;
import com.braleno.garvovia.entity.IndexInfo;
import com.braleno.garvovia.entity.NewsInfos;
import com.braleno.garvovia.fragment.CampaignFragment;
import com.braleno.garvovia.fragment.CommunityFragment;
import com.braleno.garvovia.fragment.IndexFragment;
import com.braleno.garvovia.fragment.UserCenterFragment;
import com.braleno.garvovia.fragment.list.TodayViewFragment;
import com.braleno.garvovia.util.FileUtil;
import com.braleno.garvovia.util.JsonUtil;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.jiazhang.service.NetworkStateService;
import com.braleno.jiazhang.service.UpdateService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
public class HomeTest extends StandInTest {
    /**
     * The Robolectric application. SharedPrefs writes go through it, and shadowOf(context)
     * collects the services, broadcasts and activities it starts.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** The main screen once the home feed has arrived. */
    private MainActivity main() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so network requests made at
        // start-up are already under way when the wait begins.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> {
            RecyclerView sections = main.findViewById(R.id.recycler_view_index_header);
            RecyclerView threads = main.findViewById(R.id.recycler_view_index);
            // Five header sections must exist both in the adapter and as laid-out children,
            // because tests later call getChildAt(0) to getChildAt(3) on them. The thread list
            // must also hold data. The null check covers polls that run before the view exists.
            return sections != null && sections.getAdapter().getItemCount() == 5 && sections.getChildCount() == 5
                    && !((IndexThreadAdapter) threads.getAdapter()).getData().isEmpty();
        });
        return main;
    }

    /**
     * Returns the first fragment in MainActivity.fragmentList that is added and not hidden, or
     * null if there is none. tab() relies on page.isInstance(null) being false, so it keeps
     * tapping while nothing is shown.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : MainActivity.fragmentList) {
            if (fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /** Taps a view until the tap is taken (xUtils drops a click that follows another within 300 ms). */
    private static void tap(Activity main, int id, BooleanSupplier taken) throws InterruptedException {
        // Each attempt clicks and then drains the main looper, so work posted by the click runs
        // before the check. waitUntil repeats this until the check holds, which gets past the
        // dropped clicks.
        waitUntil(() -> {
            main.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return taken.getAsBoolean();
        });
    }

    private static void tab(MainActivity main, int id, Class<? extends Fragment> page) throws InterruptedException {
        // Taps the tab until the wanted fragment class is the shown one, then requires that
        // fragment to have built its view.
        tap(main, id, () -> page.isInstance(shown(main)));
        assertNotNull(shown(main).getView());
    }

    // 1. Main screen

    @Test
    public void theHomeFeedAsReadCanBeHandedOnWhole() throws Exception {
        // Reads the stub home reply from disk, exactly as the stub server serves it, as UTF-8.
        String reply = new String(Files.readAllBytes(Paths.get("stubs/data/api.example/api/test/app/index/version/3.json")), "UTF-8");
        // ObjectOutputStream.writeObject throws NotSerializableException if any object reachable
        // from the parsed success_response is not Serializable. The test passes only if the whole
        // graph serialises.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(JsonUtil.parseResponse(reply, IndexInfo.class).getSuccess_response());
    }

    @Test
    public void theTabsSwitchBetweenTheFourPages() throws Exception {
        // The home page is the fragment shown right after start-up.
        MainActivity main = main();
        assertTrue(shown(main) instanceof IndexFragment);
        tab(main, R.id.ll2, CommunityFragment.class);
        // After switching to the community tab, its label tv2 takes the pressed colour.
        assertEquals(context.getResources().getColor(R.color.tab_press_color), ((TextView) main.findViewById(R.id.tv2)).getCurrentTextColor());
        tab(main, R.id.ll4, CampaignFragment.class);
        tab(main, R.id.ll5, UserCenterFragment.class);
        tab(main, R.id.ll1, IndexFragment.class);
        // After going back to home, the last tab's label tv5 is back to the normal colour, so
        // leaving a tab resets its label.
        assertEquals(context.getResources().getColor(R.color.tab_normal_color), ((TextView) main.findViewById(R.id.tv5)).getCurrentTextColor());
    }

    @Test
    public void theServerTabLookIsUsedWhenItSaysToShowIt() throws Exception {
        String path = "api.service.example/index.php/Port_v2/Recommend/getBottomNavigation";
        // This reply has isShow 1 and three navigation entries, each with an empty icon and the
        // colour #FF5722. The stock reply is replaced only until the finally block.
        server.reply(path, "{\"status\":1,\"success_response\":{\"isShow\":1,\"navigation\":["
                + "{\"icon\":\"\",\"color\":\"#FF5722\"},{\"icon\":\"\",\"color\":\"#FF5722\"},{\"icon\":\"\",\"color\":\"#FF5722\"}]}}");
        try {
            MainActivity main = main();
            TextView home = main.findViewById(R.id.tv1);
            // The server colour arrives asynchronously, after the feed is ready, so the test polls
            // for it.
            waitUntil(() -> home.getCurrentTextColor() == Color.parseColor("#FF5722"));
            tab(main, R.id.ll2, CommunityFragment.class);
            assertEquals(Color.parseColor("#FF5722"), ((TextView) main.findViewById(R.id.tv2)).getCurrentTextColor());
            // The server colour applies only to the selected tab: once community is chosen, the
            // home label falls back to the normal resource colour.
            assertEquals(context.getResources().getColor(R.color.tab_normal_color), home.getCurrentTextColor());
        } finally {
            server.forget(path);
        }
    }

    @Test
    public void thePostButtonAsksForLoginThenOpensPosting() throws Exception {
        MainActivity main = main();
        // No "new_uid" is stored yet, so the post button leads to the login screen.
        tap(main, R.id.iv3, () -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so the second tap's peek sees only
        // the new start.
        assertEquals(NewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SharedPrefs.putConfigString(context, "new_uid", "42");
        tap(main, R.id.iv3, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(NewCommentActivity.class.getName(), post.getComponent().getClassName());
        // The "commentType" extra selects the composer mode. Posting a new thread uses "postnote",
        // and the thread page below uses "comment" and "reply".
        assertEquals("postnote", post.getStringExtra("commentType"));
    }

    @Test
    public void theUserCentreTipHidesOnceBothTipsWereReadAndTheSumIsAskedForTheUser() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigString(context, "new_token", "t42");
        // With a user and token stored and no tip marked read, the user-centre tip is visible.
        assertEquals(View.VISIBLE, main().findViewById(R.id.user_tip).getVisibility());
        // The person-centre sum request carries the stored uid inside its JSON "params" field.
        assertEquals("42", new JSONObject(server.last("api.service.example/index.php/Port_v2/User/getPersonCenterSum").get("params")).getString("uid"));
        SharedPrefs.putTipClicked(context, "commonProblem", true);
        SharedPrefs.putTipClicked(context, "GuideBook", true);
        // A second, freshly built main screen reads both tips as clicked, and its tip then goes
        // GONE.
        MainActivity main = main();
        waitUntil(() -> main.findViewById(R.id.user_tip).getVisibility() == View.GONE);
    }

    @Test
    public void theMainScreenStartsTheNetworkServiceAndSetsPushAliasAndTags() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigString(context, "focus_grade", "2");
        main();
        // getNextStartedService returns the oldest unread start, so NetworkStateService must be
        // the first service the main screen starts.
        assertEquals(NetworkStateService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        String alias = null;
        String tags = null;
        // Scans every broadcast of the push receive action. The alias keeps the first non-null
        // value found; the tags keep the last non-null list, in its toString form.
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            if (JPushMessageReceiver.ACTION_RECEIVE_MESSAGE.equals(sent.getAction())) {
                alias = alias == null ? sent.getStringExtra(JPushMessageReceiver.EXTRA_ALIAS) : alias;
                tags = sent.getStringArrayListExtra(JPushMessageReceiver.EXTRA_TAGS) != null ? sent.getStringArrayListExtra(JPushMessageReceiver.EXTRA_TAGS).toString() : tags;
            }
        }
        assertEquals("42", alias);
        // The single tag is built from focus_grade "2", as a one-element list.
        assertEquals("[027_2]", tags);
    }

    @Test
    public void aSecondBackPressWithinTwoSecondsExits() throws Exception {
        MainActivity main = main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed (returns true) and only shows the "press again" toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // This security manager lets every permission check pass, so the test runner itself keeps
        // working, but throws on System.exit. That turns the app's exit into an exception the test
        // can catch.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Advances the clock by 1.5 s, inside the two-second window, before the second press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if the second press returned without calling System.exit.
            // AssertionError is not a SecurityException, so the catch below does not swallow it.
            throw new AssertionError("did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restores the previous manager so later tests can exit and check permissions
            // normally.
            System.setSecurityManager(before);
        }
    }

    // 2. Home feed

    private static RecyclerView sections(MainActivity main) {
        return main.findViewById(R.id.recycler_view_index_header);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theHomeFeedShowsBannerKeywordsSectionsAndThreads() throws Exception {
        MainActivity main = main();
        // The banner's ViewPager is the first child of the index_banner container.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.index_banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        ViewGroup keywords = main.findViewById(R.id.flow_layout);
        // The stub feed has three keywords, each rendered as one child of the flow layout, with
        // the first text wrapped in #.
        assertEquals(3, keywords.getChildCount());
        assertEquals("#小升初#", ((TextView) keywords.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_nav).getVisibility());
        // Section order in the stub is news list (0), hall of fame (1), question (2) and image
        // list (3). Later tests index sections by these positions.
        assertEquals("名人堂", text(sections(main).getChildAt(1), R.id.index_item_title1));
        assertEquals("小升初择校的五个误区", text(((RecyclerView) sections(main).getChildAt(0).findViewById(R.id.recycle_view_news)).getChildAt(0), R.id.tv_title));
        assertEquals("孩子数学跟不上怎么办？", text(sections(main).getChildAt(2), R.id.question));
        RecyclerView threads = main.findViewById(R.id.recycler_view_index);
        assertEquals("开学第一课：家长要做好的三件事", ((IndexThreadAdapter) threads.getAdapter()).getData().get(0).getTitle());
        // Picking the primary grade re-requests both the home feed and the thread list with
        // gradeId "2".
        main.findViewById(R.id.ll_primary).performClick();
        waitUntil(() -> server.last("api.example/api/test/app/index/version/3").get("params").contains("\"gradeId\":\"2\"")
                && server.last("api.example/api/test/app/pointOrPast/more").get("params").contains("\"gradeId\":\"2\""));
    }

    @Test
    public void theThreadListLoadsMorePagesUntilTheServerSaysThereAreNoMore() throws Exception {
        String path = "api.example/api/test/app/pointOrPast/more";
        MainActivity main = main();
        RecyclerView threads = main.findViewById(R.id.recycler_view_index);
        IndexThreadAdapter adapter = (IndexThreadAdapter) threads.getAdapter();
        try {
            // The next page is a single thread. The stock reply is restored in finally.
            server.reply(path, "{\"status\":1,\"success_response\":[{\"tid\":\"3003\",\"title\":\"下一页的帖子\",\"jumpType\":\"tid\"}]}");
            waitUntil(() -> {
                // Scrolling to the last item is what triggers the load of the next page. The loop
                // repeats the scroll until the appended title appears at the end of the data.
                threads.scrollToPosition(adapter.getItemCount() - 1);
                return "下一页的帖子".equals(adapter.getData().get(adapter.getData().size() - 1).getTitle());
            });
            // The page counter has moved past 0 by the time the extra page is requested.
            assertFalse(server.last(path).get("params").contains("\"page\":0"));
            // Status 0 with error code 26 is the reply that ends paging.
            server.reply(path, "{\"status\":0,\"success_response\":null,\"error_response\":{\"code\":26,\"msg\":\"没有更多内容\"}}");
            waitUntil(() -> {
                threads.scrollToPosition(adapter.getItemCount() - 1);
                View end = threads.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
                // The footer at the last position must be visible and show the "no more" text.
                return end != null && shows(end, "没有更多了");
            });
            int shown = adapter.getData().size();
            shadowOf(Looper.getMainLooper()).idle();
            // After the looper drains, no further item has been appended, so paging stopped at the
            // "no more" reply.
            assertEquals(shown, adapter.getData().size());
        } finally {
            server.forget(path);
        }
    }

    /** Whether a today's-view list request (the three tabs share its address) carried this. */
    private static boolean sentToList(String part) {
        // All three today's-view tabs share one request address, so server.last would only show
        // whichever tab asked last. This searches every received request instead.
        return server.received.stream().anyMatch(r -> r.path.equals("app.example/api/app/pointView/list") && r.params.get("params").contains(part));
    }

    private static boolean shows(View view, String text) {
        // An invisible view hides its whole subtree, so a match inside a GONE footer does not
        // count.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first search through child views. It returns on the first visible TextView whose
        // text equals the given string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aFailedHomeReplyShowsTheServersMessage() throws Exception {
        String path = "api.example/api/test/app/index/version/3";
        server.reply(path, "{\"status\":0,\"success_response\":null,\"error_response\":{\"code\":1,\"msg\":\"服务器繁忙，请稍后再试\"}}");
        try {
            // Built directly rather than through main(), because main() would wait forever for
            // five sections that a failed reply never brings.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The toast shows the msg from error_response.
            waitUntil(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, main.findViewById(R.id.cv_nav).getVisibility());
            // A failed reply leaves the navigation card hidden and the section list empty.
            assertEquals(0, sections(main).getAdapter().getItemCount());
        } finally {
            server.forget(path);
        }
    }

    // 3. Opening what home shows

    private static Intent opened(Activity from) {
        // Takes and removes the next started activity, and fails the test if none was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void bannersThreadsAndCampaignsOpenTheScreenOfTheirType() throws Exception {
        MainActivity main = main();
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.index_banner)).getChildAt(0);
        // Idling after setCurrentItem lets the pager lay out its pages before the click.
        banner.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        banner.getChildAt(1).performClick();
        Intent url = opened(main);
        // This banner entry is of a link type: it opens TakePassWord with the link in the "url"
        // extra.
        assertEquals(TakePassWord.class.getName(), url.getComponent().getClassName());
        assertEquals("https://portal.example/enrol.html", url.getStringExtra("url"));
        ((RecyclerView) sections(main).getChildAt(0).findViewById(R.id.recycle_view_news)).getChildAt(1).performClick();
        // The second news item of section 0 opens WebActivity with that thread's tid and title.
        Intent thread = opened(main);
        assertEquals(WebActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("2002", thread.getStringExtra("tid"));
        assertEquals("幼儿园入园准备清单", thread.getStringExtra("title"));
        ((RecyclerView) sections(main).getChildAt(3).findViewById(R.id.recycler_view_img_list)).getChildAt(1).performClick();
        // The second image in section 3 also opens a thread page, for tid 9001.
        Intent campaign = opened(main);
        assertEquals(WebActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals("9001", campaign.getStringExtra("tid"));
    }

    // 4. Reading a thread

    @Test
    public void aThreadPageLoadsTheThreadAndOffersReplyAndShare() throws Exception {
        Intent intent = new Intent(context, WebActivity.class).putExtra("tid", "2001").putExtra("title", "小升初择校的五个误区")
                .putExtra("shareUrl", "https://share.example/t/2001").putExtra("isShowMyReply", "-1").putExtra("fromAdvNews", true);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("小升初择校的五个误区", text(web.getWindow().getDecorView(), R.id.title));
        // The page URL is built from the stub server's base, the thread path and a query holding
        // the tid. Sort and ajax are 0 and page is 1.
        assertEquals(server.url() + "/forum.example/index.php/Port_v2/Community/threadArticle?client=0&tid=2001&sort=0&page=1&ajax=0",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        tap(web, R.id.reply, () -> shadowOf(web).peekNextStartedActivity() != null);
        // Replying while logged out opens the login screen, just as the post button does.
        assertEquals(NewLoginActivity.class.getName(), opened(web).getComponent().getClassName());
        SharedPrefs.putConfigString(context, "new_uid", "42");
        tap(web, R.id.reply, () -> shadowOf(web).peekNextStartedActivity() != null);
        Intent reply = opened(web);
        assertEquals(NewCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("comment", reply.getStringExtra("commentType"));
        assertEquals("2001", reply.getStringExtra("tid"));
        tap(web, R.id.share, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Clicks the first entry of the share chooser. The looper is drained so the share result
        // can post its toast.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The share attempt ends with the failure toast.
        assertEquals("分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theThreadPageRepliesToOnePostOfItsPageAndReloads() throws Exception {
        MainActivity main = main();
        ((RecyclerView) sections(main).getChildAt(0).findViewById(R.id.recycle_view_news)).getChildAt(1).performClick();
        // Opens thread 2002 from the second news item.
        WebActivity web = follow(main, WebActivity.class);
        WebView page = web.findViewById(R.id.web_view);
        // Fetches the object the page registered under the JavaScript name "jz100". Its method is
        // invoked by reflection, the way page script would call it.
        Object jz100 = shadowOf(page).getJavascriptInterface("jz100");
        // The argument is the JSON the page passes: the post id ("pid") and its author ("fuid").
        jz100.getClass().getMethod("replyToPost", String.class).invoke(jz100, "{\"pid\":\"5\",\"fuid\":\"8\"}");
        assertEquals(NewLoginActivity.class.getName(), opened(web).getComponent().getClassName());
        SharedPrefs.putConfigString(context, "new_uid", "42");
        jz100.getClass().getMethod("replyToPost", String.class).invoke(jz100, "{\"pid\":\"5\",\"fuid\":\"8\"}");
        // When logged in, the composer is started for a result, so the page can react when it
        // finishes.
        Intent reply = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals("reply", reply.getStringExtra("commentType"));
        NewCommentActivity editor = Robolectric.buildActivity(NewCommentActivity.class, reply).setup().get();
        ((TextView) editor.findViewById(R.id.editContent)).setText("同意五楼");
        editor.findViewById(R.id.btCommit).performClick();
        // Committing sends the reply and finishes the editor. The test polls because the request
        // completes asynchronously.
        waitUntil(editor::isFinishing);
        JSONObject sent = new JSONObject(server.last("api.example/index.php/Port_v2/Community/reply").get("params"));
        // tid comes from the thread page itself, while pid and fuid come from the JavaScript call.
        assertEquals("2002", sent.getString("tid"));
        assertEquals("5", sent.getString("pid"));
        assertEquals("8", sent.getString("fuid"));
        // The message is sent as a JSON array of parts. The typed text arrives as the first part's
        // "msg", with a trailing newline.
        assertEquals("同意五楼\n", sent.getJSONArray("message").getJSONObject(0).getString("msg"));
        // Hands the editor's result code and intent back to the thread page.
        shadowOf(web).receiveResult(reply, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Getting the result back makes the page reload exactly once.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    // 5. Today's view, 6. essence and past lists, 7. hall of fame

    private static RecyclerView list(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    @Test
    public void todaysViewShowsItsThreeTabsAndTheBoardTabFiltersByTheServedBoard() throws Exception {
        MainActivity main = main();
        // The "more" link of the first section opens today's view.
        sections(main).getChildAt(0).findViewById(R.id.more_layout).performClick();
        TodayViewActivity today = follow(main, TodayViewActivity.class);
        // gradeId "99" is the value the stub feed serves for this section.
        assertEquals("99", today.getIntent().getStringExtra("gradeId"));
        List<Fragment> tabs = new ArrayList<>();
        // Only TodayViewFragment instances count as tabs, because the fragment manager may hold
        // others too.
        for (Fragment fragment : today.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TodayViewFragment) {
                tabs.add(fragment);
            }
        }
        assertEquals(3, tabs.size());
        // The tab selected on opening is the one labelled 看点.
        assertEquals("看点", ((TabLayout) today.findViewById(R.id.tab_layout)).getTabAt(((ViewPager) today.findViewById(R.id.view_pager)).getCurrentItem()).getText());
        RecyclerView viewed = list(tabs.get(1), R.id.recycle_view_today);
        waitUntil(() -> viewed.getChildCount() > 0);
        assertEquals("今天聊聊幼小衔接", text(viewed.getChildAt(0), R.id.tv_title));
        RecyclerView boards = list(tabs.get(2), R.id.recycler_view_board);
        // The board tab requests the list for the first served board, fid 12, and shows two
        // boards.
        waitUntil(() -> boards.getChildCount() == 2 && sentToList("\"fid\":\"12\""));
        // The selected board is marked with a leading "√ ".
        assertEquals("√ 幼升小", text(boards.getChildAt(0), R.id.tv_school_classify));
        boards.getChildAt(1).performClick();
        // Choosing the second board requests the list again with that board's fid, 13.
        waitUntil(() -> sentToList("\"fid\":\"13\""));
        viewed.getChildAt(0).performClick();
        assertEquals("5001", follow(today, WebActivity.class).getIntent().getStringExtra("tid"));
    }

    @Test
    public void thePastEssenceListOpensEachItemByItsType() throws Exception {
        // type 2 selects the past-essence list, and gradeId "2" is forwarded to its request.
        Intent intent = new Intent(context, TodayEssenceActivity.class).putExtra("gradeId", "2").putExtra("type", 2);
        TodayEssenceActivity essence = Robolectric.buildActivity(TodayEssenceActivity.class, intent).setup().get();
        assertEquals("精华帖", text(essence.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView items = essence.findViewById(R.id.recycler_view);
        waitUntil(() -> items.getChildCount() > 1);
        assertEquals("往期精华：三年级数学怎么补", text(items.getChildAt(0), R.id.tv_title));
        assertEquals("李老师", text(items.getChildAt(0), R.id.tv_author));
        assertTrue(server.last("training.example/api/app/past").get("params").contains("\"gradeId\":\"2\""));
        items.getChildAt(1).performClick();
        // The second row's type opens a question detail screen instead of a thread page. It
        // carries both tid and pid.
        QuestionDetailActivity question = follow(essence, QuestionDetailActivity.class);
        assertEquals("4001", question.getIntent().getStringExtra("tid"));
        assertEquals("4002", question.getIntent().getStringExtra("pid"));
    }

    @Test
    public void theHallOfFameOpensAFamousPersonsPageWhichFollowsThem() throws Exception {
        // A stored uid lets the follow request be sent instead of leading to login.
        SharedPrefs.putConfigString(context, "new_uid", "42");
        MainActivity main = main();
        sections(main).getChildAt(1).findViewById(R.id.more_layout).performClick();
        HallOfFameActivity hall = follow(main, HallOfFameActivity.class);
        RecyclerView people = hall.findViewById(R.id.recycler_view);
        waitUntil(() -> people.getChildCount() > 1);
        // The stub has at least two people. The second row is checked here, and the first row is
        // opened below.
        assertEquals("陈校长", text(people.getChildAt(1), R.id.tv_name));
        people.getChildAt(0).performClick();
        PersonInfoActivity person = follow(hall, PersonInfoActivity.class);
        waitUntil(() -> "王老师".equals(text(person.getWindow().getDecorView(), R.id.tv_name)));
        // A tab label is a count and a word, joined by a newline.
        assertEquals("12\n文章", ((TabLayout) person.findViewById(R.id.tab_layout)).getTabAt(0).getText());
        // The person page asks for the famous person by "eid", the id of the row clicked.
        assertEquals("301", new JSONObject(server.last("courses.example/api/app/fame").get("params")).getString("eid"));
        // Polls until the follow label changes, which happens only after the follow reply is
        // handled.
        tap(person, R.id.tv_focus, () -> "已关注".equals(text(person.getWindow().getDecorView(), R.id.tv_focus)));
        // The follow request's params are exactly the stored uid and the followed person's id.
        assertEquals("{\"uid\":\"42\",\"fuid\":\"301\"}", server.last("api.example/index.php/Port_v2/User/followUser").get("params"));
    }

    // 8. Daily news task

    @Test
    public void theDailyTaskCollectsTheWaterAndItsNewsTaskOpensTheNewsList() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigString(context, "new_token", "t42");
        MainActivity main = main();
        // The latest dialog at this point is the one the main screen opened when logged in, and it
        // holds the daily-task entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.task_get_spring).performClick();
        DayTaskActivity tasks = follow(main, DayTaskActivity.class);
        RecyclerView rows = tasks.findViewById(R.id.recycle_view_task);
        // The rows load asynchronously. Waiting for the water count of "25" also ensures the
        // collect reply has been applied.
        waitUntil(() -> rows.getChildCount() == 3 && "25".equals(text(rows.getChildAt(0), R.id.water_count)));
        assertEquals("已领取", text(rows.getChildAt(0), R.id.btn_get_water));
        // Collecting the water sends only uid and token.
        assertEquals("{\"uid\":\"42\",\"token\":\"t42\"}", server.last("api.example/index.php/Port_v2/Currency/getSpringWater").get("params"));
        assertEquals("已完成", text(rows.getChildAt(1), R.id.go_complete_mission));
        // The news task shows its progress as "done/total".
        assertEquals("1/3", text(rows.getChildAt(2), R.id.mission_complete_info));
        rows.getChildAt(2).findViewById(R.id.go_complete_mission).performClick();
        CompleteTaskActivity news = follow(tasks, CompleteTaskActivity.class);
        ListView items = news.findViewById(R.id.lv_news);
        // Waits for more than three list entries, so that at least one entry follows a possible
        // header.
        waitUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() > 3);
        assertEquals("有料", text(news.getWindow().getDecorView(), R.id.tv_city));
        // ListView counts header views in its positions. Starting at getHeaderViewsCount() skips
        // them, so first is the first news item.
        int first = items.getHeaderViewsCount();
        assertEquals("有料：小学入学材料清单", ((NewsInfos) items.getAdapter().getItem(first)).getTitle());
        items.performItemClick(null, first, 0);
        // Clicking that news item opens its thread, tid 8001.
        assertEquals("8001", follow(news, WebActivity.class).getIntent().getStringExtra("tid"));
    }

    // 9. App update

    @Test
    public void aNewerVersionIsDownloadedFromTheServerAndHandedToTheInstaller() throws Exception {
        String path = "update.example/index.php/Port_v2/Version/versionUpdate";
        // A reply offering version code 85, with its title, description and download link.
        server.reply(path, "{\"status\":1,\"success_response\":{\"code\":\"85\",\"title\":\"发现新版本4.0.8\",\"description\":\"修复已知问题\","
                + "\"filelink\":\"https://download.example/app/jiazhang-85.apk\"}}");
        try {
            // External storage mounted and write permission granted give the download somewhere to
            // write.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            main();
            // Other dialogs may open first, so the test waits until the latest one is the update
            // dialog.
            waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.update_info_title) != null);
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("发现新版本4.0.8", text(update.getWindow().getDecorView(), R.id.update_info_title));
            // The version check sends only "code" and "name".
            assertEquals("{\"code\":\"84\",\"name\":\"garvovia\"}", server.last(path).get("params"));
            update.findViewById(R.id.dialog_button_update).performClick();
            Intent start = shadowOf(context).getNextStartedService();
            // Other services, such as the network service, were started earlier. Their start
            // intents are skipped until UpdateService's turns up.
            while (!UpdateService.class.getName().equals(start.getComponent().getClassName())) {
                start = shadowOf(context).getNextStartedService();
            }
            assertEquals("https://download.example/app/jiazhang-85.apk", start.getStringExtra("Key_Down_Url"));
            // Robolectric records the start but does not run the service, so the test builds it by
            // hand with the recorded intent.
            UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
            waitUntil(() -> shadowOf(context).peekNextStartedActivity() != null);
            Intent install = shadowOf(context).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer intent uses the apk MIME type and a content URI from the app's file
            // provider.
            assertEquals("com.melsalio.jiazhan100.fileprovider", install.getData().getAuthority());
            // The downloaded file must match the stub apk byte for byte.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/download.example/app/jiazhang-85.apk")), Files.readAllBytes(FileUtil.apkFile.toPath()));
            // This broadcast action stops the download. The looper is drained so the service's
            // receiver runs.
            context.sendBroadcast(new Intent("com.example.broadcasttest.MY_BROADCAST"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("下载已经停止", ShadowToast.getTextOfLatestToast());
            // Stopping clears the keepDownloading flag.
            assertFalse(service.keepDownloading);
        } finally {
            server.forget(path);
        }
    }

    // 10. Entry ad

    @Test
    public void theStoredAdvertShowsAtTheNextStartAndOpensItsThreadOrGoesHome() throws Exception {
        // The network service has to exist so that the connectivity broadcast reaches it.
        Robolectric.buildService(NetworkStateService.class).create();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network before the broadcast, so the service sees a connection
        // when it reacts.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reacting to the connection stores the ad flags and saves the image, and the test polls
        // for the stored flag.
        waitUntil(() -> "1".equals(SharedPrefs.getPrefString(context, "entry_isShow", "")));
        assertEquals("9101", SharedPrefs.getPrefString(context, "entry_param", ""));
        assertTrue(new File(context.getExternalFilesDir(null), "entry_ads.jpg").isFile());

        // Marks the app as already opened once and stores a grade, so that AppStart can go
        // straight to the entry ad.
        SharedPrefs.putFirstLoadBoolean(context, "first_in", false);
        SharedPrefs.putConfigString(context, "focus_grade", "2");
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        waitUntil(() -> {
            // Advances the clock in 100 ms steps until AppStart starts its next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(start).peekNextStartedActivity() != null;
        });
        EntryAdsActivity ad = follow(start, EntryAdsActivity.class);
        // Tapping the ad opens the thread stored in "entry_param", with its title.
        ad.findViewById(R.id.iv_ads).performClick();
        WebActivity thread = follow(ad, WebActivity.class);
        assertEquals("9101", thread.getIntent().getStringExtra("tid"));
        assertEquals("秋季家长会", thread.getIntent().getStringExtra("title"));

        EntryAdsActivity again = Robolectric.buildActivity(EntryAdsActivity.class).setup().get();
        // An ad screen left untouched moves on to the main screen once four seconds have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        follow(again, MainActivity.class);
    }

    @Test
    public void aThreadOfAKindTheAppDoesNotKnowOpensNothing() throws Exception {
        String path = "api.example/api/test/app/pointOrPast/more";
        // "poll" is a jumpType with no screen of its own in the app.
        server.reply(path, "{\"status\":1,\"success_response\":[{\"tid\":\"3004\",\"title\":\"新栏目的帖子\",\"jumpType\":\"poll\"}]}");
        try {
            MainActivity main = main();
            // With checkActivities(true), starting an activity that no component handles throws,
            // instead of being recorded silently.
            shadowOf(context).checkActivities(true);
            RecyclerView threads = main.findViewById(R.id.recycler_view_index);
            waitUntil(() -> {
                threads.scrollToPosition(threads.getAdapter().getItemCount() - 1);
                // The overriding reply puts the unknown-type thread at the first position, so the
                // test waits until that row shows its title.
                return threads.getChildCount() > 0 && shows(threads.getChildAt(0), "新栏目的帖子");
            });
            threads.getChildAt(0).performClick();
            // The click on the unknown type starts nothing.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            server.forget(path);
        }
    }
}
