package cc.dorledex.minor.entity;

public class RepMsg {
    private int state;
    private String strA;
    private long longA;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStrA() {
        return strA;
    }

    public void setStrA(String strA) {
        this.strA = strA;
    }

    public long getLongA() {
        return longA;
    }

    public void setLongA(long longA) {
        this.longA = longA;
    }

    @Override
    public String toString() {
        return "RepMsg{state=" + state + ", strA=" + strA + ", longA=" + longA + "}";
    }
}
