package velretix.imm_ptl.core.render;

public class TransformationManager {
    // an isometric (orthographic) view has no perspective for nearer portals to hide farther ones
    public static boolean isIsometricView = false;

    private TransformationManager() {
    }
}
