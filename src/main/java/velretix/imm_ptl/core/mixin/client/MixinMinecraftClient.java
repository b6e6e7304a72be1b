/*
 * Releases the portal client worlds whenever the client disconnects.
 */
package velretix.imm_ptl.core.mixin.client;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velretix.imm_ptl.core.ClientWorldLoader;

@Mixin(class_310.class)
public class MixinMinecraftClient {
    /**
     * At HEAD, cleanUp runs before any of the client's own disconnect steps.
     */
    @Inject(method = "disconnect", at = @At("HEAD"))
    private void ip_releaseClientWorlds(CallbackInfo ci) {
        ClientWorldLoader.cleanUp();
    }
}
