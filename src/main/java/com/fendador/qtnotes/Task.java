package com.fendador.qtnotes;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A note (type ext) or checklist item (type ask) of a book; starring and trashing change the
 * type, and status is "true" or "false" for a checked or unchecked item.
 */
@Entity(tableName = "task_table")
public class Task {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String text;

    private String id_book;

    private String status;

    private String type;

    public Task(String text, String id_book, String status, String type) {
        this.text = text;
        this.id_book = id_book;
        this.status = status;
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getId_book() {
        return id_book;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
