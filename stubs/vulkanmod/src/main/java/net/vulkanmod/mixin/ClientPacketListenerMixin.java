// Stand-in for VulkanMod's chunk status hooks: a chunk's data is ready once its light is applied,
// and a forgotten chunk loses every flag.
package net.vulkanmod.mixin;

import net.minecraft.class_2666;
import net.minecraft.class_634;
import net.minecraft.class_6606;

import net.vulkanmod.render.chunk.ChunkStatusMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ClientPacketListenerMixin {
    @Inject(method = "applyLightData", at = @At("RETURN"))
    private void vk_chunkDataReady(int x, int z, class_6606 data, CallbackInfo ci) {
        if (ChunkStatusMap.INSTANCE != null) {
            ChunkStatusMap.INSTANCE.setChunkStatus(x, z, ChunkStatusMap.DATA_READY);
        }
    }

    @Inject(method = "handleForgetLevelChunk", at = @At("RETURN"))
    private void vk_chunkForgotten(class_2666 packet, CallbackInfo ci) {
        if (ChunkStatusMap.INSTANCE != null) {
            ChunkStatusMap.INSTANCE.resetChunkStatus(packet.x(), packet.z(), (byte) 7);
        }
    }
}
