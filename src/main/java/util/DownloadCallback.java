/*
 * Persists the download queue in a local SQLite table through DbHelper, which creates the table on
 * first open. addItem appends a row after the user's highest sort_order, and sortList rewrites
 * sort_order from the list's current order. fillList rebuilds DownloadItem objects in that order,
 * choosing a constructor by type_code. deleteItem and renameItem change only rows, never
 * downloaded files. Every query is limited to one user id, so different users' lists never mix.
 */
package util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.download.DownloadItem;
import app.download.ItemType;
import download.TypeCode;

/**
 * The download list's own store on the device: one row per queued file, per user, kept in the
 * order the list shows. Rows are matched by user id and physical name, because the list may show
 * a file under a name made unique (or renamed) after it was stored.
 */
public class DownloadCallback {
    /**
     * Shared by the queries here and by the CREATE TABLE in DbHelper.onCreate.
     */
    private static final String TABLE = "download_list";

    private final DbHelper dbHelper;

    public DownloadCallback(Activity activity) {
        // The application context keeps the helper from holding a reference to the activity.
        dbHelper = new DbHelper(activity.getApplicationContext());
    }

    //사용자의 저장된 목록을 순서대로 채움
    public void fillList(ArrayList out, String userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Orders by sort_order first, then _id, so rows with the same sort_order stay in insertion
        // order.
        Cursor c = db.query(TABLE, null, "user_id = ?", new String[]{userId}, null, null, "sort_order, _id");
        try {
            while (c.moveToNext()) {
                String typeCode = c.getString(c.getColumnIndexOrThrow("type_code"));
                // Unknown or null kinds become ETC through TypeCode.of.
                TypeCode fileKind = TypeCode.of(c.getString(c.getColumnIndexOrThrow("file_kind")));
                ItemType itemKind = ItemType.fromCode(c.getInt(c.getColumnIndexOrThrow("item_kind")));
                DownloadItem item;
                // Rows with type code "1" carry size, source tag, URL and category and use the
                // longer constructor. All other rows use the shorter one, with "" as its third
                // argument, and those four columns are not read.
                if (typeCode.equals("1")) {
                    item = new DownloadItem(c.getString(c.getColumnIndexOrThrow("user_id")),
                            c.getString(c.getColumnIndexOrThrow("phy_file_name")),
                            c.getString(c.getColumnIndexOrThrow("file_name")),
                            c.getString(c.getColumnIndexOrThrow("total_size")),
                            c.getString(c.getColumnIndexOrThrow("source_tag")),
                            c.getString(c.getColumnIndexOrThrow("source_url")),
                            c.getString(c.getColumnIndexOrThrow("category")),
                            c.getString(c.getColumnIndexOrThrow("save_dir")),
                            c.getString(c.getColumnIndexOrThrow("date_format")),
                            c.getString(c.getColumnIndexOrThrow("server_token")),
                            fileKind, itemKind,
                            c.getString(c.getColumnIndexOrThrow("session_key")));
                } else {
                    item = new DownloadItem(c.getString(c.getColumnIndexOrThrow("user_id")),
                            c.getString(c.getColumnIndexOrThrow("phy_file_name")), "",
                            c.getString(c.getColumnIndexOrThrow("file_name")),
                            c.getString(c.getColumnIndexOrThrow("save_dir")),
                            c.getString(c.getColumnIndexOrThrow("date_format")),
                            c.getString(c.getColumnIndexOrThrow("server_token")),
                            fileKind, itemKind,
                            c.getString(c.getColumnIndexOrThrow("session_key")));
                }
                out.add(item);
            }
        } finally {
            // Closed in finally, so a failing row does not leave the cursor open.
            c.close();
        }
    }

    //끌어서 바꾼 목록 순서를 저장
    public void sortList(ArrayList list, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One transaction, so either every row gets its new position or, on failure, none does.
        db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                DownloadItem item = (DownloadItem) list.get(i);
                ContentValues values = new ContentValues();
                // The list index becomes the position: the first item gets 0, the third gets 2.
                values.put("sort_order", i);
                // Items with no stored row for this user match nothing and change nothing.
                db.update(TABLE, values, "user_id = ? AND phy_file_name = ?", new String[]{userId, item.getPhysicalName()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    //목록 기록만 지움 (받은 파일은 그대로 둠)
    public void deleteItem(String typeCode, String phy, String fileName, String saveDir, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // type_code is part of the match, so a row with the same physical name but another type
        // code stays.
        db.delete(TABLE, "type_code = ? AND phy_file_name = ? AND user_id = ?", new String[]{typeCode, phy, userId});
    }

    //이름 변경, 성공하면 1 (받기를 마친 항목은 기록이 이미 지워졌으므로 목록 항목만 바뀜)
    public int renameItem(String phy, String oldName, String newName, String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_name", newName);
        // Matches on physical name and user only, so rows of every type code with that name are
        // renamed.
        db.update(TABLE, values, "phy_file_name = ? AND user_id = ?", new String[]{phy, userId});
        return 1;
    }

    //새 항목은 목록 맨 뒤에 저장
    public void addItem(String typeCode, String phy, String fileName, String userId, String saveDir, String dateFormat,
                        String totalSize, String sourceTag, String sourceUrl, String category, String serverToken,
                        String fileKind, int itemKindCode, String sessionKey) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int sortOrder = 0;
        // MAX over no rows is NULL, which the isNull check turns into position 0. With existing
        // orders 0, 1 and 4, the new row gets 5.
        Cursor c = db.rawQuery("SELECT MAX(sort_order) FROM " + TABLE + " WHERE user_id = ?", new String[]{userId});
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                sortOrder = c.getInt(0) + 1;
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("type_code", typeCode);
        values.put("phy_file_name", phy);
        values.put("file_name", fileName);
        values.put("user_id", userId);
        values.put("save_dir", saveDir);
        values.put("date_format", dateFormat);
        values.put("total_size", totalSize);
        values.put("source_tag", sourceTag);
        values.put("source_url", sourceUrl);
        values.put("category", category);
        values.put("server_token", serverToken);
        values.put("file_kind", fileKind);
        values.put("item_kind", itemKindCode);
        values.put("session_key", sessionKey);
        values.put("sort_order", sortOrder);
        // _id comes from AUTOINCREMENT and breaks ties in fillList's ordering.
        db.insert(TABLE, null, values);
    }

    static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Version 1. onCreate runs only when the database file does not exist yet.
            super(context, "download_list.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column except _id, item_kind and sort_order is TEXT, so sizes and dates are
            // read back as strings.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "type_code TEXT, phy_file_name TEXT, file_name TEXT, user_id TEXT, save_dir TEXT, "
                    + "date_format TEXT, total_size TEXT, source_tag TEXT, source_url TEXT, category TEXT, "
                    + "server_token TEXT, file_kind TEXT, item_kind INTEGER, session_key TEXT, sort_order INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
