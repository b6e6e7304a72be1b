// Stand-in for VulkanMod's SortTransparencyTask: sorts a section's translucent faces against the
// renderer's camera.
package net.vulkanmod.render.chunk.build.task;

import net.vulkanmod.render.chunk.RenderSection;
import net.vulkanmod.render.chunk.WorldRenderer;

import org.joml.Vector3d;

public class SortTransparencyTask extends ChunkTask {
    public SortTransparencyTask(RenderSection section, Vector3d cameraPos) {
        super(section);
        this.cameraPos = cameraPos;
    }

    @Override
    public void runTask() {
        Vector3d camera = WorldRenderer.getCameraPos();
        section.setSortedAgainst(new Vector3d(camera));
    }
}
