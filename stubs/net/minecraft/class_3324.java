// Stand-in for the game server (not served): the list of online players.
package net.minecraft;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class class_3324 {
    private final Map<UUID, class_3222> players = new ConcurrentHashMap<>();

    public class_3222 method_14602(UUID uuid) {
        return players.get(uuid);
    }

    /** Host and the player argument: the online player of that name, or null. */
    public class_3222 getPlayer(String name) {
        return players.values().stream().filter(p -> p.method_5477().getString().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Host: join and leave. */
    public void add(class_3222 player) {
        players.put(player.method_5667(), player);
    }

    public void remove(class_3222 player) {
        players.remove(player.method_5667());
    }
}
