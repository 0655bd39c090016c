/*
 * Drives MainActivity under Robolectric through the book screens and checks both what is shown and
 * what Room stored. It covers creating a book from a library tile, opening it, adding notes and
 * checklist items, checking, editing and the long-press actions. Rows are written either through
 * the UI or directly through the DAOs inside inBackground. Writes the app makes go through
 * background executors, so stored results are polled with waitFor and negative checks follow
 * settle. The helpers find rows by title, text and the book's id rather than by position.
 */
package com.fendador.qtnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 2-8: create a book, open it, add, check, edit and handle its items. */
public class BookFlowTest extends UiTestBase {

    @Test
    public void createBookFromLibraryTileShowsItOnTheMainList() {
        MainActivity activity = startApp();
        openNewBookFromTileB(activity);
        ((EditText) activity.findViewById(R.id.edittext_book_title)).setText("Travel");
        menu(activity, R.id.save);

        // The screen swap happens at once, but the insert is queued on a background executor, so
        // the stored row is polled for.
        assertTrue(screen(activity) instanceof MainFragment);
        waitFor("saved book", () -> book("Travel") != null);
        Book saved = book("Travel");
        assertEquals("", saved.getBook_id());
        assertEquals("active", saved.getStatus());
        assertEquals(R.drawable.book_n, saved.getCover()); // tile b stores key book_n ...
        View row = bookRow(activity, "Travel");
        assertEquals(R.drawable.book_b, resId(row.findViewById(R.id.book_cover))); // ... and shows book_b
    }

    @Test
    public void newBookRefusesABlankTitle() {
        MainActivity activity = startApp();
        openNewBookFromTileB(activity);
        assertEquals(R.drawable.book_b, resId(activity.findViewById(R.id.book_cover)));
        ((EditText) activity.findViewById(R.id.edittext_book_title)).setText("   ");
        menu(activity, R.id.save);

        // A title of only spaces counts as blank: the app shows a toast and keeps the new-book
        // form open.
        assertEquals("Title is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(screen(activity) instanceof NewBookFragment);
        // Letting queued work finish first keeps the negative check below from passing merely
        // because a write had not landed yet.
        settle();
        assertTrue(books().stream().noneMatch(b -> b.getTitle().trim().isEmpty()));
    }

    @Test
    public void openBookShowsItsTitleCoverAndOnlyItsItems() {
        MainActivity activity = startApp();
        TaskDao dao = TaskDatabase.getInstance(activity).taskDao();
        Book book = insertBook(activity, "Garden");
        // The third item's id_book is the book id plus one, e.g. "13" for book 12, so it belongs
        // to another book and must not be listed.
        inBackground(() -> {
            dao.insert(new Task("Water roses", String.valueOf(book.getId()), "false", "ext"));
            dao.insert(new Task("Buy seeds", String.valueOf(book.getId()), "false", "ask"));
            dao.insert(new Task("Other book's note", String.valueOf(book.getId() + 1), "false", "ext"));
        });
        open(activity, "Garden");

        assertTrue(screen(activity) instanceof BookFragment);
        assertEquals("Garden", ((TextView) activity.findViewById(R.id.book_title)).getText().toString());
        assertEquals(R.drawable.book_b, resId(activity.findViewById(R.id.book_cover)));
        RecyclerView list = activity.findViewById(R.id.recycler_view_tasks);
        // The item list fills from LiveData after the screen opens, so its rows are awaited.
        waitFor("items", () -> texts(list).contains("Water roses") && texts(list).contains("Buy seeds"));
        assertFalse(texts(list).contains("Other book's note"));
    }

    @Test
    public void addNoteAndChecklistItemThroughTheSheet() {
        MainActivity activity = startApp();
        // The add sheet opens only with a network; the next test shows the no-internet dialog
        // instead when offline.
        setOnline(activity, true);
        Book book = open(activity, insertBook(activity, "Work Plans"));

        addItem(activity, R.id.book_new_note, R.id.write_note, R.id.edit_text_note, R.id.button_add_note, "Call Ann");
        addItem(activity, R.id.book_new_task, R.id.write_task, R.id.edit_text_task, R.id.button_add_task, "Send report");

        // A note is stored as type ext and a checklist item as ask, both unchecked.
        assertItem(item(book, "Call Ann"), "ext");
        assertItem(item(book, "Send report"), "ask");
        assertNotNull(itemRow(activity, "Call Ann"));
        assertNotNull(itemRow(activity, "Send report"));
    }

    @Test
    public void addRefusesBlankTextAndOfflineShowsTheNoInternetDialog() {
        MainActivity activity = startApp();
        setOnline(activity, true);
        open(activity, insertBook(activity, "Work Rules"));

        // Blank and whitespace-only text are each refused with a toast, giving two toasts in
        // total, since nothing earlier in this test shows one.
        addItem(activity, R.id.book_new_note, R.id.write_note, R.id.edit_text_note, R.id.button_add_note, "  ");
        assertEquals(activity.getString(R.string.insert_text), ShadowToast.getTextOfLatestToast());
        addItem(activity, R.id.book_new_task, R.id.write_task, R.id.edit_text_task, R.id.button_add_task, "");
        assertEquals(2, ShadowToast.shownToastCount());
        settle();
        assertTrue(tasks().stream().noneMatch(t -> t.getText().trim().isEmpty()));

        // Once offline, the floating button opens the no-internet dialog, which lacks the sheet's
        // entries.
        setOnline(activity, false);
        click(activity.findViewById(R.id.fab_btn));
        assertNotNull(dialog().findViewById(R.id.btn_no_internet_close));
        assertNull(dialog().findViewById(R.id.book_new_note));
    }

    @Test
    public void checkboxChecksAndUnchecksAChecklistItem() {
        MainActivity activity = startApp();
        Book book = insertBook(activity, "Home Chores");
        inBackground(() -> TaskDatabase.getInstance(activity).taskDao()
                .insert(new Task("Clean", String.valueOf(book.getId()), "false", "ask")));
        open(activity, "Home Chores");

        // Each checkbox tap flips the stored status string between "true" and "false" and leaves
        // the type ask.
        click(itemRow(activity, "Clean").findViewById(R.id.task_checkbox));
        waitFor("checked", () -> "true".equals(item(book, "Clean").getStatus()));
        assertEquals("ask", item(book, "Clean").getType());
        click(itemRow(activity, "Clean").findViewById(R.id.task_checkbox));
        waitFor("unchecked", () -> "false".equals(item(book, "Clean").getStatus()));
    }

    @Test
    public void editItemSavesTheNewTextAndReturnsToTheBook() {
        MainActivity activity = startApp();
        Book book = insertNote(activity, "Home Paint", "Paint wall");

        click(itemRow(activity, "Paint wall"));
        assertTrue(screen(activity) instanceof EditTaskFragment);
        EditText editor = activity.findViewById(R.id.edit_task_text);
        assertEquals("Paint wall", editor.getText().toString());
        editor.setText("Paint door");
        menu(activity, R.id.save);

        // Saving returns to the book with its title restored from the arguments the editor
        // carried.
        assertTrue(screen(activity) instanceof BookFragment);
        assertEquals("Home Paint", ((TextView) activity.findViewById(R.id.book_title)).getText().toString());
        assertEquals("ext", item(book, "Paint door").getType());
        // The old text no longer exists for this book, so the edit did not leave a second row
        // behind.
        assertNull(find(book, "Paint wall"));
        assertNotNull(itemRow(activity, "Paint door"));
    }

    @Test
    public void leavingTheEditorWithoutSavingAsksFirst() {
        MainActivity activity = startApp();
        Book book = insertNote(activity, "Home Exit", "Paint wall");
        click(itemRow(activity, "Paint wall"));
        ((EditText) activity.findViewById(R.id.edit_task_text)).setText("Unsaved");

        menu(activity, android.R.id.home);
        // The close button only dismisses the dialog and keeps the editor open with the unsaved
        // text.
        click(dialog().findViewById(R.id.button_close_exit));
        assertFalse(dialog().isShowing());
        assertTrue(screen(activity) instanceof EditTaskFragment);

        menu(activity, android.R.id.home);
        // The exit button leaves without saving, so the stored note keeps its old text.
        click(dialog().findViewById(R.id.button_exit_book));
        assertTrue(screen(activity) instanceof BookFragment);
        assertNotNull(itemRow(activity, "Paint wall"));
        assertNull(find(book, "Unsaved"));

        click(itemRow(activity, "Paint wall"));
        // The editor's own arguments are reused with a non-numeric id to check that the editor
        // reports error_id and can still be left.
        Bundle args = screen(activity).requireArguments();
        args.putString("id", "none");
        EditTaskFragment editor = new EditTaskFragment();
        editor.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, editor).commit();
        settle();
        assertEquals(activity.getString(R.string.error_id), ShadowToast.getTextOfLatestToast());
        menu(activity, android.R.id.home);
        click(dialog().findViewById(R.id.button_exit_book));
        assertTrue(screen(activity) instanceof BookFragment);
    }

    @Test
    public void longPressOptionsCopyStarUnstarAndTrash() {
        MainActivity activity = startApp();
        Book book = insertNote(activity, "Home Tools", "Fix tap");

        // Each action needs a fresh long press because every choice closes the sheet.
        longPress(activity, "Fix tap");
        click(dialog().findViewById(R.id.edit_task_copy_text));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Fix tap", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(activity, "Fix tap");
        click(dialog().findViewById(R.id.edit_task_starred));
        // Starring appends "starred" to the base type, giving extstarred, and the row shows the
        // star icon.
        waitFor("starred", () -> "extstarred".equals(item(book, "Fix tap").getType()));
        assertEquals(View.VISIBLE, itemRow(activity, "Fix tap").findViewById(R.id.starred_icon).getVisibility());

        longPress(activity, "Fix tap");
        click(dialog().findViewById(R.id.edit_task_starred_2));
        // The second star entry removes the suffix, back to ext.
        waitFor("unstarred", () -> "ext".equals(item(book, "Fix tap").getType()));

        longPress(activity, "Fix tap");
        click(dialog().findViewById(R.id.edit_task_delete));
        // Trashing appends "trash" to the base type and keeps the row in the table.
        waitFor("trashed", () -> "exttrash".equals(item(book, "Fix tap").getType()));
        assertEquals(activity.getString(R.string.toast_papelera), ShadowToast.getTextOfLatestToast());
    }

    // --- helpers ---

    private static void openNewBookFromTileB(MainActivity activity) {
        // Path to the form: menu, then library, then tile b, checking the screen at each step.
        menu(activity, R.id.action_new_book);
        assertTrue(screen(activity) instanceof LibraryFragment);
        click(activity.findViewById(R.id.library_book_b));
        assertTrue(screen(activity) instanceof NewBookFragment);
    }

    /** A user book made from tile b (stored key book_n), as NewBookFragment saves it. */
    private static Book insertBook(MainActivity activity, String title) {
        BookDao dao = BookDatabase.getInstance(activity).bookDao();
        inBackground(() -> dao.insert(new Book("", title, "active", R.drawable.book_n)));
        waitFor("book " + title, () -> book(title) != null);
        return book(title);
    }

    private static Book insertNote(MainActivity activity, String title, String note) {
        Book book = insertBook(activity, title);
        // The note is tied to the book through the book id as a string, which is how the app
        // matches items to books.
        inBackground(() -> TaskDatabase.getInstance(activity).taskDao()
                .insert(new Task(note, String.valueOf(book.getId()), "false", "ext")));
        return open(activity, book);
    }

    private static Book open(MainActivity activity, Book book) {
        open(activity, book.getTitle());
        return book;
    }

    private static void open(MainActivity activity, String title) {
        click(bookRow(activity, title));
        assertTrue(screen(activity) instanceof BookFragment);
    }

    /** Scrolls the main list to the book first: books other tests left behind may fill the screen. */
    private static View bookRow(MainActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_books);
        BookAdapter adapter = (BookAdapter) list.getAdapter();
        // A one-element array lets the lambda store the index; -1 means not found yet, and the
        // loop keeps the last match.
        int[] position = {-1};
        waitFor("book " + title + " listed", () -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getBookAt(i).getTitle().equals(title)) position[0] = i;
            }
            return position[0] >= 0;
        });
        // Scrolling makes the row get a view; settle lets layout run before row() searches the
        // children.
        list.scrollToPosition(position[0]);
        settle();
        return row(list, title);
    }

    private static View itemRow(MainActivity activity, String text) {
        return row(activity.findViewById(R.id.recycler_view_tasks), text);
    }

    /** Holds the row down past the long-press timeout and lets go, as a finger does. */
    private static void longPress(MainActivity activity, String text) {
        View row = itemRow(activity, text);
        long down = SystemClock.uptimeMillis();
        // Both events share one down time; the main looper is advanced by the long-press timeout
        // plus 100 ms so the long-press callback fires before the finger lifts.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        // If the release had counted as a tap, the editor would have replaced the book screen.
        assertTrue("the long press also tapped the row", screen(activity) instanceof BookFragment);
    }

    private static void addItem(MainActivity activity, int sheetEntry, int panel, int field, int button, String text) {
        // Sequence: floating button, bottom-sheet entry, inline panel, text, add button; the panel
        // is expected to hide even when the text is refused.
        click(activity.findViewById(R.id.fab_btn));
        click(dialog().findViewById(sheetEntry));
        assertEquals(View.VISIBLE, activity.findViewById(panel).getVisibility());
        ((EditText) activity.findViewById(field)).setText(text);
        click(activity.findViewById(button));
        assertEquals(View.GONE, activity.findViewById(panel).getVisibility());
    }

    private static void assertItem(Task task, String type) {
        assertEquals(type, task.getType());
        // New items start unchecked, stored as the string "false".
        assertEquals("false", task.getStatus());
    }

    /** The item of this book with this text, once it is saved (other tests' rows may share a database). */
    private static Task item(Book book, String text) {
        waitFor("item " + text, () -> find(book, text) != null);
        return find(book, text);
    }

    /**
     * Returns null instead of waiting, for checks that a text is absent; id_book is compared with
     * the book id as a string.
     */
    private static Task find(Book book, String text) {
        for (Task task : tasks()) {
            if (task.getText().equals(text) && task.getId_book().equals(String.valueOf(book.getId()))) return task;
        }
        return null;
    }

    private static void setOnline(MainActivity activity, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fresh capabilities with no transport count as offline; adding Wi-Fi makes the active
        // network count as online.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    private static int resId(View imageView) {
        // Robolectric records the resource id a drawable was made from, so covers are compared by
        // id rather than by pixels.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }
}
