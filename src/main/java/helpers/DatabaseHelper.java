/*
 * Gives read access to a database file shipped in the app's assets. copyFromAssets must run before
 * anything opens the database, and markCopyDone after it, so the helper stamps version 1 on the
 * copied tables rather than on an empty new file. Every query goes through openDatabase. The int
 * ids are bound as string arguments built by args.
 */
package helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bundled database (assets/geometry.db): main sections, their categories, the formulas
 * of each category and the practice problems of each formula. The tables come with the copied
 * file, so onCreate and onUpgrade have nothing to build.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "geometry.db";
    private final Context context;

    public DatabaseHelper(Context context) {
        // Version 1 with the default cursor factory. Because onUpgrade is empty, raising this
        // number would only restamp the file, not change its tables.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the app's database file, with its journal files, by the bundled copy. */
    public void copyFromAssets() throws IOException {
        File file = context.getDatabasePath(DB_NAME);
        // deleteDatabase also removes the journal, WAL and shared-memory side files, so none of
        // them can be applied to the fresh copy.
        SQLiteDatabase.deleteDatabase(file);
        // The databases directory may not exist on a fresh install; mkdirs does nothing when it
        // already does.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(DB_NAME);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // The file is copied in 8 KiB chunks, writing only the n bytes actually read each
            // time. read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** Opens the fresh copy once through the helper, which stamps the helper's version on it. */
    public void markCopyDone() {
        // The helper runs onCreate or onUpgrade when the file's stored version differs from 1,
        // then writes 1. The opened handle stays cached in the helper.
        getWritableDatabase();
    }

    public SQLiteDatabase openDatabase() {
        // SQLiteOpenHelper caches the open database, so repeated calls reuse one connection until
        // the helper is closed.
        return getReadableDatabase();
    }

    /** The categories of the main section with the given title. */
    public List<ListItem> queryItems(String mainTitle) {
        // The title must match exactly; an unknown title yields an empty list. Rows come ordered
        // by category id.
        return readItems(openDatabase().rawQuery("SELECT c.id, c.title FROM category c"
                + " JOIN main_section m ON m.id = c.main_id WHERE m.title = ? ORDER BY c.id",
                new String[]{mainTitle}));
    }

    public List<ListItem> getFormulas(int mainId, int subId) {
        return readItems(openDatabase().rawQuery("SELECT id, formula FROM formula"
                + " WHERE main_id = ? AND sub_id = ? ORDER BY id", args(mainId, subId)));
    }

    public int getPracticeCount(int mainId, int subId, int formulaId) {
        // longForQuery reads the first column of the first row. COUNT(*) always yields one row,
        // holding 0 when the formula has no practices.
        return (int) DatabaseUtils.longForQuery(openDatabase(), "SELECT COUNT(*) FROM practice"
                + " WHERE main_id = ? AND sub_id = ? AND formula_id = ?", args(mainId, subId, formulaId));
    }

    /** Problem and answer of the formula's practice at the 1-based position. */
    public String[] getPractice(int mainId, int subId, int formulaId, int position) {
        // Position 1 maps to OFFSET 0. With three practices, position 3 reads OFFSET 2, the last
        // row by id.
        try (Cursor cursor = openDatabase().rawQuery("SELECT problem, answer FROM practice"
                        + " WHERE main_id = ? AND sub_id = ? AND formula_id = ? ORDER BY id LIMIT 1 OFFSET ?",
                args(mainId, subId, formulaId, position - 1))) {
            cursor.moveToFirst();
            return new String[]{cursor.getString(0), cursor.getString(1)};
        }
    }

    private static List<ListItem> readItems(Cursor cursor) {
        List<ListItem> items = new ArrayList<>();
        // The cursor is rebound in try-with-resources so it is closed even if a getter throws.
        // Callers pass a fresh rawQuery result and must not use it afterwards.
        try (Cursor c = cursor) {
            while (c.moveToNext()) {
                items.add(new ListItem(c.getInt(0), c.getString(1)));
            }
        }
        return items;
    }

    /**
     * rawQuery binds its arguments as strings, filling the ? marks in order. For example, args(2,
     * 4) gives {"2", "4"}.
     */
    private static String[] args(int... values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        return strings;
    }
}
