// Stand-in for Minecraft's ClientChunkManager (class_631): the chunks a client level holds.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_631 {
    private final class_638 world;
    private final Map<Long, class_2818> chunks = new HashMap<>();

    public class_631(class_638 world) {
        this.world = world;
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    // takes a chunk's data from the server
    public class_2818 loadChunkFromPacket(int x, int z) {
        class_2818 chunk = new class_2818(world, new class_1923(x, z));
        chunks.put(key(x, z), chunk);
        return chunk;
    }

    public void unload(int x, int z) {
        chunks.remove(key(x, z));
    }

    public class_2818 method_2857(int x, int z, class_2806 status, boolean create) {
        return chunks.get(key(x, z));
    }
}
