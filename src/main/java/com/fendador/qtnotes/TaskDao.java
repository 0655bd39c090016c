/*
 * Declares the Room queries for task_table. Deletes and list reads select rows by type string or
 * by id_book. Writes run on the calling thread. Each list read returns LiveData that emits again
 * whenever the table changes, sorted by status descending and then by id descending. With string
 * statuses, 'true' sorts before 'false', and newer ids come first within each.
 */
package com.fendador.qtnotes;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface TaskDao {
    @Insert
    void insert (Task task);

    @Update
    void update(Task task);

    @Delete
    void delete(Task task);

    @Query("DELETE FROM task_table WHERE type = :type")
    void deleteAllWhere(String type);

    /**
     * Removes both trash types in one statement, matching the set that getAllTasksTrash reads.
     */
    @Query("DELETE FROM task_table WHERE type = 'exttrash' OR type = 'asktrash'")
    void vaciarPapelera();

    @Query("DELETE FROM task_table WHERE id_book = :id_book")
    void deleteAllWhereId(int id_book);

    @Query("SELECT * FROM task_table ORDER BY status DESC, id DESC")
    LiveData<List<Task>> getAllTasks();

    @Query("SELECT * FROM task_table WHERE id_book = :id_book ORDER BY status DESC, id DESC")
    LiveData<List<Task>> getAllTasksFilterId(int id_book);

    @Query("SELECT * FROM task_table WHERE type = :type ORDER BY status DESC, id DESC")
    LiveData<List<Task>> getAllTasksFilter(String type);

    @Query("SELECT * FROM task_table WHERE type = 'exttrash' OR type = 'asktrash' ORDER BY status DESC, id DESC")
    LiveData<List<Task>> getAllTasksTrash();

    /**
     * Only the two starred types are selected, so a task rewritten to 'ext' or 'ask' leaves this
     * result.
     */
    @Query("SELECT * FROM task_table WHERE type = 'extstarred' OR type = 'askstarred' ORDER BY status DESC, id DESC")
    LiveData<List<Task>> getAllTasksStarred();
}
