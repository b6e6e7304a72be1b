package velretix.imm_ptl.core.compat.mixin.vulkanmod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanTerrainBridge;
import velretix.imm_ptl.core.render.context_management.PortalRendering;

/**
 * ImmPtl portal-rendering guards for VulkanMod's shared {@code WorldRenderer}.
 *
 * Level binding and section-grid rebuilds are cancelled while
 * {@link RenderBackendCompat#isVulkanLevelBindingSuppressed()} is set, the
 * translucent sort is skipped inside portal rendering, and the bridge's shared
 * state is aligned with the renderer that is executing.
 */
@Pseudo
@Mixin(targets = "net.vulkanmod.render.chunk.WorldRenderer", remap = false)
public class MixinVulkanModWorldRenderer {
    /**
     * Cancel {@code setLevel} while level binding is suppressed. The level is
     * taken as {@code @Coerce Object}.
     */
    @Inject(method = "setLevel", at = @At("HEAD"), cancellable = true)
    private void ip_cancelLevelBinding(@Coerce Object level, CallbackInfo ci) {
        // The level is taken as Object so the handler does not depend on the mapped level type.
        if (RenderBackendCompat.isVulkanLevelBindingSuppressed()) {
            ci.cancel();
        }
    }

    /**
     * Cancel {@code allChanged()} section-grid rebuilds while level binding is
     * suppressed.
     */
    @Inject(method = "allChanged", at = @At("HEAD"), cancellable = true)
    private void ip_cancelSectionGridRebuild(CallbackInfo ci) {
        // Cancelled together with setLevel, so a suppressed binding cannot trigger the grid
        // rebuild either.
        if (RenderBackendCompat.isVulkanLevelBindingSuppressed()) {
            ci.cancel();
        }
    }

    /**
     * Skip {@code sortTranslucentSections()} while rendering a portal view.
     */
    @Inject(method = "sortTranslucentSections", at = @At("HEAD"), cancellable = true)
    private void ip_cancelTranslucentSortInPortalView(CallbackInfo ci) {
        // Only portal passes skip the sort; outside portal rendering it runs as usual.
        if (PortalRendering.isRendering()) {
            ci.cancel();
        }
    }

    /**
     * Align the bridge's shared state with this renderer before it is set up.
     */
    @Inject(method = "setupRenderer", at = @At("HEAD"))
    private void ip_alignSharedStateWithThisRenderer(CallbackInfo ci) {
        // Runs at HEAD so the bridge matches this instance before any setup work reads the shared
        // state.
        VulkanTerrainBridge.alignWithExecutingRenderer(this);
    }

    /**
     * Align the shared state with this renderer and keep the output target for
     * the render type of the layer being drawn.
     */
    @Inject(method = "renderSectionLayer", at = @At("HEAD"))
    private void ip_alignSharedStateForLayer(
        @Coerce Object renderType,
        double camX,
        double camY,
        double camZ,
        @Coerce Object modelView,
        @Coerce Object projection,
        CallbackInfo ci
    ) {
        // Aligned before keepTargetForLayer so the target is recorded against this renderer's
        // state.
        VulkanTerrainBridge.alignWithExecutingRenderer(this);
        VulkanTerrainBridge.keepTargetForLayer(renderType);
    }

    /**
     * When the bridge reports the indirect parameters were already reset,
     * cancel {@code setupRenderer()} at its {@code IndirectBuffer.reset()} call.
     */
    @Inject(method = "setupRenderer", at = @At(value = "INVOKE", target = "Lnet/vulkanmod/vulkan/memory/buffer/IndirectBuffer;reset()V"), cancellable = true)
    private void ip_keepIndirectParametersForTheWholeFrame(CallbackInfo ci) {
        // Cancelling here skips the reset and the rest of setupRenderer, so the indirect
        // parameters written earlier in the frame are kept.
        if (VulkanTerrainBridge.indirectParametersAlreadyReset(this)) {
            ci.cancel();
        }
    }
}
