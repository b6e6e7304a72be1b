// Stand-in for Minecraft's Camera (class_4184): a position and the direction it looks along.
package net.minecraft;

import org.joml.Matrix4f;

public class class_4184 {
    private class_243 position = new class_243(0, 0, 0);
    private class_243 direction = new class_243(0, 0, 1);

    public class_243 getPosition() {
        return position;
    }

    public void setPosition(class_243 position) {
        this.position = position;
    }

    public void lookAlong(class_243 direction) {
        this.direction = direction;
    }

    // rotation only: the world is drawn relative to the camera's position
    public Matrix4f getViewMatrix() {
        return new Matrix4f().lookAlong(
            (float) direction.field_1352, (float) direction.field_1351, (float) direction.field_1350, 0, 1, 0
        );
    }
}
