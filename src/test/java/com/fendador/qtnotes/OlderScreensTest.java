/*
 * Opens each older Activity screen straight from an Intent carrying the extras it reads, drives it
 * by clicks and menu items, then checks the database and the Intent the screen starts next. Books
 * and tasks are written first through inBackground and read back by title or text, so each test
 * holds their assigned ids. open() builds the activity through its full start-up and lets
 * background queries finish, and started() takes and checks the next Intent the screen launched.
 * The last test checks only the address a WebView was told to load.
 */
package com.fendador.qtnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the older Activity screens, opened by intent with their extras; job 14: privacy page. */
public class OlderScreensTest extends UiTestBase {

    /**
     * Reads the book back by title to get the id the database assigned; if two books share a
     * title, the first one listed is returned.
     */
    private static Book newBook(String title, int cover) {
        BookDao dao = BookDatabase.getInstance(RuntimeEnvironment.getApplication()).bookDao();
        inBackground(() -> dao.insert(new Book("", title, "active", cover)));
        return book(title);
    }

    /**
     * Every task made here belongs to id_book "7" and starts unchecked, with the given type.
     */
    private static Task newTask(String text, String type) {
        TaskDao dao = TaskDatabase.getInstance(RuntimeEnvironment.getApplication()).taskDao();
        inBackground(() -> dao.insert(new Task(text, "7", "false", type)));
        return task(text);
    }

    /** The book's extras under the shared "EXTRA_*" keys, as BookActivity hands them on. */
    private static Intent bookIntent(Class<?> screen, Book book) {
        // The values come from the stored book and are keyed by BookActivity's constants even when
        // another screen is the target.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(BookActivity.EXTRA_ID, book.getId())
                .putExtra(BookActivity.EXTRA_TITLE, book.getTitle())
                .putExtra(BookActivity.EXTRA_BOOK_ID, book.getBook_id())
                .putExtra(BookActivity.EXTRA_STATUS, book.getStatus())
                .putExtra(BookActivity.EXTRA_COVER, book.getCover());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume and makes the activity visible; settle then lets
        // its first database queries deliver.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the Intent it returns, so each call checks the next
        // launch in order; null means the screen started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void bookActivityAddsANoteAndItsCoverOptionOpensTheCoverPicker() {
        Book garden = newBook("Garden", R.drawable.book_m);
        BookActivity activity = open(BookActivity.class, bookIntent(BookActivity.class, garden));
        assertEquals("Garden", ((TextView) activity.findViewById(R.id.book_title)).getText().toString());

        // The floating button opens a dialog whose new-note choice shows the write_note panel
        // inside this same screen.
        click(activity.findViewById(R.id.fab_btn));
        click(dialog().findViewById(R.id.book_new_note));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.write_note).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_text_note)).setText("Plant roses");
        click(activity.findViewById(R.id.button_add_note));
        waitFor("note saved", () -> task("Plant roses") != null);
        Task note = task("Plant roses");
        // The note stores its book as the text form of the book's numeric id, with the plain type
        // ext.
        assertEquals(String.valueOf(garden.getId()), note.getId_book());
        assertEquals("ext", note.getType());
        RecyclerView list = activity.findViewById(R.id.recycler_view_tasks);
        waitFor("note listed", () -> texts(list).contains("Plant roses"));

        menu(activity, R.id.book_options);
        // The options dialog's cover item launches ChangeCoverActivity with every field of the
        // book, including the empty book_id this book was made with.
        click(dialog().findViewById(R.id.menu_main_btn_portada));
        Intent cover = started(activity, ChangeCoverActivity.class);
        assertEquals(garden.getId(), cover.getIntExtra(ChangeCoverActivity.EXTRA_ID, -1));
        assertEquals("Garden", cover.getStringExtra(ChangeCoverActivity.EXTRA_TITLE));
        assertEquals("", cover.getStringExtra(ChangeCoverActivity.EXTRA_BOOK_ID));
        assertEquals("active", cover.getStringExtra(ChangeCoverActivity.EXTRA_STATUS));
        assertEquals(R.drawable.book_m, cover.getIntExtra(ChangeCoverActivity.EXTRA_COVER, -1));
    }

    @Test
    public void editBookActivityRenamesTheBookAndReopensIt() {
        Book garden = newBook("Garden", R.drawable.book_n);
        EditBookActivity activity = open(EditBookActivity.class, bookIntent(EditBookActivity.class, garden));
        EditText title = activity.findViewById(R.id.edittext_book_title);
        assertEquals("Garden", title.getText().toString());
        title.setText("Orchard");
        menu(activity, R.id.save);

        waitFor("rename", () -> book("Orchard") != null);
        Book saved = book("Orchard");
        // The book keeps its id and cover and the old title is gone, so the save updated the row
        // instead of adding one.
        assertEquals(garden.getId(), saved.getId());
        assertEquals(R.drawable.book_n, saved.getCover());
        assertNull(book("Garden"));
        assertTrue(activity.isFinishing());
        // Saving finishes this screen and reopens BookActivity under the new title and the same
        // id.
        Intent next = started(activity, BookActivity.class);
        assertEquals("Orchard", next.getStringExtra(BookActivity.EXTRA_TITLE));
        assertEquals(garden.getId(), next.getIntExtra(BookActivity.EXTRA_ID, -1));
    }

    @Test
    public void newBookActivitySavesAnActiveBookAndRefusesAnEmptyTitle() {
        // The cover arrives only as an extra and is the one saved with the new book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBookActivity.class)
                .putExtra(NewBookActivity.EXTRA_COVER, R.drawable.book_o);
        NewBookActivity activity = open(NewBookActivity.class, intent);
        int before = books().size();

        // With the title left empty, saving shows a toast and starts no screen.
        menu(activity, R.id.save);
        assertEquals("Title is empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.edittext_book_title)).setText("Recipes");
        menu(activity, R.id.save);
        waitFor("new book", () -> book("Recipes") != null);
        Book recipes = book("Recipes");
        assertEquals("active", recipes.getStatus());
        assertEquals(R.drawable.book_o, recipes.getCover());
        // Exactly one book was added, so the refused save wrote nothing.
        assertEquals(before + 1, books().size());
        started(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changeCoverActivityOpensAndATileSavesTheNewCover() {
        Book garden = newBook("Garden", R.drawable.book_m);
        ChangeCoverActivity activity = open(ChangeCoverActivity.class, bookIntent(ChangeCoverActivity.class, garden));

        // Tapping the library_book_c tile sets the cover to book_o; waitFor polls until that
        // update lands.
        click(activity.findViewById(R.id.library_book_c));
        waitFor("cover saved", () -> book("Garden").getCover() == R.drawable.book_o);
        assertEquals(garden.getId(), book("Garden").getId());
        assertTrue(activity.isFinishing());
        // The reopened BookActivity gets the new cover, while the id and title stay as before.
        Intent next = started(activity, BookActivity.class);
        assertEquals(R.drawable.book_o, next.getIntExtra(BookActivity.EXTRA_COVER, -1));
        assertEquals(garden.getId(), next.getIntExtra(BookActivity.EXTRA_ID, -1));
        assertEquals("Garden", next.getStringExtra(BookActivity.EXTRA_TITLE));
    }

    @Test
    public void editTaskSavesTheChangedText() {
        Task milk = newTask("Buy milk", "ext");
        // EditTask reads the task's five fields under its own keys.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTask.class)
                .putExtra(EditTask.EXTRA_TASK_ID, milk.getId())
                .putExtra(EditTask.EXTRA_TASK_TEXT, milk.getText())
                .putExtra(EditTask.EXTRA_ID_BOOK, milk.getId_book())
                .putExtra(EditTask.EXTRA_STATUS, milk.getStatus())
                .putExtra(EditTask.EXTRA_TYPE, milk.getType());
        EditTask activity = open(EditTask.class, intent);
        EditText text = activity.findViewById(R.id.edit_task_text);
        assertEquals("Buy milk", text.getText().toString());

        text.setText("Buy oat milk");
        menu(activity, R.id.save);
        waitFor("task saved", () -> task("Buy oat milk") != null);
        Task saved = task("Buy oat milk");
        // Same id, book and type after the save: only the text changed, in the existing row.
        assertEquals(milk.getId(), saved.getId());
        assertEquals("7", saved.getId_book());
        assertEquals("ext", saved.getType());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recentActivityListsItemsAndOpensTheEditorWithItsKeys() {
        newTask("Call mom", "ask");
        Task water = newTask("Water plants", "ext");
        // No extras are needed; the screen lists both the ask and the ext task.
        RecentActivity activity = open(RecentActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecentActivity.class));
        RecyclerView list = activity.findViewById(R.id.recycler_view_recent_tasks);
        waitFor("recent list", () -> list.getChildCount() == 2);

        // row waits for the row showing this text, so the list order is not relied on; clicking it
        // hands all five task fields to EditTask.
        click(row(list, "Water plants"));
        Intent edit = started(activity, EditTask.class);
        assertEquals(water.getId(), edit.getIntExtra(EditTask.EXTRA_TASK_ID, -1));
        assertEquals("Water plants", edit.getStringExtra(EditTask.EXTRA_TASK_TEXT));
        assertEquals("7", edit.getStringExtra(EditTask.EXTRA_ID_BOOK));
        assertEquals("false", edit.getStringExtra(EditTask.EXTRA_STATUS));
        assertEquals("ext", edit.getStringExtra(EditTask.EXTRA_TYPE));
    }

    @Test
    public void starredActivityListsStarredItemsAndUnstarsNotesAndChecklistItems() {
        newTask("Plain note", "ext");
        newTask("Starred note", "extstarred");
        newTask("Starred item", "askstarred");
        StarredActivity activity = open(StarredActivity.class, new Intent(RuntimeEnvironment.getApplication(), StarredActivity.class));
        RecyclerView list = activity.findViewById(R.id.recycler_view_starred_tasks);
        // Only the two starred types appear; the plain ext note gets no row.
        waitFor("starred list", () -> list.getChildCount() == 2);
        assertTrue(!texts(list).contains("Plain note"));

        click(row(list, "Starred note"));
        // The remove option drops the starred part of the type, turning extstarred into ext and
        // askstarred into ask, and the row leaves the list.
        click(dialog().findViewById(R.id.menu_starred_btn_quitar));
        waitFor("note unstarred", () -> task("Starred note").getType().equals("ext"));
        waitFor("list shrinks", () -> list.getChildCount() == 1);

        click(row(list, "Starred item"));
        click(dialog().findViewById(R.id.menu_starred_btn_quitar));
        waitFor("item unstarred", () -> task("Starred item").getType().equals("ask"));
        // With no starred items left, the list is set to GONE and the empty view is shown in its
        // place.
        waitFor("list empty", () -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.starred_recycler_empty).getVisibility());
    }

    @Test
    public void privacyPolicyActivityLoadsItsAddress() {
        PrivacyPolicyActivity activity = open(PrivacyPolicyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyActivity.class));
        WebView web = activity.findViewById(R.id.privacy_policy_webview);
        // The shadow records the last address passed to loadUrl, so this checks what the screen
        // asked to load, not that a page arrived.
        assertEquals("https://www.appmaker.example/notes/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
    }
}
