/*
 * Reads mother and child texts for a month from a bundled SQLite database. The constructor has
 * DatabaseHelper copy the database from assets if it is not on disk yet, then open it. Each lookup
 * asks the helper for a readable database, queries its table by month number and maps the row into
 * a text object. The two lookups differ only in the table they read.
 */
package com.dallavel.Pregnancy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dallavel.Pregnancy.coreData.text;

import java.io.IOException;

public class TextRepository {

    Context context;

    //Database fields
    private SQLiteDatabase database;
    /**
     * The helper owns the connection; closeDatabase closes through it.
     */
    private DatabaseHelper dbHelper;
    private String motherTable = "mother";
    private String childTable = "child";


    public TextRepository(Context c){
        this.context = c;
        dbHelper = new DatabaseHelper(context);
        try {
            dbHelper.prepareDatabase();
       } catch (IOException ioe) {
            // A failed copy becomes an Error, so construction does not finish without the database
            // file.
            throw new Error("Unable to create database");
       }
        // android.database.SQLException reaches the caller, while java.sql.SQLException, which
        // openDatabase declares, is only printed.
        try {
           dbHelper.openDatabase();
      } catch (SQLException sqle) {
            throw sqle;
        }catch (java.sql.SQLException sqle){
            sqle.printStackTrace();
        }
    }

    public void openReadableDatabase() throws SQLException {
        // Called on every lookup; it sets the field that the queries then use.
        database = dbHelper.getReadableDatabase();

        Log.e("Path " , database.getPath());
    }

    public void closeDatabase() {
        dbHelper.close();
    }

    private text cursorToText(Cursor cursor) {

        text t = new text();
        // Column indexes follow the SELECT order: 0 is monthNo and 1 is txt.
        t.setMonthNo(cursor.getInt(0));
        t.setText(cursor.getString(1));

        return t;
    }

    public text getMotherText(int monthNo) {

        text result = null;
        openReadableDatabase();

        // monthNo is an int, so only a number is concatenated into the query.
        String q = "SELECT monthNo,txt FROM "+ motherTable +" where monthNo ="+monthNo;

        Cursor cursor = database.rawQuery(q,null);

        cursor.moveToFirst();
        // If several rows match, the last one wins; if none match, the cursor is already past the
        // end and null is returned.
        while (!cursor.isAfterLast()) {
            result = cursorToText(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return result;
    }
    public text getChildText(int monthNo) {

        text result = null;
        openReadableDatabase();

        // Same as getMotherText except that it reads the child table.
        String q = "SELECT monthNo,txt FROM "+ childTable +" where monthNo ="+monthNo;

        Cursor cursor = database.rawQuery(q,null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = cursorToText(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return result;
    }


}
