/*
 * A service reply with an int status, a message and the Fields payload, all read-only here.
 */
package cc.dorledex.minor.entity;

public class ServiceData {
    private int status;
    private String msg;
    private Fields fields;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public Fields getFields() {
        return fields;
    }
}
