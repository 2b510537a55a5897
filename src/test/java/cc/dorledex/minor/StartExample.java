/*
 * Launches the app from its launcher intent and walks through it as a user would: splash, main
 * screen, the line list, opening a group, picking a line and confirming the prompt, until the
 * connection state reaches 2. Each step waits on a condition through waitFor and then saves the
 * screen with save.
 */
package cc.dorledex.minor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cc.dorledex.minor.ui.line.LineManager;
import cc.dorledex.minor.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, against the server stand-in, and saves a PNG of each screen it
 * shows under target/screens/. Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppRun {

    /**
     * The activity must already be laid out; the bitmap takes the decor view's current width and
     * height.
     */
    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // ARGB_8888 keeps the alpha channel in the saved image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Try-with-resources closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name + ".png") + " (" + activity.getClass().getSimpleName() + ")");
    }

    @Test
    public void start() throws Exception {
        // Uses the package's launcher intent, so the splash starts the same way a launcher would
        // start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        save(splash, "1-splash");
        // Waits until the first line of the "example" set points at a 127. host and the server has
        // received a login request.
        waitFor(() -> LineManager.getInstance().getLines("example").get(0).getHost().startsWith("127.")
                && server.requestCount("client/user/login") > 0);
        // Moves the main-thread clock on 300 ms so that the splash's delayed start of the next
        // screen runs.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Builds MainActivity from the splash's intent, so it gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> server.requestCount("client/version") > 0);
        save(main, "2-main");
        main.findViewById(R.id.id_rl_line_switch).performClick();
        // A condition that is always true makes waitFor run exactly one 20 ms idle step before
        // returning.
        waitFor(() -> true);
        save(main, "3-lines");
        RecyclerView lines = (RecyclerView) main.findViewById(R.id.id_recycler_line);
        lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_rl_group_switch).performClick();
        // Row 1 only gets a view holder after the group at row 0 has expanded and its lines are
        // bound.
        waitFor(() -> lines.findViewHolderForAdapterPosition(1) != null);
        save(main, "4-group-open");
        lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_item_rl_line_content).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // id_tab_sure belongs to MainTabDialog, so this confirms the prompt that opened after the
        // line was picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tab_sure).performClick();
        waitFor(() -> InVpnApplication.getInstance().getIneControler().getINEState() == 2);
        // Gives the UI 500 ms to redraw the connected state before the last capture.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        save(main, "5-connected");
    }
}
