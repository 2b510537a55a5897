package cc.dorledex.minor.view;

import android.content.Context;
import android.widget.RadioButton;

/**
 * A radio button that carries the id of the property it stands for.
 */
public class PropertyRadio extends RadioButton {

    private long valueA;

    public PropertyRadio(Context context) {
        super(context);
    }

    public long getValueA() {
        return valueA;
    }

    public void setValueA(long valueA) {
        this.valueA = valueA;
    }
}
