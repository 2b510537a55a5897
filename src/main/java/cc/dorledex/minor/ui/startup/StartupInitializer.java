package cc.dorledex.minor.ui.startup;

import android.content.Context;

import cc.dorledex.minor.common.ServiceApi;
import cc.dorledex.minor.common.util.PurchaseHelper;
import cc.dorledex.minor.common.util.ServicePath;
import cc.dorledex.minor.common.util.TaskExecutor;
import cc.dorledex.minor.common.util.UserManager;

/**
 * Start-up work of the main screen: retries stored payment checks, fetches messages and uploads
 * the push token. Call it on the main thread.
 */
public class StartupInitializer {

    public static void init(final Context context) {
        if (UserManager.getInstance().isLoggedIn(context)) {
            PurchaseHelper.verifyPendingOrders(context, UserManager.getInstance().getUserId(context));
        }
        new ServiceApi().syncMessages(context);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new ServiceApi().uploadFcmToken(context, ServicePath.UrlTypeEnum.PushRegisterId);
            }
        });
    }
}
