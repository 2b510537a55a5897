/*
 * Shows one settings row made of an optional icon, a message, a numeric badge, a right-hand text
 * and a right arrow. The three-argument constructor copies the custom attributes into fields and
 * only then calls init(), which inflates the row layout and applies those fields to its child
 * views. After construction, callers can change only the badge and the right-hand text. The two
 * other constructors pass null attributes and a zero style down to it.
 */
package cc.dorledex.minor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dorledex.minor.R;

/**
 * User settings page item
 */
public class SettingsItemView extends LinearLayout {
	private final String TAG = SettingsItemView.class.getSimpleName();
	private String mMsgStr;
	private Drawable mItemBackgroud;
	private ImageView mSettingsItemIcon;
	private TextView mSettingsItemMsgTv;
	/**
	 * Both line fields and the arrow field start as INVISIBLE and keep that value when the
	 * attribute is absent from the XML.
	 */
	private int mLineAvisiable = View.INVISIBLE;
	private int mLineBvisiable = View.INVISIBLE;
	private int mIconWidth;
	private int mIconHeight;
	private int mClickViewVisibility = View.INVISIBLE;
	private View mRightArrows;
	private Context context;
	private TextView setingNotify;
	private TextView mVipEndTimeTv;

	public SettingsItemView(Context context) {
		this(context, null);
	}

	public SettingsItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.SettingsItemView, defStyle, 0);
		// getIndexCount() counts only the attributes actually set, so the loop visits just those
		// and any field left untouched keeps its default.
		final int count = typedArray.getIndexCount();
		for (int i = 0; i < count; i++) {
			final int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.SettingsItemView_sivIconHeight:
				mIconHeight = typedArray.getDimensionPixelSize(attr, 0);
				break;
			case R.styleable.SettingsItemView_sivIconWidth:
				mIconWidth = typedArray.getDimensionPixelSize(attr, 0);
				break;
			case R.styleable.SettingsItemView_sivMessage:
				mMsgStr = typedArray.getString(attr);
				break;
			case R.styleable.SettingsItemView_sivSrc:
				mItemBackgroud = typedArray.getDrawable(attr);
				break;
			case R.styleable.SettingsItemView_sivVisibleLineA:
				// A set attribute without a readable integer falls back to 1, which maps to
				// INVISIBLE. For example, a value of 2 gives GONE and a value of 0 gives VISIBLE.
				mLineAvisiable = getSystemVisiable(typedArray.getInt(attr, 1));
				break;
			case R.styleable.SettingsItemView_sivVisibleLineB:
				mLineBvisiable = getSystemVisiable(typedArray.getInt(attr, 1));
				break;
			case R.styleable.SettingsItemView_sivVisibleRightArrow:
				mClickViewVisibility = getSystemVisiable(typedArray.getInt(attr, 1));
				break;
			default:
				break;
			}
		}
		// The typed array is recycled before init() runs, which works because every value it needs
		// was already copied into a field.
		typedArray.recycle();
		init();
	}

	/**
	 * Maps the attribute flag (1 = invisible, 2 = gone, otherwise visible) to a View visibility.
	 */
	private int getSystemVisiable(final int flag) {
		int visiable = View.VISIBLE;
		switch (flag) {
		case 1:
			visiable = View.INVISIBLE;
			break;
		case 2:
			visiable = View.GONE;
			break;
		}
		return visiable;
	}

	private void init() {
		// Passing this as the root attaches the inflated children to this LinearLayout, and the
		// returned view is the one the lookups below search.
		View view = View.inflate(context, R.layout.layout_settings_item, this);
		mSettingsItemMsgTv = view
				.findViewById(R.id.settings_item_msg);
		mSettingsItemIcon = view
				.findViewById(R.id.settings_item_image);
		setingNotify = view.findViewById(R.id.seting_notify);
		mVipEndTimeTv = view.findViewById(R.id.id_item_vip_end_time);
		mRightArrows = view.findViewById(R.id.right_arrows);
		// A null or empty message leaves the text the layout already sets.
		if (!TextUtils.isEmpty(mMsgStr)) {
			mSettingsItemMsgTv.setText(mMsgStr);
		}
		if (mItemBackgroud != null) {
			mSettingsItemIcon.setBackgroundDrawable(mItemBackgroud);
		} else {
			mSettingsItemIcon.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(
					(int) getResources().getDimension(
							R.dimen.my_item_icon_margin), 0, 0, 0);
			mSettingsItemMsgTv.setLayoutParams(params);
		}
		// Unless the XML sets it, the arrow stays INVISIBLE, so it still takes up space.
		mRightArrows.setVisibility(mClickViewVisibility);
	}

	/**
	 * A positive number is shown in the badge. Zero or a negative number hides the badge but keeps
	 * its space. The call does nothing if the layout has no badge view.
	 */
	public void setSetingNotify(int number) {
		if (null != setingNotify) {
			if (number > 0) {
				setingNotify.setText(String.valueOf(number));
				setingNotify.setVisibility(View.VISIBLE);
			} else {
				setingNotify.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setRightText(String str) {
		// This makes the right-hand text visible each time, even for a null or empty string.
		mVipEndTimeTv.setVisibility(View.VISIBLE);
		mVipEndTimeTv.setText(str);
	}

	public void clearRightText() {
		// Unlike the hidden badge, GONE removes the right-hand text from the layout, so the row
		// gives back its space.
		mVipEndTimeTv.setVisibility(View.GONE);
		mVipEndTimeTv.setText("");
	}

}
