// Stand-in for Minecraft's World (class_1937): a level of one dimension.
package net.minecraft;

public abstract class class_1937 {
    public static final class_5321<class_1937> OVERWORLD = class_5321.of("overworld");
    public static final class_5321<class_1937> NETHER = class_5321.of("the_nether");
    public static final class_5321<class_1937> END = class_5321.of("the_end");

    private final class_5321<class_1937> dimension;

    protected class_1937(class_5321<class_1937> dimension) {
        this.dimension = dimension;
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }
}
