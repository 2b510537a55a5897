package cc.dorledex.minor.entity;

/**
 * A row of the line list: a group header (isClientParentZ) or one line of a group (clientLineZ).
 */
public class GroupLine {
    private int groupId;
    private String groupName;
    private String iconUrl;
    private String groupDesc;
    private int parentId;
    private boolean isClientParentZ;
    private boolean clientExpandZ;
    private VpnLine clientLineZ;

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

    public boolean isClientParentZ() {
        return isClientParentZ;
    }

    public boolean isClientExpandZ() {
        return clientExpandZ;
    }

    public void setClientExpandZ(boolean clientExpandZ) {
        this.clientExpandZ = clientExpandZ;
    }

    public VpnLine getClientLineZ() {
        return clientLineZ;
    }

    public void setClientLineZ(VpnLine clientLineZ) {
        this.clientLineZ = clientLineZ;
    }

    @Override
    public String toString() {
        return "GroupLine{" + groupId + "," + groupName + "," + (isClientParentZ ? "group" : String.valueOf(clientLineZ)) + "}";
    }
}
