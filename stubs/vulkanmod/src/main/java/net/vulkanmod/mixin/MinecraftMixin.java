// Stand-in for VulkanMod's hooks into the game: a Vulkan surface in place of the GL window, and the
// renderer's frame begun before each frame is drawn.
package net.vulkanmod.mixin;

import net.minecraft.class_310;

import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.pass.DefaultMainPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public class MinecraftMixin {
    @Inject(method = "openWindow", at = @At("HEAD"), cancellable = true)
    private void vk_openVulkanWindow(CallbackInfo ci) {
        Renderer.init();
        DefaultMainPass.INSTANCE = new DefaultMainPass(((class_310) (Object) this).method_1522());
        ci.cancel();
    }

    @Inject(method = "runFrame", at = @At("HEAD"))
    private void vk_beginFrame(CallbackInfo ci) {
        Renderer.getInstance().preInitFrame();
    }
}
