package velretix.imm_ptl.core.portal.shape;

// The whole width x height rectangle of the portal is open.
public class RectangularPortalShape implements PortalShape {
}
