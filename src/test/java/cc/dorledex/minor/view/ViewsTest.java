/*
 * Robolectric tests that drive the app's custom views and the CodeCountdown timer inside a plain
 * Activity, then check what they show. Each test builds or inflates a view, calls its setters, and
 * finds child views by id to check their text, visibility or size. The countdown test advances the
 * main looper's clock instead of waiting, so its timed steps run at once and in order.
 */
package cc.dorledex.minor.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.CodeCountdown;
import cc.dorledex.minor.entity.Property;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so every test gets its own
     * freshly set-up Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Both properties the first test builds share the name "Size", and the test expects that name
     * as the view's title. So the name labels the group, and the show value labels each choice.
     */
    private static Property property(long id, String name, String show) {
        Property property = new Property();
        property.setId(id);
        property.setPropertyName(name);
        property.setShowValue(show);
        return property;
    }

    @Test
    public void singleSelectPropertyReportsTheCheckedChoice() {
        SingleSelectProperty view = new SingleSelectProperty(activity);
        final AtomicInteger changes = new AtomicInteger();
        view.setCheckedListener(changes::incrementAndGet);
        // After this call, with true as the second argument, the test expects the bottom line to
        // be GONE.
        view.setData(Arrays.asList(property(7, "Size", "M"), property(9, "Size", "L")), true);
        assertEquals("Size", ((TextView) view.findViewById(R.id.id_tv_sigle_select_name)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.id_single_bottom_line).getVisibility());
        // Before anything is checked, the view reports an empty string and id 0 rather than null
        // or a default choice.
        assertEquals("", view.getCheckedContent());
        assertEquals(0, view.getCheckedPropertyId());
        RadioGroup group = (RadioGroup) view.findViewById(R.id.id_property_radio_group);
        // One radio child is expected per property passed in: two properties give two children.
        assertEquals(2, group.getChildCount());
        ((PropertyRadio) group.getChildAt(1)).setChecked(true);
        // Checking the child at index 1 must select the second property, whose show value is "L"
        // and id is 9.
        assertEquals("L", view.getCheckedContent());
        assertEquals(9, view.getCheckedPropertyId());
        // A single check must fire the listener exactly once.
        assertEquals(1, changes.get());
    }

    @Test
    public void settingsItemViewAppliesItsAttributes() {
        // Inflating activity_mine makes the two SettingsItemViews read their attributes from that
        // layout rather than from code.
        activity.setContentView(R.layout.activity_mine);
        SettingsItemView withIcon = (SettingsItemView) activity.findViewById(R.id.id_mine_vip);
        assertEquals(activity.getString(R.string.vip), ((TextView) withIcon.findViewById(R.id.settings_item_msg)).getText().toString());
        assertEquals(View.VISIBLE, withIcon.findViewById(R.id.settings_item_image).getVisibility());
        assertEquals(View.VISIBLE, withIcon.findViewById(R.id.right_arrows).getVisibility());
        SettingsItemView plain = (SettingsItemView) activity.findViewById(R.id.id_mine_message);
        assertEquals(View.GONE, plain.findViewById(R.id.settings_item_image).getVisibility());
        // INVISIBLE, not GONE, means the arrow still takes its space in this item.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.right_arrows).getVisibility());
        plain.setSetingNotify(3);
        // A count of 3 appears as the text "3".
        assertEquals("3", ((TextView) plain.findViewById(R.id.seting_notify)).getText().toString());
        plain.setSetingNotify(0);
        // A count of 0 hides the badge but keeps its space.
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.seting_notify).getVisibility());
        plain.setRightText("x");
        // Clearing after setting is what the test checks, so the end-time view must end up GONE
        // even though it just had text.
        plain.clearRightText();
        assertEquals(View.GONE, plain.findViewById(R.id.id_item_vip_end_time).getVisibility());
    }

    @Test
    public void squareImageViewTakesItsWidthAsItsHeight() {
        SquareImageView view = new SquareImageView(activity);
        // The width is exactly 100 and the height exactly 50. The measured height of 100 shows the
        // view takes its width as its height and ignores the given height.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(100, view.getMeasuredHeight());
    }

    @Test
    public void codeCountdownCountsDownAndRestoresTheButton() {
        Button button = new Button(activity);
        // The button starts unclickable so that the final check proves the countdown made it
        // clickable.
        button.setClickable(false);
        CodeCountdown countdown = CodeCountdown.getInstance(activity);
        countdown.bindViews(button, new EditText(activity));
        countdown.setTexts("code", "Send");
        countdown.start();
        // After 1.5 simulated seconds, the label must read "Send(" followed by a number that
        // starts with 5.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(countdown.isCounting());
        assertTrue(button.getText().toString().startsWith("Send(5"));
        // The same instance must come back for the same activity while the countdown is still
        // running.
        assertSame(countdown, CodeCountdown.getInstance(activity));
        // Another 60 simulated seconds is enough to finish the countdown. The button must then
        // show the plain text, the clDF5578 colour, and be clickable again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertFalse(countdown.isCounting());
        assertEquals("Send", button.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.clDF5578), button.getCurrentTextColor());
        assertTrue(button.isClickable());
    }
}
