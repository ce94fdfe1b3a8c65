package com.dallavel.Pregnancy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Opens a prebuilt SQLite file shipped in the app assets, which is copied once into the app's
 * database folder. The version is fixed at 1 and onCreate and onUpgrade do nothing, so the schema
 * comes only from the asset file.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    //The folder where the context keeps this application's databases, set in the constructor.
    private static String databasePath;
    private static String databaseName="Pregnancy.db";
    private SQLiteDatabase database;

    private final Context context;


    public DatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
        this.context = context;
        databasePath = context.getDatabasePath(databaseName).getParent() + "/";
    }

    /**
     * The asset is copied only when no openable file exists at the target path. An existing file
     * is kept, so changing the asset does not replace an installed copy.
     */
    public void prepareDatabase() throws IOException {
        boolean dbExist = checkDatabase();
        if (!dbExist) {
            //By calling this method and empty database will be created into the default system path of your application
            //so we are going to be able to overwrite that database with our database.
            this.getReadableDatabase();
            this.close();

            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy becomes an Error, which callers catching IOException do not catch.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDatabase() {

        SQLiteDatabase checkDb = null;

        try {
            String myPath = databasePath + databaseName;

            File f = new File(myPath);
            // Only a regular file is opened. A missing file, or one SQLite cannot open, leaves
            // checkDb null and the method returns false.
            if (f.exists()&& !f.isDirectory()) {
                checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            }
        }
        catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (checkDb != null) {
            checkDb.close();
        }

        return checkDb != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDatabase() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(databaseName);

        // Path to the just created empty db
        String outFileName = databasePath + databaseName;
        OutputStream myOutput = null;
        File f = new File(outFileName);
        if (f.exists()&& !f.isDirectory()) {
            //Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);
        }


        //transfer bytes from the inputFile to the outputFile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024 bytes is
        // written as it is read.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void openDatabase() throws SQLException {
        //Open the database
        String myPath = databasePath + databaseName;
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {

        // The instance from openDatabase is not managed by the helper, so it is closed here before
        // the helper's own.
        if(database != null) {
            database.close();
        }

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
