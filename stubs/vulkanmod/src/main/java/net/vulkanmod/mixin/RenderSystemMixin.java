// Stand-in for VulkanMod's render system hook: the clear colour goes to VRenderSystem, not to GL.
package net.vulkanmod.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import net.vulkanmod.vulkan.VRenderSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderSystem.class)
public class RenderSystemMixin {
    @Inject(method = "clearColor", at = @At("HEAD"), cancellable = true)
    private static void vk_clearColor(float red, float green, float blue, float alpha, CallbackInfo ci) {
        VRenderSystem.setClearColor(red, green, blue, alpha);
        ci.cancel();
    }
}
