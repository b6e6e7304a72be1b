// Stand-in for VulkanMod's SectionGrid: the render sections around the camera, by chunk column.
package net.vulkanmod.render.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionGrid {
    /**
     * Each column here holds a fixed two sections, whereas VulkanMod's grid is as tall as the
     * level's section count.
     */
    public static final int SECTIONS_PER_CHUNK = 2;

    private final Map<Long, List<RenderSection>> columns = new HashMap<>();
    private final List<RenderSection> sections = new ArrayList<>();

    public SectionGrid(ChunkAreaManager areas, int centerX, int centerZ, int radius) {
        for (int x = centerX - radius; x <= centerX + radius; x++) {
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                List<RenderSection> column = new ArrayList<>();
                for (int y = 0; y < SECTIONS_PER_CHUNK; y++) {
                    column.add(new RenderSection(x, y, z, areas.getAreaOf(x, z)));
                }
                columns.put(key(x, z), column);
                sections.addAll(column);
            }
        }
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public List<RenderSection> getRenderSectionsAt(int chunkX, int chunkZ) {
        return columns.getOrDefault(key(chunkX, chunkZ), List.of());
    }

    public List<RenderSection> getSections() {
        return sections;
    }
}
