package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.content.FileProvider;

import com.braleno.garvovia.util.ChannelManager;
import com.braleno.jiazhang.service.NetworkStateService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import org.xutils.common.task.PriorityExecutor;

import standin.StandInServer;

/** Runs the app under Robolectric against the backend stand-in with its sample data. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(new File("stubs/data"), 0);
        System.setProperty("server.url", server.url());
    }

    /**
     * Robolectric's media player plays any sound or clip the app opens as a one-second one. xUtils drops a tap
     * that comes within 300 ms of the last one, which it keeps in a static; Robolectric's clock restarts with
     * each test, so that time is cleared too, and so is the app's static handle on its main screen, which a new
     * process would not have.
     */
    @Before
    public void resetDevice() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        clearLastTap();
        MainActivity.instance = null;
        ChannelManager.instance = null; // it keeps the board database of the test that first used it
        NetworkStateService.networkState = 0; // as are the network last seen and the one advert request per process
        staticField(NetworkStateService.class.getName(), "adRequested").setBoolean(null, false);
        // the forum's thread lists keep the last board in statics, and a new list loads it at once: a new process has none
        for (String board : new String[]{"fragment.ThreadListFragment.boardFid", "fragment.ThreadListFragment.fids",
                "fragment.activity.ThreadListFragment.currentFid", "fragment.activity.ThreadListFragment.currentFids"}) {
            staticField("com.braleno.garvovia." + board.substring(0, board.lastIndexOf('.')),
                    board.substring(board.lastIndexOf('.') + 1)).set(null, null);
        }
        // the file provider keeps the storage folders it found first, and each test has folders of its own
        ((Map<?, ?>) staticField(FileProvider.class.getName(), "sCache").get(null)).clear();
    }

    /** A static field of the app or its libraries, opened for the test to reset. */
    private static Field staticField(String className, String name) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clearLastTap() throws ReflectiveOperationException {
        staticField("org.xutils.view.EventListenerManager$DynamicHandler", "lastClickTime").setLong(null, 0);
    }

    /** Taps the view; the time of the last tap is cleared first, so that xUtils takes taps that come quickly. */
    protected static void click(View view) {
        try {
            clearLastTap();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** True once xUtils runs no request; the answers it has posted to the main looper are then handled by one idle. */
    protected static boolean noRequestInFlight() {
        try {
            ThreadPoolExecutor executor = ((PriorityExecutor) staticField("org.xutils.http.HttpTask", "HTTP_EXECUTOR").get(null)).getThreadPoolExecutor();
            return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the requests still in flight end and their answers land, so that none reaches the next test. */
    @After
    public void endRequests() throws InterruptedException {
        waitUntil(StandInTest::noRequestInFlight);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive on it), for up to thirty seconds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Runs the call on a thread of its own, as a web view runs its page's bridge calls, then what it posted. */
    protected static void onAnotherThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that the activity started the expected screen, and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
