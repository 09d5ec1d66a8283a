/*
 * Holds one action string in a static field, shared by every activity in the process.
 */
package jp.ne.sysazo.music;

public final class ActionHolder {

    private static String action;

    public static String getAction() {
        return action;
    }

    public static void setAction(String action) {
        ActionHolder.action = action;
    }
}
