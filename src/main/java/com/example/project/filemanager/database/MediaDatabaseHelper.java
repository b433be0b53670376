/*
 * Stores file-name-to-path pairs in one SQLite database called MediaDB, with four tables of the
 * same shape: Images, Videos, Audio and Document. Each table has add, lookup and remove methods.
 * All of these methods go through the readDb and writeDb handles, so open() must run before any of
 * them, and close() releases both handles. The four tables are created together in onCreate. Each
 * table has an autoincrement id plus filename and filepath text columns, and nothing keeps
 * filename unique.
 */
package com.example.project.filemanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Both handles stay null until open() runs, so any add, get or remove called earlier throws
     * NullPointerException.
     */
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;

    /**
     * The database file is MediaDB at version 1. SQLiteOpenHelper runs onCreate only when the file
     * does not exist yet.
     */
    public MediaDatabaseHelper(Context context) {
        super(context, "MediaDB", null, 1);
    }


    /**
     * Returns filepath from the first row the cursor yields for an exact filename match, or ""
     * when no row matches. Duplicate names are possible, and without ORDER BY the row that comes
     * first is not fixed.
     */
    public String getImagePath(String fileName) {
        String path = "";
        String[] columns = {"filepath"};
        String selection = "filename=?";
        String[] selectionArgs = {fileName};
        // The name is bound through the ? placeholder, so quotes or other SQL characters in it
        // need no escaping.
        Cursor cursor = this.readDb.query("Images", columns, selection, selectionArgs, null, null, null, null);
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return path;
    }


    // Must be called before any insert, delete or lookup.
    public void open() {
        // SQLiteOpenHelper caches its open database, so both fields normally refer to the same
        // connection.
        this.writeDb = getWritableDatabase();
        this.readDb = getReadableDatabase();
    }

    /**
     * Every call inserts a new row, even when the name already exists. The row id that insert
     * returns is not used.
     */
    public void addImage(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("filename", name);
        values.put("filepath", path);
        this.writeDb.insert("Images", null, values);
    }

    /**
     * Deletes every row whose filename equals the argument, duplicates included. If nothing
     * matches, nothing is removed.
     */
    public void removeImage(String fileName) {
        this.writeDb.delete("Images", "filename = ?", new String[]{fileName});
    }

    public void addVideo(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("filename", name);
        values.put("filepath", path);
        // Same pattern as addImage, but for the Videos table.
        this.writeDb.insert("Videos", null, values);
    }

    /**
     * Same lookup as getImagePath, against Videos. It returns "" when no row matches.
     */
    public String getVideoPath(String fileName) {
        String path = "";
        String[] columns = {"filepath"};
        String selection = "filename=?";
        String[] selectionArgs = {fileName};
        Cursor cursor = this.readDb.query("Videos", columns, selection, selectionArgs, null, null, null, null);
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return path;
    }

    public void removeVideo(String fileName) {
        this.writeDb.delete("Videos", "filename = ?", new String[]{fileName});
    }

    public void addAudio(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("filename", name);
        values.put("filepath", path);
        this.writeDb.insert("Audio", null, values);
    }

    @Override
    public void close() {
        // Closes the handles set by open(). The fields then keep the closed objects, so open()
        // must run again before further use.
        this.writeDb.close();
        this.readDb.close();
    }

    public String getAudioPath(String fileName) {
        String path = "";
        String[] columns = {"filepath"};
        String selection = "filename=?";
        String[] selectionArgs = {fileName};
        Cursor cursor = this.readDb.query("Audio", columns, selection, selectionArgs, null, null, null, null);
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return path;
    }

    public void removeAudio(String fileName) {
        this.writeDb.delete("Audio", "filename = ?", new String[]{fileName});
    }

    public void addDocument(String name, String path) {
        ContentValues values = new ContentValues();
        values.put("filename", name);
        values.put("filepath", path);
        this.writeDb.insert("Document", null, values);
    }

    public String getDocumentPath(String fileName) {
        String path = "";
        String[] columns = {"filepath"};
        String selection = "filename=?";
        String[] selectionArgs = {fileName};
        Cursor cursor = this.readDb.query("Document", columns, selection, selectionArgs, null, null, null, null);
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return path;
    }

    public void removeDocument(String fileName) {
        this.writeDb.delete("Document", "filename = ?", new String[]{fileName});
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // IF NOT EXISTS makes each statement do nothing for a table that is already there. All
        // four tables share the same three columns.
        database.execSQL("CREATE TABLE  IF NOT EXISTS Images ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
        database.execSQL("CREATE TABLE  IF NOT EXISTS Audio ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
        database.execSQL("CREATE TABLE  IF NOT EXISTS Document ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
        database.execSQL("CREATE TABLE  IF NOT EXISTS Videos ( id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT )");
    }

    /**
     * Nothing runs on upgrade, so raising the version number would leave the existing tables and
     * rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
