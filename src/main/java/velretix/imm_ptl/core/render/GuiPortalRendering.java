package velretix.imm_ptl.core.render;

public class GuiPortalRendering {
    private GuiPortalRendering() {
    }

    // GUI portal views (previews drawn into a GUI frame) are not drawn by this module, so no such
    // pass is ever under way; a GUI view marks itself through PortalRenderCache.beginCustomView.
    public static boolean isRendering() {
        return false;
    }
}
