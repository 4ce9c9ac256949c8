/*
 * Holds an immutable pair of database id and text, built by readItems from the first two columns
 * of each row and shown by both adapters.
 */
package helpers;

/**
 * One row read from the bundled database: a category (its id and title) or a formula (its id and
 * the formula text).
 */
public class ListItem {

    private final int id;
    private final String title;

    public ListItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
