// Stand-in for Minecraft's ChunkPos (class_1923).
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
