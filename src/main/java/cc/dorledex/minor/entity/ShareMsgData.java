/*
 * A share reply with a status, a message and a ShareFields payload whose info list is untyped and
 * read-only.
 */
package cc.dorledex.minor.entity;

import java.util.List;

public class ShareMsgData {
    private int status;
    private String msg;
    private ShareFields fields;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ShareFields getFields() {
        return fields;
    }

    /**
     * Static, so it can be created without an enclosing reply.
     */
    public static class ShareFields {
        private List<Object> info;

        public List<Object> getInfo() {
            return info;
        }
    }
}
