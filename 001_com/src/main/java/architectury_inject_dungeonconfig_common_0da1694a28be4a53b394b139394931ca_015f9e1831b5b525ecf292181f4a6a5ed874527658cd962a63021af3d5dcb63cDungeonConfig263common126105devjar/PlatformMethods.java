/*
 * Reports a fixed platform target: getCurrentTarget returns the literal "fabric" on every call,
 * with no runtime detection.
 */
package architectury_inject_dungeonconfig_common_0da1694a28be4a53b394b139394931ca_015f9e1831b5b525ecf292181f4a6a5ed874527658cd962a63021af3d5dcb63cDungeonConfig263common126105devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
