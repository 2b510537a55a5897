/*
 * Compile-time constants for the app: its package identifier, build type, flavor, version code and
 * name, and two boolean flags.
 */
package cc.dorledex.minor;

public final class AppConfig 
{
    static final public String APPLICATION_ID = "cc.dorledex.minor";
    static final public String BUILD_TYPE = "release";
    static final public String FLAVOR = "metro_googleplay";
    static final public int VERSION_CODE = 2000420;
    static final public String VERSION_NAME = "2.0.4.20";
    static final public boolean DEBUG = false;
    static final public boolean ENABLED = false;
}
