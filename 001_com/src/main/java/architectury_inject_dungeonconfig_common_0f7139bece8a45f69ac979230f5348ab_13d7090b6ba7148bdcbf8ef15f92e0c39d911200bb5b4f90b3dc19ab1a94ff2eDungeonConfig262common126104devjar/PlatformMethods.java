/*
 * Reports which loader platform the code runs on; getCurrentTarget always returns the fixed string
 * "fabric".
 */
package architectury_inject_dungeonconfig_common_0f7139bece8a45f69ac979230f5348ab_13d7090b6ba7148bdcbf8ef15f92e0c39d911200bb5b4f90b3dc19ab1a94ff2eDungeonConfig262common126104devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
