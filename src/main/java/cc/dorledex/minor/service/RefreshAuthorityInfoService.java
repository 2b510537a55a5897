package cc.dorledex.minor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.TaskExecutor;

public class RefreshAuthorityInfoService extends Service {

    boolean refreshing = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Skips starting another request while one is running; the flag is raised here and
        // cleared on the worker thread when the call ends, even by an exception.
        if (!refreshing) {
            refreshing = true;
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        new ServiceApi().requestAuthority(getApplicationContext());
                    } finally {
                        refreshing = false;
                    }
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
