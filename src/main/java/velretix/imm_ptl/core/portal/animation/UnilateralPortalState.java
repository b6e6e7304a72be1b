package velretix.imm_ptl.core.portal.animation;

import net.minecraft.class_243;

import org.joml.Quaterniond;
import org.joml.Vector3d;

// One side of a portal: the centre of its opening, its orientation and size. The orientation turns
// +x into the width axis and +y into the height axis; the normal, their cross product, faces the
// side the portal is seen from.
public record UnilateralPortalState(class_243 position, Quaterniond orientation, double width, double height) {
    private class_243 rotated(double x, double y, double z) {
        Vector3d v = orientation.transform(new Vector3d(x, y, z));
        return new class_243(v.x, v.y, v.z);
    }

    public class_243 getAxisW() {
        return rotated(1, 0, 0);
    }

    public class_243 getAxisH() {
        return rotated(0, 1, 0);
    }

    public class_243 getNormal() {
        return rotated(0, 0, 1);
    }
}
