// Stand-in for VulkanMod's hook into the game's level renderer: its terrain is drawn through the
// renderer's own WorldRenderer, which follows the renderer's level.
package net.vulkanmod.mixin;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_4599;
import net.minecraft.class_638;
import net.minecraft.class_761;

import net.vulkanmod.render.chunk.WorldRenderer;
import net.vulkanmod.render.vertex.TerrainRenderType;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.pass.DefaultMainPass;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public class LevelRendererMixin {
    private WorldRenderer worldRenderer;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void vk_createWorldRenderer(class_310 client, class_4599 bufferBuilders, CallbackInfo ci) {
        worldRenderer = WorldRenderer.init(bufferBuilders);
    }

    @Inject(method = "setWorld", at = @At("HEAD"))
    private void vk_setLevel(class_638 world, CallbackInfo ci) {
        worldRenderer.setLevel(world);
    }

    @Inject(method = "setupTerrain", at = @At("HEAD"), cancellable = true)
    private void vk_setupRenderer(class_243 cameraPos, CallbackInfo ci) {
        worldRenderer.setupRenderer(cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
        worldRenderer.sortTranslucentSections(cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
        ci.cancel();
    }

    @Inject(method = "renderChunkLayer", at = @At("HEAD"), cancellable = true)
    private void vk_renderSectionLayer(
        class_1921 layer, double x, double y, double z, Matrix4f modelView, Matrix4f projection, CallbackInfo ci
    ) {
        class_276 target = class_276.getBound();
        if (target != null) {
            // Vulkan's viewport is flipped against GL's
            Renderer.setViewport(0, target.field_1477, target.field_1480, -target.field_1477);
        }
        worldRenderer.renderSectionLayer(TerrainRenderType.get(layer), x, y, z, modelView, projection);
        DefaultMainPass.INSTANCE.rebindMainTarget();
        ci.cancel();
    }
}
