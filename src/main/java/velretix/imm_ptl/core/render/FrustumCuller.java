package velretix.imm_ptl.core.render;

import net.minecraft.class_243;

public class FrustumCuller {
    private FrustumCuller() {
    }

    /**
     * The four side planes through the camera (the origin: vertices are camera-relative) and each
     * edge of the quad, each facing the inside of the quad.
     */
    public static Frustum4Planes getFrustumPlanesFromFourVerticesCounterClockwise(class_243[] vertices) {
        class_243 center = vertices[0].method_1019(vertices[1]).method_1019(vertices[2]).method_1019(vertices[3]);
        class_243[] normals = new class_243[4];
        for (int i = 0; i < 4; i++) {
            class_243 normal = vertices[i].crossProduct(vertices[(i + 1) % 4]);
            normals[i] = normal.method_1026(center) < 0 ? normal.method_1021(-1) : normal;
        }
        return new Frustum4Planes(normals);
    }

    public static final class Frustum4Planes {
        private final class_243[] normals;

        private Frustum4Planes(class_243[] normals) {
            this.normals = normals;
        }

        // every corner of the box is on the inner side of every plane
        public boolean isFullyInside(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            for (class_243 n : normals) {
                for (int corner = 0; corner < 8; corner++) {
                    double x = (corner & 1) == 0 ? minX : maxX;
                    double y = (corner & 2) == 0 ? minY : maxY;
                    double z = (corner & 4) == 0 ? minZ : maxZ;
                    if (x * n.field_1352 + y * n.field_1351 + z * n.field_1350 < 0) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
