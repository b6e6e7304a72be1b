package velretix.imm_ptl.core.compat.mixin.vulkanmod;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Makes VulkanMod's {@code SortTransparencyTask} sort against the camera
 * position recorded for this task instead of the renderer's current
 * {@code getCameraPos()}, falling back to the current one when none was
 * recorded.
 */
@Pseudo
@Mixin(targets = "net.vulkanmod.render.chunk.build.task.SortTransparencyTask", remap = false)
public abstract class MixinVulkanModSortTransparencyTask {
    @WrapOperation(
        method = "runTask",
        at = @At(
            value = "INVOKE",
            target = "Lnet/vulkanmod/render/chunk/WorldRenderer;getCameraPos()Lorg/joml/Vector3d;"
        )
    )
    private Vector3d ip_sortAgainstThisTasksOwnCamera(Operation<Vector3d> original) {
        // The original getter is always called, even when its result is discarded, so any side
        // effects it has still happen.
        Vector3d currentRendererCamera = original.call();
        Vector3d scheduledCamera =
            velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanModAccess.getChunkTaskCameraPos(this);
        // A task with no recorded camera sorts against the renderer's current position instead.
        if (scheduledCamera == null) {
            return currentRendererCamera;
        }
        return scheduledCamera;
    }
}
