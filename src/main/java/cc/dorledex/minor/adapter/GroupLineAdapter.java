/*
 * Binds a list of GroupLine items into one RecyclerView, each item shown as either a group header
 * row or a line row, chosen by isClientParent(). Every holder inflates the same layout, and
 * binding switches which of its two rows is visible. Header rows show a name, an optional
 * description, an icon loaded through Glide and an arrow for the expanded state. Line rows show
 * the English line name, a checked mark, a signal icon and a VIP icon. Clicks are passed to an
 * optional GroupLineListener, and the held list's size also scales the signal icon.
 */
package cc.dorledex.minor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.common.util.AppUtil;
import cc.dorledex.minor.common.util.PrefUtil;
import cc.dorledex.minor.entity.GroupLine;
import cc.dorledex.minor.entity.VpnLine;
import cc.dorledex.minor.entity.VpnLineName;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows a list of group header rows and line rows; each GroupLine is rendered as one or the other
 * depending on isClientParent().
 */
public class GroupLineAdapter extends RecyclerView.Adapter<GroupLineAdapter.GroupLineViewHolder> {
    /**
     * Log tag, used only when the Glide icon load throws.
     */
    private final static String TAG = GroupLineAdapter.class.getSimpleName();

    private Context context;
    /**
     * Kept as passed in; a null list makes the adapter report zero items and makes getGroup return
     * null.
     */
    private List<GroupLine> groups;
    /**
     * Stays null until setListener is called. Every click handler reads this field when the click
     * happens, so a listener set after binding still receives clicks.
     */
    private GroupLineListener listener;

    public GroupLineAdapter(Context context, List<GroupLine> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public GroupLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored because one layout holds both the header row and the line row.
        // With a null parent, the root's layout_ attributes are not applied against the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_line, null);
        return new GroupLineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupLineViewHolder holder, final int position) {
        // The item and the click listeners below both use the bind-time position.
        final GroupLine groupLine = groups.get(position);
        if (groupLine.isClientParent()) {
            holder.titleRow.setVisibility(View.VISIBLE);
            holder.contentRow.setVisibility(View.GONE);
            holder.groupNameView.setText(groupLine.getGroupName());
            // A description that is null or only whitespace hides the view. Setting GONE here also
            // clears a description left over from a recycled holder.
            if (groupLine.getGroupDesc() != null && !TextUtils.isEmpty(groupLine.getGroupDesc().trim())) {
                holder.groupDescView.setVisibility(View.VISIBLE);
                holder.groupDescView.setText(groupLine.getGroupDesc());
            } else {
                holder.groupDescView.setVisibility(View.GONE);
            }

            // A synchronous exception from the Glide load is only logged, so binding still goes
            // on.
            try {
                Glide.with(context)
                        .load(groupLine.getIconUrl())
                        .into(holder.groupImageView);
            } catch (Exception e) {
                AppLogger.error(TAG, "load Error");
            }

            // The arrow only reflects the expanded flag; nothing in this adapter changes that
            // flag.
            if (groupLine.isClientExpanded()) {
                holder.expandArrowView.setBackgroundResource(R.drawable.line_group_arrow_down);
            } else {
                holder.expandArrowView.setBackgroundResource(R.drawable.line_group_arrow_right);
            }

            // The title row reports onGroupClick and the switch row reports onSwitchClick. Both
            // pass the same item and position.
            holder.titleRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onGroupClick(groupLine, position);
                    }
                }
            });
            holder.switchRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSwitchClick(groupLine, position);
                    }
                }
            });
        } else {
            holder.titleRow.setVisibility(View.GONE);
            holder.contentRow.setVisibility(View.VISIBLE);
            // Uses the first name whose language is "en", compared without case; with none the
            // name is left empty.
            holder.lineNameView.setText("");
            // Non-header items need a non-null client line whose name list is non-null, since both
            // are dereferenced here.
            for(VpnLineName vpnLineName : groupLine.getClientLine().getLineName()) {
                if ("en".equalsIgnoreCase(vpnLineName.getLanguage())) {
                    holder.lineNameView.setText(vpnLineName.getName());
                    break;
                }
            }
            holder.contentRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The view argument is always passed as null.
                        listener.onLineClick(null, position, groupLine.getClientLine());
                    }
                }
            });

            // The checked mark needs two things: the "auto_select_tab" preference must equal
            // "TabUser", ignoring case, and the stored selected line must equal this line. With
            // the default "TabChina", or any other value, every line shows unchecked.
            String selectTabPref = PrefUtil.getString(context, "auto_select_tab", "TabChina");
            if ("TabUser".equalsIgnoreCase(selectTabPref)) {
                VpnLine vpnLine = PrefUtil.getSelectedLine(context);
                if (vpnLine != null && vpnLine.equals(groupLine.getClientLine())) {
                    holder.checkedIconView.setBackgroundResource(R.drawable.line_checked);
                } else {
                    holder.checkedIconView.setBackgroundResource(R.drawable.line_unchecked);
                }
            } else {
                holder.checkedIconView.setBackgroundResource(R.drawable.line_unchecked);
            }
            updateLineSignal(groupLine.getClientLine(), holder);
            // Mode 0 hides the VIP icon and mode 1 shows it. Any other mode leaves whatever
            // visibility the recycled holder already had.
            if (groupLine.getClientLine().getMode() == 0) {
                holder.vipIconView.setVisibility(View.GONE);
            } else if (groupLine.getClientLine().getMode() == 1) {
                holder.vipIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return groups != null? groups.size() : 0;
    }

    public GroupLine getGroup(int pos) {
        // Returns null for a null or empty list, or when pos is at or past the end.
        if (groups != null && groups.size() > 0 && pos < groups.size()) {
            return groups.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Every holder keeps references for both row kinds, because each inflated view contains both
     * rows.
     */
    class GroupLineViewHolder extends RecyclerView.ViewHolder {
        private View titleRow;
        private View contentRow;

        private TextView groupNameView;
        private TextView groupDescView;
        private ImageView groupImageView;

        private View switchRow;
        private ImageView expandArrowView;

        private TextView lineNameView;
        private ImageView signalIconView;
        private View pingProgressView;
        private ImageView checkedIconView;
        private ImageView vipIconView;

        GroupLineViewHolder(View view) {
            super(view);

            titleRow = view.findViewById(R.id.id_item_rl_line_title);
            contentRow = view.findViewById(R.id.id_item_rl_line_content);

            groupNameView = view.findViewById(R.id.id_tv_group_name);
            groupDescView = view.findViewById(R.id.id_tv_group_desc);
            groupImageView = view.findViewById(R.id.id_group_img);

            switchRow = view.findViewById(R.id.id_rl_group_switch);
            expandArrowView = view.findViewById(R.id.id_iv_expand_arrow);

            lineNameView = view.findViewById(R.id.id_tv_line_name);
            signalIconView = view.findViewById(R.id.id_iv_line_signal);
            pingProgressView = view.findViewById(R.id.id_progress_ping);
            checkedIconView = view.findViewById(R.id.id_iv_line_checked);
            vipIconView = view.findViewById(R.id.id_iv_is_vip);

        }
    }

    /**
     * Uses the list size as the scale for the line's signal rank, so it needs the adapter's
     * current groups.
     */
    private void updateLineSignal(VpnLine vpnLine, GroupLineViewHolder holder) {
        // On this early return the signal and progress views keep the state from the holder's
        // previous bind.
        if (groups == null || groups.size() <= 0 || vpnLine == null) {
            return;
        }
        int signalPos = vpnLine.getClientSignal();
        String testSpeed = vpnLine.getClientTestSpeed();
        // A test speed that contains "P" counts as a finished measurement and shows the signal
        // icon. Otherwise, including null, the ping progress view is shown instead.
        if (testSpeed != null && testSpeed.contains("P")) {
            holder.pingProgressView.setVisibility(View.GONE);
            holder.signalIconView.setVisibility(View.VISIBLE);
            // Drops the final character and compares what remains, ignoring case, with a fixed
            // text that selects the no-signal icon.
            if (testSpeed.substring(0, testSpeed.length() - 1).equalsIgnoreCase("超时")) {
                holder.signalIconView.setImageResource(R.drawable.delay_signal_no);
            } else {
                // Signal icon is chosen by the line's rank relative to the list size
                int count = groups.size() + 1;
                // Worked example with 9 groups: count is 10, so the cut points are 2.0 and 7.0. A
                // signalPos of 2 or less gets icon a, 3 to 6 gets icon b, and 7 or more gets icon
                // c.
                if (signalPos <= count * 0.2) {
                    holder.signalIconView.setImageResource(R.drawable.delay_signal_a);
                } else if (signalPos > count * 0.2 && signalPos < count * 0.7) {
                    holder.signalIconView.setImageResource(R.drawable.delay_signal_b);
                } else {
                    holder.signalIconView.setImageResource(R.drawable.delay_signal_c);
                }
            }
        } else {
            holder.pingProgressView.setVisibility(View.VISIBLE);
            holder.signalIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns click callbacks off.
     */
    public void setListener(GroupLineListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the three clickable areas. onLineClick comes from line rows, and the other two
     * come from header rows.
     */
    public interface GroupLineListener {
        void onLineClick(View view, int position, VpnLine vpnLine);

        void onSwitchClick(GroupLine group, int position);

        void onGroupClick(GroupLine group, int position);
    }

    private void setEndDrawable(TextView tv, int resId) {
        Drawable signalDrawable = ContextCompat.getDrawable(context, resId);
        // setCompoundDrawables draws with the bounds set on the drawable, so its size is fixed
        // here at 34 by 14 dp, converted to pixels.
        signalDrawable.setBounds(0, 0, AppUtil.dipToPx(context, 34f), AppUtil.dipToPx(context, 14f));
        tv.setCompoundDrawables(null, null, signalDrawable, null);
    }
}
