/*
 * Tests, with VulkanMod present, that the backend is reported as non-GL and that the clear colour
 * is read from VRenderSystem's buffer, with null when that buffer is too short. It also checks
 * that rebinding the main target is held back inside a dimension pass of the terrain bridge.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.FloatBuffer;

import net.minecraft.class_1937;
import net.minecraft.class_276;
import net.vulkanmod.vulkan.VRenderSystem;
import net.vulkanmod.vulkan.pass.DefaultMainPass;

import org.junit.jupiter.api.Test;

import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanTerrainBridge;

class BackendVulkanTest extends GameFixture {
    @Test
    void vulkanModIsDetectedAsANonGlBackend() {
        assertBackend(true, "Vulkan (VulkanMod)");
    }

    @Test
    void clearColourIsReadFromVRenderSystem() {
        RenderSystem.clearColor(0.25f, 0.5f, 0.75f, 1.0f);
        assertArrayEquals(new float[] {0.25f, 0.5f, 0.75f, 1.0f}, RenderBackendCompat.getClearColor());
        FloatBuffer colour = VRenderSystem.clearColor;
        // A two-float buffer cannot hold RGBA, so getClearColor returns null, and the finally puts
        // the real buffer back for later tests.
        VRenderSystem.clearColor = FloatBuffer.allocate(2);
        try {
            assertNull(RenderBackendCompat.getClearColor());
        }
        finally {
            VRenderSystem.clearColor = colour;
        }
        // After the restore, the same colour is read again.
        assertArrayEquals(new float[] {0.25f, 0.5f, 0.75f, 1.0f}, RenderBackendCompat.getClearColor());
    }

    @Test
    void mainTargetIsReboundExceptDuringOffscreenPasses() {
        class_276 portalTarget = new class_276(16, 16);
        portalTarget.method_1235(true);
        // Outside any dimension pass, the rebind replaces the bound portal target with the
        // client's main target.
        DefaultMainPass.INSTANCE.rebindMainTarget();
        assertSame(client.method_1522(), class_276.getBound());

        VulkanTerrainBridge.withDimensionRendering(class_1937.OVERWORLD, overworld, () -> {
            portalTarget.method_1235(true);
            DefaultMainPass.INSTANCE.rebindMainTarget();
            // Inside withDimensionRendering, the rebind leaves the portal target bound.
            assertSame(portalTarget, class_276.getBound());
        });
    }
}
