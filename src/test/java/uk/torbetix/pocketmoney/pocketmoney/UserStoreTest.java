/*
 * Checks the SQLite helpers UserDbHelper and databaseOperations against Robolectric's application
 * context: the values read before and after a write, what checkUser reports before and after a
 * registration and after dropTable, and the state of the handle after an insert.
 */
package uk.torbetix.pocketmoney.pocketmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedNameAndNumberAreReadBack() {
        UserDbHelper helper = new UserDbHelper(context);
        // Before anything is stored, both getters are expected to give the same placeholder text.
        assertEquals("nop again ", helper.getName());
        assertEquals("nop again ", helper.getNumber());

        helper.addInformation("Amina", "0772123456", helper.getWritableDatabase());
        assertEquals("Amina", helper.getName());
        assertEquals("0772123456", helper.getNumber());
    }

    @Test
    public void checkUserFollowsRegistrationAndDrop() {
        UserDbHelper helper = new UserDbHelper(context);
        assertFalse(helper.checkUser());
        helper.numberRegistration("0772123456", helper.getWritableDatabase());
        assertTrue(helper.checkUser());

        // After dropTable, checkUser is expected to throw an SQLiteException rather than return
        // false, because it queries a table that no longer exists.
        helper.dropTable();
        try {
            helper.checkUser();
            fail("the table is still there");
        } catch (SQLiteException expected) {
            // no such table
        }
    }

    @Test
    public void insertQueryStoresTheUserAndClosesTheHandle() {
        databaseOperations operations = new databaseOperations(context);
        SQLiteDatabase db = operations.getWritableDatabase();
        operations.insertQuery("Amina", "0772123456", db);
        // insertQuery is expected to close the handle it was given, so the read below opens a new
        // one.
        assertFalse(db.isOpen());

        Cursor row = operations.getReadableDatabase().rawQuery("SELECT username, telephoneOne FROM user_info_table", null);
        assertTrue(row.moveToFirst());
        assertEquals("Amina", row.getString(0));
        assertEquals("0772123456", row.getString(1));
        // Exactly one row is expected after the single insert.
        assertFalse(row.moveToNext());
    }
}
