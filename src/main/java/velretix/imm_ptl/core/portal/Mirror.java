package velretix.imm_ptl.core.portal;

import net.minecraft.class_1937;
import net.minecraft.class_243;

import org.joml.Quaterniond;

// A portal that shows its own side: its destination is itself.
public class Mirror extends Portal {
    public Mirror(class_1937 world, class_243 pos, Quaterniond orientation, double width, double height) {
        super(world, pos, orientation, width, height, world.method_27983(), pos);
    }
}
