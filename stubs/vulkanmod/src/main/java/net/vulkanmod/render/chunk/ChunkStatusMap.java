// Stand-in for VulkanMod's ChunkStatusMap: a status byte per chunk within its radius; a chunk is
// ready to render when it and its eight neighbours have their data (flag 1).
package net.vulkanmod.render.chunk;

import java.util.Arrays;

public class ChunkStatusMap {
    public static final byte DATA_READY = 1;

    public static ChunkStatusMap INSTANCE;

    private final int diameter;
    private final byte[] status;
    private final long[] chunks;

    public ChunkStatusMap(int radius) {
        diameter = radius * 2 + 3;
        status = new byte[diameter * diameter];
        chunks = new long[diameter * diameter];
        Arrays.fill(chunks, Long.MIN_VALUE);
    }

    public static void createInstance(int renderDistance) {
        INSTANCE = new ChunkStatusMap(renderDistance);
    }

    private int index(int x, int z) {
        return Math.floorMod(x, diameter) * diameter + Math.floorMod(z, diameter);
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public void setChunkStatus(int x, int z, byte flag) {
        int i = index(x, z);
        // a cell taken over by another chunk starts empty
        if (chunks[i] != key(x, z)) {
            chunks[i] = key(x, z);
            status[i] = 0;
        }
        status[i] |= flag;
    }

    public void resetChunkStatus(int x, int z, byte flag) {
        int i = index(x, z);
        if (chunks[i] == key(x, z)) {
            status[i] &= (byte) ~flag;
        }
    }

    private boolean hasData(int x, int z) {
        int i = index(x, z);
        return chunks[i] == key(x, z) && (status[i] & DATA_READY) != 0;
    }

    public boolean chunkRenderReady(int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!hasData(x + dx, z + dz)) {
                    return false;
                }
            }
        }
        return true;
    }
}
