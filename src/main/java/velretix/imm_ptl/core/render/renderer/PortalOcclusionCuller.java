package velretix.imm_ptl.core.render.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_243;

import velretix.imm_ptl.core.portal.Mirror;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.portal.animation.UnilateralPortalState;
import velretix.imm_ptl.core.portal.shape.RectangularPortalShape;
import velretix.imm_ptl.core.render.FrustumCuller;
import velretix.imm_ptl.core.render.TransformationManager;
import velretix.q_misc_util.Helper;

// Early cull of portals whose bounding box is fully covered by the aperture of a NEARER
// already-accepted portal. Coverage is a guarded heuristic (not exact shadow projection):
// the target must lie behind the occluder's plane and inside the slightly shrunk view
// frustum through the occluder's rectangle.
final class PortalOcclusionCuller {
    // Margins: the occluder is treated as slightly smaller, and the target must lie at least
    // 0.05 behind the occluder plane.
    private static final double OPENING_MARGIN = 0.02;
    private static final double DEPTH_MARGIN = 0.05;
    /**
     * Static, so the cull message below is logged at most once per process, not once per instance
     * or frame.
     */
    private static boolean loggedFirstCull = false;

    private PortalOcclusionCuller() {
    }

    /**
     * The input must be ordered near to far. Only portals kept earlier in the list can act as
     * occluders, so a hidden portal never hides another one. Lists under 2 portals, and isometric
     * views, are returned as the same list instance.
     */
    static List<Portal> cull(List<Portal> portalsNearToFar, class_243 cameraPos) {
        // Nothing to cull with fewer than 2 portals or in isometric view.
        if (portalsNearToFar.size() < 2 || TransformationManager.isIsometricView) {
            return portalsNearToFar;
        }
        List<Portal> kept = new ArrayList<>(portalsNearToFar.size());
        List<Occluder> occluders = new ArrayList<>(portalsNearToFar.size());
        int hiddenCount = 0;
        for (Portal portal : portalsNearToFar) {
            if (isHidden(portal, cameraPos, occluders)) {
                hiddenCount++;
                continue;
            }
            kept.add(portal);
            // Mirrors, fuse-view portals and non-rectangular portals are still kept, but they
            // never hide anything.
            if (canBeOccluder(portal)) {
                Occluder occluder = Occluder.of(portal, cameraPos);
                if (occluder != null) {
                    occluders.add(occluder);
                }
            }
        }
        if (hiddenCount != 0 && !loggedFirstCull) {
            loggedFirstCull = true;
            Helper.log("[IP-VK-CULL] " + hiddenCount + " of " + portalsNearToFar.size()
                + " portal(s) fully covered by a nearer portal, skipped");
        }
        return kept;
    }

    private static boolean isHidden(Portal portal, class_243 cameraPos, List<Occluder> occluders) {
        for (int i = 0; i < occluders.size(); i++) {
            if (occluders.get(i).hides(portal, cameraPos)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canBeOccluder(Portal portal) {
        return !(portal instanceof Mirror)
            && !portal.isFuseView()
            && portal.getPortalShape() instanceof RectangularPortalShape;
    }

    // Coordinate convention: everything is in camera-relative coordinates
    // (world position minus the camera position).
    private static final class Occluder {
        private final FrustumCuller.Frustum4Planes opening;
        private final class_243 planeNormal;
        private final double planeW;

        private Occluder(FrustumCuller.Frustum4Planes opening, class_243 planeNormal, double planeW) {
            this.opening = opening;
            this.planeNormal = planeNormal;
            this.planeW = planeW;
        }

        static Occluder of(Portal portal, class_243 cameraPos) {
            UnilateralPortalState state = portal.getThisSideState();
            class_243 originRel = state.position().method_1020(cameraPos);
            class_243 axisW = state.getAxisW();
            class_243 axisH = state.getAxisH();
            // The aperture (plane + four sides of a rectangle) is determined by just these four points
            double halfWidth = state.width() / 2.0 * (1.0 - OPENING_MARGIN);
            double halfHeight = state.height() / 2.0 * (1.0 - OPENING_MARGIN);
            // The corners run (+w,-h), (+w,+h), (-w,+h), (-w,-h), counter-clockwise in the
            // axisW/axisH plane as the plane builder's name requires. Reordering them changes the
            // resulting planes.
            class_243[] corners = {
                originRel.method_1019(axisW.method_1021(halfWidth)).method_1019(axisH.method_1021(-halfHeight)),
                originRel.method_1019(axisW.method_1021(halfWidth)).method_1019(axisH.method_1021(halfHeight)),
                originRel.method_1019(axisW.method_1021(-halfWidth)).method_1019(axisH.method_1021(halfHeight)),
                originRel.method_1019(axisW.method_1021(-halfWidth)).method_1019(axisH.method_1021(-halfHeight))
            };
            class_243 normal = state.getNormal();
            // With planeW = -origin·normal, p·normal + planeW is 0 on the portal plane and
            // negative behind it. For example, origin z=5, normal (0,0,1) and a point at z=6 give
            // 1.
            return new Occluder(
                FrustumCuller.getFrustumPlanesFromFourVerticesCounterClockwise(corners),
                normal, -originRel.method_1026(normal)
            );
        }

        boolean hides(Portal target, class_243 cameraPos) {
            class_238 box = target.getThinBoundingBox();
            // Camera-relative box in float, as the frustum test takes it
            float minX = (float) (box.field_1323 - cameraPos.field_1352);
            float minY = (float) (box.field_1322 - cameraPos.field_1351);
            float minZ = (float) (box.field_1321 - cameraPos.field_1350);
            float maxX = (float) (box.field_1320 - cameraPos.field_1352);
            float maxY = (float) (box.field_1325 - cameraPos.field_1351);
            float maxZ = (float) (box.field_1324 - cameraPos.field_1350);
            // Depth test: the bbox vertex farthest along the plane normal must still be at
            // least DEPTH_MARGIN behind the occluder plane.
            double px = planeNormal.field_1352 > 0 ? maxX : minX;
            double py = planeNormal.field_1351 > 0 ? maxY : minY;
            double pz = planeNormal.field_1350 > 0 ? maxZ : minZ;
            double signedDistance = px * planeNormal.field_1352 + py * planeNormal.field_1351
                + pz * planeNormal.field_1350 + planeW;
            // For example, a farthest vertex at -0.03 is not deep enough, so the target stays
            // visible.
            if (signedDistance > -DEPTH_MARGIN) {
                return false;
            }
            // Side test: the box must lie fully inside the frustum through the opening
            return opening.isFullyInside(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }
}
