package com.fendador.qtnotes;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Hands the screens' book calls on to BookDao. Room refuses writes on the main thread, so they
 * run on AsyncTask's serial executor, in the order they were asked for.
 */
public class BookViewModel extends AndroidViewModel {
    private final BookDao bookDao;

    public BookViewModel(@NonNull Application application) {
        super(application);
        bookDao = BookDatabase.getInstance(application).bookDao();
    }

    public void insert(Book book) {
        AsyncTask.execute(() -> bookDao.insert(book));
    }

    public void update(Book book) {
        AsyncTask.execute(() -> bookDao.update(book));
    }

    public void delete(Book book) {
        AsyncTask.execute(() -> bookDao.delete(book));
    }

    public LiveData<List<Book>> getAllBooks() {
        return bookDao.getAllBooks();
    }
}
