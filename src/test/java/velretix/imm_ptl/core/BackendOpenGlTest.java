/*
 * Tests, under the OpenGL backend, that the capability checks report GL and that the clear colour
 * comes from the GL state. It also checks that Vulkan chunk-status routing and level-binding
 * suppression do nothing there. The remaining tests check that the portal cache renders every
 * portal live into one target and that a frame composites a nether view. Each test starts from
 * GameFixture's fresh overworld and ends with a disconnect.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;
import net.minecraft.class_1937;

import org.junit.jupiter.api.Test;

import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.compat.sodium_compatibility.SodiumRenderingContext;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.renderer.PortalRenderCache;

// The game draws through OpenGL: no VulkanMod on the class path.
class BackendOpenGlTest extends GameFixture {
    @Test
    void openGlIsDetectedWithEveryRawGlCapability() {
        // Passing false means every raw GL capability must be reported and the framebuffer
        // renderer must not be forced.
        assertBackend(false, "OpenGL");
    }

    @Test
    void clearColourIsReadFromTheGlContext() {
        RenderSystem.clearColor(0.25f, 0.5f, 0.75f, 1.0f);
        assertArrayEquals(new float[] {0.25f, 0.5f, 0.75f, 1.0f}, RenderBackendCompat.getClearColor());
    }

    @Test
    void vulkanChunkStatusAndLevelBindingAreLeftAlone() {
        // No dispatcher is installed, so the ready notice below is not recorded and the scoped
        // read stays false.
        assertFalse(VulkanChunkStatusRouter.ensureDispatcher(RENDER_DISTANCE));
        RenderBackendCompat.notifyVulkanChunkDataReady(class_1937.OVERWORLD, 0, 0);
        VulkanChunkStatusRouter.withDimension(class_1937.OVERWORLD,
            () -> assertFalse(VulkanChunkStatusRouter.forwardIsReady(0, 0)));
        boolean[] ran = new boolean[1];
        // Inside the block the suppression flag still reads false under OpenGL, and ran[0] also
        // proves the block was run.
        RenderBackendCompat.withVulkanLevelBindingSuppressed(() -> ran[0] = !RenderBackendCompat.isVulkanLevelBindingSuppressed());
        assertTrue(ran[0]);
    }

    @Test
    void everyPortalIsRenderedLiveIntoSlotZero() {
        PortalRenderCache cache = new PortalRenderCache();
        List<Portal> portals = List.of(portal(8.5, 65, 14.5, 3, class_1937.NETHER), portal(3.5, 65, 15.5, 2, class_1937.END));
        // The first frame marks both plans rendered, and the second frame's plans are checked, so
        // every plan must still be live and share the first plan's target.
        frame(cache, portals);
        List<PortalRenderCache.Plan> plans = frame(cache, portals);
        assertTrue(plans.stream().allMatch(plan -> plan.live && plan.target == plans.get(0).target));
    }

    @Test
    void aPortalPassDrawsTheDestinationWorldIntoItsTarget() {
        // The expected list is the overworld's three layers, followed by one image holding the
        // nether's three layers.
        assertEquals(MAIN_TARGET_WITH_NETHER_VIEW, drawsOfAFrameWithANetherPortal());
    }

    @Test
    void sodiumContextStartsWithTheRenderDistanceAndEmptyLists() {
        SodiumRenderingContext context = new SodiumRenderingContext(RENDER_DISTANCE);
        assertEquals(RENDER_DISTANCE, context.renderDistance);
        // This compares the exact class, so a subclass of SortedRenderLists would fail.
        assertSame(SortedRenderLists.class, context.renderLists.getClass());
    }
}
