/*
 * Opens its own SQLite database, under a name separate from UserDbHelper's, and stores a username
 * and a telephone value in a table that it creates on first use. Callers pass an open database to
 * insertQuery, which writes one row and then closes that database. onUpgrade does nothing, so a
 * version change keeps the existing table.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class databaseOperations extends SQLiteOpenHelper {

    private static final int database_version = 1;
    public static final String DATABASE_NAME = "user_info";

    public databaseOperations(Context context){
        super(context, DATABASE_NAME,null,database_version);
        Log.e("Database Operations","Database created or open");

    }



    @Override
        public void onCreate(SQLiteDatabase db) {
        // The table name matches UserDbHelper's, but because it lives in this helper's own
        // database its columns are username and telephoneOne.
        String createQuery = "CREATE TABLE user_info_table ( id INTEGER PRIMARY KEY AUTOINCREMENT , username TEXT , telephoneOne TEXT)";
        db.execSQL(createQuery);
        Log.e("Database Operations","table created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * The userpass argument is stored in the telephoneOne column. Because the finally block closes
     * the database passed in, each call needs a handle that is not used afterwards.
     */
    public void insertQuery(String username,String userpass , SQLiteDatabase  database){
        ContentValues cv = new ContentValues();
        try {
            cv.put("username", username);
            cv.put("telephoneOne", userpass);

            database.insert("user_info_table", null, cv);
            Log.d("database Operations", "One Row inserted ");
        }catch(SQLiteException e){

        }catch (Exception e) {

        }finally {
            System.out.println("Helre ");
            database.close();
        }
    }
}
