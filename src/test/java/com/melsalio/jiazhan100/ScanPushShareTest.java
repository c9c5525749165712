/*
 * Tests that drive the app's scanner, push receiver, share page, picture screens, URL scheme,
 * stage picker and news tab under Robolectric, against the local server and helpers inherited from
 * StandInTest. Each test builds an activity or sends a broadcast, then idles the main looper
 * through waitUntil until the expected screen, toast or request appears. Requests are checked
 * afterwards by reading the params string the server recorded for a path. Started screens are
 * taken with follow or getNextStartedActivity, which consume them, so a later check in the same
 * test sees only newer starts.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.garvovia.entity.ThreadPictureBean;
import com.braleno.garvovia.fragment.NewsFragment;

import com.braleno.garvovia.util.SharedPrefs;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** QR scanning and web login, push, sharing, pictures, the URL scheme, the older home tab. */
public class ScanPushShareTest extends StandInTest {
    /**
     * The Robolectric application, used to send broadcasts, grant permissions and read the config
     * and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the scanner, lets the camera come up and hands it one preview frame showing the text (null: none). */
    private CaptureActivity scan(String text) throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView surface = capture.findViewById(R.id.surface_view);
        // The test calls surfaceCreated itself before reading cameraManager's preview size and
        // camera.
        capture.surfaceCreated(surface.getHolder());
        Object manager = ReflectionHelpers.getField(capture, "cameraManager");
        com.google.zxing.b.FrameSize size = ReflectionHelpers.getField(manager, "previewSize");
        // Sized as a YUV 4:2:0 preview frame: a width*height luminance plane plus half that again
        // for colour; a 640x480 preview would give 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 makes every luminance byte white, so only the drawn code is dark.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // The code is a third of the frame height, e.g. 160 pixels for a height of 480, so it
            // fits inside the frame.
            int side = size.height / 3;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Centres the code in the luminance plane: with 640x480 and side 160 the
                    // top-left module lands at 160*640 + 240 = 102640, and each row y steps one
                    // full frame width.
                    frame[(size.height - side) / 2 * size.width + (size.width - side) / 2 + y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        // Delivers the frame to the preview callback registered on the camera, which starts
        // decoding.
        shadowOf(camera).invokePreviewCallback(frame);
        return capture;
    }

    @Test
    public void aScannedWebLoginCodeIsConfirmedAtTheServer() throws Exception {
        // The scan and the confirmation run with these config values already in place.
        SharedPrefs.putConfigString(app, "new_uid", "7");
        SharedPrefs.putConfigString(app, "new_token", "a1b2c3d4e5f6a7b8");
        CaptureActivity capture = scan("https://app.example/index.php/port_v2/qr_login?qrcode=q42");
        // Decoding ends off the main thread, so the looper is idled until a screen has been
        // started.
        waitUntil(() -> shadowOf(capture).peekNextStartedActivity() != null);
        // The regex keeps only the rand_token value, so params containing "rand_token":"q42"
        // reduce to q42; with no match the whole string stays and the check fails.
        assertEquals("q42", server.last("app.example/index.php/Port_v2/User/scanQrcode").get("params").replaceAll(".*\"rand_token\":\"(\\w+)\".*", "$1"));
        QRLoginConfirmActivity confirm = follow(capture, QRLoginConfirmActivity.class);
        confirm.findViewById(R.id.btn_confirm_login).performClick();
        // The confirm screen finishes only once the login answer has been handled.
        waitUntil(confirm::isFinishing);
        assertTrue(server.last("api.example/index.php/Port_v2/User/appConfirmLogin").get("params").contains("\"rand_token\":\"q42\""));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannedPlainLinkOpensInTheExternalWebView() throws Exception {
        CaptureActivity capture = scan("https://example.org/page");
        waitUntil(() -> shadowOf(capture).peekNextStartedActivity() != null);
        assertEquals("https://example.org/page", shadowOf(capture).peekNextStartedActivity().getStringExtra("externalUrl"));
        ExternalWebViewActivity page = follow(capture, ExternalWebViewActivity.class);
        // A volume key must reach the page without closing it.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aFrameWithNoCodeKeepsTheScannerScanning() throws Exception {
        CaptureActivity capture = scan(null);
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "cameraManager"), "camera");
        // The decoding flag falls back to false once the blank frame has been tried, and only then
        // are the results checked.
        waitUntil(() -> !(Boolean) ReflectionHelpers.getField(capture, "decoding"));
        assertNull(shadowOf(capture).getNextStartedActivity());
        assertFalse(capture.isFinishing());
        // After the failed decode the preview keeps running, so the next frame can still be
        // scanned.
        assertTrue(shadowOf(camera).isPreviewing());
    }

    /**
     * Sends a notification-opened broadcast restricted to the app's own package, carrying the JSON
     * payload as its extra, and returns the screen it starts. getNextStartedActivity consumes that
     * start, so a second call in the same test waits for a new one.
     */
    private Intent openedBy(String payload) throws InterruptedException {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, payload);
        push.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知");
        app.sendBroadcast(push);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aTappedPushOpensTheScreenOfItsKey() throws Exception {
        Intent thread = openedBy("{\"tid\":\"5\"}");
        assertEquals(WebActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("5", thread.getStringExtra("tid"));
        // The eid value comes back under the extra name fid; the extra other key does not change
        // the screen.
        Intent expert = openedBy("{\"eid\":\"12\",\"other\":\"3\"}");
        assertEquals(ExpertDetailActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("12", expert.getStringExtra("fid"));
    }

    @Test
    public void aPushWithNoKnownKeyOpensTheMainScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), openedBy("{\"foo\":\"1\"}").getComponent().getClassName());
    }

    @Test
    public void aFailedTagCallIsSentAgain() throws Exception {
        Intent failed = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName());
        failed.putExtra(JPushMessageReceiver.EXTRA_TYPE, JPushMessageReceiver.TYPE_TAGS);
        // A failure code on a tags result; the receiver is expected to send the same tags again.
        failed.putExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, 6002);
        failed.putStringArrayListExtra(JPushMessageReceiver.EXTRA_TAGS, new ArrayList<>(Arrays.asList("027_1")));
        app.sendBroadcast(failed);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast recorded is the resend, not the failed one, since that carried 6002
        // rather than 0.
        Intent retry = sent.get(sent.size() - 1);
        assertEquals(0, retry.getIntExtra(JPushMessageReceiver.EXTRA_ERROR_CODE, -1));
        assertEquals(Arrays.asList("027_1"), retry.getStringArrayListExtra(JPushMessageReceiver.EXTRA_TAGS));
    }
    @Test
    public void aShareThatReachesNoAppShowsThePagesOwnMessage() throws Exception {
        Intent open = new Intent(app, TakePassWord.class).putExtra("url", "https://app.example/h5/page").putExtra("title", "活动");
        TakePassWord page = Robolectric.buildActivity(TakePassWord.class, open).setup().get();
        page.findViewById(R.id.share).performClick();
        // The first item of the share board is chosen; with no app in Robolectric to take it the
        // page shows its failure toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享失败啦", ShadowToast.getTextOfLatestToast());
        // the page's own share button calls the bridge
        Object board = ShadowAlertDialog.getLatestAlertDialog();
        Object bridge = shadowOf((WebView) page.findViewById(R.id.wv_password)).getJavascriptInterface("jz100");
        // Bridge calls arrive on a web view thread, so share is called off the main thread and
        // what it posts is run after.
        onAnotherThread(() -> ReflectionHelpers.callInstanceMethod(bridge, "share"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != board && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aPictureChosenFromTheGridComesBackAsASavedCopy() throws Exception {
        File picture = new File(app.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShowImageActivity grid = chosenFromTheGrid(picture);
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        File saved = new File(shadowOf(grid).getResultIntent().getStringExtra("path"));
        // A non-empty file shows the copy was written; width 40 shows a small picture keeps its
        // size.
        assertTrue(saved.length() > 0);
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void aLargeSquarePictureIsSavedSmallerAndNoneComesBackWhenItCannotBeSaved() throws Exception {
        File square = new File(app.getCacheDir(), "square.png");
        try (FileOutputStream out = new FileOutputStream(square)) {
            Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a plain file where the upload folder goes: the copy cannot be written
        File uploads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "upload");
        uploads.getParentFile().mkdirs();
        // createNewFile returning true also proves nothing stood there before.
        assertTrue(uploads.createNewFile());
        // With the folder blocked, the grid reports RESULT_CANCELED and no path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chosenFromTheGrid(square)).getResultCode());
        assertTrue(uploads.delete());
        ShowImageActivity grid = chosenFromTheGrid(square);
        // Once the folder can be made, the 2000-pixel square comes back 1000 pixels wide.
        assertEquals(1000, BitmapFactory.decodeFile(shadowOf(grid).getResultIntent().getStringExtra("path")).getWidth());
    }

    /** The picture grid opened on one picture, with that picture tapped. */
    private ShowImageActivity chosenFromTheGrid(File picture) {
        // The grid reads its paths from the data extra; here it gets one.
        Intent open = new Intent(app, ShowImageActivity.class).putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(picture.getPath())));
        ShowImageActivity grid = Robolectric.buildActivity(ShowImageActivity.class, open).setup().get();
        GridView cells = grid.findViewById(R.id.child_grid);
        // The cell view comes from the adapter and is clicked at position 0 with id 0.
        cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
        return grid;
    }

    @Test
    public void theGalleryOpensAtTheChosenPictureAndSavesIt() throws Exception {
        // Saving needs write permission, which is granted before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<ThreadPictureBean> pictures = new ArrayList<>();
        for (String aid : new String[] {"1", "2"}) {
            pictures.add(new Gson().fromJson("{\"aid\":\"" + aid + "\",\"attachment\":\"" + server.url() + "/img.example/pic/a.png\"}", ThreadPictureBean.class));
        }
        // Position is passed as a string and counts from 1: "2" opens the second picture, shown as
        // 2/2 and held in bitmaps[1].
        Intent open = new Intent(app, PhotoViewActivity.class).putExtra("picArray", pictures).putExtra("position", "2");
        PhotoViewActivity gallery = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.page_text)).getText().toString());
        waitUntil(() -> gallery.bitmaps[1] != null);
        gallery.findViewById(R.id.tv_save).performClick();
        // The toast after saving holds the path of the saved file, which must be non-empty.
        assertTrue(new File(ShadowToast.getTextOfLatestToast()).length() > 0);
    }

    @Test
    public void aLinkOfTheAppsSchemeOpensTheScreenItNames() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jiazhan100://expert?eid=3&fid=9"));
        // The scheme link must resolve through the manifest to the expert screen.
        ResolveInfo screen = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(ExpertDetailActivity.class.getName(), screen.activityInfo.name);
        Robolectric.buildActivity(ExpertDetailActivity.class, link).setup();
        waitUntil(() -> server.last("api.app.example/index.php/Port_v2/Discovery/getExpertAskUrl") != null);
        // The eid from the link, 3, reaches the expert request as eid.
        assertTrue(server.last("api.app.example/index.php/Port_v2/Discovery/getExpertAskUrl").get("params").contains("\"eid\":\"3\""));
    }
    /** Opens the stage picker and taps the given grades: {group, grade} pairs. */
    private MultiGradeActivity pickGrades(int[]... taps) throws Exception {
        MultiGradeActivity picker = Robolectric.buildActivity(MultiGradeActivity.class).setup().get();
        ListView groups = picker.findViewById(R.id.grade_list);
        // The group list gets its adapter only after the main looper runs, so taps wait for it.
        waitUntil(() -> groups.getAdapter() != null);
        for (int[] tap : taps) {
            // Each tap builds the group's row and clicks its grade cell, using the grade index as
            // both position and id.
            GridView grades = groups.getAdapter().getView(tap[0], null, groups).findViewById(R.id.grade_gridview);
            grades.performItemClick(grades.getAdapter().getView(tap[1], null, grades), tap[1], tap[1]);
        }
        picker.findViewById(R.id.btn_next).performClick();
        return picker;
    }

    @Test
    public void upToThreeChosenStagesAreStoredAndHomeOpens() throws Exception {
        MultiGradeActivity picker = pickGrades(new int[] {0, 1}, new int[] {1, 1});
        // The second grade of the first two groups is stored as the comma-joined ids 2 and 8, then
        // home opens.
        assertEquals("2,8", SharedPrefs.getConfigString(app, "grade_id", ""));
        follow(picker, MainActivity.class);
    }

    @Test
    public void aFourthStageIsRefused() throws Exception {
        // Three grades of the first group plus one of the second make four, one over the limit, so
        // no screen starts.
        MultiGradeActivity picker = pickGrades(new int[] {0, 0}, new int[] {0, 1}, new int[] {0, 2}, new int[] {1, 0});
        assertEquals("最多只能选择三个年级", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
    /**
     * Depth-first search for a shown TextView with exactly this text; a hidden view ends its whole
     * branch, and only view groups are looked into.
     */
    private static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theOlderHomeTabShowsItsNewsOnTheMainScreenUntilTheListEnds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsFragment news = new NewsFragment();
        // The fragment is added over the main screen's content and committed at once so its view
        // exists.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        RecyclerView list = news.getView().findViewById(R.id.recycler_view);
        // The first page is in once the adapter holds two items.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2);
        // Scrolling to the last item asks for more; the wait ends when the last item's title and
        // the list-end text are both shown.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> shows(list, "中考体育怎么练") && shows(list, "没有更多了"));
        // The last recommendation request recorded carried page 1.
        assertTrue(server.last("api.portal.example/index.php/Port_v2/Recommend/getRecommendForYou").get("params").contains("\"page\":\"1\""));
    }
}
