package cc.dorledex.minor.view;

import android.content.Context;
import android.widget.RadioButton;

/**
 * A radio button that carries the id of the property it stands for.
 */
public class PropertyRadio extends RadioButton {

    private long propertyId;

    public PropertyRadio(Context context) {
        super(context);
    }

    public long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }
}
