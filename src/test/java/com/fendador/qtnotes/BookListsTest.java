/*
 * Exercises the Starred and Recent screens and the book options sheet (rename, change cover,
 * delete) through MainActivity under Robolectric. Each test checks both the rows shown and the
 * stored types, covers and ids. Items are inserted directly with the Task DAO under literal book
 * ids, since both lists show items from every book. An item's type carries its state as a suffix
 * on ext or ask: none, "starred" or "trash".
 */
package com.fendador.qtnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Starred and Recent lists, and renaming, re-covering and deleting a book, all from MainActivity. */
public class BookListsTest extends UiTestBase {

    private static void addTasks(MainActivity activity, Task... items) {
        TaskDao dao = TaskDatabase.getInstance(activity).taskDao();
        // All items go in one background job, in argument order, which the Recent order checked
        // below relies on.
        inBackground(() -> {
            for (Task item : items) dao.insert(item);
        });
    }

    private static void longPress(RecyclerView list, String text) {
        // Fires the long click directly instead of simulating a held touch.
        row(list, text).performLongClick();
        settle();
    }

    private static void waitForType(String text, String type) {
        // Looks the item up by text alone, so texts must be unique within a test.
        waitFor(text + " as " + type, () -> type.equals(task(text).getType()));
    }

    /** Adds an active book (cover key book_m, shown as book_a) and opens it from the main list. */
    private static Book openNewBook(MainActivity activity, String title, String... items) {
        // Waiting for the 30 seeded books first makes later totals exact: after one added book the
        // table holds 31.
        waitFor("seeded books", () -> books().size() == 30);
        inBackground(() -> BookDatabase.getInstance(activity).bookDao()
                .insert(new Book("", title, "active", R.drawable.book_m)));
        Book book = book(title);
        // Each item is tied to the new book by its id as a string, so deleting the book can find
        // them.
        for (String item : items) addTasks(activity, new Task(item, String.valueOf(book.getId()), "false", "ext"));
        click(row(activity.findViewById(R.id.recycler_view_books), title));
        assertTrue(screen(activity) instanceof BookFragment);
        return book;
    }

    private static void bookOption(MainActivity activity, int optionId) {
        // Opens the options sheet from the book's menu, then taps one of its entries.
        menu(activity, R.id.book_options);
        click(dialog().findViewById(optionId));
    }

    @Test
    public void starredListsStarredItemsAndRemovesThemFromStarred() {
        MainActivity activity = startApp();
        addTasks(activity, new Task("fav note", "1", "false", "extstarred"),
                new Task("fav item", "1", "false", "askstarred"),
                new Task("plain", "1", "false", "ext"));
        menu(activity, R.id.action_starred);
        assertTrue(screen(activity) instanceof StarredFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view_starred_tasks);
        // Only the two starred types appear; the plain ext item is left out.
        waitFor("starred rows", () -> list.getChildCount() == 2);
        // Rows come back in reverse insertion order, newest first.
        assertEquals("[fav item, fav note]", texts(list).toString());

        click(row(list, "fav item"));
        // Removing from Starred strips the suffix, askstarred becoming ask, and the row leaves the
        // list.
        click(dialog().findViewById(R.id.menu_starred_btn_quitar));
        waitForType("fav item", "ask");
        waitFor("one row left", () -> list.getChildCount() == 1);
        assertEquals("[fav note]", texts(list).toString());

        click(row(list, "fav note"));
        click(dialog().findViewById(R.id.menu_starred_btn_quitar));
        waitForType("fav note", "ext");
        View empty = activity.findViewById(R.id.starred_recycler_empty);
        // With no starred rows left, the empty view shows and the list is hidden.
        waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        menu(activity, android.R.id.home);
        assertTrue(screen(activity) instanceof MainFragment);
    }

    @Test
    public void recentListsAllItemsAndLongPressStarsCopiesAndTrashes() {
        MainActivity activity = startApp();
        addTasks(activity, new Task("alpha", "1", "false", "ext"),
                new Task("beta", "1", "false", "ask"),
                new Task("gamma", "2", "false", "ext"));
        menu(activity, R.id.action_recent);
        assertTrue(screen(activity) instanceof RecentFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view_recent_tasks);
        waitFor("recent rows", () -> list.getChildCount() == 3);
        // Recent lists every non-trashed item from every book, newest first.
        assertEquals("[gamma, beta, alpha]", texts(list).toString());

        longPress(list, "alpha");
        click(dialog().findViewById(R.id.edit_task_starred));
        waitForType("alpha", "extstarred");
        assertEquals("Added to starred", ShadowToast.getTextOfLatestToast());

        longPress(list, "beta");
        click(dialog().findViewById(R.id.edit_task_copy_text));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("beta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying only fills the clipboard; the stored type is unchanged.
        assertEquals("ask", task("beta").getType());

        longPress(list, "gamma");
        click(dialog().findViewById(R.id.edit_task_delete));
        waitForType("gamma", "exttrash");
        assertEquals("Moved to trash", ShadowToast.getTextOfLatestToast());

        menu(activity, android.R.id.home);
        assertTrue(screen(activity) instanceof MainFragment);
    }

    @Test
    public void recentStarredItemsUseTheirOwnSheetAndTrashedItemsOpenNone() {
        MainActivity activity = startApp();
        addTasks(activity, new Task("s note", "1", "false", "extstarred"),
                new Task("s item", "1", "true", "askstarred"),
                new Task("gone", "1", "false", "exttrash"));
        menu(activity, R.id.action_recent);
        RecyclerView list = activity.findViewById(R.id.recycler_view_recent_tasks);

        longPress(list, "s note");
        // Starred items open a different sheet whose entries carry the _2 ids; unstarring gives
        // back ext.
        click(dialog().findViewById(R.id.edit_task_starred_2));
        waitForType("s note", "ext");
        assertEquals("Removed from starred", ShadowToast.getTextOfLatestToast());

        longPress(list, "s item");
        click(dialog().findViewById(R.id.edit_task_delete_2));
        waitForType("s item", "asktrash");
        // Trashing a starred item gives asktrash and keeps its checked status "true".
        assertEquals("true", task("s item").getStatus());

        Dialog last = dialog();
        longPress(list, "gone");
        // A long press on a trashed item opens no sheet, so the latest dialog is still the earlier
        // one.
        assertSame(last, dialog());
    }

    @Test
    public void renameBookSavesTheNewTitle() {
        MainActivity activity = startApp();
        Book book = openNewBook(activity, "Old title");
        bookOption(activity, R.id.menu_main_btn_editar);
        assertTrue(screen(activity) instanceof EditBookFragment);
        EditText title = activity.findViewById(R.id.edittext_book_title);
        assertEquals("Old title", title.getText().toString());
        title.setText("New title");
        menu(activity, R.id.save);

        assertTrue(screen(activity) instanceof BookFragment);
        assertEquals("New title", ((TextView) activity.findViewById(R.id.book_title)).getText().toString());
        waitFor("renamed row", () -> book("New title") != null);
        Book saved = book("New title");
        // Renaming updates the same row: id, cover and status stay, and no row keeps the old
        // title.
        assertEquals(book.getId(), saved.getId());
        assertEquals(R.drawable.book_m, saved.getCover());
        assertEquals("active", saved.getStatus());
        assertNull(book("Old title"));
    }

    @Test
    public void changeCoverSavesAndShowsTheChosenTile() {
        MainActivity activity = startApp();
        Book book = openNewBook(activity, "Covered");
        ImageView cover = activity.findViewById(R.id.book_cover);
        assertEquals(R.drawable.book_a, shadowOf(cover.getDrawable()).getCreatedFromResId());
        bookOption(activity, R.id.menu_main_btn_portada);
        assertTrue(screen(activity) instanceof ChangeCoverFragment);
        // Choosing tile b returns to the book at once; the stored key book_n is written in the
        // background, so it is polled.
        click(activity.findViewById(R.id.library_book_b));

        assertTrue(screen(activity) instanceof BookFragment);
        ImageView shown = activity.findViewById(R.id.book_cover);
        assertEquals(R.drawable.book_b, shadowOf(shown.getDrawable()).getCreatedFromResId());
        waitFor("saved cover", () -> book("Covered").getCover() == R.drawable.book_n);
        assertEquals(book.getId(), book("Covered").getId());
    }

    @Test
    public void deleteBookRemovesItAndItsItems() {
        MainActivity activity = startApp();
        // An item under an unrelated id ("999") must outlive the deletion, proving only the book's
        // own items go.
        addTasks(activity, new Task("other book's note", "999", "false", "ext"));
        openNewBook(activity, "Doomed", "first", "second");
        bookOption(activity, R.id.menu_main_btn_eliminar);
        Dialog sheet = dialog();
        assertEquals("Delete the book 'Doomed'?",
                ((TextView) sheet.findViewById(R.id.delete_book_title)).getText().toString());
        click(sheet.findViewById(R.id.trash_confirmation_vaciar));

        assertTrue(screen(activity) instanceof MainFragment);
        assertEquals("Book deleted", ShadowToast.getTextOfLatestToast());
        waitFor("book deleted", () -> book("Doomed") == null);
        // The book's two items are removed along with it, leaving only the unrelated one.
        waitFor("items deleted", () -> tasks().size() == 1);
        assertEquals("other book's note", tasks().get(0).getText());
        assertFalse(texts(activity.findViewById(R.id.recycler_view_books)).contains("Doomed"));
    }

    @Test
    public void leavingWithoutConfirmingKeepsTheBook() {
        MainActivity activity = startApp();
        Book book = openNewBook(activity, "Kept", "note");

        bookOption(activity, R.id.menu_main_btn_editar);
        EditText title = activity.findViewById(R.id.edittext_book_title);
        // A blank title is refused with a toast and the editor stays open.
        title.setText("   ");
        menu(activity, R.id.save);
        assertEquals("Title is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof EditBookFragment);
        title.setText("Typed but closed");
        // Home leaves the editor without saving, so the typed title is lost.
        menu(activity, android.R.id.home);
        assertTrue(screen(activity) instanceof BookFragment);
        assertEquals("Kept", ((TextView) activity.findViewById(R.id.book_title)).getText().toString());

        bookOption(activity, R.id.menu_main_btn_portada);
        // Home from the cover chooser keeps the old cover.
        menu(activity, android.R.id.home);
        assertTrue(screen(activity) instanceof BookFragment);

        bookOption(activity, R.id.menu_main_btn_eliminar);
        click(dialog().findViewById(R.id.trash_confirmation_cancelar));
        assertTrue(screen(activity) instanceof BookFragment);

        settle();
        List<Book> books = books();
        Book kept = book("Kept");
        assertNotNull(kept);
        // 30 seeded books plus Kept make 31; the one note and the cover are unchanged.
        assertEquals(31, books.size());
        assertEquals(R.drawable.book_m, kept.getCover());
        assertEquals(book.getId(), kept.getId());
        assertEquals(1, tasks().size());
    }
}
