/*
 * Room data-access interface for book_table: insert, update and delete one Book, delete every row
 * whose status is 'archived', and observe all books ordered by title descending as LiveData.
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
public interface BookDao {

    @Insert
    void insert(Book book);

    @Update
    void update(Book book);

    @Delete
    void delete(Book book);

    @Query("DELETE FROM book_table WHERE status = 'archived'")
    void limpiarArchived();

    @Query("SELECT * FROM book_table ORDER BY title DESC") // regular String, not withh WHERE CLAUSE
    LiveData<List<Book>> getAllBooks();
}
