// Stand-in for VulkanMod's Renderer: begins each frame by uploading the bound renderer's sections,
// and sets the viewport.
package net.vulkanmod.vulkan;

import net.vulkanmod.render.chunk.WorldRenderer;

public class Renderer {
    private static Renderer INSTANCE;
    private static int[] viewport = new int[4];

    public static void init() {
        INSTANCE = new Renderer();
    }

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public void preInitFrame() {
        if (WorldRenderer.INSTANCE != null) {
            WorldRenderer.INSTANCE.uploadSections();
        }
    }

    public static void setViewport(int x, int y, int width, int height) {
        viewport = new int[] {x, y, width, height};
    }
}
