/*
 * Walks the app as a first-time user from `AppStart` to `MainActivity` and prints what that screen
 * shows. Each step waits until the current screen has started another, acting as the user
 * meanwhile, then builds the started one from its intent. After at most five steps it gives the
 * main looper half a second and prints every visible, non-empty text.
 */
package com.melsalio.jiazhan100;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): launches AppStart against the stand-in server and its sample data, walks a
 * first-time user through the guide and the grade choice to the main screen, and prints each screen it reaches
 * with the texts it shows. Not part of the test suite (run by name).
 */
public class StartApp extends StandInTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(AppStart.class).setup().get();
        // The cap ends the walk even if the chain never reaches `MainActivity`; the screen reached
        // then is printed instead.
        for (int step = 0; step < 5 && !(screen instanceof MainActivity); step++) {
            // An effectively final copy, so the lambda below can use it.
            Activity current = screen;
            System.out.println("Screen " + current.getClass().getSimpleName());
            waitUntil(() -> {
                // Moves the looper clock 100 ms each pass, so messages posted with a delay come
                // due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // `peek` leaves the intent in place for the line below. `act` always returns
                // false, so only a started screen ends the wait.
                return shadowOf(current).peekNextStartedActivity() != null || act(current);
            });
            Intent next = shadowOf(current).getNextStartedActivity();
            // The class is looked up by name from the intent's component; `asSubclass` throws if
            // it is not an `Activity`.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // The condition is always true, so this is one pass: 500 ms of looper time for the main
        // screen to load before printing.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return true;
        });
        System.out.println("Reached " + screen.getClass().getSimpleName() + ", showing:");
        print(screen.getWindow().getDecorView(), "  ");
    }

    /** Does what a first-time user does on the screen, once it can. */
    private static boolean act(Activity screen) {
        if (screen instanceof GuideActivity) {
            ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(3);
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.start_btn).performClick();
        } else if (screen instanceof ChooseFocusGradeActivity) {
            RecyclerView grades = screen.findViewById(R.id.recycler_view);
            // The rows appear only once the grades have come back from the server; until then
            // nothing is tapped, and the next pass tries again.
            if (grades.getChildCount() > 0) {
                grades.getChildAt(0).performClick();
                screen.findViewById(R.id.btn_confirm).performClick();
            }
        }
        return false;
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The same indent is passed down, so the output is one flat list in view order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
