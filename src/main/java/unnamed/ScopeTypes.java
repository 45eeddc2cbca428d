/*
 * Defines the two scope type strings, public and system.
 */
package unnamed;

public class ScopeTypes {
    /**
     * 公开
     */
    public static final String TYPE_PUBLIC = "PUBLIC";

    /**
     * 系统
     */
    public static final String TYPE_SYSTEM = "SYSTEM";
}
