/*
 * Stores the user id, card id and a number in the private SharedPreferences file DB_helper,
 * through one lazily created shared instance. Every method reopens that file from the given
 * Context and writes with commit, so each change is on disk before the call returns. The two
 * string values pass through encrypt when written and decrypt when read.
 */
package cn.norlerio.ennenergy.core;

import android.content.Context;
import android.content.SharedPreferences;

public class DBHelper {

    public static final String USER_ID = "USER_ID";
    public static final String NUMBER = "NUMBER";
    public static final String CARD_ID = "CARD_ID";
    private DBHelper() {}

    public static DBHelper getInstance() {
        return DBHelperHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class DBHelperHolder {
        private static DBHelper INSTANCE = new DBHelper();
    }

    public void setUserId(Context context, String userId) {
        SharedPreferences settings = context.getSharedPreferences("DB_helper", Context.MODE_PRIVATE);
        settings.edit().putString(USER_ID, encrypt(userId)).commit();
    }
    public void setNumber(Context context, int number) {
        SharedPreferences settings = context.getSharedPreferences("DB_helper", Context.MODE_PRIVATE);
        settings.edit().putInt(NUMBER,number).commit();
    }
    public int getNumber(Context context) {
        SharedPreferences settings = context.getSharedPreferences("DB_helper", Context.MODE_PRIVATE);
        // Returns 0 when no number has been saved.
        return settings.getInt(NUMBER,0);
    }

    public String getUserId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("DB_helper", Context.MODE_PRIVATE);
        // A missing id comes back as an empty string after decrypt, never as null; getCardId
        // behaves the same way.
        return decrypt(settings.getString(USER_ID, ""));
    }
    public void setCardId(Context context, String cardId) {
        SharedPreferences settings = context.getSharedPreferences("DB_helper", Context.MODE_PRIVATE);
        settings.edit().putString(CARD_ID, encrypt(cardId)).commit();
    }
    public String getCardId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("DB_helper", Context.MODE_PRIVATE);
        return decrypt(settings.getString(CARD_ID, ""));
    }

    public void clear(Context context) {
        SharedPreferences settings = context.getSharedPreferences("DB_helper", Context.MODE_PRIVATE);
        settings.edit().clear().commit();
    }

    /**
     * Pass one of the key constants, such as CARD_ID, to forget just that value.
     */
    public void clear(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("DB_helper", Context.MODE_PRIVATE);
        settings.edit().remove(key).commit();
    }

    /**
     * Must undo encrypt exactly, or ids saved earlier would read back wrong.
     */
    private String decrypt(String str) {
        return str;
    }

    private String encrypt(String str) {
        return str;
    }
}
