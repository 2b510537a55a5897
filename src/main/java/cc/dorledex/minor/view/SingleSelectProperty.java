/*
 * Shows a list of Property values as single-choice radio buttons under a heading. init() inflates
 * the layout and registers this view as the RadioGroup's listener. setData then adds one styled
 * PropertyRadio per property. A check event sets a flag and notifies an optional listener. The
 * getters read the checked button's text or property id only after that flag is set, and return ""
 * or 0 before then.
 */
package cc.dorledex.minor.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.dorledex.minor.R;
import cc.dorledex.minor.common.util.AppUtil;
import cc.dorledex.minor.common.util.AppLogger;
import cc.dorledex.minor.entity.Property;

import java.util.List;

/**
 * @Description 属性单选按钮
 */
public class SingleSelectProperty extends LinearLayout implements RadioGroup.OnCheckedChangeListener{

    private Context mContext;
    private static final String TAG = SingleSelectProperty.class.getSimpleName();

    private RadioGroup mRadioGroup;

    private TextView mCategoryNameTv;

    /**
     * Becomes true on the first check event, and nothing shown sets it back to false.
     */
    private boolean isSelect;

    public SingleSelectProperty(Context context) {
        this(context,null);
    }

    public SingleSelectProperty(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SingleSelectProperty(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        init();
    }

    private View mBottomLine;

    private void init(){
        View inflate = View.inflate(mContext, R.layout.layout_single_select_property, this);
        mRadioGroup = inflate.findViewById(R.id.id_property_radio_group);
        mCategoryNameTv = inflate.findViewById(R.id.id_tv_sigle_select_name);
        mBottomLine = inflate.findViewById(R.id.id_single_bottom_line);

        mRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * 设置数据
     */
    public void setData(List<Property> propertyArrayList,boolean isHideLine){
        AppLogger.error(TAG,"properties:"+propertyArrayList);
        // A null or empty list changes nothing, and that includes leaving the bottom line visible.
        if(propertyArrayList != null && propertyArrayList.size()>0){
            // The heading is taken only from the first element's property name.
            mCategoryNameTv.setText(propertyArrayList.get(0).getPropertyName());
            Property property;
            for (int i = 0; i < propertyArrayList.size(); i++) {
                property = propertyArrayList.get(i);

                PropertyRadio propertyRadio = new PropertyRadio(mContext);
                propertyRadio.setPropertyId(property.getId());
                propertyRadio.setText(property.getShowValue());

                propertyRadio.setBackgroundResource(R.drawable.selector_redio_button_category_bg);
                // A transparent button drawable hides the radio circle, so the background selector
                // alone shows whether a button is checked.
                propertyRadio.setButtonDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));

                propertyRadio.setTextSize(13);
                propertyRadio.setTextColor(ContextCompat.getColorStateList(mContext,R.color.selector_redio_button_category_text));
                // The dp values go through AppUtil.dipToPx, giving 20dp of padding on the left and
                // right and 2dp on the top and bottom.
                propertyRadio.setPadding(AppUtil.dipToPx(mContext,20.0F),AppUtil.dipToPx(mContext,2.0F),AppUtil.dipToPx(mContext,20.0F),AppUtil.dipToPx(mContext,2.0F));
                RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                rprms.setMargins(AppUtil.dipToPx(mContext,7.0F),AppUtil.dipToPx(mContext,4.0F),AppUtil.dipToPx(mContext,7.0F),AppUtil.dipToPx(mContext,4.0F));
                propertyRadio.setLayoutParams(rprms);

                // Android's RadioGroup gives an added child that has no id a generated one, and
                // getCheckedRadioButtonId later returns that id.
                mRadioGroup.addView(propertyRadio);
            }
            // The line is hidden only when the list is non-empty and isHideLine is true.
            if(isHideLine){
                mBottomLine.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any check change counts, including a change that comes from code rather than a tap.
        isSelect = true;
        if (mCheckedListener != null) {
            mCheckedListener.onChecked();
        }
    }

    private boolean isChecked() {
        return isSelect;
    }

    public String getCheckedContent() {
        if (isChecked() && mRadioGroup != null) {
            // If no button is checked the id is -1, the lookup returns null, and the method
            // returns "".
            RadioButton rb = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            return rb == null ? "" : rb.getText().toString();
        }
        return "";
    }

    public long getCheckedPropertyId() {
        if (isChecked() && mRadioGroup != null) {
            // The generic findViewById casts the result to PropertyRadio. The method returns 0
            // when no button is found.
            PropertyRadio rb = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            return rb == null ? 0 : rb.getPropertyId();
        }
        return 0;
    }

    /**
     * This listener is null until setCheckedListener is called, and onCheckedChanged skips the
     * callback while it is null.
     */
    private OnSingleChecked mCheckedListener;

    public void setCheckedListener(OnSingleChecked checkedListener) {
        this.mCheckedListener = checkedListener;
    }

    public interface OnSingleChecked {
        void onChecked();
    }
}
