/*
 * Stand-in for the SDKs' own server: the paths the Goat SDK calls (see SdkServer).
 */
package standin;

final class GoatRoutes {
    private GoatRoutes() {
    }

    static void register(SdkServer server) {
    }
}
