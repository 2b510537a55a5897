/*
 * Holds one fixed six-character default code string in a nested class.
 */
package cc.dorledex.minor.common.util;

public class PasswordDefaults {
    public class DefaultCodes {
        public static final String DEFAULT_CODE = "111111";
    }
}
