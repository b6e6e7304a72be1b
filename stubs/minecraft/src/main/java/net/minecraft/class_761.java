// Stand-in for Minecraft's WorldRenderer, the level renderer (class_761): renders its level's
// terrain, layer by layer, into the bound render target.
package net.minecraft;

import org.joml.Matrix4f;

public class class_761 {
    private class_638 world;

    public class_761(class_310 client, class_4599 bufferBuilders) {
    }

    public void setWorld(class_638 world) {
        this.world = world;
    }

    public void renderLevel(class_243 cameraPos, Matrix4f modelView, Matrix4f projection) {
        if (world == null) {
            return;
        }
        setupTerrain(cameraPos);
        for (class_1921 layer : class_1921.TERRAIN_LAYERS) {
            renderChunkLayer(layer, cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350, modelView, projection);
        }
    }

    /**
     * Empty here, while the game's level renderer finds the visible chunk sections and schedules
     * their rebuilds.
     */
    public void setupTerrain(class_243 cameraPos) {
    }

    public void renderChunkLayer(class_1921 layer, double x, double y, double z, Matrix4f modelView, Matrix4f projection) {
        class_276 target = class_276.getBound();
        if (target != null) {
            target.draw(world.method_27983().method_29177().path() + ":" + layer.getName());
        }
    }
}
