package com.fendador.qtnotes;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Hands the screens' item calls on to TaskDao. Room refuses writes on the main thread, so they
 * run on AsyncTask's serial executor, in the order they were asked for.
 */
public class TaskViewModel extends AndroidViewModel {
    private final TaskDao taskDao;

    public TaskViewModel(@NonNull Application application) {
        super(application);
        taskDao = TaskDatabase.getInstance(application).taskDao();
    }

    public void insert(Task task) {
        AsyncTask.execute(() -> taskDao.insert(task));
    }

    public void update(Task task) {
        AsyncTask.execute(() -> taskDao.update(task));
    }

    public void deleteAllWhere(String type) {
        AsyncTask.execute(() -> taskDao.deleteAllWhere(type));
    }

    public void deleteAllWhereId(int id_book) {
        AsyncTask.execute(() -> taskDao.deleteAllWhereId(id_book));
    }

    public LiveData<List<Task>> getAllTasks() {
        return taskDao.getAllTasks();
    }

    public LiveData<List<Task>> getAllTasksFilterId(int id_book) {
        return taskDao.getAllTasksFilterId(id_book);
    }

    public LiveData<List<Task>> getAllTasksFilter(String type) {
        return taskDao.getAllTasksFilter(type);
    }

    public LiveData<List<Task>> getAllTasksStarred() {
        return taskDao.getAllTasksStarred();
    }
}
