/*
 * Drives the forum screens under Robolectric and checks what they show and send: the forum tab's
 * boards and paged thread lists, choosing and ordering favourite boards, a single board and its
 * password prompt, the post, reply and older posting editors, drafts, topic collections and
 * search. Every test opens its activities through open, which records each controller so
 * closeScreens can end them afterwards. Requests are checked by reading back the JSON "params" the
 * server recorded for a path with sent, and waits go through waitUntil, noRequestInFlight and
 * settle. Tests that override a path's reply with server.reply call server.forget afterwards, most
 * of them in a finally block. Logged-in cases write a uid and token into the config prefs before
 * any screen starts.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braleno.garvovia.entity.ChannelItem;
import com.braleno.garvovia.fragment.CommunityFragment;
import com.braleno.garvovia.util.SharedPrefs;
import com.braleno.garvovia.view.ImageScanActivity;
import com.braleno.garvovia.view.xlistview.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum: boards, thread lists, favourite boards, posting and replying, collections, search. */
@Config(qualifiers = "w400dp-h2400dp") // a tall screen, so that the placeholder layouts leave room for the lists
public class ForumTest extends StandInTest {
    /**
     * Community endpoint prefix that the forum tab's board and thread lists are checked against;
     * tests append a method name to form the path looked up in server.
     */
    private static final String PV2 = "th7.jz100.com/index.php/Port_v2/Community/";
    /**
     * Same endpoint names under a second prefix, used for the single-board screen, the new post
     * editor and the reply modes.
     */
    private static final String API = "api.example/index.php/Port_v2/Community/";
    /**
     * Application context used to build every intent and to write the login prefs.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity started through open, in the order they were opened, for
     * closeScreens to end.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * The controller is recorded before setup runs, so a screen whose setup fails is still ended
     * after the test; setup takes it through create, start and resume and returns the running
     * activity.
     */
    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /** Ends the screens a test opened, so that their fragments leave the event bus. */
    @After
    public void closeScreens() {
        // Each screen is taken through pause, stop and destroy in opening order; a controller that
        // open never recorded is not touched here.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Returns the last request recorded for path, with its "params" string parsed as a JSON
     * object. If nothing was sent to path, server.last gives null (the assertNull check on posting
     * relies on that), and this call then fails with a NullPointerException instead of an
     * assertion.
     */
    private static JSONObject sent(String path) throws Exception {
        return new JSONObject(server.last(path).get("params"));
    }

    /**
     * Advances the paused main looper by 500 ms, running posted and delayed tasks due in that
     * time; tests call it before reading laid-out children or after clicks whose effects are
     * posted.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Must run before a screen opens so it reads these values; the tests that assert a sent uid of
     * "42" depend on the first put.
     */
    private void logIn() {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        SharedPrefs.putConfigString(context, "new_token", "a1b2c3d4e5f6a7b8");
    }

    /**
     * Joins each item's name with a space and trims the trailing one, so items 幼升小 and 小升初 give
     * "幼升小 小升初" and an empty adapter gives "". Every item is cast to ChannelItem, so only adapters
     * of those items can be passed.
     */
    private static String names(Adapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.append(((ChannelItem) adapter.getItem(i)).getName()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * An empty fid asks the screen for all boards together, as the pull-to-refresh test shows by
     * expecting "fids" in place of a single board.
     */
    private MainFragmentActivity openBoard(String fid) {
        Intent intent = new Intent(context, MainFragmentActivity.class).putExtra("fid", fid);
        return open(Robolectric.buildActivity(MainFragmentActivity.class, intent));
    }

    /**
     * Finds the board fragment held in R.id.fragment and returns the first child view its
     * ViewPager holds; the thread list and the password panel are both read from this view.
     */
    private static View page(FragmentActivity activity) {
        Fragment board = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        return ((ViewPager) board.getView().findViewById(R.id.community_vp)).getChildAt(0);
    }

    /** The post editor the way Navigator.openPostNote starts it. */
    private NewCommentActivity openPostNote(String fid, String title) {
        // commentType "postnote" together with isgroup "0" opens the editor for a new thread; an
        // empty fid and title leave the board unchosen, so the title view shows the choose-a-board
        // prompt.
        Intent intent = new Intent(context, NewCommentActivity.class).putExtra("fid", fid).putExtra("title", title)
                .putExtra("isgroup", "0").putExtra("commentType", "postnote");
        return open(Robolectric.buildActivity(NewCommentActivity.class, intent));
    }

    /** A picture in the app's storage, as the album hands it over. */
    private File picture() throws IOException {
        // Overwrites the same cache file on each call with a 60 by 40 PNG; the stream is closed by
        // try-with-resources before the file is handed to a screen.
        File picture = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void theForumTabListsBoardsAndPagedThreadsWithTagsAndOpensAThread() throws Exception {
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class));
        // ll2 is the forum tab; the community fragment is added to the fragments already present,
        // which is why the wait is for more than one.
        main.findViewById(R.id.ll2).performClick();
        waitUntil(() -> main.getSupportFragmentManager().getFragments().size() > 1);
        // Keeps the last CommunityFragment found; if none were present, forum stays null and
        // getView below throws.
        CommunityFragment forum = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityFragment) forum = (CommunityFragment) f;
        }
        View root = forum.getView();
        ListView boards = root.findViewById(R.id.item_list);
        waitUntil(() -> boards.getAdapter() != null && boards.getAdapter().getCount() == 3);
        ViewPager pager = root.findViewById(R.id.community_vp);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page of the pager belongs to the first board; its thread list is read from
        // there.
        ListView threads = pager.getChildAt(0).findViewById(R.id.item_detail_list);
        // two threads under the pull header and the board's tag header, then the load-more footer
        waitUntil(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 5);
        // Position 0 is the pull header and 1 the tag header, so position 2 is the first thread.
        assertEquals("幼升小报名时间汇总", ((TextView) threads.getAdapter().getView(2, null, threads)
                .findViewById(R.id.community_detail_title)).getText().toString());
        // For a header position the list hands back the header view itself, so this RecyclerView
        // is the tag row on screen, not a copy.
        RecyclerView tags = threads.getAdapter().getView(1, null, threads).findViewById(R.id.tag_recycler_view);
        waitUntil(() -> tags.getAdapter() != null && tags.getAdapter().getItemCount() == 3);
        // The RecyclerView lays out its tag children only after the looper runs, and getChildAt
        // below needs them.
        settle();
        TextView tag = (TextView) tags.getChildAt(1);
        assertEquals("政策", tag.getText().toString());
        tag.performClick();
        // not just any next request: the screen's other lists may still be asking
        waitUntil(() -> server.last(PV2 + "getNewDigestThreadList").get("params").contains("\"classid\":\"3\""));
        // The page-two reply is set only once nothing is in flight, so that the request made by
        // the tag click cannot be answered with it.
        waitUntil(StandInTest::noRequestInFlight);

        server.reply(PV2 + "getNewDigestThreadList", "{\"status\":1,\"success_response\":[{\"tid\":\"9003\",\"title\":\"第二页\"}]}");
        ((ViewGroup) threads.getAdapter().getView(threads.getAdapter().getCount() - 1, null, threads)).getChildAt(0).performClick();
        waitUntil(() -> threads.getAdapter().getCount() == 6);
        assertEquals(2, sent(PV2 + "getNewDigestThreadList").getInt("page"));
        server.forget(PV2 + "getNewDigestThreadList");

        // Position 4 is the thread added from page two: pull header 0, tag header 1, threads 2 and
        // 3, new thread 4, footer 5.
        threads.performItemClick(null, 4, 4);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9003", open.getStringExtra("tid"));

        // Choosing the board at position 2 reloads the pager's list for fid 52, seen in the
        // request params.
        boards.performItemClick(null, 2, 2);
        waitUntil(() -> server.last(PV2 + "getNewDigestThreadList").get("params").contains("\"fid\":\"52\""));
        // Position 0 of the board list is the entry that opens the favourite board chooser.
        boards.performItemClick(null, 0, 0);
        assertEquals(NewChooseItemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boardsChosenAndDraggedIntoOrderAreSavedAndComeBackOnTheNextStart() throws Exception {
        NewChooseItemActivity choose = open(Robolectric.buildActivity(NewChooseItemActivity.class));
        // The upper grid holds the favourite boards and the lower grid the remaining ones; a tap
        // in one moves the board to the other.
        GridView mine = choose.findViewById(R.id.userGridView);
        GridView boards = choose.findViewById(R.id.second_grid);
        waitUntil(() -> boards.getAdapter() != null);
        assertEquals("幼升小 小升初", names(mine.getAdapter()));
        assertEquals("中考 高考", names(boards.getAdapter()));
        // Both grids must be laid out so getChildAt returns the item views clicked below.
        settle();
        boards.performItemClick(boards.getChildAt(1), 1, 1);
        // The adapters are read only after the looper has run a second of posted work following
        // the move.
        settle();
        settle();
        assertEquals("幼升小 小升初 高考", names(mine.getAdapter()));
        assertEquals("中考", names(boards.getAdapter()));
        settle();
        // A long click on item 2 (高考) starts the drag; the ACTION_UP one pixel inside the first
        // child drops it at position 0, giving 高考 幼升小 小升初.
        mine.getOnItemLongClickListener().onItemLongClick(mine, mine.getChildAt(2), 2, 2);
        View first = mine.getChildAt(0);
        mine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                first.getLeft() + 1, first.getTop() + 1, 0));
        assertEquals("高考 幼升小 小升初", names(mine.getAdapter()));
        // Leaving the chooser sends the new order; the fids [61,47,52] map to 高考, 幼升小 and 小升初 in
        // that order.
        choose.onBackPressed();
        waitUntil(() -> server.last(PV2 + "saveFavBoards") != null);
        assertEquals("[61,47,52]", sent(PV2 + "saveFavBoards").getJSONArray("bds_fids").toString());

        // The reopened chooser must show the saved order right after setup and send no request, so
        // the count is taken first and compared after.
        int requests = server.received.size();
        NewChooseItemActivity again = open(Robolectric.buildActivity(NewChooseItemActivity.class));
        assertEquals("高考 幼升小 小升初", names(((GridView) again.findViewById(R.id.userGridView)).getAdapter()));
        assertEquals("中考", names(((GridView) again.findViewById(R.id.second_grid)).getAdapter()));
        assertEquals(requests, server.received.size());
    }

    @Test
    public void oneBoardListsItsThreadsOpensAThreadAndPostsInIt() throws Exception {
        logIn();
        MainFragmentActivity activity = openBoard("47");
        ListView threads = page(activity).findViewById(R.id.item_detail_list);
        // Four entries: pull header, two threads, load-more footer.
        waitUntil(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 4);
        assertEquals("47", sent(API + "getThreadListV1").getString("fid"));
        ListView boards = activity.findViewById(R.id.item_list);
        // The count of 3 is the "更多+" entry plus the two boards; the password test, which does not
        // log in, waits for 4 here.
        assertEquals(3, boards.getAdapter().getCount()); // logged in: "更多+" and the two boards
        // Position 2 is the second thread, right after the pull header and the first thread.
        threads.performItemClick(null, 2, 2);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9101", open.getStringExtra("tid"));
        // The reply button opens the post editor for the board on show, so fid 47 is passed along.
        activity.findViewById(R.id.community_reply).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCommentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("47", post.getStringExtra("fid"));
    }

    @Test
    public void allBoardsTogetherAreAskedForAgainOnAPullAndKeepThreePagesWhenTheViewIsMadeAgain() throws Exception {
        MainFragmentActivity activity = openBoard("");
        ListView threads = page(activity).findViewById(R.id.item_detail_list);
        // Waiting until nothing is in flight lets mark exclude every request made while the screen
        // started.
        waitUntil(() -> threads.getAdapter() != null && threads.getAdapter().getCount() > 2 && noRequestInFlight());
        int mark = server.received.size();
        Fragment board = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Calls onRefresh on the child fragment that listens to the XListView, the same call a
        // pull on the list triggers.
        board.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof XListView.XListViewListener)
                .findFirst().map(f -> (XListView.XListViewListener) f).get().onRefresh();
        // Only requests after mark count, so a start-up request to the same path cannot satisfy
        // the wait.
        waitUntil(() -> server.received.subList(mark, server.received.size()).stream().anyMatch(r -> r.path.equals(API + "getThreadListV1")));
        // With no single board chosen, the list request carries "fids" instead of one fid.
        assertTrue(sent(API + "getThreadListV1").has("fids"));
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view
        // synchronously; the pager must still have three pages afterwards.
        activity.getSupportFragmentManager().beginTransaction().detach(board).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(board).commitNow();
        assertEquals(3, ((ViewPager) board.getView().findViewById(R.id.community_vp)).getAdapter().getCount());
    }

    @Test
    public void aBoardPasswordTheStandInRejectsIsAskedForAgain() throws Exception {
        MainFragmentActivity activity = openBoard("47");
        ListView boards = activity.findViewById(R.id.item_list);
        ListView threads = page(activity).findViewById(R.id.item_detail_list);
        // the first board's threads come before the stand-in starts rejecting, or they could come after the refusal
        waitUntil(() -> boards.getAdapter() != null && boards.getAdapter().getCount() == 4
                && threads.getAdapter() != null && threads.getAdapter().getCount() == 4);
        // From here every thread list request is answered with the error code 2 refusal, including
        // the retry with a password below.
        server.reply(API + "getThreadListV1", "{\"status\":0,\"error_response\":{\"code\":2,\"msg\":\"版块密码错误\"}}");
        try {
            // The board at position 3 has fid 88, as the request checked below shows.
            boards.performItemClick(null, 3, 3);
            View page = page(activity);
            waitUntil(() -> page.findViewById(R.id.ll_need_password).getVisibility() == View.VISIBLE);
            ((TextView) page.findViewById(R.id.et_password)).setText("0000");
            page.findViewById(R.id.tv_commit_password).performClick();
            // Both parts must hold: a request carrying the password arrived, and the field was
            // emptied after it was refused again.
            waitUntil(() -> server.last(API + "getThreadListV1").get("params").contains("password")
                    && ((TextView) page.findViewById(R.id.et_password)).getText().length() == 0);
            JSONObject sent = sent(API + "getThreadListV1");
            assertEquals("88", sent.getString("fid"));
            assertEquals("0000", sent.getString("password"));
            // Because the retry is refused too, the password panel stays shown and the thread list
            // stays hidden.
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_need_password).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.item_detail_list).getVisibility());
        } finally {
            server.forget(API + "getThreadListV1");
        }
    }

    @Test
    public void aPostWithBoardEmojiAndPictureReachesTheServerAndOpensTheThread() throws Exception {
        logIn();
        NewCommentActivity post = openPostNote("", "");
        TextView board = post.findViewById(R.id.tv_comment_title);
        assertEquals("请选择发帖版块", board.getText().toString());
        // Tapping the board title opens the board chooser, and follow returns that started
        // activity.
        board.performClick();
        ChooseForumActivity choose = follow(post, ChooseForumActivity.class);
        GridView forums = choose.findViewById(R.id.gridview);
        waitUntil(() -> forums.getAdapter().getCount() == 2);
        forums.performItemClick(null, 1, 1);
        // The chooser's result code and intent are passed back by hand as the editor's activity
        // result, which sets the board title and the fid 52 sent later.
        shadowOf(post).receiveResult(new Intent(post, ChooseForumActivity.class), shadowOf(choose).getResultCode(),
                shadowOf(choose).getResultIntent());
        assertEquals("小升初", board.getText().toString());

        ((TextView) post.findViewById(R.id.et_title_post)).setText("周末活动");
        TextView content = post.findViewById(R.id.editContent);
        // The content field is tapped first so the emoji picked below is inserted there, after the
        // text.
        content.performClick();
        content.append("大家好");
        post.findViewById(R.id.emotion_select).performClick();
        settle();
        GridView emotions = (GridView) ((ViewPager) post.findViewById(R.id.view_pager)).getChildAt(0);
        // The first emoji on the first page is sent as {:10_924:}, right after 大家好.
        emotions.performItemClick(null, 0, 0);

        File picture = picture();
        post.findViewById(R.id.pic_select).performClick();
        // The picture button shows a popup, and its album entry starts an ACTION_GET_CONTENT pick;
        // the file Uri comes back as that pick's result.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.fromAlbum).performClick();
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        post.findViewById(R.id.btCommit).performClick();
        waitUntil(() -> server.last(API + "posting") != null);
        Map<String, String> request = server.last(API + "posting");
        JSONObject sent = new JSONObject(request.get("params"));
        assertEquals("周末活动", sent.getString("subject"));
        assertEquals("52", sent.getString("fid"));
        assertEquals("42", sent.getString("uid"));
        String message = sent.getJSONArray("message").getJSONObject(0).getString("msg");
        // The picture is referenced in the text as [JZ100]1[/JZ100], and the request carries a
        // part named "1" holding a file: value.
        assertTrue(message, message.startsWith("大家好{:10_924:}") && message.contains("[JZ100]1[/JZ100]"));
        assertTrue(request.get("1"), request.get("1").startsWith("file:"));
        // On success the editor finishes and starts the thread screen with the new tid 9201.
        waitUntil(() -> post.isFinishing());
        Intent thread = shadowOf(post).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("9201", thread.getStringExtra("tid"));
    }

    @Test
    public void aPostWithoutBoardTitleOrTextIsRefusedWithTheCodesMessages() throws Exception {
        logIn();
        NewCommentActivity post = openPostNote("", "");
        View commit = post.findViewById(R.id.btCommit);
        // With no board chosen, that check comes first and nothing else is validated.
        commit.performClick();
        assertEquals("请选择发帖版块", ShadowToast.getTextOfLatestToast());
        post = openPostNote("70", "亲子游");
        commit = post.findViewById(R.id.btCommit);
        // With both title and text empty, the empty-text message is shown before the empty-title
        // one.
        commit.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) post.findViewById(R.id.editContent)).setText("正文");
        commit.performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        // Gives any request the clicks might have posted time to be recorded before asserting none
        // reached posting.
        settle();
        assertNull(server.last(API + "posting"));
    }

    @Test
    public void aDraftSavedOnLeavingComesBackOnReopening() throws Exception {
        logIn();
        // Built without open so this controller can be destroyed here; closeScreens never ends it
        // a second time.
        ActivityController<NewCommentActivity> first = Robolectric.buildActivity(
                NewCommentActivity.class, new Intent(context, NewCommentActivity.class).putExtra("fid", "47")
                        .putExtra("title", "幼升小").putExtra("commentType", "postnote")).setup();
        ((TextView) first.get().findViewById(R.id.et_title_post)).setText("草稿标题");
        ((TextView) first.get().findViewById(R.id.editContent)).setText("还没写完");
        // Destroying the editor with unsent text saves the draft, and a new editor for the same
        // fid 47 fills both fields from it.
        first.pause().stop().destroy();
        NewCommentActivity again = openPostNote("47", "幼升小");
        assertEquals("草稿标题", ((TextView) again.findViewById(R.id.et_title_post)).getText().toString());
        assertEquals("还没写完", ((TextView) again.findViewById(R.id.editContent)).getText().toString());
    }

    @Test
    public void aReplyACommentOnAReplyAndAFollowUpEachGoToTheirOwnAddress() throws Exception {
        logIn();
        // Each pair is a commentType and the path its submission must reach.
        String[][] modes = {{"comment", API + "followpost"}, {"reply", API + "reply"},
                {"commentFollow", "api.example/index.php/Port_v2/Discovery/expertComment"}};
        for (String[] mode : modes) {
            Intent intent = new Intent(context, NewCommentActivity.class).putExtra("commentType", mode[0])
                    .putExtra("tid", "9001").putExtra("fid", "47").putExtra("pid", "5").putExtra("fuid", "8");
            NewCommentActivity reply = open(Robolectric.buildActivity(NewCommentActivity.class, intent));
            // Replies have no title row, so the title layout is hidden in all three modes.
            assertEquals(View.GONE, reply.findViewById(R.id.layout_title).getVisibility());
            ((TextView) reply.findViewById(R.id.editContent)).setText("同意楼上");
            reply.findViewById(R.id.btCommit).performClick();
            waitUntil(() -> reply.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
            JSONObject sent = sent(mode[1]);
            assertEquals("9001", sent.getString("tid"));
            // The text is sent with a trailing newline; the commentFollow mode puts it under
            // "comment" and the other two under "message".
            assertEquals("同意楼上\n", sent.getJSONArray(mode[0].equals("commentFollow") ? "comment" : "message")
                    .getJSONObject(0).getString("msg"));
            // Only the plain comment mode is not checked for a pid.
            if (!mode[0].equals("comment")) {
                assertEquals("5", sent.getString("pid"));
            }
        }
    }

    @Test
    public void aTopicCollectionListsItsThreadsAndIsSubscribedThenUnsubscribed() throws Exception {
        logIn();
        String subscribe = "forum.example/index.php/Port_v2/Recommend/subscribeCollection";
        Intent intent = new Intent(context, ThreadCollectionActivity.class).putExtra("collectionId", "31");
        ThreadCollectionActivity collection = open(Robolectric.buildActivity(ThreadCollectionActivity.class, intent));
        RecyclerView list = collection.findViewById(R.id.recycle_view_collection);
        // Three rows: the collection header at 0 and its two threads.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        settle();
        assertEquals("幼升小全攻略", ((TextView) list.getChildAt(0).findViewById(R.id.tv_collection_name)).getText().toString());
        assertEquals("民办摇号流程", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        // Row 2 is the second thread, with tid 9302.
        list.getChildAt(2).performClick();
        Intent thread = shadowOf(collection).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("9302", thread.getStringExtra("tid"));

        View follow = list.getChildAt(0).findViewById(R.id.tv_focus);
        // The follow button's background resource shows its state: unfollowed before the click,
        // followed after it.
        assertEquals(R.drawable.corner_bg_unfucos, shadowOf(follow.getBackground()).getCreatedFromResId());
        follow.performClick();
        waitUntil(() -> server.last(subscribe) != null);
        assertEquals("31", sent(subscribe).getString("collectionId"));
        assertEquals("42", sent(subscribe).getString("uid"));
        // The button changes only after the server answers, so the wait is for the success toast.
        waitUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.corner_bg_focus_normal, shadowOf(follow.getBackground()).getCreatedFromResId());
        int before = server.received.size();
        follow.performClick();
        // The second click is sent to the same subscribe path, and the wait for the second toast
        // lets the button switch back before it is checked.
        waitUntil(() -> server.received.size() > before && ShadowToast.shownToastCount() == 2);
        assertEquals(subscribe, server.received.get(server.received.size() - 1).path);
        assertEquals(R.drawable.corner_bg_unfucos, shadowOf(follow.getBackground()).getCreatedFromResId());
    }

    @Test
    public void searchFindsThreadsAndUsersAndKeepsAHistoryThatCanBeCleared() throws Exception {
        String content = "api.example/api/app/search/content";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(context, SearchThreadActivity.class).putExtra("gradeId", "2");
        SearchThreadActivity search = open(Robolectric.buildActivity(SearchThreadActivity.class, intent));
        ViewGroup hot = search.findViewById(R.id.flow_layout);
        // The hot keywords are requested with the grade from the intent and shown as two children
        // in the flow layout.
        waitUntil(() -> hot.getChildCount() == 2);
        assertEquals("2", sent("api.example/api/app/search/keywords").getString("gradeId"));
        // Tapping a hot keyword runs a thread search for it (type 1) and adds it to the history.
        hot.getChildAt(1).performClick();
        ListView results = search.findViewById(R.id.search_result_listview);
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 4);
        assertEquals("摇号", sent(content).getString("keywords"));
        assertEquals(1, sent(content).getInt("type"));
        // Position 1 is the first result; its title is 民办摇号中签率.
        assertEquals("民办摇号中签率", ((TextView) results.getAdapter().getView(1, null, results)
                .findViewById(R.id.result_title)).getText().toString());
        ViewGroup history = search.findViewById(R.id.history_flow_layout);
        assertEquals("摇号", ((TextView) history.getChildAt(0)).getText().toString());
        // Position 2 is the second thread result, with tid 9402.
        results.performItemClick(null, 2, 2);
        Intent thread = shadowOf(search).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("9402", thread.getStringExtra("tid"));

        server.reply(content, "{\"status\":1,\"success_response\":[{\"uid\":\"8\",\"username\":\"摇号达人\",\"regdate\":\"2020-01-01\"}]}");
        try {
            // The user tab repeats the keyword search with type 4; the reply holds one user, so
            // the list drops to 3 entries.
            search.findViewById(R.id.tab_user).performClick();
            waitUntil(() -> results.getAdapter().getCount() == 3);
        } finally {
            server.forget(content);
        }
        assertEquals(4, sent(content).getInt("type"));
        assertEquals("摇号达人", ((TextView) results.getAdapter().getView(1, null, results)
                .findViewById(R.id.result_user_name)).getText().toString());
        // The user at position 1 opens a profile with the uid passed in the "Uid" extra.
        results.performItemClick(null, 1, 1);
        assertEquals("8", shadowOf(search).getNextStartedActivity().getStringExtra("Uid"));

        search.findViewById(R.id.delete_history).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming the dialog hides the history row at once; a fresh search screen with no
        // history children shows the clearing is kept.
        dialog.findViewById(R.id.dialog_button_confirm).performClick();
        assertEquals(View.GONE, history.getVisibility());
        SearchThreadActivity again = open(Robolectric.buildActivity(SearchThreadActivity.class, intent));
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.history_flow_layout)).getChildCount());
    }

    @Test
    public void theOlderPostingScreenSendsTitleTextEmojiAndPictureAndOpensTheThread() throws Exception {
        logIn();
        String posting = "www.forum.example/index.php/Port_v2/Community/posting";
        Intent intent = new Intent(context, CommentActivity.class).putExtra("fid", "47").putExtra("title", "幼升小")
                .putExtra("isgroup", "0").putExtra("commentType", "postnote");
        CommentActivity post = open(Robolectric.buildActivity(CommentActivity.class, intent));
        // The older screen checks the title before anything else.
        post.findViewById(R.id.btCommit).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((TextView) post.findViewById(R.id.title)).setText("老版发帖");
        ((TextView) post.findViewById(R.id.plContent)).setText("内容");
        post.findViewById(R.id.emotion).performClick();
        settle();
        ((GridView) ((ViewPager) post.findViewById(R.id.view_pager)).getChildAt(0)).performItemClick(null, 1, 1);
        post.findViewById(R.id.carmera).performClick();
        // The album entry here starts ImageScanActivity, which returns the picked file as a "path"
        // extra, not as a Uri.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fromAlbum).performClick();
        Intent album = shadowOf(post).getNextStartedActivity();
        assertEquals(ImageScanActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(post).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("path", picture().getPath()));
        post.findViewById(R.id.btCommit).performClick();
        waitUntil(() -> post.isFinishing());
        Map<String, String> request = server.last(posting);
        assertTrue(request.get("1"), request.get("1").startsWith("file:"));
        JSONObject sent = sent(posting);
        assertEquals("老版发帖", sent.getString("subject"));
        assertEquals("47", sent.getString("fid"));
        assertEquals("42", sent.getString("uid"));
        // This screen puts the picture marker before the text and the emoji after it, so the whole
        // message is known exactly.
        assertEquals("[JZ100]1[/JZ100]内容{:10_888:}", sent.getJSONArray("message").getJSONObject(0).getString("msg"));
        Intent thread = shadowOf(post).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("9501", thread.getStringExtra("tid"));
    }

    @Test
    public void aBoardWhoseTagsFailToLoadOpensTheThreadThatIsTapped() throws Exception {
        // Every board-tag request fails with a "no categories" error, which the screen shows as a
        // toast.
        server.reply(PV2 + "getBoardThreadClass", "{\"status\":0,\"error_response\":{\"code\":1,\"msg\":\"暂无分类\"}}");
        try {
            MainActivity main = open(Robolectric.buildActivity(MainActivity.class));
            main.findViewById(R.id.ll2).performClick();
            waitUntil(() -> "暂无分类".equals(ShadowToast.getTextOfLatestToast()) && noRequestInFlight());
            View forum = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CommunityFragment).findFirst().get().getView();
            ListView threads = ((ViewPager) forum.findViewById(R.id.community_vp)).getChildAt(0).findViewById(R.id.item_detail_list);
            // Without a tag header the second thread sits at position 2, and the tap must still
            // map to its tid 9002.
            assertEquals(4, threads.getAdapter().getCount()); // the pull header, two threads and the footer: no tag header
            threads.performItemClick(null, 2, 2);
            assertEquals("9002", shadowOf(main).getNextStartedActivity().getStringExtra("tid"));
        } finally {
            server.forget(PV2 + "getBoardThreadClass");
        }
    }

    @Test
    public void withNoBoardsFromTheServerTheForumTabListsOnlyTheMoreEntry() throws Exception {
        String home = "th7.forum-host.example/index.php/Port_v2/Community/getNewClassHomePage";
        // The home page answers with an empty board array.
        server.reply(home, "{\"status\":1,\"success_response\":{\"boards\":[]}}");
        try {
            MainActivity main = open(Robolectric.buildActivity(MainActivity.class));
            main.findViewById(R.id.ll2).performClick();
            waitUntil(() -> server.last(home) != null && noRequestInFlight());
            View forum = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CommunityFragment).findFirst().get().getView();
            ListView boards = forum.findViewById(R.id.item_list);
            // With no boards, the list keeps only the entry that opens the chooser.
            waitUntil(() -> boards.getAdapter() != null && boards.getAdapter().getCount() == 1);
        } finally {
            server.forget(home);
        }
    }

    @Test
    public void aFavouriteBoardTakenOutWhileLoggedInGoesBackToItsSection() throws Exception {
        logIn();
        NewChooseItemActivity choose = open(Robolectric.buildActivity(NewChooseItemActivity.class));
        GridView mine = choose.findViewById(R.id.userGridView);
        GridView boards = choose.findViewById(R.id.second_grid);
        waitUntil(() -> boards.getAdapter() != null);
        settle();
        // complete_edit_btn switches the favourites into edit mode, where a tap takes a board out.
        choose.findViewById(R.id.complete_edit_btn).performClick();
        settle();
        // Taking 幼升小 out appends it to the end of the lower grid, giving 中考 高考 幼升小.
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        settle();
        settle();
        assertEquals("小升初", names(mine.getAdapter()));
        assertEquals("中考 高考 幼升小", names(boards.getAdapter()));
    }
}
