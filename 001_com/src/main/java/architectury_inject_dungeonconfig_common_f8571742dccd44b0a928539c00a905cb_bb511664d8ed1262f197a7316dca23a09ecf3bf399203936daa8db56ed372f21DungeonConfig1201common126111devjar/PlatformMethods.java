/*
 * Reports which loader this build targets: getCurrentTarget always returns the constant string
 * "forge".
 */
package architectury_inject_dungeonconfig_common_f8571742dccd44b0a928539c00a905cb_bb511664d8ed1262f197a7316dca23a09ecf3bf399203936daa8db56ed372f21DungeonConfig1201common126111devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "forge";
    }
}
