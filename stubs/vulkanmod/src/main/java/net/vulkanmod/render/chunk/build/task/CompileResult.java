// Stand-in for VulkanMod's CompileResult: a section and the meshes of its rendered layers.
package net.vulkanmod.render.chunk.build.task;

import java.util.EnumMap;
import java.util.Map;

import net.vulkanmod.render.chunk.RenderSection;
import net.vulkanmod.render.chunk.build.UploadBuffer;
import net.vulkanmod.render.vertex.TerrainRenderType;

public class CompileResult {
    public final RenderSection renderSection;
    public final Map<TerrainRenderType, UploadBuffer> renderedLayers = new EnumMap<>(TerrainRenderType.class);

    public CompileResult(RenderSection renderSection) {
        this.renderSection = renderSection;
    }
}
