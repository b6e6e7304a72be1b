/*
 * A portal entity with a fixed opening rectangle at its own position and a destination point.
 * Because scale is 1 and rotation is null, transformPoint maps a point by translation alone.
 * getThisSideState packs the position, orientation and size into a UnilateralPortalState.
 * getThinBoundingBox builds an axis-aligned box around the opening from that state's axes.
 */
package velretix.imm_ptl.core.portal;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_5321;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import velretix.imm_ptl.core.portal.animation.UnilateralPortalState;
import velretix.imm_ptl.core.portal.shape.PortalShape;
import velretix.imm_ptl.core.portal.shape.RectangularPortalShape;

// A portal entity of the client level: a rectangle at its position that shows the destination
// dimension around destPos.
public class Portal extends class_1297 {
    /**
     * The renderer uses this key to pick the destination client world and its level renderer.
     */
    private final class_5321<class_1937> destDim;
    private final class_243 destPos;
    private final Quaterniond orientation;
    private final double width;
    private final double height;
    /**
     * This is the constant 1.0, so transformPoint keeps distances unchanged.
     */
    private final double scale = 1.0;
    // how the view turns passing through; null when it does not
    private final Quaterniond rotation = null;
    private final boolean fuseView = false;
    private final PortalShape portalShape = new RectangularPortalShape();

    public Portal(
        class_1937 world, class_243 originPos, Quaterniond orientation, double width, double height,
        class_5321<class_1937> destDim, class_243 destPos
    ) {
        // The entity position is the origin of the portal, and getOriginPos reads it back through
        // getPos.
        super(world, originPos);
        this.orientation = orientation;
        this.width = width;
        this.height = height;
        this.destDim = destDim;
        this.destPos = destPos;
    }

    public class_5321<class_1937> getDestDim() {
        return destDim;
    }

    public class_243 getOriginPos() {
        return getPos();
    }

    public class_243 getDestPos() {
        return destPos;
    }

    public double getScale() {
        return scale;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public Quaterniond getRotation() {
        return rotation;
    }

    public Quaterniond getOrientationRotation() {
        return orientation;
    }

    public boolean isFuseView() {
        return fuseView;
    }

    public PortalShape getPortalShape() {
        return portalShape;
    }

    /**
     * A new state is built on each call from the current position, so it follows the entity if it
     * moves.
     */
    public UnilateralPortalState getThisSideState() {
        return new UnilateralPortalState(getOriginPos(), orientation, width, height);
    }

    // the box around this side's opening, flat along the normal
    public class_238 getThinBoundingBox() {
        UnilateralPortalState state = getThisSideState();
        // These are half-extent vectors: the opening spans ±w and ±h around its centre.
        class_243 w = state.getAxisW().method_1021(width / 2);
        class_243 h = state.getAxisH().method_1021(height / 2);
        // the rectangle reaches |w| + |h| from its centre along each axis
        class_243 extent = new class_243(
            Math.abs(w.field_1352) + Math.abs(h.field_1352),
            Math.abs(w.field_1351) + Math.abs(h.field_1351),
            Math.abs(w.field_1350) + Math.abs(h.field_1350)
        );
        // Example: a 3×3 portal at (8.5, 65, 14.5) turned half a turn about y has w ≈ (-1.5, 0, 0)
        // and h = (0, 1.5, 0). Its box runs from (7, 63.5, 14.5) to (10, 66.5, 14.5), up to
        // rounding, and has zero thickness along z.
        class_243 min = state.position().method_1020(extent);
        class_243 max = state.position().method_1019(extent);
        return new class_238(min.field_1352, min.field_1351, min.field_1350, max.field_1352, max.field_1351, max.field_1350);
    }

    // where a point on this side is seen from on the destination side
    public class_243 transformPoint(class_243 point) {
        // With scale 1 the offset is unchanged.
        class_243 offset = point.method_1020(getOriginPos()).method_1021(scale);
        if (rotation != null) {
            Vector3d turned = rotation.transform(new Vector3d(offset.field_1352, offset.field_1351, offset.field_1350));
            offset = new class_243(turned.x, turned.y, turned.z);
        }
        // Example: origin (8.5, 65, 14.5) and destPos (0.5, 70, 0.5) map the point (8.5, 64, 8.5)
        // to offset (0, -1, -6), and so to (0.5, 69, -5.5).
        return destPos.method_1019(offset);
    }
}
