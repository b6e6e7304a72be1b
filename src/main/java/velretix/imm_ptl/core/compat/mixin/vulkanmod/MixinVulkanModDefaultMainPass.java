/*
 * A single head injection decides on each call: when VulkanTerrainBridge.isRenderingOffscreen() is
 * true, the original method body is skipped entirely; otherwise it runs unchanged.
 */
package velretix.imm_ptl.core.compat.mixin.vulkanmod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanTerrainBridge;

/**
 * Portal-target preservation: while rendering offscreen, cancel
 * {@code DefaultMainPass.rebindMainTarget()} so rendering stays on the portal
 * target.
 */
@Pseudo
@Mixin(targets = "net.vulkanmod.vulkan.pass.DefaultMainPass", remap = false)
public class MixinVulkanModDefaultMainPass {
    @Inject(method = "rebindMainTarget", at = @At("HEAD"), cancellable = true)
    private void ip_stayOnPortalTarget(CallbackInfo ci) {
        // Checked on every call, so the cancel holds only while the bridge flag is set; once the
        // flag clears, rebinding resumes.
        if (VulkanTerrainBridge.isRenderingOffscreen()) {
            ci.cancel();
        }
    }
}
