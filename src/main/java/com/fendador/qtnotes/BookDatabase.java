/*
 * Provides one process-wide Room database holding the Book table and hands out its BookDao.
 * getInstance builds the database lazily under the class lock, and later calls return the same
 * object until closeInstance closes and clears it. When Room creates the database file, a callback
 * starts a background task that seeds thirty archived books. With fallbackToDestructiveMigration,
 * a schema version that has no migration makes Room drop and recreate the tables instead of
 * failing to open.
 */
package com.fendador.qtnotes;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

// Database can´t be accesed from the main thread

@Database(entities = {Book.class}, version = 2)
public abstract class BookDatabase extends RoomDatabase {

    // Read and written only inside the two synchronized methods, so two threads cannot build two
    // separate databases.
    private static BookDatabase instance;

    public abstract BookDao bookDao();

    public static synchronized BookDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton does not keep whatever Activity was
            // passed in.
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    BookDatabase.class, "book_database")
                    .fallbackToDestructiveMigration()
                    .addCallback(roomCallback)
                    .build();

        }
        return instance;
    }

    // Shares the class lock with getInstance. After this call, the next getInstance builds a fresh
    // database, while a BookDao taken earlier still points at the closed one.
    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    // Fills the freshly created database with the default books
    private static Callback roomCallback = new Callback() {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            super.onCreate(db);
            new PopulateDbAsyncTask(instance).execute();
        }
    };

    // execute() runs doInBackground on a background thread, which keeps these inserts off the main
    // thread as Room requires.
    private static class PopulateDbAsyncTask extends AsyncTask<Void, Void, Void> {
        private BookDao bookDao;

        private PopulateDbAsyncTask(BookDatabase db) {
            bookDao = db.bookDao();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Thirty rows, one for each id "a" to "z" and "0" to "3", each titled "Title" with
            // status "archived" and the cover drawable of the same name. Because all of them are
            // archived, limpiarArchived deletes any seed row whose status is still archived.
            bookDao.insert(new Book("a", "Title", "archived",R.drawable.book_a));
            bookDao.insert(new Book("b", "Title", "archived",R.drawable.book_b));
            bookDao.insert(new Book("c", "Title", "archived",R.drawable.book_c));
            bookDao.insert(new Book("d", "Title", "archived",R.drawable.book_d));
            bookDao.insert(new Book("e", "Title", "archived",R.drawable.book_e));
            bookDao.insert(new Book("f", "Title", "archived",R.drawable.book_f));
            bookDao.insert(new Book("g", "Title", "archived",R.drawable.book_g));
            bookDao.insert(new Book("h", "Title", "archived",R.drawable.book_h));
            bookDao.insert(new Book("i", "Title", "archived",R.drawable.book_i));
            bookDao.insert(new Book("j", "Title", "archived",R.drawable.book_j));
            bookDao.insert(new Book("k", "Title", "archived",R.drawable.book_k));
            bookDao.insert(new Book("l", "Title", "archived",R.drawable.book_l));
            bookDao.insert(new Book("m", "Title", "archived",R.drawable.book_m));
            bookDao.insert(new Book("n", "Title", "archived",R.drawable.book_n));
            bookDao.insert(new Book("o", "Title", "archived",R.drawable.book_o));
            bookDao.insert(new Book("p", "Title", "archived",R.drawable.book_p));
            bookDao.insert(new Book("q", "Title", "archived",R.drawable.book_q));
            bookDao.insert(new Book("r", "Title", "archived",R.drawable.book_r));
            bookDao.insert(new Book("s", "Title", "archived",R.drawable.book_s));
            bookDao.insert(new Book("t", "Title", "archived",R.drawable.book_t));
            bookDao.insert(new Book("u", "Title", "archived",R.drawable.book_u));
            bookDao.insert(new Book("v", "Title", "archived",R.drawable.book_v));
            bookDao.insert(new Book("w", "Title", "archived",R.drawable.book_w));
            bookDao.insert(new Book("x", "Title", "archived",R.drawable.book_x));
            bookDao.insert(new Book("y", "Title", "archived",R.drawable.book_y));
            bookDao.insert(new Book("z", "Title", "archived",R.drawable.book_z));
            bookDao.insert(new Book("0", "Title", "archived",R.drawable.book_0));
            bookDao.insert(new Book("1", "Title", "archived",R.drawable.book_1));
            bookDao.insert(new Book("2", "Title", "archived",R.drawable.book_2));
            bookDao.insert(new Book("3", "Title", "archived",R.drawable.book_3));




            return null;
        }
    }
}
