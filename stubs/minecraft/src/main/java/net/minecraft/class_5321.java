// Stand-in for Minecraft's RegistryKey (class_5321): one instance per name, so keys compare with ==.
package net.minecraft;

import java.util.concurrent.ConcurrentHashMap;

public final class class_5321<T> {
    private static final ConcurrentHashMap<String, class_5321<?>> KEYS = new ConcurrentHashMap<>();

    private final class_2960 id;

    private class_5321(class_2960 id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> of(String path) {
        // Keyed by path only; Minecraft's RegistryKey also keys on the registry.
        return (class_5321<T>) KEYS.computeIfAbsent(path, p -> new class_5321<>(new class_2960("minecraft", p)));
    }

    public class_2960 method_29177() {
        return id;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + id + "]";
    }
}
