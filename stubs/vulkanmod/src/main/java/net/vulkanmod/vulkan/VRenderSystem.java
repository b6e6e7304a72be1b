// Stand-in for VulkanMod's VRenderSystem: the clear colour, as four floats.
package net.vulkanmod.vulkan;

import java.nio.FloatBuffer;

public class VRenderSystem {
    public static FloatBuffer clearColor = FloatBuffer.allocate(4);

    public static void setClearColor(float red, float green, float blue, float alpha) {
        clearColor.put(0, red).put(1, green).put(2, blue).put(3, alpha);
    }
}
