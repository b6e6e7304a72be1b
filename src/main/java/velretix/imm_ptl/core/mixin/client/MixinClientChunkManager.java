/*
 * Injects at the return of the load-from-packet and unload methods of the client chunk cache. Each
 * hook forwards the chunk column coordinates to RenderBackendCompat, together with the dimension
 * key of the world that owns this cache.
 */
package velretix.imm_ptl.core.mixin.client;

import net.minecraft.class_2818;
import net.minecraft.class_631;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import velretix.imm_ptl.core.compat.RenderBackendCompat;

// A chunk taken or dropped by any client world, the player's or a portal's, changes the chunk
// status of that world's dimension.
@Mixin(class_631.class)
public class MixinClientChunkManager {
    /**
     * This is the world the cache belongs to, so a secondary portal world reports its own
     * dimension rather than the player's.
     */
    @Shadow
    @Final
    private class_638 world;

    /**
     * At RETURN the method body has finished, so the backend hears of the chunk only after the
     * load has run.
     */
    @Inject(method = "loadChunkFromPacket", at = @At("RETURN"))
    private void ip_chunkDataReady(int x, int z, CallbackInfoReturnable<class_2818> cir) {
        RenderBackendCompat.notifyVulkanChunkDataReady(world.method_27983(), x, z);
    }

    @Inject(method = "unload", at = @At("RETURN"))
    private void ip_chunkUnloaded(int x, int z, CallbackInfo ci) {
        RenderBackendCompat.notifyVulkanChunkUnloaded(world.method_27983(), x, z);
    }
}
