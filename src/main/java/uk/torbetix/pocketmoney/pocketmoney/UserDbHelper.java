/*
 * Keeps the user's name and mobile number in a one-table SQLite database and reads them back.
 * SQLiteOpenHelper calls onCreate to build the table from CREATE_QUERY when the database file is
 * first made, and calls onUpgrade when DATABASE_VERSION rises. The insert methods write through a
 * database handle that the caller supplies. The read and check methods open their own readable
 * handle and run a full-table SELECT, so their column positions depend on the order of columns in
 * CREATE_QUERY.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UserDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME="USERINFO";
    private static final int DATABASE_VERSION=1;
    /**
     * The column order fixes the positions that SELECT * returns: 0 is the id, 1 the name and 2
     * the mobile. getName reads position 1 and getNumber reads position 2, so reordering these
     * columns changes what they return.
     */
    private static final String  CREATE_QUERY="CREATE TABLE "+ UserDetail.NewUserInfo.TABLE_NAME+ "("+ UserDetail.NewUserInfo.USER_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ UserDetail.NewUserInfo.USER_NAME+" TEXT,"+ UserDetail.NewUserInfo.USER_MOB +" TEXT);";
    Intent i;
    public UserDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.e("DATABASE OPERATIONS","Database created / opened..");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_QUERY);
        Log.e("database operations "," table created..");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating the table discards every stored row on any version change.
        db.execSQL("DROP TABLE IF EXISTS "+ UserDetail.NewUserInfo.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Writes one row with both name and mobile through the caller's handle. The id comes from
     * AUTOINCREMENT, so calling this twice stores two rows rather than updating one.
     */
    public void addInformation(String name,String mob, SQLiteDatabase db){
        ContentValues contentValues = new ContentValues();
        contentValues.put(UserDetail.NewUserInfo.USER_NAME,name);
        contentValues.put(UserDetail.NewUserInfo.USER_MOB,mob);
        db.insert(UserDetail.NewUserInfo.TABLE_NAME,null,contentValues);
        Log.e("Database Operation","one row is inserted..");


    }
    /**
     * Stores a row with only the mobile set and leaves the name column null. If this row is the
     * first one, getName returns null for it.
     */
    public void numberRegistration(String mob, SQLiteDatabase db){
        ContentValues contentValues = new ContentValues();
        contentValues.put(UserDetail.NewUserInfo.USER_MOB,mob);
        db.insert(UserDetail.NewUserInfo.TABLE_NAME,null,contentValues);
        Log.e("Database Operation","one row is inserted..");
    }

    /**
     * Every row overwrites number, so the result is the mobile of the last row in the order SQLite
     * returns them. An empty table leaves the default text in place.
     */
    public String getNumber(){
        String number="nop again ";
        String query="SELECT  * FROM " + UserDetail.NewUserInfo.TABLE_NAME;
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor=db.rawQuery(query,null);
        if( cursor.moveToFirst()){

            do{
                number =cursor.getString(2);

            }while (cursor.moveToNext());
        }
        cursor.close();
        return number;
    }
    /**
     * The loop ends holding the last row, but the second block moves back to the first row. The
     * result is the name (column 1) of the first row, or the default text when the table is empty.
     */
    public String getName() {

        String name = "nop again ";
        String query = "SELECT  * FROM " + UserDetail.NewUserInfo.TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query,null );

        if( cursor.moveToFirst() ){
            do {

                name = cursor.getString(1);

            } while(cursor.moveToNext());
            // Logs the name held after the loop, which is the last row's name.
            Log.d("database",name);
        }

        if (cursor != null ){
            // an empty table keeps the default value
            if (cursor.moveToFirst()) {
                name = cursor.getString(1);
            }
            cursor.close();
        }else{
            Log.d("database operation", "cursor is null");
        }
        return name;
    }

    /**
     * Nothing here recreates the table. onCreate runs only when the database file is first made,
     * so the query methods need the table to exist again before they are called.
     */
    public void dropTable(){
        String sql="drop table" +" "+ UserDetail.NewUserInfo.TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL(sql);
        Log.i("database operations", " table dropped");

    }

    /**
     * Returns true when the table has at least one row, whatever its columns hold, because
     * moveToFirst is false for an empty result. Both branches close the cursor before returning.
     */
    public Boolean checkUser(){
        String sql = "SELECT * FROM "+ UserDetail.NewUserInfo.TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mcursor= db.rawQuery(sql,null);
        if( mcursor != null && mcursor.moveToFirst()){
            Log.i("user info","user id and phone number set ");
            mcursor.close();

            return true;
        }else{
            Log.i("user info","user info not set");
            if (mcursor != null) {
                mcursor.close();
            }

            return false;

        }



    }


}
