// Stand-in for the game server (not served): a namespaced id such as minecraft:overworld.
package net.minecraft;

public class class_2960 {
    private final String id;

    private class_2960(String id) {
        this.id = id;
    }

    /** The id, or null when the text is not a valid id. A bare path takes the minecraft namespace. */
    public static class_2960 method_12829(String text) {
        String id = text.contains(":") ? text : "minecraft:" + text;
        return id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+") ? new class_2960(id) : null;
    }

    @Override
    public String toString() {
        return id;
    }
}
