// Stand-in for VulkanMod's ChunkArea: a square of chunks whose meshes are uploaded together.
package net.vulkanmod.render.chunk;

import java.util.ArrayList;
import java.util.List;

import net.vulkanmod.render.chunk.build.task.CompileResult;

public class ChunkArea {
    public final int index;
    private final List<RenderSection> uploaded = new ArrayList<>();

    public ChunkArea(int index) {
        this.index = index;
    }

    public void upload(CompileResult result) {
        result.renderSection.setLayers(result.renderedLayers.keySet());
        uploaded.add(result.renderSection);
    }

    public List<RenderSection> getUploaded() {
        return uploaded;
    }
}
