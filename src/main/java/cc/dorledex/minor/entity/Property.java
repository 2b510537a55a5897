/*
 * Describes one property: an id, a type and value, a property type, a display value, a name, and a
 * nested PropertyValue that can hold a list of choices. Every field has a getter and setter, and
 * none is checked, so any string may be null.
 */
package cc.dorledex.minor.entity;

public class Property {
    private long id;
    private String type;
    private String value;
    private String propertyType;
    /**
     * showValue is kept apart from value, so the text shown can differ from the value stored.
     */
    private String showValue;
    private String propertyName;
    /**
     * This nested value and its choice list are separate from the plain value string above.
     */
    private PropertyValue propertyValue;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public PropertyValue getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(PropertyValue propertyValue) {
        this.propertyValue = propertyValue;
    }
}
