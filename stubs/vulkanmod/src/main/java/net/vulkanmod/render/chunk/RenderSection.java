// Stand-in for VulkanMod's RenderSection: a 16-block cube of a chunk, its chunk area, whether it
// needs meshing, the layers uploaded for it and the camera its translucency was last sorted against.
package net.vulkanmod.render.chunk;

import java.util.EnumSet;
import java.util.Set;

import net.vulkanmod.render.vertex.TerrainRenderType;

import org.joml.Vector3d;

public class RenderSection {
    public final int chunkX;
    public final int sectionY;
    public final int chunkZ;
    private final ChunkArea chunkArea;
    private boolean dirty = true;
    private final Set<TerrainRenderType> layers = EnumSet.noneOf(TerrainRenderType.class);
    private Vector3d sortedAgainst;

    public RenderSection(int chunkX, int sectionY, int chunkZ, ChunkArea chunkArea) {
        this.chunkX = chunkX;
        this.sectionY = sectionY;
        this.chunkZ = chunkZ;
        this.chunkArea = chunkArea;
    }

    public ChunkArea getChunkArea() {
        return chunkArea;
    }

    public void setDirty(boolean playerChanged) {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setNotDirty() {
        dirty = false;
    }

    public Set<TerrainRenderType> getLayers() {
        return layers;
    }

    public void setLayers(Set<TerrainRenderType> uploaded) {
        layers.clear();
        layers.addAll(uploaded);
    }

    public Vector3d getSortedAgainst() {
        return sortedAgainst;
    }

    public void setSortedAgainst(Vector3d camera) {
        sortedAgainst = camera;
    }
}
