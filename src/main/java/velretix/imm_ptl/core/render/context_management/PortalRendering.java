package velretix.imm_ptl.core.render.context_management;

public class PortalRendering {
    // how many portal passes are nested around the current draw
    private static int portalLayer = 0;

    private PortalRendering() {
    }

    public static boolean isRendering() {
        return portalLayer > 0;
    }

    public static void onBeginPortalWorldRendering() {
        portalLayer++;
    }

    public static void onEndPortalWorldRendering() {
        portalLayer--;
    }
}
