package velretix.imm_ptl.core.portal.shape;

// The outline of a portal's opening within its plane.
public interface PortalShape {
}
