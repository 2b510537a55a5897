/*
 * Reads and writes three tables through DbHelper. The first holds rule files keyed by rule URL,
 * each with the millisecond time of its last refresh. The second holds failed
 * purchase-verification records, looked up by user and order ids. The third holds string values
 * under _key, stored through PrefUtil.encode and read back through PrefUtil.decode. updateRuleFile
 * and saveVerifyFail are synchronized on the instance; the other methods are not. Both
 * constructors leave dbHelper unset when the context is null, so callers must pass a context for
 * any method to work.
 */
package cc.dorledex.minor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.entity.LineRuleFileState;
import cc.dorledex.minor.entity.VerifyParams;
import cc.dorledex.minor.entity.VpnLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalDataStore {
	/**
	 * These names must match the tables that DbHelper creates.
	 */
	static final String VPN_LINE_RULE_TABLE = "vpn_line_rule";
	static final String VERIFY_FAIL_TABLE = "verify_fail";
    static final String STRING_TABLE = "string_table";
	/**
	 * Stays null when a constructor receives a null context.
	 */
	private DbHelper dbHelper;
    private static final String TAG = LocalDataStore.class.getSimpleName();

	public LocalDataStore(Context context) {
        if(context == null){
            AppLogger.error(TAG, "====DBUtils======context null==");
            return;
        }

		// The path comes from AppConstants.DB_PATH_FORMAT, with %s filled with the app's data
		// directory.
		dbHelper = new DbHelper(context, AppConstants.DB_PATH_FORMAT);
	}
    public LocalDataStore(Context context, String path) {
        if(context == null){
            AppLogger.error(TAG, "====DBUtils======context null==");
            return;
        }

        // The caller supplies its own path format; any %s is replaced with the app's data
        // directory.
        dbHelper = new DbHelper(context, path);
    }
	
	
	/**
	 * Works as an upsert on rule_url. An existing row gets the new file and time; otherwise a row
	 * is inserted. Either way refresh_time becomes the current millis, which filterLineRules
	 * compares against one day.
	 */
	public synchronized void updateRuleFile(String lineRule, String ruleFile) {
        AppLogger.error(TAG, "updateRuleFile ");
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			Cursor cursor = database.rawQuery("SELECT * FROM " + VPN_LINE_RULE_TABLE + " WHERE rule_url=?", new String[]{lineRule});
			if(cursor.moveToNext()){
                AppLogger.error(TAG, "更新数据库");
				database.execSQL("UPDATE " + VPN_LINE_RULE_TABLE + " SET rule_file = ?, refresh_time = ? WHERE rule_url = ?", new Object[]{ruleFile, System.currentTimeMillis(), lineRule});
			} else {
                AppLogger.error(TAG, "插入数据库");
                database.execSQL("INSERT INTO " + VPN_LINE_RULE_TABLE + "(rule_url , rule_file, refresh_time) VALUES(?, ?, ?)", new Object[]{lineRule, ruleFile, System.currentTimeMillis()});
			}

			cursor.close();
			database.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new LineRuleFileState whose setters were never called when lineRule is null or
	 * empty, or when no row matches. Otherwise it copies the URL, file and refresh time of the
	 * first match.
	 */
	public LineRuleFileState getLineRuleFile(String lineRule){
        AppLogger.error(TAG, "--getLineRuleFile--" + lineRule);
        LineRuleFileState lineRuleProcess = new LineRuleFileState();
        if(lineRule == null || lineRule.length() <= 0){
            AppLogger.error(TAG, "line without lineRule");
            return lineRuleProcess;
        }

		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHelper.getReadableDatabase();
			// The single read is wrapped in a transaction. The finally block ends it and closes
			// the handle whether or not the query threw.
			database.beginTransaction();
			cursor = database.rawQuery("SELECT * FROM " + VPN_LINE_RULE_TABLE + " WHERE rule_url=?", new String[]{lineRule});
			if(cursor.moveToNext()){
                lineRuleProcess.setRuleUrl(lineRule);
                lineRuleProcess.setRuleFile(cursor.getString(cursor.getColumnIndex("rule_file")));
                lineRuleProcess.setLastTime(cursor.getLong(cursor.getColumnIndex("refresh_time")));
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
            if (cursor!=null) cursor.close();
            if (database!=null) {
                try {
                    if (database.inTransaction()) database.endTransaction();
                    database.close();
                } catch (Exception e) {
                }
            }
        }

		return lineRuleProcess;
	}
	
	/**
	 * Returns the requested rules that need a fresh download: URLs with no row or with a row older
	 * than one day. It also deletes every row except the fresh ones that were requested. For
	 * example, take requests {A, B, C} and rows A (2 h old), B (2 days old) and D. A is kept,
	 * while B and D are deleted. The second pass then finds no row for B or C. The result is {B,
	 * C}, and only row A remains.
	 */
	public Map<String, VpnLine> filterLineRules(Map<String, VpnLine> lineRules){
		
		List<String> currRules = new ArrayList<String>();
		
		Map<String, VpnLine> filterRules =new HashMap<String, VpnLine>();
		
		long time = 0;
		// Called outside the try, so a failure to open the database reaches the caller.
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			database.beginTransaction();
			cursor = database.rawQuery("SELECT * FROM " + VPN_LINE_RULE_TABLE, new String[]{});
			while(cursor.moveToNext()){
				// The current time is read again for each row, so rows are judged against the
				// moment they are scanned.
				time = System.currentTimeMillis();
				long sTime = cursor.getLong(cursor.getColumnIndex("refresh_time"));
				String ruleUrl = cursor.getString(cursor.getColumnIndex("rule_url"));
				if(lineRules.containsKey(ruleUrl)){
					// The test uses <=, so a row refreshed at T still counts as fresh exactly one
					// day later and is stale from the next millisecond.
					if(time <= sTime + AppConstants.MILLIS_PER_DAY)
						continue;
					else
						filterRules.put(ruleUrl, lineRules.get(ruleUrl));
				}
				// Only stale requested rows and unrequested rows reach this line; fresh requested
				// rows skip it through continue and so survive the delete.
				currRules.add(ruleUrl);
			}
			
			// These deletes run inside the transaction. They take effect only if
			// setTransactionSuccessful is reached.
			if(currRules.size() > 0){
				for(String lineRu : currRules){
					if(lineRu != null && lineRu.length() > 0){
                        AppLogger.error(TAG, "删除" + lineRu);
						database.execSQL("DELETE FROM " + VPN_LINE_RULE_TABLE + " WHERE rule_url=?", new Object[]{lineRu});
					}
				}
			}
			
			// The second pass looks up each requested URL after the deletes. A URL whose stale row
			// was just removed therefore counts as missing, and is put again with the same value.
			if(lineRules.size() > 0){
				Set<String> keys = lineRules.keySet();
				for(String url : keys){
					if(url != null && url.length() > 0){
						boolean isExist = false;
						// Closes the previous cursor before the variable is reassigned, so only
						// the last query's cursor is left for the finally block.
						cursor.close();
						cursor = database.rawQuery("SELECT * FROM " + VPN_LINE_RULE_TABLE + " WHERE rule_url=?", new String[]{url});
						// Any matching row at all marks the URL as present.
						while(cursor.moveToNext()){
							isExist = true;
						}
						
						if(!isExist){
							filterRules.put(url, lineRules.get(url));
						}
					}
				}
			}
		
			// If a SQLException is thrown earlier, this line is skipped. endTransaction then rolls
			// back the deletes, while filterRules may still hold entries from the first pass.
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
            if (cursor!=null) cursor.close();
            if (database!=null) {
                try {
                    if (database.inTransaction()) database.endTransaction();
                    database.close();
                } catch (Exception e) {
                }
            }
		}
		
		return filterRules;
		
	}

    /**
     * A null params is ignored. Every call inserts a new row with no duplicate check, so saving
     * the same order twice leaves two rows.
     */
    public synchronized  void saveVerifyFail(VerifyParams params){
        if (params == null) return;
        SQLiteDatabase writableDatabase = dbHelper.getReadableDatabase();
        try {
            AppLogger.error(TAG, "保存失败验签信息:" +  params);
            writableDatabase.execSQL(
                    "INSERT INTO " + VERIFY_FAIL_TABLE +
                            "(user_id , order_id, order_code, pay_platform, verification, sign, paypal_id, category,extra) VALUES(?, ?, ?, ?, ?, ?, ?, ?,?)",
                    new Object[]{
                            params.getUserId(),
                            params.getOrderId(),
                            params.getOrderCode(),
                            params.getPayPlatform(),
                            params.getVerification(),
                            params.getSign(),
                            params.getPaypalId(),
                            params.getCategory(),
                            params.getExtra()
                    } );
        } catch (SQLException e) {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
            e.printStackTrace();
        }
    }

    /**
     * 查询用户需要验签的订单
     */
    public List<VerifyParams> getVerifyFailsByUser(long userId) {
        // Returns null when userId is not positive, and an empty list when no row matches. Each
        // record takes its userId from the argument rather than the row.
        List<VerifyParams> verifyParamsList = null;
        if (userId > 0) {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            verifyParamsList = new ArrayList<VerifyParams>();
            Cursor cursor = null;

            try {
                AppLogger.error(TAG, "查询用户需要验签的订单");
                cursor = readableDatabase.rawQuery(
                        "SELECT * FROM " + VERIFY_FAIL_TABLE + " WHERE user_id=?",
                        new String[]{String.valueOf(userId)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        VerifyParams verifyParams = new VerifyParams();
                        verifyParams.setUserId(userId);
                        verifyParams.setOrderId(cursor.getLong(cursor.getColumnIndex("order_id")));
                        verifyParams.setOrderCode(cursor.getString(cursor.getColumnIndex("order_code")));
                        verifyParams.setPayPlatform(cursor.getString(cursor.getColumnIndex("pay_platform")));
                        verifyParams.setVerification(cursor.getString(cursor.getColumnIndex("verification")));
                        verifyParams.setSign(cursor.getString(cursor.getColumnIndex("sign")));
                        verifyParams.setPaypalId(cursor.getString(cursor.getColumnIndex("paypal_id")));
                        verifyParams.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                        verifyParams.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
                        verifyParamsList.add(verifyParams);
                    }
                }
            } catch (SQLException e) {
                if (cursor != null) cursor.close();
                if (readableDatabase != null) {
                    readableDatabase.close();
                }
                e.printStackTrace();
            }
        }

        return verifyParamsList;
    }

    /**
     * 查询订单对应需要验签的信息
     */
    public VerifyParams getVerifyFail(Context context, long userId, long orderId) {
        // The context is only checked for null. The result is null unless all three arguments pass
        // the checks and a row matches. When several rows match, only the first is copied.
        VerifyParams verifyParams = null;

        if ((context != null) && (userId > 0) && (orderId > 0)) {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            try {
                Cursor cursor = readableDatabase.rawQuery(
                        "select * from " + VERIFY_FAIL_TABLE + " WHERE user_id=? AND order_id=?",
                        new String[]{String.valueOf(userId), String.valueOf(orderId)});
                if (cursor != null && cursor.moveToNext()) {
                    verifyParams = new VerifyParams();
                    verifyParams.setUserId(userId);
                    verifyParams.setOrderId(cursor.getLong(cursor.getColumnIndex("order_id")));
                    verifyParams.setOrderCode(cursor.getString(cursor.getColumnIndex("order_code")));
                    verifyParams.setPayPlatform(cursor.getString(cursor.getColumnIndex("pay_platform")));
                    verifyParams.setVerification(cursor.getString(cursor.getColumnIndex("verification")));
                    verifyParams.setSign(cursor.getString(cursor.getColumnIndex("sign")));
                    verifyParams.setPaypalId(cursor.getString(cursor.getColumnIndex("paypal_id")));
                    verifyParams.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                    verifyParams.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
                }
            } catch (Exception e) {
                if (readableDatabase != null) {
                    readableDatabase.close();
                }
            }
        }
        return verifyParams;
    }

    /**
     * 删除
     */
    public void deleteVerifyFail(long userId, long orderId) {
        // Removes every row for this user and order pair, including duplicates left by
        // saveVerifyFail. Ids that are not positive do nothing.
        if ((userId > 0) && (orderId > 0)) {
            SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
            try {
                readableDatabase.execSQL("DELETE FROM " + VERIFY_FAIL_TABLE + " WHERE user_id=? AND order_id=?",
                        new Object[]{userId, orderId});
            } catch (Exception e) {
                if (readableDatabase != null) {
                    readableDatabase.close();
                }
            }
        }
    }

    /**
     * The key counts as present only when getString returns a non-empty value. A null or empty
     * result, including a failed read, leads to an insert; anything else leads to an update.
     */
    public void saveString(String key, String value) {
        String v = getString(key);
        if (v == null || v.length() <= 0) {
            insertString(key, value);
            return;
        }
        updateString(key, value);
    }

    public void insertString(String key, String value) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // The value is encoded with the flag false. getString decodes with the same flag, so
            // the two must change together.
            sqLiteDatabase.execSQL("INSERT INTO " + STRING_TABLE + "(_key, value) VALUES(?, ?)", new Object[]{key, PrefUtil.encode(value, false)});
            sqLiteDatabase.close();
        } catch (Exception e) {
            AppLogger.error(TAG, "insert 异常了");
            AppLogger.error(TAG, "sql err:" + e.getMessage());
        }
    }

    public void updateString(String key, String value) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // Rewrites the value of every row whose _key matches.
            sqLiteDatabase.execSQL("UPDATE " + STRING_TABLE + " SET value = ? WHERE _key = ?", new Object[]{PrefUtil.encode(value, false), key});
            sqLiteDatabase.close();
        } catch (Exception e) {
            AppLogger.error(TAG, "update 异常了");
        }
    }

    /**
     * Takes the first matching row. Decoding happens only on the path without an exception; a
     * caught exception returns the value as read so far, without decoding.
     */
    public String getString(String key) {
        String value = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT value FROM " + STRING_TABLE + " WHERE _key=?", new String[]{key});
            if (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
            cursor.close();
            database.close();
        } catch (Exception e) {
            AppLogger.error(TAG, "query 异常了");
            AppLogger.error(TAG, "sql err:" + e.getMessage());
            return value;
        }
        value = PrefUtil.decode(value, false);
        return value;
    }

    public void deleteString(String key) {
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            // Deletes every row under this key; a key that is absent changes nothing.
            sqLiteDatabase.execSQL("DELETE FROM " + STRING_TABLE + " WHERE _key=?", new Object[]{key});
            sqLiteDatabase.close();
        } catch (Exception e) {
            AppLogger.error(TAG, " 删除数据库信息异常了！！" + e.toString());
        }
    }
}
