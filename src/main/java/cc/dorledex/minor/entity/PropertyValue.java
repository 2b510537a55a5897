/*
 * Holds a list of choices, each a name with a value, together with one value; the list is stored
 * and returned as given, not copied.
 */
package cc.dorledex.minor.entity;

import java.util.List;

public class PropertyValue {
    private List<SelectProperty> vauleList;
    private String value;

    public List<SelectProperty> getVauleList() {
        return vauleList;
    }

    public void setVauleList(List<SelectProperty> vauleList) {
        this.vauleList = vauleList;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
