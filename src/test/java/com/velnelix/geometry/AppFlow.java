/*
 * Drives activities through Robolectric the way a user reaches them. start launches MainActivity
 * from the package's launch intent; openCategory clicks a main-list row; openPractice clicks a
 * formula row's practice button; follow opens whatever intent the last click started. Every open
 * drains the main looper, so posted work has run before a test asserts.
 */
package com.velnelix.geometry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Walks the app as a user does, from the launch intent on. */
final class AppFlow {

    static MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(MainActivity.class, launch);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible. idle
        // then runs what those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
        // the next one, or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return open(screen, next);
    }

    static SelectedSubCatViewer openCategory(int row) {
        MainActivity main = start();
        main.listView.performItemClick(null, row, 0);
        return follow(main, SelectedSubCatViewer.class);
    }

    static Activity_Practice_Viewer openPractice(int category, int formula) {
        SelectedSubCatViewer viewer = openCategory(category);
        // The row is built straight from the adapter instead of being laid out in the list; that
        // is enough to reach its button's click listener.
        View row = viewer.listView.getAdapter().getView(formula, null, viewer.listView);
        row.findViewById(R.id.practice_btn).performClick();
        return follow(viewer, Activity_Practice_Viewer.class);
    }

    static void idle() {
        // Runs only the main-looper tasks that are due now; delayed tasks wait for idleFor to
        // advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns the target class name for explicit intents and the action for implicit ones, or
        // null when nothing was started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // ShadowLog keeps messages for the whole test, so list positions count from the first
            // message logged under that tag.
            messages.add(item.msg);
        }
        return messages;
    }
}
