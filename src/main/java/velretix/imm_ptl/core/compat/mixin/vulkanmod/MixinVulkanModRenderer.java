package velretix.imm_ptl.core.compat.mixin.vulkanmod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanTerrainBridge;

/**
 * Frame bracketing and viewport write tracking: mark each frame's start,
 * drain pending section uploads, and record the viewport VulkanMod's
 * {@code setViewport} sets.
 */
@Pseudo
@Mixin(targets = "net.vulkanmod.vulkan.Renderer", remap = false)
public class MixinVulkanModRenderer {
    /**
     * Begin-frame hook: reset per-frame bridge state.
     */
    @Inject(method = "preInitFrame", at = @At("HEAD"))
    private void ip_beginFrame(CallbackInfo ci) {
        // Runs at the very start of preInitFrame, before the upload drain injected further down
        // the same method.
        VulkanTerrainBridge.beginFrame();
    }
    
    /**
     * Per-frame drain point, right before VulkanMod uploads sections.
     */
    @Inject(method = "preInitFrame",
        at = @At(value = "INVOKE", target = "Lnet/vulkanmod/render/chunk/WorldRenderer;uploadSections()V"))
    private void ip_drainAllDimensions(CallbackInfo ci) {
        // Injected at the uploadSections call, so pending section uploads are drained before
        // VulkanMod uploads them.
        VulkanTerrainBridge.drainSectionUploads();
    }
    
    /**
     * Viewport write tracking: note the dimensions passed to VulkanMod's
     * static {@code setViewport}.
     */
    @Inject(method = "setViewport(IIII)V", at = @At("HEAD"))
    private static void ip_noteViewportWrite(int x, int y, int width, int height, CallbackInfo ci) {
        // Records only: the HEAD hook does not cancel, so VulkanMod still applies the viewport.
        VulkanTerrainBridge.noteViewportWrite(x, y, width, height);
    }
}
