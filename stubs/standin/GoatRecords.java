/*
 * Stand-in for what the SDKs' server was sent on its log and upload paths (see GoatRoutes), for tests.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.List;

public final class GoatRecords {
    private GoatRecords() {
    }

    /** The bodies sent to a path such as "/sdklog/v1/", in order. */
    public static List<JsonObject> of(String path) {
        return GoatRoutes.records(path);
    }
}
