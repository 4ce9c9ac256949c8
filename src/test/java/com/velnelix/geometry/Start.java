/*
 * Takes whichever activity the manifest names as launcher, by the class name in the launch intent,
 * and runs it through setup. It then drains the main looper and writes the action-bar title and
 * each row of sub_list_view to standard output.
 */
package com.velnelix.geometry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: builds the activity of the launch intent as
 * the launcher would and prints the action-bar title and the list rows. Run with
 * mvn -q test -Dtest=Start (the normal test run skips it).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException when the launcher class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Runs work posted during setup, so the title and rows are read after it has run.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails unless the launcher screen is an AppCompatActivity.
        System.out.println(((AppCompatActivity) activity).getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.sub_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            System.out.println("  " + row.getText());
        }
    }
}
