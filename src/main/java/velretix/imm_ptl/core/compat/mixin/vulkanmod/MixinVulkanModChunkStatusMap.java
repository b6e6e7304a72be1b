package velretix.imm_ptl.core.compat.mixin.vulkanmod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reroutes VulkanMod's {@code ChunkStatusMap} through
 * {@code VulkanChunkStatusRouter}:
 * <ul>
 *   <li>{@code createInstance} -- cancelled when the router installs its own
 *       dispatcher instance.</li>
 *   <li>{@code setChunkStatus} / {@code resetChunkStatus} -- on the dispatcher,
 *       forwarded to the router.</li>
 *   <li>{@code chunkRenderReady} -- on the dispatcher, answered by the router.</li>
 * </ul>
 */
@Pseudo
@Mixin(targets = "net.vulkanmod.render.chunk.ChunkStatusMap", remap = false)
public class MixinVulkanModChunkStatusMap {
    
    /**
     * Let the router install its dispatcher instead of VulkanMod's own map.
     */
    @Inject(method = "createInstance",
        at = @At("HEAD"), cancellable = true)
    private static void ip_installDispatcher(int renderDistance, CallbackInfo ci) {
        // When ensureDispatcher returns true, VulkanMod's own createInstance body is skipped; on
        // false it builds its map as usual.
        if (velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter
            .ensureDispatcher(renderDistance)) {
            ci.cancel();
        }
    }
    
    /**
     * Chunk status set on the dispatcher: forward it to the router.
     */
    @Inject(method = "setChunkStatus", at = @At("HEAD"), cancellable = true)
    private void ip_routeChunkReady(int x, int z, byte status, CallbackInfo ci) {
        if (velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter
            .isDispatcher(this)) {
            // Cancelled before forwarding so the dispatcher instance's own storage is never
            // written.
            ci.cancel();
            velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter
                .forwardSet(x, z, status);
        }
    }
    
    /**
     * Chunk status reset on the dispatcher: forward it to the router.
     */
    @Inject(method = "resetChunkStatus", at = @At("HEAD"), cancellable = true)
    private void ip_routeChunkNotReady(int x, int z, byte status, CallbackInfo ci) {
        if (velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter
            .isDispatcher(this)) {
            // The status byte is forwarded unchanged, mirroring the set path.
            ci.cancel();
            velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter
                .forwardReset(x, z, status);
        }
    }
    
    /**
     * Readiness query on the dispatcher: answered by the router.
     */
    @Inject(method = "chunkRenderReady", at = @At("HEAD"), cancellable = true)
    private void ip_routeReadinessQuery(int x, int z, CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels the original method; other ChunkStatusMap instances
        // keep VulkanMod's own answer.
        if (velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter
            .isDispatcher(this)) {
            cir.setReturnValue(
                velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter
                    .forwardIsReady(x, z)
            );
        }
    }
}
