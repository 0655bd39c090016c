/*
 * Keeps one Room database of Task rows per process in a static field, built lazily from the
 * application context; schema version changes drop and recreate the tables instead of migrating.
 */
package com.fendador.qtnotes;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

// Database can´t be accesed from the main thread

@Database(entities = {Task.class}, version = 1)
public abstract class TaskDatabase extends RoomDatabase {

    private static TaskDatabase instance;

    public abstract TaskDao taskDao();

    public static synchronized TaskDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    TaskDatabase.class, "task_database")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public static synchronized void closeInstance() {
        if (instance != null) {
            instance.close();
            // Clearing the field makes the next getInstance call build a fresh database.
            instance = null;
        }
    }
}
