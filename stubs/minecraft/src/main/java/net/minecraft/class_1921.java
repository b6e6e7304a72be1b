// Stand-in for Minecraft's RenderLayer (class_1921): the terrain layers.
package net.minecraft;

import java.util.List;

public final class class_1921 {
    public static final class_1921 SOLID = new class_1921("solid");
    public static final class_1921 CUTOUT = new class_1921("cutout");
    public static final class_1921 TRANSLUCENT = new class_1921("translucent");
    /**
     * Minecraft's terrain layers also include cutout_mipped and tripwire; this stub has three.
     */
    public static final List<class_1921> TERRAIN_LAYERS = List.of(SOLID, CUTOUT, TRANSLUCENT);

    private final String name;

    private class_1921(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
