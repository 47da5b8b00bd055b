// Stand-in for the host platform: permission items granted per user; none is granted until a caller grants it.
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;

public class PermissionServiceHelper {

    private static final Set<String> GRANTED = new HashSet<>();

    public static void setPermission(long userId, String permItemId, boolean granted) {
        if (granted) {
            GRANTED.add(userId + "/" + permItemId);
        } else {
            GRANTED.remove(userId + "/" + permItemId);
        }
    }

    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return GRANTED.contains(userId + "/" + permItemId);
    }
}
