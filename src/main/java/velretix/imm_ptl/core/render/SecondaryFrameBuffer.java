package velretix.imm_ptl.core.render;

import net.minecraft.class_276;

// An offscreen render target, made on first use and resized to follow the main target.
public class SecondaryFrameBuffer {
    public class_276 fb;

    public void prepare(int width, int height) {
        if (fb == null) {
            fb = new class_276(width, height);
        }
        else if (fb.field_1480 != width || fb.field_1477 != height) {
            fb.resize(width, height);
        }
    }
}
