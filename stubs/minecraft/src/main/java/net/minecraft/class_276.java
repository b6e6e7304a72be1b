// Stand-in for Minecraft's Framebuffer (class_276): a render target of a size that can be bound,
// resized and drawn onto another; what is drawn into it is listed in draws.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_276 {
    private static class_276 bound;

    public int field_1480;
    public int field_1477;
    public final List<String> draws = new ArrayList<>();

    public class_276(int width, int height) {
        this.field_1480 = width;
        this.field_1477 = height;
    }

    public static class_276 getBound() {
        return bound;
    }

    public void method_1235(boolean setViewport) {
        bound = this;
    }

    public void resize(int width, int height) {
        this.field_1480 = width;
        this.field_1477 = height;
        draws.clear();
    }

    public void clear() {
        draws.clear();
    }

    public void draw(String what) {
        draws.add(what);
    }

    public void drawOnto(class_276 target) {
        target.draw("image of " + draws);
    }
}
