// Stand-in for Minecraft's ClientWorld (class_638): the client's level of a dimension, its chunk
// cache and its entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final class_631 chunkManager = new class_631(this);
    private final List<class_1297> entities = new ArrayList<>();

    public class_638(class_634 connection, class_5321<class_1937> dimension) {
        super(dimension);
    }

    public class_631 method_2935() {
        return chunkManager;
    }

    public void addEntity(class_1297 entity) {
        entities.add(entity);
    }

    public List<class_1297> getEntities() {
        return entities;
    }
}
