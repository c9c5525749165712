/*
 * Robolectric tests that drive the campaign, training, organisation and contest sign-up screens
 * through clicks, touches and scrolls, then check what each screen shows, which activity it starts
 * and which parameters its requests carried. Requests are recorded by the inherited server object.
 * The tests read parameters back through sent and asked, and some set a path's reply with
 * server.reply and end it with server.forget. That call often sits in a finally block so a failing
 * step cannot leave the override in place. Much of the screen work is posted to the main looper,
 * so tests idle that looper or poll with waitUntil before asserting.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.webkit.WebView;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.braleno.garvovia.fragment.CampaignFragment;
import com.braleno.garvovia.fragment.org.OrgListFragment;
import com.braleno.garvovia.fragment.org.OrgNewsFragment;
import com.braleno.garvovia.fragment.org.TrainingConsultFragment;
import com.braleno.garvovia.fragment.org.OrgSearchFragment;
import com.braleno.garvovia.fragment.org.TrainingQuestionFragment;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.util.album.BitmapLoader;
import com.melsalio.jiazhan100.choosepicture.TestPicActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class CampaignTest extends StandInTest {
    /**
     * Path shared by several screens' campaign-list requests; each test prefixes the host its
     * screen's request is recorded under, so the same path is checked at more than one host.
     */
    private static final String LIST = "index.php/Port_v2/Recommend/getActivityListBeta";
    private final Context context = RuntimeEnvironment.getApplication();

    /** Taps the row at this child index the way a finger does (item-touch listeners see it). */
    private static void tap(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        // The touch lands one pixel inside the row's top-left corner. The top is clamped at zero
        // so a row partly scrolled above the list still gets a point inside the list: a row with
        // left 0 and top -20 is touched at (1, 1).
        float x = row.getLeft() + 1, y = Math.max(row.getTop(), 0) + 1;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP are sent as two events 50 ms apart, so item-touch listeners see a full tap
        // rather than a click on the row view.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity activity) {
        // Takes the next intent the activity started from the shadow's queue, so two calls in a
        // row return two different starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static JSONObject sent(String path) throws Exception {
        // Parses the "params" entry of the request server.last reports for the path as JSON; this
        // test class reads request arguments only through that entry.
        return new JSONObject(server.last(path).get("params"));
    }

    /** The child row whose text view shows this text, or null. */
    private static View row(RecyclerView list, int id, String text) {
        // Only rows currently attached as children are searched, so callers scroll first when the
        // wanted row may be off screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void tapRow(RecyclerView list, int id, String text) {
        View row = row(list, id, text);
        // The matching row's child index is needed because tap works by index. When no row
        // matches, nothing is tapped and the later started() check is what fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) == row) {
                tap(list, i);
            }
        }
    }

    private static void toBottom(RecyclerView list) {
        // 100000 px is far past any list height here, so one call reaches the end and triggers the
        // adapter's load-more. Idling the looper then runs the posted callbacks.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(RecyclerView list) {
        // Counts the adapter's data, not the laid-out children, so rows that are loaded but off
        // screen still count; the adapter must be a BaseQuickAdapter.
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    private static String campaigns(String... titles) {
        StringBuilder rows = new StringBuilder();
        for (String title : titles) {
            // Each title becomes one campaign of type "tid" with param "900"; a comma goes in
            // front of every entry except the first. campaigns("A", "B") yields two entries and
            // campaigns() an empty activity array.
            rows.append(rows.length() == 0 ? "" : ",").append("{\"title\":\"").append(title).append("\",\"type\":\"tid\",\"param\":\"900\",\"statusDes\":\"报名中\",\"status\":1}");
        }
        return "{\"status\":1,\"success_response\":{\"carousel\":[],\"activity\":[" + rows + "]}}";
    }

    /** The main screen on its campaigns tab. */
    private static MainActivity campaignsTab() throws Exception {
        // Runs the whole create/start/resume cycle, then clicks the tab bar's ll4 entry, which the
        // test treats as the campaigns tab, and idles so the fragment switch is done before
        // returning.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.ll4));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The campaigns tab's list, once the first page is shown. */
    private static RecyclerView campaignList(MainActivity main) throws Exception {
        RecyclerView list = fragment(main, CampaignFragment.class).getView().findViewById(R.id.campaign_recycler_view);
        // The first page the tests rely on holds two entries, so two data rows together with a
        // shown list mark the end of the first load.
        waitUntil(() -> list.isShown() && rows(list) == 2);
        return list;
    }

    @Test
    public void theCampaignsTabShowsTheBannerAndPagedCampaignsAndOpensOne() throws Exception {
        String path = "api.campaign.example/" + LIST;
        MainActivity main = campaignsTab();
        RecyclerView list = campaignList(main);
        // The first page is requested as page 1 for site "027"; later pages are checked to count
        // up from here.
        assertEquals(1, sent(path).getInt("page"));
        assertEquals("027", sent(path).getString("siteId"));
        ViewGroup banner = list.getChildAt(0).findViewById(R.id.news_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ((ViewPager) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent contest = started(main);
        assertEquals(TakePassWord.class.getName(), contest.getComponent().getClassName());
        assertEquals("http://h5.example/contest?act=apptrade&tag=2&gid=7", contest.getStringExtra("url"));
        toBottom(list);
        // Reaching the bottom loads page 2, which adds one entry, so the data grows from 2 to 3.
        waitUntil(() -> rows(list) == 3);
        assertEquals(2, sent(path).getInt("page"));
        toBottom(list);
        // After page 3 the load-more footer's view tagged 3 appears; its text below is the
        // no-more-data message.
        waitUntil(() -> list.findViewWithTag(3) != null && list.findViewWithTag(3).isShown());
        assertEquals(3, sent(path).getInt("page"));
        assertEquals("没有更多了", ((TextView) list.findViewWithTag(3)).getText().toString());
        // Scrolling back to position 1 brings the first campaign row into view, since row() only
        // searches attached children.
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        View first = row(list, R.id.tv_campaign_title, "亲子阅读营");
        assertEquals("报名中", text(first, R.id.tv_campaign_time));
        assertEquals("120", text(first, R.id.tv_view_count));
        assertEquals("免费", text(first, R.id.tv_price));
        tapRow(list, R.id.tv_campaign_title, "亲子阅读营");
        Intent open = started(main);
        assertEquals(TakePassWord.class.getName(), open.getComponent().getClassName());
        assertEquals("http://h5.example/read", open.getStringExtra("url"));
    }

    @Test
    public void anEmptyCampaignPageShowsItsTipAndAFailedOneSaysWhy() throws Exception {
        String path = "api.campaign.example/" + LIST;
        // An empty activity array makes the list show its tip row instead of campaigns.
        server.reply(path, campaigns());
        RecyclerView list = fragment(campaignsTab(), CampaignFragment.class).getView().findViewById(R.id.campaign_recycler_view);
        waitUntil(() -> list.isShown() && list.getChildCount() > 0);
        assertEquals("暂无活动,敬请期待", text(list.getChildAt(0), R.id.tv_tip));
        // A status 0 reply with an error_response must be turned into a toast of its msg, checked
        // on a freshly opened campaigns tab.
        server.reply(path, "{\"status\":0,\"error_response\":{\"code\":500,\"msg\":\"服务繁忙\"}}");
        campaignsTab();
        waitUntil(() -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // Runs last so the overrides above apply to both screens opened in this test.
        server.forget(path);
    }

    /** The values of this key in the JSON params of every request for the path, sorted. */
    private static List<String> asked(String path, String key) {
        List<String> values = new ArrayList<>();
        // Every request recorded for the path is scanned, not only the last, because several tab
        // pages load at about the same time.
        for (standin.StandInServer.Received received : server.received) {
            if (received.path.equals(path)) {
                try {
                    JSONObject params = new JSONObject(received.params.get("params"));
                    if (params.has(key)) {
                        values.add(params.getString(key));
                    }
                } catch (org.json.JSONException e) {
                    // Malformed params fail the test as an AssertionError, so the helper needs no
                    // throws clause and can be called inside waitUntil lambdas.
                    throw new AssertionError(e);
                }
            }
        }
        // Sorting makes the result independent of request order: types "2" then "1" give "[1, 2]".
        // The sort is by string, so "10" would sort before "2".
        java.util.Collections.sort(values);
        return values;
    }

    @Test
    public void byCategoryTheTabsListEachCategorysCampaigns() throws Exception {
        String path = "api.campaign.example/" + LIST;
        MainActivity main = campaignsTab();
        // The category shortcut sits in the list's first row, the header, which campaignList has
        // already waited for.
        campaignList(main).getChildAt(0).findViewById(R.id.tv_category).performClick();
        ChosenCampaignClassifyActivity chosen = follow(main, ChosenCampaignClassifyActivity.class);
        ViewPager pager = chosen.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        TabLayout tabs = chosen.findViewById(R.id.tab_layout);
        // The three tabs come from the category request checked just below, with its site id.
        assertEquals(3, tabs.getTabCount());
        assertEquals("研学", tabs.getTabAt(1).getText().toString());
        assertEquals("027", sent("portal.example/index.php/Port_v2/Recommend/getActivityCategory").getString("siteId"));
        RecyclerView page = pager.getChildAt(0).findViewById(R.id.recycler_view);
        waitUntil(() -> rows(page) == 2);
        // ViewPager keeps one page on each side of the current one by default, so opening on the
        // first tab loads types 1 and 2 but not yet 3.
        waitUntil(() -> asked(path, "type").size() == 2);
        assertEquals("[1, 2]", asked(path, "type").toString());
        // Selecting the third tab brings page 3 into range, which triggers the request for type 3.
        tabs.getTabAt(2).select();
        waitUntil(() -> asked(path, "type").contains("3"));
        // from the home page's "活动" entry: the other category source, opened on the given category
        Intent fromHome = new Intent(context, ChosenCampaignClassifyActivity.class).putExtra("fromIndex", true).putExtra("initParam", "p3");
        ChosenCampaignClassifyActivity home = Robolectric.buildActivity(ChosenCampaignClassifyActivity.class, fromHome).setup().get();
        ViewPager homePager = home.findViewById(R.id.view_pager);
        waitUntil(() -> homePager.getAdapter() != null && asked("test.campaign.example/api/test/app/activityList", "type").contains("3"));
        // "p3" maps to the third tab, index 2, and that tab's list request asks for type 3.
        assertEquals(2, homePager.getCurrentItem());
        assertEquals("027", sent("service.example/api/test/app/activityCategory").getString("siteId"));
        // the older screens: the campaign list's category shortcut opens the category grid, a category the tabs
        CampaignActivity old = Robolectric.buildActivity(CampaignActivity.class).setup().get();
        RecyclerView oldList = old.findViewById(R.id.campaign_recycler_view);
        waitUntil(() -> rows(oldList) == 2);
        // The older campaign list screen sends its list request to its own host but still starts
        // at page 1.
        assertEquals(1, sent("app-server.example/" + LIST).getInt("page"));
        oldList.getChildAt(0).findViewById(R.id.tv_category).performClick();
        CampaignClassifyActivity grid = follow(old, CampaignClassifyActivity.class);
        RecyclerView classes = grid.findViewById(R.id.recycler_view);
        waitUntil(() -> classes.getChildCount() == 3);
        assertEquals("比赛", text(classes.getChildAt(2), R.id.tv_nav_name));
        tap(classes, 2);
        Intent open = started(grid);
        assertEquals(ChosenCampaignClassifyActivity.class.getName(), open.getComponent().getClassName());
        // The grid hands the tapped cell's index, 2, to the tab screen inside a "bundle" extra as
        // "position".
        assertEquals(2, open.getBundleExtra("bundle").getInt("position"));
    }

    private static void dayViews(View view, List<TextView> out) {
        // Day cells are matched by simple class name rather than by type, and the search stops at
        // a match instead of looking inside it.
        if (view.getClass().getSimpleName().equals("DayView")) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dayViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static CalendarDay dateOf(TextView day) throws Exception {
        Method getDate = day.getClass().getMethod("getDate");
        // getMethod finds only public methods; setAccessible lets invoke work even when the
        // declaring class is not accessible from this package.
        getDate.setAccessible(true);
        return (CalendarDay) getDate.invoke(day);
    }

    private static boolean marked(TextView day) {
        CharSequence label = day.getText();
        // A day counts as marked when its label is a Spanned holding at least one DotSpan;
        // plain-string labels are never marked.
        return label instanceof Spanned && ((Spanned) label).getSpans(0, label.length(), DotSpan.class).length > 0;
    }

    @Test
    public void theCalendarMarksCampaignDaysAndListsATappedDaysCampaigns() throws Exception {
        String path = "app-server.example/" + LIST;
        MainActivity main = campaignsTab();
        campaignList(main).getChildAt(0).findViewById(R.id.tv_calendar).performClick();
        CampaignCalendarActivity calendar = follow(main, CampaignCalendarActivity.class);
        RecyclerView list = calendar.findViewById(R.id.recycler_view);
        waitUntil(() -> rows(list) == 2);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, and no field is zero-padded: month index 2,
        // day 5 gives "…-3-5".
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE), sent(path).getString("date"));
        MaterialCalendarView view = calendar.findViewById(R.id.calendar_view);
        CalendarDay today = CalendarDay.today();
        List<TextView> days = new ArrayList<>();
        // The marks can arrive after the list has filled, so the day views are collected again on
        // each poll until any one is marked.
        waitUntil(() -> { // the campaign days' marks come with their reply
            days.clear();
            dayViews(view, days);
            return days.stream().anyMatch(CampaignTest::marked);
        });
        TextView other = null;
        int unmarked = 0;
        for (TextView day : days) {
            CalendarDay date = dateOf(day);
            // Days from other months that share the grid, and hidden cells, are skipped so each
            // checked date is only counted once.
            if (date.getMonth() != view.getCurrentDate().getMonth() || !day.isShown()) {
                continue;
            }
            boolean near = Math.abs(date.getDate().getTime() - today.getDate().getTime()) <= 90000000L; // within a day (25 h allows a clock change)
            // Only the days within about a day of today (yesterday, today, tomorrow) may be
            // marked, and every one of them must be; the date string names the failing day.
            assertEquals(date.toString(), near, marked(day));
            unmarked += near ? 0 : 1;
            // Keeps the last marked day that is not today; it is the one clicked below so the
            // list's reload is visible as a change.
            other = near && !date.equals(today) ? day : other;
        }
        // Checks that some shown day in the month is unmarked, so the marks are not simply on
        // every day.
        assertTrue(unmarked > 0);
        CalendarDay chosen = dateOf(other);
        // The reply is set before the click so the tapped day's list request gets exactly one
        // campaign.
        server.reply(path, campaigns("周末亲子游"));
        other.performClick();
        waitUntil(() -> rows(list) == 1 && row(list, R.id.tv_campaign_title, "周末亲子游") != null);
        assertEquals(chosen.getYear() + "-" + (chosen.getMonth() + 1) + "-" + chosen.getDay(), sent(path).getString("date"));
        tapRow(list, R.id.tv_campaign_title, "周末亲子游");
        Intent open = started(calendar);
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        // The "900" here is the param that campaigns() gives each entry, passed on as tid because
        // the entry's type is "tid".
        assertEquals("900", open.getStringExtra("tid"));
        server.forget(path);
    }

    // ---- training ----

    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        // Only fragments added straight to the activity's support manager are searched, not child
        // fragments; the first instance of the type wins, and null is returned when there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The training home, entered the way the home page's "培训" entry does: commitment first. */
    private NewExcellentTrainingActivity trainingHome() throws Exception {
        Intent intent = new Intent(context, CommitmentActivity.class).putExtra("initPage", 0).putExtra("classifyId", 13);
        CommitmentActivity commitment = Robolectric.buildActivity(CommitmentActivity.class, intent).setup().get();
        // The polled text signals that the commitment screen's content has loaded before the test
        // interacts with it.
        waitUntil(() -> text(commitment.getWindow().getDecorView(), R.id.tv_commitment).startsWith("本平台承诺"));
        ((android.widget.CheckBox) commitment.findViewById(R.id.cb_not_show)).setChecked(true);
        // Ticking the box must store the preference at once, before the enter button is pressed.
        assertTrue(SharedPrefs.getTipClicked(context, "commitmentNotShow", false));
        click(commitment.findViewById(R.id.tv_enter));
        // The commitment screen closes itself as it opens the training home, which follow then
        // picks up.
        assertTrue(commitment.isFinishing());
        return follow(commitment, NewExcellentTrainingActivity.class);
    }

    @Test
    public void theTrainingHomeShowsTheQuestionTheRecommendedOrganisationsAndTheCertifiedList() throws Exception {
        NewExcellentTrainingActivity home = trainingHome();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals("认证机构", tabs.getTabAt(2).getText().toString());
        View question = fragment(home, TrainingQuestionFragment.class).getView();
        waitUntil(() -> ((RecyclerView) question.findViewById(R.id.option_recyclerview)).getChildCount() == 3);
        assertEquals("孩子目前最需要提高哪方面？", text(question, R.id.tv_question));
        // The question tab's first request asks for question 1.
        assertEquals("1", sent("tutoring.example/api/app/train/question").getString("questionId"));
        // 咨询广场: the recommended organisations above the training news
        View square = fragment(home, OrgSearchFragment.class).getView();
        RecyclerView news = square.findViewById(R.id.recycle_view_org_info);
        waitUntil(() -> rows(news) == 1 && news.getChildCount() > 0
                && ((RecyclerView) news.getChildAt(0).findViewById(R.id.recycler_view_org)).getChildCount() == 2);
        RecyclerView orgs = news.getChildAt(0).findViewById(R.id.recycler_view_org);
        assertEquals("博学书院", text(orgs.getChildAt(1), R.id.tv_org_name));
        tap(orgs, 1);
        Intent open = started(home);
        assertEquals(OrgIndexActivity.class.getName(), open.getComponent().getClassName());
        // The tapped second organisation passes its id, 302, to its page.
        assertEquals(302, open.getIntExtra("id", 0));
        news.getChildAt(0).findViewById(R.id.tv_more).performClick();
        assertEquals(OrgTabListActivity.class.getName(), started(home).getComponent().getClassName());
        // 认证机构: the certified organisations with their promises
        RecyclerView certified = fragment(home, OrgListFragment.class).getView().findViewById(R.id.recycle_view_org_list);
        waitUntil(() -> rows(certified) == 2 && certified.getChildCount() > 0);
        assertEquals("不满意退费", text(certified.getChildAt(0), R.id.tv_promise1));
        // The certified list's paging starts at "0", unlike the campaign list's page 1.
        assertEquals("0", sent("app.example/api/app/train/school/list").getString("page"));
        tap(certified, 0);
        open = started(home);
        assertEquals(401, open.getIntExtra("id", 0));
        // Besides the id, the certified entry passes its city to the organisation page.
        assertEquals("武汉", open.getStringExtra("city"));
    }

    @Test
    public void theQuestionnaireLeadsThroughTheQuestionsToTheContactFormAndTheConsultForm() throws Exception {
        NewExcellentTrainingActivity home = trainingHome();
        RecyclerView options = fragment(home, TrainingQuestionFragment.class).getView().findViewById(R.id.option_recyclerview);
        waitUntil(() -> options.getChildCount() == 3);
        tap(options, 0);
        TrainingQuestionActivity second = follow(home, TrainingQuestionActivity.class);
        RecyclerView next = second.findViewById(R.id.recycle_view);
        waitUntil(() -> next.getChildCount() == 2);
        // The follow-up question request carries the answered question and option as
        // lastQuestionId and lastOptionId.
        JSONObject asked = sent("train.service.example/api/app/train/question");
        assertEquals("2", asked.getString("questionId"));
        assertEquals("1", asked.getString("lastQuestionId"));
        assertEquals("11", asked.getString("lastOptionId"));
        assertEquals("孩子现在几年级？", text(second.getWindow().getDecorView(), R.id.tv_question));
        tap(next, 0);
        // Answering closes this question screen as it opens the contact form.
        assertTrue(second.isFinishing());
        TrainNextQuestionActivity contact = follow(second, TrainNextQuestionActivity.class);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.layout_contact).getVisibility());
        click(contact.findViewById(R.id.btn_next));
        // A blank name is refused with a toast, before any request is sent.
        assertEquals("请填写姓名信息", ShadowToast.getTextOfLatestToast());
        ((TextView) contact.findViewById(R.id.et_name)).setText("王女士");
        ((TextView) contact.findViewById(R.id.et_phone)).setText("13800138000");
        click(contact.findViewById(R.id.btn_next));
        waitUntil(contact::isFinishing);
        assertEquals("王女士", sent("training.example/api/subConsultation").getString("username"));
        Intent third = started(contact);
        assertEquals(TrainingQuestionActivity.class.getName(), third.getComponent().getClassName());
        // After the contact form is sent, the next question screen is started with question "4".
        assertEquals("4", third.getStringExtra("nextQuestionId"));
        // "问导师" opens the consult form: grades and their subjects from the server
        TrainingQuestionActivity again = Robolectric.buildActivity(TrainingQuestionActivity.class, third).setup().get();
        RecyclerView last = again.findViewById(R.id.recycle_view);
        waitUntil(() -> last.getChildCount() == 2);
        tap(last, 1);
        TrainingConsultActivity consult = follow(again, TrainingConsultActivity.class);
        Spinner grades = consult.findViewById(R.id.spinner_grade);
        Spinner subjects = consult.findViewById(R.id.spinner_subject);
        // The consult form's grade list comes from the server; two entries means the reply has
        // been applied.
        waitUntil(() -> grades.getCount() == 2);
        grades.setSelection(1);
        // Spinner selection callbacks are posted, so the looper is idled before the subject list
        // is read; choosing the second grade refills subjects starting with "英语".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("英语", subjects.getSelectedItem().toString());
        subjects.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) consult.findViewById(R.id.et_name)).setText("王女士");
        ((TextView) consult.findViewById(R.id.et_phone)).setText("13800138000");
        click(consult.findViewById(R.id.btn_commit_consult));
        // With name and phone filled in, an empty description is what is refused next.
        assertEquals("请填写咨询内容", ShadowToast.getTextOfLatestToast());
        ((TextView) consult.findViewById(R.id.et_extra)).setText("想了解英语提高班");
        click(consult.findViewById(R.id.btn_commit_consult));
        // Submitting asks for confirmation in a dialog, and only the confirm button sends the
        // form.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_commit).performClick();
        waitUntil(consult::isFinishing);
        JSONObject form = sent("training.example/api/subConsultation");
        assertEquals(7, form.getInt("grade"));
        // The sent grade and subject are the server's ids for the chosen entries (7 and 4), not
        // the spinners' positions.
        assertEquals(4, form.getInt("subject"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- organisations ----

    @Test
    public void anOrganisationsPageFollowsConsultsAndOpensItsMapAndSignUpPage() throws Exception {
        // A user id and token are stored before launch so the follow action acts as a signed-in
        // user.
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigString(context, "new_token", "t0k3n");
        Intent intent = new Intent(context, OrgIndexActivity.class).putExtra("id", 301).putExtra("city", "").putExtra("lat", 0).putExtra("lng", 0);
        OrgIndexActivity org = Robolectric.buildActivity(OrgIndexActivity.class, intent).setup().get();
        RecyclerView list = org.findViewById(R.id.info_recycler_view);
        // The title and the one header row both come from the organisation's reply; waiting on
        // both means the page is filled.
        waitUntil(() -> "启明教育".equals(text(org.getWindow().getDecorView(), R.id.org_title)) && rows(list) == 1);
        View header = list.getChildAt(0);
        assertEquals("1200 | 85", text(header, R.id.tv_org_info));
        assertEquals("光谷大道1号", text(header, R.id.tv_location));
        assertEquals("关注", text(header, R.id.tv_focus));
        header.findViewById(R.id.ll_focus).performClick();
        // The label changes after the follow request's reply, so it is polled rather than read at
        // once.
        waitUntil(() -> "已关注".equals(text(header, R.id.tv_focus)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(301, sent("api.example/api/orgFollow").getInt("id"));
        // consult by phone: the dialer, and the statistic
        click(org.findViewById(R.id.btn_consult_phone));
        // Phone consult opens the dialer with a tel: URI of the organisation's number.
        assertEquals("tel:02788886666", started(org).getData().toString());
        // The statistics request may come after the dialer intent, so the test waits for it before
        // reading its type.
        waitUntil(() -> server.last("api.example/api/subConsuStatistics") != null);
        assertEquals(1, sent("api.example/api/subConsuStatistics").getInt("type"));
        // its place on the map; with no map app the code's own message, with Baidu Map a route there
        header.findViewById(R.id.rl_location).performClick();
        OrgMapActivity map = follow(org, OrgMapActivity.class);
        MapView mapView = map.findViewById(R.id.map_view);
        // The map centres on the organisation's latitude, 30.5.
        assertEquals(30.5, mapView.getMap().getMapStatus().target.latitude, 1e-9);
        click(map.findViewById(R.id.btn_nav));
        assertEquals("未检测到地图应用，请安装后重试", ShadowToast.getTextOfLatestToast());
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(context.getPackageManager()).installPackage(baiduMap);
        click(map.findViewById(R.id.btn_nav));
        String route = started(map).getData().toString();
        assertTrue(route, route.startsWith("baidumap://map/direction?") && route.contains("destination=name:启明教育|latlng:30.5,114.4"));
        // its detail and sign-up page: the page's apply button sends the application
        header.findViewById(R.id.tv_view_detail).performClick();
        OrgWebViewActivity page = follow(org, OrgWebViewActivity.class);
        WebView web = page.findViewById(R.id.org_detail_webview);
        waitUntil(() -> "http://h5.example/org/301".equals(shadowOf(web).getLastLoadedUrl()));
        Object bridge = shadowOf(web).getJavascriptInterface("jz100");
        // The bridge method is called off the main thread, as a page's JavaScript calls into a
        // WebView interface are, so the dialog it raises is expected to be posted rather than
        // shown inline.
        onAnotherThread(() -> ReflectionHelpers.callInstanceMethod(bridge, "enterApply",
                ClassParameter.from(String.class, "{\"sid\":301,\"name\":\"王女士\",\"mobile\":\"13800138000\"}")));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_commit).performClick();
        waitUntil(page::isFinishing);
        assertEquals("王女士", sent("api.example/api/subApply").getString("name"));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // a news item opens in the web page
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(list, R.id.tv_title, "春季班开课啦");
        Intent news = started(org);
        assertEquals(2, news.getIntExtra("type", 0));
        assertEquals("http://h5.example/org/news/1", news.getStringExtra("url"));
        // With its digest removed, the news page's share button must still open the share dialog.
        news.removeExtra("shareDes"); // a news item with no digest shares all the same
        OrgWebViewActivity newsPage = Robolectric.buildActivity(OrgWebViewActivity.class, news).setup().get();
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(newsPage.findViewById(R.id.share));
        // The dialog is compared with the one shown before the click, so an older dialog cannot
        // pass the check.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theOrganisationListByCategoryOpensAnOrganisation() throws Exception {
        Intent intent = new Intent(context, OrgTabListActivity.class).putExtra("city", "").putExtra("lat", 0.0).putExtra("lng", 0.0);
        OrgTabListActivity tabs = Robolectric.buildActivity(OrgTabListActivity.class, intent).setup().get();
        TabLayout layout = tabs.findViewById(R.id.tab_layout);
        // The category tabs come from a reply; two tabs means it has been applied.
        waitUntil(() -> layout.getTabCount() == 2);
        assertEquals("艺术", layout.getTabAt(1).getText().toString());
        ViewPager pager = tabs.findViewById(R.id.pager);
        waitUntil(() -> pager.getChildCount() > 0);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recycler_view_org);
        waitUntil(() -> list.getChildCount() > 0 && rows(list) == 1);
        assertEquals("小树苗书法", text(list.getChildAt(0), R.id.tv_org_name));
        // Both category pages are loaded, one per cid, because the pager keeps the neighbouring
        // page ready.
        assertEquals("[1, 2]", asked("training-api.example/api/pySchList", "cid").toString());
        tap(list, 0);
        Intent open = started(tabs);
        assertEquals(OrgIndexActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(311, open.getIntExtra("id", 0));
    }

    /** The older training hub: organisations near the fix the location service reports, news, search. */
    private ExcellentTrainingActivity olderHub() throws Exception {
        // The location and storage permissions are granted first so the hub can read the last
        // known GPS fix set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.52);
        fix.setLongitude(114.31);
        // The shadow location manager returns this fix for the GPS provider; the hub's
        // organisation request must carry its latitude and longitude.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return Robolectric.buildActivity(ExcellentTrainingActivity.class).setup().get();
    }

    @Test
    public void theOlderTrainingHubListsOrganisationsNearTheFixAndTheNews() throws Exception {
        ExcellentTrainingActivity hub = olderHub();
        RecyclerView news = hub.findViewById(R.id.recycle_view_org_info);
        waitUntil(() -> rows(news) == 1 && news.getChildCount() > 0
                && ((RecyclerView) news.getChildAt(0).findViewById(R.id.recycler_view_org)).getChildCount() == 2);
        JSONObject asked = sent("courses.example/api/organization");
        assertEquals(30.52, asked.getDouble("lat"), 1e-9);
        assertEquals(114.31, asked.getDouble("lng"), 1e-9);
        RecyclerView orgs = news.getChildAt(0).findViewById(R.id.recycler_view_org);
        assertEquals("启明教育", text(orgs.getChildAt(0), R.id.tv_org_name));
        tap(orgs, 0);
        Intent open = started(hub);
        assertEquals(301, open.getIntExtra("id", 0));
        // The hub passes the fix's latitude on to the organisation page it opens.
        assertEquals(30.52, open.getDoubleExtra("lat", 0), 1e-9);
        news.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(news, R.id.tv_title, "暑期班怎么选");
        open = started(hub);
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        // Tapping the news item opens the web screen with the item's tid.
        assertEquals("7001", open.getStringExtra("tid"));
        click(hub.findViewById(R.id.btn_consult));
        assertEquals(TrainingConsultActivity.class.getName(), started(hub).getComponent().getClassName());
    }

    @Test
    public void searchingOrganisationsRefusesAnEmptyKeywordAndFindsByAHotKeyword() throws Exception {
        ExcellentTrainingActivity hub = olderHub();
        click(hub.findViewById(R.id.search_org));
        SearchOrgActivity search = follow(hub, SearchOrgActivity.class);
        ViewGroup hot = search.findViewById(R.id.flow_layout);
        waitUntil(() -> hot.getChildCount() == 2);
        ViewGroup box = search.findViewById(R.id.main_search_layout);
        // The search box's third child is clicked as the search button while the field is still
        // empty.
        box.getChildAt(2).performClick();
        assertEquals("搜索关键词不能为空", ShadowToast.getTextOfLatestToast());
        // Clicking the second hot keyword fills in and runs a search for it.
        hot.getChildAt(1).performClick();
        RecyclerView results = search.findViewById(R.id.recycler_view);
        waitUntil(() -> results.isShown() && results.getChildCount() > 0);
        JSONObject asked = sent("api.tutoring.example/api/searchOrgAndCourse");
        assertEquals("书法", asked.getString("keywords"));
        assertEquals(30.52, asked.getDouble("lat"), 1e-9);
        assertEquals("小树苗书法", text(results.getChildAt(0), R.id.tv_org_name));
        // The searched keyword is stored at the head of the history list.
        assertEquals("书法", ((TextView) ((ViewGroup) search.findViewById(R.id.history_flow_layout)).getChildAt(0)).getText().toString());
        tap(results, 0);
        assertEquals(311, started(search).getIntExtra("id", 0));
    }

    // ---- contest sign-up ----

    /** The field of the sign-up form's row at this position (scrolled into view). */
    private static View field(RecyclerView form, int position) {
        // Scrolling first and idling makes sure the row has a view holder, since
        // findViewHolderForAdapterPosition returns null for rows not laid out; child 1 of the row
        // is its input view.
        form.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewGroup) form.findViewHolderForAdapterPosition(position).itemView).getChildAt(1);
    }

    /** Picks a picture from the album picker for the sign-up form's photo row at this position. */
    private void pickAPhoto(ContestSignUpActivity contest, RecyclerView form, int position) throws Exception {
        field(form, position).performClick();
        // The photo row's dialog offers choices; item 1 is taken to be the album, and it must
        // start the picture picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(contest).getNextStartedActivityForResult().intent;
        assertEquals(TestPicActivity.class.getName(), pick.getComponent().getClassName());
        File picture = new File(context.getCacheDir(), "child.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small 40×30 PNG is written to the cache so the chosen path points at a real
            // decodable file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapLoader.selectedPaths.clear();
        // The picker's selection is handed back through the static selectedPaths list, so it is
        // cleared first and then given only this picture; the result intent carries no data.
        BitmapLoader.selectedPaths.add(picture.getPath());
        shadowOf(contest).receiveResult(pick, Activity.RESULT_OK, null);
    }

    @Test
    public void aContestSignUpRefusesAnUnfinishedFormAndItsFeeStaysUnpaid() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigString(context, "UserName", "小明妈妈");
        SharedPrefs.putConfigString(context, "new_token", "t0k3n12345");
        Intent intent = new Intent(context, TakePassWord.class).putExtra("url", "http://h5.example/course/7").putExtra("isGoodCourse", true).putExtra("title", "好课");
        TakePassWord page = Robolectric.buildActivity(TakePassWord.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wv_password);
        // Feeding the contest URL to the course page's WebViewClient makes it open the sign-up
        // form instead of loading the URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.example/contest?act=apptrade&tag=2&gid=7");
        ContestSignUpActivity contest = follow(page, ContestSignUpActivity.class);
        RecyclerView form = contest.findViewById(R.id.recycler_view);
        // Seven rows means the form description for gid 7, taken from the URL, has arrived.
        waitUntil(() -> form.getAdapter().getItemCount() == 7 && form.getChildCount() > 0);
        assertEquals("7", sent("service.example/index.php/Port_v2/Course/getCompositionInfo").getString("gid"));
        // Row 0 shows the fee, 30, which the signing request below also carries.
        assertEquals("30", ((TextView) field(form, 0)).getText().toString());
        click(contest.findViewById(R.id.btn_confirm));
        // The checks run in a fixed order: text fields first, then the photo, then the payment
        // method, each with its own toast.
        assertEquals("请将订单信息填写完整", ShadowToast.getTextOfLatestToast());
        ((TextView) field(form, 2)).setText("李小明");
        ((TextView) field(form, 3)).setText("13800138000");
        ((TextView) field(form, 4)).setText("420101201501011234");
        click(contest.findViewById(R.id.btn_confirm));
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        pickAPhoto(contest, form, 5);
        click(contest.findViewById(R.id.btn_confirm));
        assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());
        // WeChat is not installed; Alipay's order is not signed; the spring water is short of the fee
        ((RadioGroup) field(form, 6)).check(3);
        click(contest.findViewById(R.id.btn_confirm));
        assertEquals(contest.getString(R.string.wx_pay_disable), ShadowToast.getTextOfLatestToast());
        ((RadioGroup) field(form, 6)).check(2);
        click(contest.findViewById(R.id.btn_confirm));
        waitUntil(() -> "订单签名失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        java.util.Map<String, String> order = server.last("service.example/apppay/getSign.php");
        assertEquals("30", order.get("fee"));
        assertEquals("第三届少儿作文大赛", order.get("subject"));
        assertEquals("composition", order.get("act"));
        // The filled text fields are sent as one "other" string of label=value pairs joined by
        // "|", in row order.
        assertEquals("学生姓名=李小明|家长手机=13800138000|身份证号=420101201501011234", order.get("other"));
        ((RadioGroup) field(form, 6)).check(1);
        click(contest.findViewById(R.id.btn_confirm));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recharge_get_spring) != null);
        // Spring water too low for the fee raises a dialog whose recharge button opens the
        // recharge screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.recharge_get_spring).performClick();
        assertEquals(RechargeActivity.class.getName(), started(contest).getComponent().getClassName());
        // No spring-water payment request is sent, and the form stays open for a later payment.
        assertEquals(null, server.last("service.example/index.php/Port_v2/Course/compositionSpringWaterPay"));
        assertFalse(contest.isFinishing());
    }

    @Test
    public void aPhotoChosenInOneRowOfTheSignUpFormStaysInThatRowWhileTheFormScrolls() throws Exception {
        String path = "service.example/index.php/Port_v2/Course/getCompositionInfo";
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            // Eight photo rows (style "4") make the form longer than one screen, so views are
            // recycled as it scrolls.
            rows.append(i > 1 ? "," : "").append("{\"title\":\"照片").append(i).append("\",\"style\":\"4\",\"type\":0}");
        }
        server.reply(path, "{\"status\":1,\"success_response\":{\"sign_up_info\":[" + rows + "]}}");
        // The override is dropped in finally so a failed assertion does not leave eight-photo
        // forms for later tests.
        try {
            Intent intent = new Intent(context, ContestSignUpActivity.class).putExtra("url", "http://h5.example/contest?act=apptrade&tag=2&gid=7");
            ContestSignUpActivity contest = Robolectric.buildActivity(ContestSignUpActivity.class, intent).setup().get();
            RecyclerView form = contest.findViewById(R.id.recycler_view);
            waitUntil(() -> form.getAdapter().getItemCount() == 8 && form.getChildCount() > 0);
            pickAPhoto(contest, form, 0);
            Drawable chosen = ((ImageView) field(form, 0)).getDrawable();
            for (int i = 1; i < 8; i++) {
                // Every other row, scrolled into view one at a time, must show a different
                // drawable than the chosen one, so a recycled view does not carry the photo into
                // another row.
                assertNotSame("row " + i, chosen, ((ImageView) field(form, i)).getDrawable());
            }
            // Scrolling back must show the very same drawable in row 0, so the choice survived
            // recycling.
            assertSame(chosen, ((ImageView) field(form, 0)).getDrawable());
        } finally {
            server.forget(path);
        }
    }

    // ---- the consult form and organisation news fragments, which no screen hosts: shown in the training hub ----

    @Test
    public void theConsultFormAndOrganisationNewsFragmentsWorkInTheTrainingHub() throws Exception {
        NewExcellentTrainingActivity hub = Robolectric.buildActivity(NewExcellentTrainingActivity.class).setup().get();
        // commitNow attaches both fragments at once, so their views exist when the next line reads
        // them.
        hub.getSupportFragmentManager().beginTransaction().add(android.R.id.content, OrgNewsFragment.newInstance("", ""))
                .add(android.R.id.content, TrainingConsultFragment.newInstance("武汉")).commitNow();
        RecyclerView news = fragment(hub, OrgNewsFragment.class).getView().findViewById(R.id.recycle_view_org_info);
        waitUntil(() -> news.getChildCount() > 0 && rows(news) == 1);
        tapRow(news, R.id.tv_title, "暑期班怎么选");
        // The hosted news fragment opens the same news item, with tid "7001", as the older hub
        // does.
        assertEquals("7001", started(hub).getStringExtra("tid"));
        View form = fragment(hub, TrainingConsultFragment.class).getView();
        Spinner grades = form.findViewById(R.id.spinner_grade);
        waitUntil(() -> grades.getCount() == 2);
        // The consult fragment asks for grades and subjects in the city it was created with.
        assertEquals("武汉", sent("tutoring.example/api/getGradeAndSubject").getString("city"));
        form.findViewById(R.id.btn_commit_consult).performClick();
        assertEquals("请填写姓名信息", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.et_name)).setText("王女士");
        ((TextView) form.findViewById(R.id.et_phone)).setText("13800138000");
        ((TextView) form.findViewById(R.id.et_extra)).setText("想了解数学思维课");
        form.findViewById(R.id.btn_commit_consult).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_commit).performClick();
        waitUntil(() -> "咨询已提交".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sentForm = sent("tutoring.example/api/subConsultation");
        assertEquals(1, sentForm.getInt("grade"));
        // With no selection changed, the form sends the first grade's and first subject's ids,
        // both 1.
        assertEquals(1, sentForm.getInt("subject"));
    }

    @Test
    public void aFailedCampaignPageIsAskedForAgainOnRetry() throws Exception {
        String path = "api.campaign.example/" + LIST;
        RecyclerView list = campaignList(campaignsTab());
        // The failure reply is set after the first page loaded, so only the page 2 request fails.
        server.reply(path, "{\"status\":0,\"error_response\":{\"code\":500,\"msg\":\"服务繁忙\"}}");
        try {
            toBottom(list);
            // The footer's view tagged 2 is taken to be the failure state; it must be shown after
            // the failed load.
            waitUntil(() -> list.findViewWithTag(2) != null && list.findViewWithTag(2).isShown());
        } finally {
            // The override ends before the retry, so the retried request gets the normal page.
            server.forget(path);
        }
        list.findViewWithTag(2).performClick();
        waitUntil(() -> rows(list) == 3);
        // The retry asks for page 2 again and adds its one entry, giving three rows.
        assertEquals(2, sent(path).getInt("page"));
    }
}
