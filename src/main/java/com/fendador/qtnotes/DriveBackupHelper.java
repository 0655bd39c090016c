/*
 * Collects the files on disk that belong to the app's two named SQLite databases, so they can be
 * copied as a backup.
 */
package com.fendador.qtnotes;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DriveBackupHelper {
    /**
     * Private so the class is used only through its static method.
     */
    private DriveBackupHelper() {
    }

    /**
     * For each database it checks the main file, then its "-wal" file, then its "-shm" file, and
     * adds each one that exists. The list keeps that order and is empty when none exist.
     */
    public static List<File> getDatabaseFiles(Context context) {
        List<String> databaseNames = new ArrayList<>();
        databaseNames.add("book_database");
        databaseNames.add("task_database");
        List<File> databaseFiles = new ArrayList<>();
        for (String dbName : databaseNames) {
            File dbFile = context.getDatabasePath(dbName);
            if (dbFile.exists()) {
                databaseFiles.add(dbFile);
            }
            // In WAL mode, committed changes can sit in the -wal file until a checkpoint. Copying
            // only the main file could miss recent writes.
            File walFile = new File(dbFile.getPath() + "-wal");
            if (walFile.exists()) {
                databaseFiles.add(walFile);
            }
            File shmFile = new File(dbFile.getPath() + "-shm");
            if (shmFile.exists()) {
                databaseFiles.add(shmFile);
            }
        }
        return databaseFiles;
    }
}
