/*
 * Robolectric tests for LocalDataStore's SQLite storage: where the database file lands, how cached
 * line-rule rows are kept or dropped against a wanted set, and the string key table. The rule test
 * writes rows through the store and then backdates refresh_time directly through SQLite with
 * setRefreshTime, so the filter's one-day cutoff can be checked on both sides.
 */
package cc.dorledex.minor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.entity.VpnLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final String dbPath = String.format(AppConstants.DB_PATH_FORMAT, app.getApplicationInfo().dataDir);

    /**
     * Opens the database read-write at the path the store uses and sets one row's refresh_time,
     * bypassing the store.
     */
    private void setRefreshTime(String url, long time) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE vpn_line_rule SET refresh_time = ? WHERE rule_url = ?", new Object[]{time, url});
        db.close();
    }

    @Test
    public void opensItsDatabaseAtTheFormattedPath() {
        LocalDataStore store = new LocalDataStore(app);
        store.saveString("k", "v");
        // The formatted path resolves to databases/metro_app.db inside the app data directory.
        assertTrue(new File(app.getApplicationInfo().dataDir, "databases/metro_app.db").isFile());
    }

    @Test
    public void filterLineRulesKeepsFreshRowsAndDropsStaleAndRemovedOnes() {
        LocalDataStore store = new LocalDataStore(app, AppConstants.DB_PATH_FORMAT);
        store.updateRuleFile("http://r/fresh", "fresh");
        store.updateRuleFile("http://r/edge", "edge");
        store.updateRuleFile("http://r/stale", "stale");
        store.updateRuleFile("http://r/removed", "removed");
        long now = System.currentTimeMillis();
        // The edge row is one minute inside the one-day window (86400000 ms), and the stale row is
        // one millisecond past it.
        setRefreshTime("http://r/edge", now - 86400000L + 60000L);
        setRefreshTime("http://r/stale", now - 86400001L);
        Map<String, VpnLine> wanted = new HashMap<>();
        for (String url : new String[]{"http://r/fresh", "http://r/edge", "http://r/stale", "http://r/new"}) {
            wanted.put(url, new VpnLine());
        }
        // Only the stale URL and the unknown new one come back to be fetched; fresh and edge stay
        // cached.
        Map<String, VpnLine> toFetch = store.filterLineRules(wanted);
        assertEquals(2, toFetch.size());
        assertTrue(toFetch.containsKey("http://r/stale") && toFetch.containsKey("http://r/new"));
        assertEquals("fresh", store.getLineRuleFile("http://r/fresh").getRuleFile());
        assertEquals("edge", store.getLineRuleFile("http://r/edge").getRuleFile());
        // The stale row is deleted, and so is removed, which was not in the wanted map. A missing
        // row yields an object with a null URL rather than null.
        assertNull(store.getLineRuleFile("http://r/stale").getRuleUrl());
        assertNull(store.getLineRuleFile("http://r/removed").getRuleUrl());
        // An empty wanted map returns nothing to fetch and deletes every stored row, including
        // fresh.
        assertEquals(0, store.filterLineRules(new HashMap<String, VpnLine>()).size());
        assertNull(store.getLineRuleFile("http://r/fresh").getRuleUrl());
    }

    @Test
    public void stringTableStoresEncodedValues() {
        LocalDataStore store = new LocalDataStore(app);
        assertNull(store.getString("token"));
        store.saveString("token", "first");
        // Saving the same key again overwrites it, and non-ASCII text round-trips.
        store.saveString("token", "second ✓");
        assertEquals("second ✓", store.getString("token"));
        store.deleteString("token");
        assertNull(store.getString("token"));
    }
}
