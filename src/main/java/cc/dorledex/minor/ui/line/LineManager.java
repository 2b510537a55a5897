package cc.dorledex.minor.ui.line;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.AppConstants;
import cc.dorledex.minor.common.util.JsonUtils;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.common.util.TaskExecutor;
import cc.dorledex.minor.entity.GroupLine;
import cc.dorledex.minor.entity.VpnLine;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The line groups and lines the screens show: the server's when stored, else LineCatalog's built-in
 * ones. Registered handlers get what 0 whenever the lines change.
 */
public class LineManager {

    public interface LineCallback {
        void onResult(int result, VpnLine line);
    }

    private static final int PING_TIMEOUT_MS = 2000;
    private static LineManager instance;

    private volatile List<GroupLine> groups = new ArrayList<>();
    private volatile List<VpnLine> lines = new ArrayList<>();
    private final Map<String, Handler> handlers = new HashMap<>();

    public static synchronized LineManager getInstance() {
        if (instance == null) {
            instance = new LineManager();
        }
        return instance;
    }

    /**
     * Loads the stored server lines, else the built-in ones.
     */
    public void loadLines(Context context) {
        List<GroupLine> storedGroups = JsonUtils.jsonToList(PrefUtil.getString(context, AppConstants.KEY_LINE_GROUP_OTHER, ""), GroupLine[].class);
        List<VpnLine> storedLines = JsonUtils.jsonToList(PrefUtil.getString(context, AppConstants.KEY_MANAGED_LINE_OTHER, ""), VpnLine[].class);
        if (storedGroups == null || storedLines == null) {
            LineCatalog catalog = new LineCatalog();
            storedGroups = catalog.loadGroupLines();
            storedLines = catalog.loadVpnLines();
        }
        setLines(storedGroups, storedLines);
    }

    /**
     * Asks the server for fresh lines unless useLoaded and they are loaded; the handler gets what
     * 1 when lines are there, 0 when they could not be had.
     */
    public void loadLines(Context context, boolean useLoaded, Handler handler) {
        boolean ok = (useLoaded && isLoaded(context)) || new ServiceApi().requestServerLines(context);
        if (handler != null) {
            handler.sendEmptyMessage(ok ? 1 : 0);
        }
    }

    public void setLines(List<GroupLine> groupLines, List<VpnLine> vpnLines) {
        groups = new ArrayList<>(groupLines);
        lines = new ArrayList<>(vpnLines);
        notifyHandlers();
    }

    /**
     * True once the server's lines have been fetched and stored; the built-in ones do not count.
     */
    public boolean isLoaded(Context context) {
        return PrefUtil.getLong(context, AppConstants.KEY_LAST_REQUEST_LINE_TIME, 0L) > 0;
    }

    public boolean hasAvailableLines() {
        return !lines.isEmpty();
    }

    public List<VpnLine> getLines(String key) {
        return new ArrayList<>(lines);
    }

    /**
     * The group header rows.
     */
    public List<GroupLine> getGroupLines(String key) {
        List<GroupLine> result = new ArrayList<>();
        for (GroupLine group : groups) {
            if (group.isClientParent()) result.add(group);
        }
        return result;
    }

    public void registerHandler(String key, Handler handler) {
        synchronized (handlers) {
            handlers.put(key, handler);
        }
    }

    public void unregisterHandler(String key) {
        synchronized (handlers) {
            handlers.remove(key);
        }
    }

    /**
     * Measures each line's connect time in the background and ranks the lines by it: the fastest
     * gets signal 1. A measured line's speed holds "P"; one that does not answer reads "超时P".
     */
    public void refreshLines(String key) {
        final List<VpnLine> current = lines;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Map<VpnLine, Long> delays = new HashMap<>();
                for (VpnLine line : current) {
                    long delay = ping(line);
                    delays.put(line, delay);
                    line.setClientTestSpeed(delay < 0 ? "超时P" : delay + "P");
                }
                List<VpnLine> ranked = new ArrayList<>(current);
                Collections.sort(ranked, new Comparator<VpnLine>() {
                    @Override
                    public int compare(VpnLine a, VpnLine b) {
                        long da = delays.get(a) < 0 ? Long.MAX_VALUE : delays.get(a);
                        long db = delays.get(b) < 0 ? Long.MAX_VALUE : delays.get(b);
                        return Long.compare(da, db);
                    }
                });
                for (int i = 0; i < ranked.size(); i++) {
                    ranked.get(i).setClientSignal(i + 1);
                }
                notifyHandlers();
            }
        });
    }

    /**
     * Fetches fresh lines and picks, of the group's lines meant for automatic choice (auto 1), the
     * one that answers fastest, else the first of them: 1 with the line; -2 when the group has none;
     * 0 when no lines can be had. Blocks on the network, so it runs in the background and answers
     * from there.
     */
    public void selectAutoLine(final Context context, final int groupId, final LineCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!new ServiceApi().requestServerLines(context)) {
                    callback.onResult(0, null);
                    return;
                }
                VpnLine best = null;
                long bestDelay = Long.MAX_VALUE;
                for (VpnLine line : lines) {
                    if (line.getGroupId() != groupId || line.getAuto() != 1) continue;
                    long delay = ping(line);
                    if (best == null || (delay >= 0 && delay < bestDelay)) {
                        best = line;
                        bestDelay = delay < 0 ? Long.MAX_VALUE : delay;
                    }
                }
                callback.onResult(best == null ? -2 : 1, best);
            }
        });
    }

    private static long ping(VpnLine line) {
        if (TextUtils.isEmpty(line.getHost())) return -1;
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(line.getHost(), line.getPort()), PING_TIMEOUT_MS);
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        }
    }

    private void notifyHandlers() {
        synchronized (handlers) {
            for (Handler handler : handlers.values()) {
                handler.sendEmptyMessage(0);
            }
        }
    }
}
