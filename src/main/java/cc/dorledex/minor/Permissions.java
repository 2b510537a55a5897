package cc.dorledex.minor;

/**
 * A class wrapper for Android permissions used by the application.
 */
final public class Permissions 
{
    static final public class C2dMessage 
    {
        /**
         * The permission name is the APPLICATION_ID prefix followed by ".permission.C2D_MESSAGE".
         */
        static final public String c2dMessagePermission = "cc.dorledex.minor.permission.C2D_MESSAGE";
    }
}
