/*
 * Binds GroupLineAdapter rows into a real RecyclerView and checks the chosen drawables and
 * visibilities by resource id. Line rows are built from JSON with row(), and group rows from a
 * JSON array. bind() measures and lays out the list so every view holder exists. drawableOf()
 * reads back the resource each image was created from.
 */
package cc.dorledex.minor.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.JsonUtils;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.entity.GroupLine;
import cc.dorledex.minor.entity.VpnLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupLineAdapterTest {

    /**
     * A bare activity that supplies the context for inflating rows and for the preferences used
     * below.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * index sets both the host 127.0.0.index and the EN name "Line index". All rows share group 5.
     * mode is written into the line JSON, and signal and speed are set on the parsed line.
     */
    private static GroupLine row(int index, int signal, String speed, int mode) {
        VpnLine line = JsonUtils.fromJson("{\"host\":\"127.0.0." + index + "\",\"port\":1,\"mode\":" + mode
                + ",\"groupId\":5,\"lineName\":[{\"language\":\"zh_cn\",\"name\":\"z\"},{\"language\":\"EN\",\"name\":\"Line " + index + "\"}]}", VpnLine.class);
        line.setClientSignal(signal);
        line.setClientTestSpeed(speed);
        GroupLine row = new GroupLine();
        row.setGroupId(5);
        row.setClientLine(line);
        return row;
    }

    private RecyclerView bind(List<GroupLine> rows) {
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        // A new adapter on a new list, so preferences changed before the call are read when the
        // rows bind.
        recycler.setAdapter(new GroupLineAdapter(activity, rows));
        // Exact 480 by 4000 specs make the list tall enough for every row in these tests to be
        // laid out. findViewHolderForAdapterPosition returns null for a row that has not been laid
        // out.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        return recycler;
    }

    private static int drawableOf(RecyclerView recycler, int position, int id) {
        ImageView view = (ImageView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
        // Falls back to the background when the image has no drawable. getCreatedFromResId gives
        // the resource id the drawable was loaded from.
        return shadowOf(view.getDrawable() != null ? view.getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void signalIconFollowsTheLinesRankAmongTheRows() {
        List<GroupLine> rows = new ArrayList<>();
        // Nine rows, with signals 2, 3, 6, 7 and 9 on the first five and 1 on the rest. The speeds
        // are shown beside them, and row 6 has an empty speed. Only the second row (i == 1) has
        // mode 1.
        int[] signals = {2, 3, 6, 7, 9, 1, 1, 1, 1};
        String[] speeds = {"12P", "20P", "30P", "40P", "超时P", "", "5P", "5P", "5P"};
        for (int i = 0; i < signals.length; i++) {
            rows.add(row(i + 1, signals[i], speeds[i], i == 1 ? 1 : 0));
        }
        RecyclerView recycler = bind(rows);
        // The expected icons by position: 0 gets a, 1 and 2 get b, 3 gets c, and 4 (signal 9) gets
        // the no-signal icon.
        assertEquals(R.drawable.delay_signal_a, drawableOf(recycler, 0, R.id.id_iv_line_signal));
        assertEquals(R.drawable.delay_signal_b, drawableOf(recycler, 1, R.id.id_iv_line_signal));
        assertEquals(R.drawable.delay_signal_b, drawableOf(recycler, 2, R.id.id_iv_line_signal));
        assertEquals(R.drawable.delay_signal_c, drawableOf(recycler, 3, R.id.id_iv_line_signal));
        assertEquals(R.drawable.delay_signal_no, drawableOf(recycler, 4, R.id.id_iv_line_signal));
        // Row 6 has an empty speed text and shows the ping progress instead of the signal icon.
        View unmeasured = recycler.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.VISIBLE, unmeasured.findViewById(R.id.id_progress_ping).getVisibility());
        assertEquals(View.GONE, unmeasured.findViewById(R.id.id_iv_line_signal).getVisibility());
        assertEquals("Line 1", ((TextView) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_tv_line_name)).getText().toString());
        // The VIP mark is visible on the mode-1 row and gone on the mode-0 row.
        assertEquals(View.VISIBLE, recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_iv_is_vip).getVisibility());
        assertEquals(View.GONE, recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_iv_is_vip).getVisibility());
    }

    @Test
    public void checkMarkOnlyForTheUsersOwnChoice() {
        List<GroupLine> rows = new ArrayList<>();
        rows.add(row(1, 1, "1P", 0));
        rows.add(row(2, 2, "2P", 0));
        // Row 2's line is stored as the selected line, but this alone does not show the check
        // mark.
        PrefUtil.saveSelectedLine(activity, rows.get(1).getClientLine());
        assertEquals(R.drawable.line_unchecked, drawableOf(bind(rows), 1, R.id.id_iv_line_checked));
        // Once auto_select_tab is "tabuser", a fresh bind checks row 2 and leaves row 1 unchecked.
        PrefUtil.putString(activity, "auto_select_tab", "tabuser");
        RecyclerView recycler = bind(rows);
        assertEquals(R.drawable.line_checked, drawableOf(recycler, 1, R.id.id_iv_line_checked));
        assertEquals(R.drawable.line_unchecked, drawableOf(recycler, 0, R.id.id_iv_line_checked));
    }

    @Test
    public void groupRowShowsNameArrowAndHidesBlankDescription() {
        // Two group rows with isClientParentZ true. Asia's description is a single space, and
        // Europe is marked expanded before binding.
        List<GroupLine> rows = new ArrayList<>(JsonUtils.jsonToList(
                "[{\"groupId\":5,\"groupName\":\"Asia\",\"groupDesc\":\" \",\"isClientParentZ\":true},"
                        + "{\"groupId\":6,\"groupName\":\"Europe\",\"groupDesc\":\"Fast\",\"isClientParentZ\":true}]", GroupLine[].class));
        rows.get(1).setClientExpanded(true);
        RecyclerView recycler = bind(rows);
        View asia = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asia", ((TextView) asia.findViewById(R.id.id_tv_group_name)).getText().toString());
        // A description of only spaces counts as blank and is hidden, and the line-content part of
        // a group row is gone.
        assertEquals(View.GONE, asia.findViewById(R.id.id_tv_group_desc).getVisibility());
        assertEquals(View.GONE, asia.findViewById(R.id.id_item_rl_line_content).getVisibility());
        // The collapsed group shows the right arrow and the expanded one shows the down arrow;
        // Europe's non-blank description stays visible.
        assertEquals(R.drawable.line_group_arrow_right, drawableOf(recycler, 0, R.id.id_iv_expand_arrow));
        assertEquals(R.drawable.line_group_arrow_down, drawableOf(recycler, 1, R.id.id_iv_expand_arrow));
        assertEquals(View.VISIBLE, recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.id_tv_group_desc).getVisibility());
    }
}
