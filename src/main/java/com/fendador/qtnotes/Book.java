package com.fendador.qtnotes;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A notebook. book_id is "" for books the user creates and a letter or digit for the seeded
 * ones; cover holds the drawable id picked for it.
 */
@Entity(tableName = "book_table")
public class Book {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String book_id;

    private String title;

    private String status;

    private int cover;

    public Book(String book_id, String title, String status, int cover) {
        this.book_id = book_id;
        this.title = title;
        this.status = status;
        this.cover = cover;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getBook_id() {
        return book_id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public int getCover() {
        return cover;
    }
}
