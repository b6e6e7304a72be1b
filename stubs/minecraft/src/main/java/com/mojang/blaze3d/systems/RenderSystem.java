// Stand-in for Minecraft's RenderSystem: the projection matrix and the clear colour, set through GL.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class RenderSystem {
    private static Matrix4f projectionMatrix = new Matrix4f();

    private RenderSystem() {
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix = matrix;
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
        GL11.glClearColor(red, green, blue, alpha);
    }
}
