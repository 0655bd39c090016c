/*
 * Exercises the data layer and the ad paths through the running app under Robolectric, using
 * helpers from UiTestBase. Database writes go through inBackground, and reads go through books(),
 * tasks() or value(), which wait on LiveData. The tests check the backup file list and that ad
 * loads leave nothing stored while the book screen still places one shared banner. They also check
 * that the book database seeds thirty archived books only on first creation, and how the task
 * queries filter, sort and delete.
 */
package com.fendador.qtnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Backup file list, the ad code paths with no ad service, and the database rules the screens rest on. */
public class DataTest extends UiTestBase {

    /**
     * Reduces tasks to their texts so a whole list's order can be compared as one string; it
     * overloads the View-based texts of the base class.
     */
    private static List<String> texts(List<Task> tasks) {
        List<String> out = new ArrayList<>();
        for (Task task : tasks) out.add(task.getText());
        return out;
    }

    @Test
    public void backupListsBothDatabaseFilesOnceWritten() {
        Context context = RuntimeEnvironment.getApplication();
        // No database has been opened in this new application yet, so there is no file to list.
        assertTrue(DriveBackupHelper.getDatabaseFiles(context).isEmpty());

        BookDao books = BookDatabase.getInstance(context).bookDao();
        TaskDao tasks = TaskDatabase.getInstance(context).taskDao();
        inBackground(() -> {
            books.insert(new Book("", "Backed up", "active", R.drawable.book_m));
            tasks.insert(new Task("note", "1", "false", "ext"));
        });
        // Thirty seeded books plus the one just inserted; inBackground has already joined, so both
        // inserts are done.
        waitFor("seeded books", () -> books().size() == 31);

        List<File> files = DriveBackupHelper.getDatabaseFiles(context);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            assertTrue(file + " exists", file.exists());
            names.add(file.getName());
        }
        assertEquals(context.getDatabasePath("book_database"), files.get(0));
        assertTrue(names.toString(), files.contains(context.getDatabasePath("task_database")));
        // The book database comes first. Stripping a -wal or -shm suffix gives each companion file
        // its base name, so the loop checks that every file before the first task_database is a
        // book file and every later one is a task file; for example [book_database,
        // book_database-wal, task_database] passes, while a book file after task_database fails.
        int firstTaskFile = names.indexOf("task_database");
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.toString(), i < firstTaskFile ? "book_database" : "task_database",
                    names.get(i).replaceAll("-(wal|shm)$", ""));
        }
    }

    @Test
    public void adsLoadNothingAndTheBookScreenShowsTheSharedBanner() {
        MainActivity activity = startApp();
        // The interstitial load only posts a failure callback to the main looper, which settle
        // runs, so no ad is kept.
        activity.loadInterstitialAd();
        settle();
        assertNull(activity.getInterstitialAd());

        // getInstance returns the same manager each time; preloadAd gets no ad because the loader
        // never calls its native-ad listener, and clearAd on an empty manager leaves it empty.
        NativeFullAdManager ads = NativeFullAdManager.getInstance();
        assertSame(ads, NativeFullAdManager.getInstance());
        ads.preloadAd(activity, "ca-app-pub-0000000000000000/0000000000");
        settle();
        assertNull(ads.getAd());
        ads.clearAd();
        assertNull(ads.getAd());

        // The first book screen creates the shared banner, the next one reuses it.
        assertNull(activity.getGlobalBannerAdView());
        // Waiting for the seeding first keeps the list to the one active book inserted next, since
        // the archived seeded books get no row.
        waitFor("seeded books", () -> books().size() == 30);
        inBackground(() -> BookDatabase.getInstance(activity).bookDao()
                .insert(new Book("", "With ads", "active", R.drawable.book_m)));
        RecyclerView list = activity.findViewById(R.id.recycler_view_books);
        waitFor("book row", () -> list.getChildCount() == 1);
        click(list.getChildAt(0));
        AdView banner = activity.getGlobalBannerAdView();
        assertNotNull(banner);
        FrameLayout slot = activity.findViewById(R.id.banner_container);
        assertEquals(1, slot.getChildCount());
        assertSame(banner, slot.getChildAt(0));

        // Going home and opening the book again builds a new banner_container; the same banner
        // must move into it, so its parent becomes the new slot.
        menu(activity, android.R.id.home);
        assertTrue(screen(activity) instanceof MainFragment);
        RecyclerView again = activity.findViewById(R.id.recycler_view_books);
        waitFor("book row", () -> again.getChildCount() == 1);
        click(again.getChildAt(0));
        FrameLayout newSlot = activity.findViewById(R.id.banner_container);
        assertSame(banner, activity.getGlobalBannerAdView());
        assertSame(banner, newSlot.getChildAt(0));
        assertSame(newSlot, banner.getParent());
    }

    @Test
    public void firstCreationSeedsThirtyArchivedBooksThatLimpiarArchivedRemoves() throws Exception {
        BookDao dao = BookDatabase.getInstance(RuntimeEnvironment.getApplication()).bookDao();
        waitFor("seeded books", () -> books().size() == 30);
        Set<String> codes = new TreeSet<>();
        for (Book book : books()) {
            assertEquals("archived", book.getStatus());
            // Reflection finds the drawable named book_ plus the book_id; getField throws if there
            // is none, so each seeded code needs a matching drawable.
            assertEquals(R.drawable.class.getField("book_" + book.getBook_id()).getInt(null), book.getCover());
            codes.add(book.getBook_id());
        }
        // TreeSet sorts the codes with digits before letters, so the thirty codes read as one
        // fixed string.
        assertEquals("[0, 1, 2, 3, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x, y, z]",
                codes.toString());

        inBackground(() -> {
            dao.insert(new Book("", "Mine", "active", R.drawable.book_m));
            dao.limpiarArchived();
        });
        assertEquals(1, books().size());
        assertEquals("Mine", books().get(0).getTitle());

        // Seeding happens only when the file is first created, not on a later open.
        BookDatabase.closeInstance();
        // closeInstance drops the open database and books() reopens the existing file, which still
        // holds just the one book.
        settle();
        assertEquals(1, books().size());
    }

    @Test
    public void taskQueriesSelectOrderAndDeleteByTheirRules() {
        TaskDao dao = TaskDatabase.getInstance(RuntimeEnvironment.getApplication()).taskDao();
        // Each task is (text, id_book, status, type), inserted in this order. Checked first, then
        // newest first, gives c2, t2, s2, c1 and then n2, t1, s1, n1.
        inBackground(() -> {
            dao.insert(new Task("n1", "1", "false", "ext"));
            dao.insert(new Task("c1", "1", "true", "ask"));
            dao.insert(new Task("s1", "1", "false", "extstarred"));
            dao.insert(new Task("s2", "1", "true", "askstarred"));
            dao.insert(new Task("t1", "1", "false", "exttrash"));
            dao.insert(new Task("t2", "1", "true", "asktrash"));
            dao.insert(new Task("n2", "2", "false", "ext"));
            dao.insert(new Task("c2", "2", "true", "ask"));
        });
        // Checked ("true") first, then the newest id first.
        assertEquals("[c2, t2, s2, c1, n2, t1, s1, n1]", texts(tasks()).toString());
        // Only the two trash types come back, newest first.
        assertEquals("[t2, t1]", texts(value(dao.getAllTasksTrash())).toString());
        assertEquals("[s2, s1]", texts(value(dao.getAllTasksStarred())).toString());

        // vaciarPapelera removes the exttrash and asktrash rows and leaves the others in the same
        // order.
        inBackground(dao::vaciarPapelera);
        assertEquals("[c2, s2, c1, n2, s1, n1]", texts(tasks()).toString());

        // id_book is text; the book's numeric id still matches it.
        inBackground(() -> dao.deleteAllWhereId(1));
        // Every task with id_book "1" is gone whatever its type, leaving only the two in book 2.
        assertEquals("[c2, n2]", texts(tasks()).toString());
    }
}
