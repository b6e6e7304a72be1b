/*
 * Hooks the end of the game renderer's level pass and hands its view matrix to the framebuffer
 * portal renderer.
 */
package velretix.imm_ptl.core.mixin.client;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.render.renderer.FrameBufferPortalRenderer;

@Mixin(class_757.class)
public class MixinGameRenderer {
    // after the main level is drawn
    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void ip_renderPortals(float tickDelta, CallbackInfo ci) {
        // The cast through Object is how a mixin class reaches the methods of its target.
        FrameBufferPortalRenderer.onMainLevelRendered(((class_757) (Object) this).getViewMatrix());
    }
}
