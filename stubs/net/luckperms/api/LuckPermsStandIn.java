// Stand-in for the LuckPerms mod (not served), which implements the LuckPerms API (served): it holds
// per-player permission nodes (true or false) and meta values, and answers only the API members
// that this mod calls, through proxies of the API's own interfaces. It sits in the API's package
// to register itself with LuckPermsProvider, as the real mod does at start.
package net.luckperms.api;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

public final class LuckPermsStandIn {
    private final Map<UUID, Map<String, Boolean>> permissions = new ConcurrentHashMap<>();
    private final Map<UUID, Map<String, String>> meta = new ConcurrentHashMap<>();

    public static LuckPermsStandIn install() {
        LuckPermsStandIn standIn = new LuckPermsStandIn();
        UserManager users = proxy(UserManager.class, Map.of("getUser", args -> standIn.user((UUID) args[0])));
        LuckPermsProvider.register(proxy(LuckPerms.class, Map.of("getUserManager", args -> users)));
        return standIn;
    }

    public void setPermission(UUID player, String node, boolean value) {
        permissions.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(node, value);
    }

    public void setMeta(UUID player, String key, String value) {
        meta.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    private User user(UUID player) {
        CachedPermissionData permissionData = proxy(CachedPermissionData.class, Map.of("checkPermission",
            args -> Tristate.of(permissions.getOrDefault(player, Map.of()).get((String) args[0]))));
        CachedMetaData metaData = proxy(CachedMetaData.class, Map.of("getMetaValue",
            args -> meta.getOrDefault(player, Map.of()).get((String) args[0])));
        CachedDataManager cachedData = proxy(CachedDataManager.class, Map.of(
            "getPermissionData", args -> permissionData, "getMetaData", args -> metaData));
        return proxy(User.class, Map.of("getCachedData", args -> cachedData));
    }

    /** An implementation of the interface that answers the named methods and no others. */
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer == null) throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not in this stand-in");
            return answer.apply(args);
        }));
    }
}
