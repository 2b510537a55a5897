package cc.dorledex.minor.entity;

import java.util.List;

public class PropertyValue {
    private List<SelectProperty> vauleList;
    private String valueA;

    public List<SelectProperty> getVauleList() {
        return vauleList;
    }

    public void setVauleList(List<SelectProperty> vauleList) {
        this.vauleList = vauleList;
    }

    public String getValueA() {
        return valueA;
    }

    public void setValueA(String valueA) {
        this.valueA = valueA;
    }
}
