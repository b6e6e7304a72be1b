/*
 * Hooks the head of two packet-handling methods of class_634 so that
 * VulkanChunkStatusRouter.setWriteDimension runs before either method body. The value passed comes
 * from method_27983() on the shadowed field_3699, so any chunk status updates the handlers trigger
 * are routed to that dimension.
 */
package velretix.imm_ptl.core.compat.mixin.vulkanmod;

import net.minecraft.class_2666;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6606;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter;

/**
 * Records which dimension a light data or chunk-forget packet writes to, so
 * the resulting chunk status updates are routed to that dimension.
 */
@Mixin(class_634.class)
public class MixinVulkanModClientPacketListener {
    /**
     * Shadowed so both hooks read the instance's own field; it is dereferenced without a null
     * check, so it must be set whenever either hook fires.
     */
    @Shadow
    private class_638 field_3699;

    @Inject(method = "applyLightData", at = @At("HEAD"))
    private void ip_markLightDimension(int x, int z, class_6606 data, CallbackInfo ci) {
        VulkanChunkStatusRouter.setWriteDimension(field_3699.method_27983());
    }

    /**
     * Injected at HEAD so the write dimension is in place before the forget handler runs.
     */
    @Inject(method = "handleForgetLevelChunk", at = @At("HEAD"))
    private void ip_markChunkForgetDimension(class_2666 packet, CallbackInfo ci) {
        VulkanChunkStatusRouter.setWriteDimension(field_3699.method_27983());
    }
}
