/*
 * Tests the first screens of the app against the sample data: which screen `AppStart` opens, the
 * guide leading to the grade choice, the grades listed, binding the chosen grade, the token
 * refresh and refusing a confirm with no grade. Preferences written before `launch` decide where
 * it goes. `launch` waits only until `AppStart` has started its next screen, and `gradesShown`
 * builds on it, waiting until the grade list has filled. Requests are checked through the server's
 * record of the last call on each path.
 */
package com.melsalio.jiazhan100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.braleno.garvovia.util.SharedPrefs;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartChainTest extends StandInTest {
    /**
     * The application context, whose preferences the app reads at launch.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private AppStart launch() throws InterruptedException {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // `peek` leaves the intent for `follow`, which consumes it.
            return shadowOf(start).peekNextStartedActivity() != null;
        });
        return start;
    }

    private ChooseFocusGradeActivity gradesShown() throws InterruptedException {
        // With "first_in" false, launch skips the guide and goes to the grade choice; with nothing
        // stored, it opens the guide.
        SharedPrefs.putFirstLoadBoolean(context, "first_in", false);
        ChooseFocusGradeActivity grades = follow(launch(), ChooseFocusGradeActivity.class);
        RecyclerView list = grades.findViewById(R.id.recycler_view);
        // Six is the number of grades in the sample data; a laid-out row is also needed so tests
        // can tap `getChildAt`.
        waitUntil(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 0);
        return grades;
    }

    @Test
    public void firstRunOpensTheGuideWhichGoesOnToTheGradeChoice() throws Exception {
        GuideActivity guide = follow(launch(), GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.start_btn).performClick();
        follow(guide, ChooseFocusGradeActivity.class);
    }

    @Test
    public void withNoGradeTheGradeChoiceListsTheServedGrades() throws Exception {
        RecyclerView list = gradesShown().findViewById(R.id.recycler_view);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_grade);
        // The row at index 0 shows the first grade the server returns.
        assertEquals("幼升小", first.getText().toString());
    }

    @Test
    public void theChosenGradeIsBoundForTheStoredUserThenStored() throws Exception {
        // Stored before launch, so the bind request carries this uid.
        SharedPrefs.putConfigString(context, "new_uid", "42");
        ChooseFocusGradeActivity grades = gradesShown();
        ((RecyclerView) grades.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        grades.findViewById(R.id.btn_confirm).performClick();
        // The grade is stored only after the bind, so waiting for it also means the request
        // reached the server.
        waitUntil(() -> "2".equals(SharedPrefs.getConfigString(context, "focus_grade", "")));
        // The "params" entry is JSON text, parsed here to check single fields.
        JSONObject sent = new JSONObject(server.last("service.example/api/app/user/bindGrade").get("params"));
        assertEquals("42", sent.getString("uid"));
        assertEquals("2", sent.getString("gradeId"));
        // The main screen opens after the grade is stored.
        assertEquals(MainActivity.class.getName(), shadowOf(grades).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredUserGetsItsTokenRefreshed() throws Exception {
        SharedPrefs.putConfigString(context, "new_uid", "42");
        // By the time another screen has started, the refreshed token is already stored.
        launch();
        assertEquals("a1b2c3d4e5f6a7b8", SharedPrefs.getConfigString(context, "new_token", ""));
        // A plain text match, so it depends on the JSON having no space around the colon.
        assertTrue(server.last("api.example/api/app/user/token/update").get("params").contains("\"uid\":\"42\""));
    }

    @Test
    public void confirmingWithNoGradeChosenIsRefused() throws Exception {
        ChooseFocusGradeActivity grades = gradesShown();
        // Tapped before any row is selected.
        grades.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择感兴趣的学段", ShadowToast.getTextOfLatestToast());
        // Null means the refusal also kept the screen from starting anything.
        assertNull(shadowOf(grades).getNextStartedActivity());
    }
}
