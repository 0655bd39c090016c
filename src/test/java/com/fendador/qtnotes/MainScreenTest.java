/*
 * Starts the app and checks that the main screen lists only active books, titles Z to A, leaving
 * out the thirty archived books seeded on creation.
 */
package com.fendador.qtnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class MainScreenTest extends UiTestBase {

    @Test
    public void startShowsActiveBooksZToAAndHidesSeededOnes() {
        MainActivity activity = startApp();
        assertTrue(screen(activity) instanceof MainFragment);
        // Waiting for the seeding first means the list should hold just the two inserted rows.
        waitFor("seeded books", () -> books().size() == 30);
        BookDao dao = BookDatabase.getInstance(activity).bookDao();
        inBackground(() -> {
            dao.insert(new Book("", "Apples", "active", R.drawable.book_m));
            dao.insert(new Book("", "Zebras", "active", R.drawable.book_n));
        });
        RecyclerView list = activity.findViewById(R.id.recycler_view_books);
        waitFor("list", () -> list.getChildCount() == 2);
        assertEquals("[Zebras, Apples]", texts(list).toString());
    }
}
