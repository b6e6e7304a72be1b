// Stand-in for VulkanMod's UploadBuffer: the mesh of one layer of a section, waiting for upload.
package net.vulkanmod.render.chunk.build;

public class UploadBuffer {
    private boolean released;

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
