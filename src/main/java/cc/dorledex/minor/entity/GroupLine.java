/*
 * Carries a group's id, name, icon URL and description, a parent id, and, for line rows, the
 * VpnLine itself. Only the group id, the expanded flag and the line can be changed after
 * construction.
 */
package cc.dorledex.minor.entity;

/**
 * A row of the line list: a group header (isClientParent) or one line of a group (clientLine).
 */
public class GroupLine {
    private int groupId;
    private String groupName;
    private String iconUrl;
    private String groupDesc;
    private int parentId;
    // Named as the key in the line data.
    private boolean isClientParentZ;
    private boolean clientExpanded;
    private VpnLine clientLine;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    /**
     * Reads isClientParentZ; when it is false the row stands for one line, held in clientLine.
     */
    public boolean isClientParent() {
        return isClientParentZ;
    }

    public boolean isClientExpanded() {
        return clientExpanded;
    }

    public void setClientExpanded(boolean clientExpanded) {
        this.clientExpanded = clientExpanded;
    }

    public VpnLine getClientLine() {
        return clientLine;
    }

    public void setClientLine(VpnLine clientLine) {
        this.clientLine = clientLine;
    }

    @Override
    public String toString() {
        return "GroupLine{" + groupId + "," + groupName + "," + (isClientParentZ ? "group" : String.valueOf(clientLine)) + "}";
    }
}
