/*
 * Collects the portal entities of the player's level and sorts them nearest first from the camera.
 * It then asks the cache for one plan per portal, re-renders the plans marked live, and draws
 * every plan's target onto the main target. A live pass makes the plan's target the client's main
 * render target and brackets the draw with the PortalRendering layer counter. It restores the main
 * target even if drawing throws. While that counter is raised, onMainLevelRendered returns at
 * once.
 */
package velretix.imm_ptl.core.render.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_761;

import org.joml.Matrix4f;

import velretix.imm_ptl.core.CHelper;
import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanTerrainBridge;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.context_management.PortalRendering;

// Renders each portal's view into an offscreen target, then draws the targets onto the main target.
// Once a frame, after the main level is drawn; the cache picks the target and whether it is redrawn.
public class FrameBufferPortalRenderer {
    /**
     * One cache is shared by every frame, so its state persists between calls.
     */
    private static final PortalRenderCache CACHE = new PortalRenderCache();

    private FrameBufferPortalRenderer() {
    }

    public static void onMainLevelRendered(Matrix4f modelView) {
        class_310 client = class_310.method_1551();
        class_638 level = client.field_1687;
        // If there is no level, a portal pass is already under way, or the backend turns portal
        // rendering off, nothing is drawn this frame.
        if (level == null || PortalRendering.isRendering() || RenderBackendCompat.shouldDisablePortalRendering()) {
            return;
        }
        // The cache is prepared before it is asked to plan.
        CACHE.prepare();
        class_243 cameraPos = CHelper.getCurrentCameraPos();
        List<Portal> portals = new ArrayList<>();
        for (class_1297 entity : level.getEntities()) {
            if (entity instanceof Portal portal) {
                portals.add(portal);
            }
        }
        // Squared distance gives the same order as distance without a square root, and plan
        // receives the portals in this nearest-first order.
        portals.sort(Comparator.comparingDouble(portal -> portal.getOriginPos().squaredDistanceTo(cameraPos)));
        class_276 mainTarget = client.method_1522();
        // Every plan's target is drawn onto the main target, and a plan that is not live is drawn
        // without re-rendering its target.
        for (PortalRenderCache.Plan plan : CACHE.plan(portals, modelView)) {
            if (plan.live) {
                renderPortalView(client, plan, mainTarget, cameraPos, modelView);
                // The plan is marked only after its pass returns, so a pass that throws leaves it
                // unmarked.
                CACHE.markRendered(plan);
            }
            plan.target.drawOnto(mainTarget);
        }
    }

    private static void renderPortalView(
        class_310 client, PortalRenderCache.Plan plan, class_276 mainTarget, class_243 cameraPos, Matrix4f modelView
    ) {
        Portal portal = plan.portal;
        // This call must come before the map read below, because getWorld is what records the
        // renderer for that dimension, creating the world on first use.
        class_638 destWorld = ClientWorldLoader.getWorld(portal.getDestDim());
        class_761 levelRenderer = ClientWorldLoader.WORLD_RENDERER_MAP.get(portal.getDestDim());
        class_243 destCamera = portal.transformPoint(cameraPos);
        // The main view's projection is reused, so the portal view keeps the same field of view.
        Matrix4f projection = RenderSystem.getProjectionMatrix();
        // For the duration of the pass, code that asks the client for its main target gets the
        // portal's target.
        client.setMainRenderTarget(plan.target);
        // Raising the layer count makes PortalRendering.isRendering true until the finally block.
        PortalRendering.onBeginPortalWorldRendering();
        try {
            plan.target.clear();
            plan.target.method_1235(true);
            // The destination level is drawn from the camera moved through the portal, inside the
            // terrain bridge's scope for that dimension.
            VulkanTerrainBridge.withDimensionRendering(portal.getDestDim(), destWorld,
                () -> levelRenderer.renderLevel(destCamera, modelView, projection));
        }
        finally {
            // The count is lowered and the main target restored and rebound even when drawing
            // throws.
            PortalRendering.onEndPortalWorldRendering();
            client.setMainRenderTarget(mainTarget);
            mainTarget.method_1235(true);
        }
    }
}
