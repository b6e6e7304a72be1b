// Stand-in for Minecraft's GameRenderer (class_757): the camera, and a frame's level rendering.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();

    public class_757(class_310 client) {
        this.client = client;
    }

    public class_4184 getCamera() {
        return camera;
    }

    public Matrix4f getViewMatrix() {
        return camera.getViewMatrix();
    }

    public void renderLevel(float tickDelta) {
        class_276 main = client.method_1522();
        // Field of view and far plane are fixed here; the game derives them from its options and
        // view distance.
        RenderSystem.setProjectionMatrix(new Matrix4f().perspective(
            (float) Math.toRadians(70), (float) main.field_1480 / main.field_1477, 0.05f, 1024f
        ));
        main.clear();
        main.method_1235(true);
        client.levelRenderer.renderLevel(camera.getPosition(), getViewMatrix(), RenderSystem.getProjectionMatrix());
    }
}
