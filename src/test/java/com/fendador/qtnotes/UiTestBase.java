/*
 * Base for the Robolectric UI tests: it starts MainActivity, drives views and menus, and reads
 * both databases through their LiveData queries. Test steps run on the main thread while Room and
 * background tasks use other threads, so each action is followed by settle or waitFor. Both
 * advance the main looper and sleep briefly to let those threads post back. After each test, both
 * database singletons and the cached ViewModel factory are cleared.
 */
package com.fendador.qtnotes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Starts the app as a user does and waits out Room's and AsyncTask's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTestBase {

    /**
     * Each test has a new Application, but the default ViewModel factory keeps the first one in a
     * static field, and through it the first test's database files: drop it too.
     */
    @After
    public void closeDatabases() throws ReflectiveOperationException {
        // Closing both singletons makes the next test's getInstance open files under that test's
        // own Application.
        BookDatabase.closeInstance();
        TaskDatabase.closeInstance();
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    static void settle() {
        // Five rounds of 100 ms looper time plus a 10 ms real sleep: about half a second of posted
        // work, with real time for other threads to post back.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is ten seconds of real time. Each failed check advances the looper 50 ms
        // and sleeps, and once the condition holds, settle lets any work it set off finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
        settle();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first value a LiveData query delivers. */
    static <T> T value(LiveData<T> liveData) {
        AtomicReference<T> result = new AtomicReference<>();
        Observer<T> observer = result::set;
        liveData.observeForever(observer);
        // Waits for the first non-null value, so a LiveData that only ever delivers null times
        // out.
        waitFor("query", () -> result.get() != null);
        // Removing the observer stops later updates from overwriting the result after it is
        // returned.
        liveData.removeObserver(observer);
        return result.get();
    }

    static List<Task> tasks() {
        return value(TaskDatabase.getInstance(RuntimeEnvironment.getApplication()).taskDao().getAllTasks());
    }

    static List<Book> books() {
        return value(BookDatabase.getInstance(RuntimeEnvironment.getApplication()).bookDao().getAllBooks());
    }

    static Task task(String text) {
        // Each call runs a fresh query; the first task with exactly this text wins, and null means
        // none.
        for (Task task : tasks()) {
            if (task.getText().equals(text)) return task;
        }
        return null;
    }

    static Book book(String title) {
        for (Book book : books()) {
            if (book.getTitle().equals(title)) return book;
        }
        return null;
    }

    /** Runs database work off the main thread, as Room demands, and waits for it. */
    static void inBackground(Runnable work) {
        Thread thread = new Thread(work);
        thread.start();
        try {
            // Joining makes sure the writes have finished before the caller reads.
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static MainActivity startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    static void menu(Activity activity, int itemId) {
        // clickMenuItem returns false when the item is not handled, which fails the test.
        assertTrue(shadowOf(activity).clickMenuItem(itemId));
        settle();
    }

    static void click(View view) {
        // performClick returns false when the view has no click listener, so a dead button fails
        // here.
        assertTrue(view.performClick());
        settle();
    }

    /** The row of a list that shows the text, once the list has caught up. */
    static View row(RecyclerView list, String text) {
        // A one-slot array carries the match out of the lambda, which cannot assign a local
        // variable.
        View[] found = new View[1];
        waitFor("row " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown under a view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view, INVISIBLE or GONE, adds nothing and neither do its children; a visible
        // one adds its own text before its children's, depth first.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
