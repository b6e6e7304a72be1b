// Stand-in for VulkanMod's TerrainRenderType: its terrain layers.
package net.vulkanmod.render.vertex;

import java.util.Locale;

import net.minecraft.class_1921;

public enum TerrainRenderType {
    SOLID, CUTOUT, TRANSLUCENT;

    public static TerrainRenderType get(class_1921 layer) {
        return valueOf(layer.getName().toUpperCase(Locale.ROOT));
    }
}
