// Stand-in for VulkanMod's ChunkAreaManager: the chunk areas of a renderer, by index.
package net.vulkanmod.render.chunk;

public class ChunkAreaManager {
    public static final int AREA_SIZE = 4;

    private final int minX;
    private final int minZ;
    private final int areasPerSide;
    private final ChunkArea[] areas;

    public ChunkAreaManager(int centerX, int centerZ, int radius) {
        minX = Math.floorDiv(centerX - radius, AREA_SIZE);
        minZ = Math.floorDiv(centerZ - radius, AREA_SIZE);
        areasPerSide = Math.floorDiv(centerX + radius, AREA_SIZE) - minX + 1;
        areas = new ChunkArea[areasPerSide * areasPerSide];
        for (int i = 0; i < areas.length; i++) {
            areas[i] = new ChunkArea(i);
        }
    }

    public ChunkArea getChunkArea(int index) {
        return index >= 0 && index < areas.length ? areas[index] : null;
    }

    public ChunkArea getAreaOf(int chunkX, int chunkZ) {
        int ax = Math.floorDiv(chunkX, AREA_SIZE) - minX;
        int az = Math.floorDiv(chunkZ, AREA_SIZE) - minZ;
        return getChunkArea(ax * areasPerSide + az);
    }
}
