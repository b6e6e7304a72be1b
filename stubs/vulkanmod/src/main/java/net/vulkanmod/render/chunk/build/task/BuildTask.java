// Stand-in for VulkanMod's BuildTask: meshes a section's layers.
package net.vulkanmod.render.chunk.build.task;

import net.vulkanmod.render.chunk.RenderSection;
import net.vulkanmod.render.chunk.build.UploadBuffer;
import net.vulkanmod.render.vertex.TerrainRenderType;

/**
 * Unlike VulkanMod, meshes no blocks: posts empty solid buffers, plus translucent where
 * chunkX+chunkZ is a multiple of three.
 */
public class BuildTask extends ChunkTask {
    public BuildTask(RenderSection section) {
        super(section);
    }

    @Override
    public void runTask() {
        CompileResult result = new CompileResult(section);
        result.renderedLayers.put(TerrainRenderType.SOLID, new UploadBuffer());
        // water in every third chunk column
        if (Math.floorMod(section.chunkX + section.chunkZ, 3) == 0) {
            result.renderedLayers.put(TerrainRenderType.TRANSLUCENT, new UploadBuffer());
        }
        getTaskDispatcher().addCompileResult(result);
    }
}
