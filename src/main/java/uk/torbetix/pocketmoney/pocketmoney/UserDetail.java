/*
 * Holds the table and column names as constants on a nested class, which UserDbHelper uses for its
 * schema, inserts and queries.
 */
package uk.torbetix.pocketmoney.pocketmoney;

public class UserDetail {

    public static abstract class NewUserInfo{
        public static  final String USER_NAME ="user_name";
        public static final String USER_MOB = "user_mob";
        public static final String USER_ID="user_id";
        public static  final String TABLE_NAME="user_info_table";

    }
}
