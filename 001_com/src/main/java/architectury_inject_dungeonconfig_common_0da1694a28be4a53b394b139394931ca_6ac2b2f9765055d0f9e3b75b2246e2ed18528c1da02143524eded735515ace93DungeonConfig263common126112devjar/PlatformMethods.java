/*
 * Reports the platform this build targets as a fixed name, returned unchanged on every call.
 */
package architectury_inject_dungeonconfig_common_0da1694a28be4a53b394b139394931ca_6ac2b2f9765055d0f9e3b75b2246e2ed18528c1da02143524eded735515ace93DungeonConfig263common126112devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
