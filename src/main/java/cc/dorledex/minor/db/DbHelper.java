/*
 * Backs LocalDataStore with SQLiteOpenHelper at schema version 1. onCreate runs only for a
 * database file that has no version yet. onUpgrade is empty, so raising the version number changes
 * no table.
 */
package cc.dorledex.minor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.dorledex.minor.common.util.AppLogger;

/**
 * Opens the database file at the given path, where a %s stands for the app's data directory, and
 * creates its three tables on first open.
 */
public class DbHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "MyDbHelper";

	public DbHelper(Context context, String dbPath) {
		// For example, a format "%s/rules.db" with data directory D opens D/rules.db. A format
		// without %s is used as it stands, since String.format ignores the unused argument.
		super(context, String.format(dbPath, context.getApplicationInfo().dataDir), null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createRuleTable(db);
		createVerifyFailTable(db);
		createStringTable(db);
		AppLogger.error(TAG, "规则文件数据库，创建成功");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	private void createRuleTable(SQLiteDatabase db){
		if(db == null) return;
		// rule_url has no unique constraint. LocalDataStore keeps one row per URL by looking up
		// the row before it inserts.
		db.execSQL("create table if not exists vpn_line_rule(" +
				"id integer primary key autoincrement," +
                "rule_url text," +
                "rule_file text," +
				"refresh_time INTEGER" +
				")");
	}

	private void createVerifyFailTable(SQLiteDatabase db){
        if(db == null) return;
        db.execSQL("create table if not exists verify_fail(" +
                "id integer primary key autoincrement," +
                "user_id INTEGER," +
                "order_id INTEGER," +
                "order_code text," +
                "pay_platform text," +
                "verification text," +
                "sign text," +
                "paypal_id text," +
                "category text," +
                "extra text" +
                ")");
    }

    private void createStringTable(SQLiteDatabase db) {
        if (db == null) return;
        // _key must be non-null but need not be unique. saveString chooses between insert and
        // update by reading the key first.
        db.execSQL("create table if not exists string_table(" +
                "id integer primary key autoincrement," +
                "_key char(64) not null," +
                "value text" +
                ")");
    }
}
