/*
 * Wraps an SQLite database at schema version 1 whose file name is the given name plus a fixed
 * suffix, holding string values in one table. Reads go through query, which prefixes a stored
 * statement to the caller's condition. getFirstValue takes one column from the first row.
 * insertValue adds a row, and updateValue rewrites the value of rows matching a key.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValueDatabase extends SQLiteOpenHelper {
    public static final String TABLE_NAME = StringDecoder.decode("", "");

    public KeyValueDatabase(Context context, String string) {
        super(context, string + StringDecoder.decode("", ""), null, 1);
    }

    /**
     * The condition is appended to the SQL text as is, so it must complete a valid statement. The
     * caller owns the returned cursor and must close it.
     */
    public Cursor query(String condition){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor ;
        String sql = StringDecoder.decode("", "") + condition;
        cursor = db.rawQuery(sql, null);
        return cursor;
    }
    /**
     * Returns null when the query finds no rows. The cursor is closed in every case.
     */
    public String getFirstValue(){
        Cursor cursor = query(StringDecoder.decode("", ""));
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex(StringDecoder.decode("", ""));
            return cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }

    /**
     * True when SQLite returns a row id other than -1. The database is closed after each insert.
     */
    public boolean insertValue(String value){
        SQLiteDatabase db = getWritableDatabase();
        String column = StringDecoder.decode("", "");
        ContentValues values = new ContentValues();
        values.put(column,value);
        String tableName = TABLE_NAME;
        String nullColumnHack = null;
        long insert = db.insert(tableName, nullColumnHack,values);
        db.close();
        return insert != -1;
    }

    /**
     * The key is bound as a selection argument. True only when at least one row changed, so an
     * unknown key gives false without inserting.
     */
    public boolean updateValue(final String key, final String value){
        SQLiteDatabase db = getWritableDatabase();
        String column = StringDecoder.decode("", "");
        ContentValues values = new ContentValues();
        values.put(column,value);
        String whereClause = StringDecoder.decode("", "");
        return db.update(TABLE_NAME,  values, whereClause, new String[]{
                key
        }) > 0;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode("", ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(StringDecoder.decode("", ""));
    }
}
