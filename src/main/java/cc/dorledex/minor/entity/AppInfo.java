/*
 * Pairs an app's display name with its package name and carries a sort key that callers can set
 * after construction; the key starts at 0.
 */
package cc.dorledex.minor.entity;

/**
 * An installed app; two entries are the same app when their package names match.
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private int sortKey;

    public AppInfo(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public boolean equals(Object o) {
        // A null package name makes this false for every argument, this object included, while
        // hashCode gives that case 0.
        return o instanceof AppInfo && packageName != null && packageName.equals(((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        // Prints the name with the package in brackets, e.g. Mail(org.sample.mail); a null part
        // prints as null.
        return appName + "(" + packageName + ")";
    }
}
