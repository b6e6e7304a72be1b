// Stand-in for Minecraft's MinecraftClient (class_310): the game, its window, main render target,
// level, player, options, renderers and connection.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class class_310 {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public final class_757 gameRenderer;
    public final class_761 levelRenderer;
    public class_634 connection;
    private final class_4599 bufferBuilders = new class_4599();
    private class_276 mainRenderTarget;
    private long window;

    private class_310(int width, int height, int renderDistance) {
        instance = this;
        field_1690.viewDistance = renderDistance;
        mainRenderTarget = new class_276(width, height);
        gameRenderer = new class_757(this);
        openWindow();
        levelRenderer = new class_761(this, bufferBuilders);
    }

    public static class_310 start(int width, int height, int renderDistance) {
        return new class_310(width, height, renderDistance);
    }

    public static class_310 method_1551() {
        return instance;
    }

    // a hidden window with a current OpenGL context
    public void openWindow() {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW cannot start: no display");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        window = GLFW.glfwCreateWindow(mainRenderTarget.field_1480, mainRenderTarget.field_1477, "Minecraft", 0, 0);
        if (window == 0) {
            throw new IllegalStateException("GLFW cannot open a window");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_276 method_1522() {
        return mainRenderTarget;
    }

    public void setMainRenderTarget(class_276 target) {
        mainRenderTarget = target;
    }

    public void joinWorld(class_5321<class_1937> dimension, class_243 playerPos) {
        connection = new class_634(this);
        connection.handleLogin(dimension, playerPos);
    }

    public void setLevel(class_638 level) {
        field_1687 = level;
        levelRenderer.setWorld(level);
    }

    /**
     * Renders only the level, with the tick delta fixed at 1.0; Minecraft's frame also ticks the
     * game and draws screens and the HUD.
     */
    public void runFrame() {
        if (field_1687 != null) {
            gameRenderer.renderLevel(1.0f);
        }
    }

    public void disconnect() {
        levelRenderer.setWorld(null);
        field_1687 = null;
        field_1724 = null;
        connection = null;
    }
}
