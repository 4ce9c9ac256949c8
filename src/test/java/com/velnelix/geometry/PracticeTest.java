/*
 * Tests the category screen and the practice viewer against the bundled data. Category 0 is
 * Triangle with three formulas, its first formula has three practices, and formula 2 of category 2
 * has one. Pages are read from the fragment in fragmentContainer, so each check sees the page
 * currently shown.
 */
package com.velnelix.geometry;

import static com.velnelix.geometry.AppFlow.idle;
import static com.velnelix.geometry.AppFlow.openCategory;
import static com.velnelix.geometry.AppFlow.openPractice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertShows(Activity_Practice_Viewer practice, String count, String problem) {
        // requireView throws if the fragment has no view yet; the tests idle after clicks so the
        // new fragment's view exists first.
        View page = practice.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).requireView();
        assertEquals(count, text(page, R.id.practice_count));
        assertEquals(problem, text(page, R.id.practice_problem));
    }

    @Test
    public void categoryScreenListsItsFormulasUnderItsTitle() {
        SelectedSubCatViewer viewer = openCategory(0);
        // Taken right after opening, this is the category screen's loading dialog.
        Dialog loading = ShadowDialog.getLatestDialog();

        assertEquals("Triangle", viewer.getSupportActionBar().getTitle().toString());
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(3, viewer.listView.getAdapter().getCount());
        assertEquals("Area = ½ × base × height",
                text(viewer.listView.getAdapter().getView(0, null, viewer.listView), R.id.formula_text));
        assertTrue(loading.isShowing());
        // The dialog stays up until 2000 ms of looper time pass; the plain idle done while opening
        // leaves it showing.
        AppFlow.idleFor(2000);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aFormulaScreenRotatedWhileLoadingClosesItsDialog() {
        MainActivity main = AppFlow.start();
        // Both formula screens are built directly with main_id 2 and sub_id 1, so the same
        // rotation check runs on each.
        for (Class<? extends Activity> screen : Arrays.asList(SelectedSubCatViewer.class, SelectedItemViewerActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                    new Intent(main, screen).putExtra("main_id", 2).putExtra("sub_id", 1)).setup();
            Dialog loading = ShadowDialog.getLatestDialog();

            // recreate destroys and rebuilds the activity. The old dialog must close with it, and
            // the new instance shows its own loading dialog, which also closes after 2000 ms.
            controller.recreate();
            assertFalse(loading.isShowing());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            AppFlow.idleFor(2000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void nextAndPreviousWalkThroughThePractices() {
        Activity_Practice_Viewer practice = openPractice(0, 0);

        // The title carries the practice count, 3 for this formula.
        assertEquals("Practice(3)", practice.getSupportActionBar().getTitle());
        View page = practice.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).requireView();
        assertEquals("Area = ½ × base × height", text(page, R.id.practice_formula));
        assertEquals("Answer: ½ × 10 × 6 = 30 cm²", text(page, R.id.practice_answer));
        assertShows(practice, "1 of 3", "A triangle has base 10 cm and height 6 cm. Find its area.");
        assertFalse(practice.prevButton.isEnabled());

        // Each next click moves one page forward. Previous becomes enabled past page 1, and next
        // is disabled on page 3 of 3.
        practice.nextButton.performClick();
        idle();
        assertShows(practice, "2 of 3", "A triangle has base 8 m and height 5 m. Find its area.");
        assertTrue(practice.prevButton.isEnabled());
        assertTrue(practice.nextButton.isEnabled());

        practice.nextButton.performClick();
        idle();
        assertShows(practice, "3 of 3", "A triangle has base 12 cm and height 7 cm. Find its area.");
        assertFalse(practice.nextButton.isEnabled());

        // Two previous clicks followed by a single idle bring page 3 back to page 1.
        practice.prevButton.performClick();
        practice.prevButton.performClick();
        idle();
        assertShows(practice, "1 of 3", "A triangle has base 10 cm and height 6 cm. Find its area.");
        assertFalse(practice.prevButton.isEnabled());
        assertTrue(practice.nextButton.isEnabled());
    }

    @Test
    public void aFormulaWithOnePracticeHidesBothButtonsAndCloseGoesBack() {
        Activity_Practice_Viewer practice = openPractice(2, 2);

        assertEquals("Practice(1)", practice.getSupportActionBar().getTitle());
        assertShows(practice, "1 of 1", "A rectangle is 8 cm long and 6 cm wide. Find its diagonal.");
        // With one practice, both buttons are GONE rather than just disabled.
        assertEquals(View.GONE, practice.nextButton.getVisibility());
        assertEquals(View.GONE, practice.prevButton.getVisibility());

        practice.closeButton.performClick();
        assertTrue(practice.isFinishing());
    }
}
