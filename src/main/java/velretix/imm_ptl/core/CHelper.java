/*
 * Reads the camera position from the running client's game renderer, for callers that need it.
 */
package velretix.imm_ptl.core;

import net.minecraft.class_243;
import net.minecraft.class_310;

public class CHelper {
    private CHelper() {
    }

    public static class_243 getCurrentCameraPos() {
        return class_310.method_1551().gameRenderer.getCamera().getPosition();
    }
}
