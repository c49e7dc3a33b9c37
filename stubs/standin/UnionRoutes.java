/*
 * Stand-in for the SDKs' own server: the paths the Union SDK calls (see SdkServer).
 */
package standin;

final class UnionRoutes {
    private UnionRoutes() {
    }

    static void register(SdkServer server) {
    }
}
