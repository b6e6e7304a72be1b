// Stand-in for Minecraft's Entity (class_1297): an entity of a level at a position.
package net.minecraft;

public class class_1297 {
    private class_243 pos;

    public class_1297(class_1937 world, class_243 pos) {
        this.pos = pos;
    }

    public class_243 getPos() {
        return pos;
    }

    public void setPos(class_243 pos) {
        this.pos = pos;
    }

    public class_2338 method_24515() {
        return new class_2338(
            (int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350)
        );
    }
}
