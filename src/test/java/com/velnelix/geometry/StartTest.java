/*
 * Robolectric tests that open MainActivity and MainActivity_ItemList through AppFlow and check
 * what the bundled geometry.db gives them. They cover the four category titles in order, the
 * extras a tap hands to the next screen, and when the database file is copied again; titles turns
 * adapter items into their titles for comparison.
 */
package com.velnelix.geometry;

import static com.velnelix.geometry.AppFlow.open;
import static com.velnelix.geometry.AppFlow.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helpers.DatabaseHelper;
import helpers.ListItem;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Casts each element to ListItem, so a list of anything else fails with ClassCastException
     * rather than a mismatch.
     */
    private static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            titles.add(((ListItem) item).getTitle());
        }
        return titles;
    }

    @Test
    public void firstStartCopiesTheDatabaseAndListsTheGeometryCategories() {
        MainActivity main = start();

        assertEquals("Geometry Formula & Practice", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Triangle", "Circle", "Rectangle", "Square"), titles(main.categories));
        assertEquals(4, main.listView.getAdapter().getCount());
    }

    @Test
    public void databaseIsCopiedAgainOnlyWhenTheStoredVersionDiffers() {
        start();
        // Removing Square from the copied file shows whether the next start copies again: 3 rows
        // means the copy was kept.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).openDatabase()
                .delete("category", "title = ?", new String[]{"Square"});

        assertEquals(3, start().categories.size());

        // commit writes synchronously, so the changed version_no is stored before the next start
        // reads it; a differing stored version brings the full file back, 4 rows.
        RuntimeEnvironment.getApplication().getSharedPreferences("db_version", 0).edit().putInt("version_no", 8).commit();
        assertEquals(4, start().categories.size());
    }

    @Test
    public void aFailedCopyIsTriedAgainOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        // A directory under the path geometry.db occupies that path as a directory, so writing the
        // database file there fails.
        File blocker = new File(app.getDatabasePath("geometry.db"), "blocker");
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MainActivity_ItemList.class)) {
            app.deleteDatabase("geometry.db");
            // mkdirs returns false if geometry.db still exists as a file, which deleteDatabase
            // above prevents for each screen.
            assertTrue(blocker.mkdirs());
            try {
                open(screen, new Intent(app, screen));
            } catch (RuntimeException copyFailed) {
                // the bundled tables never arrived, so the list cannot load
            }
            // Removes blocker and then the geometry.db directory; && stops at the first failed
            // delete, so the assertion fails if either stays.
            assertTrue(blocker.delete() && blocker.getParentFile().delete());

            ListView list = open(screen, new Intent(app, screen)).findViewById(R.id.sub_list_view);
            assertEquals(4, list.getCount());
        }
    }

    @Test
    public void tappingACategoryOpensItsFormulaScreen() {
        MainActivity main = start();
        // A null view and id 0 still reach the list's item click listener with position 1, which
        // is Circle in the order checked above.
        main.listView.performItemClick(null, 1, 0);

        // Robolectric records started intents instead of launching them; this is null if the tap
        // started nothing.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectedSubCatViewer.class.getName(), intent.getComponent().getClassName());
        assertEquals("Circle", intent.getStringExtra("sub_title"));
        assertEquals(2, intent.getIntExtra("sub_id", 0));
        assertEquals(2, intent.getIntExtra("main_id", 0));
    }

    @Test
    public void otherVersionsListOpensItsViewerAndRecordsTheTap() {
        MainActivity_ItemList list = open(MainActivity_ItemList.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity_ItemList.class));
        assertEquals("Geometry Formula & Practice", list.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Triangle", "Circle", "Rectangle", "Square"), titles(list.items));

        list.listView.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList("event 0"), AppFlow.logs("AdTracker"));

        SelectedItemViewerActivity viewer = AppFlow.follow(list, SelectedItemViewerActivity.class);
        assertEquals("Rectangle", viewer.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Area = length × width", "Perimeter = 2 × (length + width)",
                "Diagonal = √(length² + width²)"), titles(viewer.formulas));
    }
}
