// Stand-in for VulkanMod's DefaultMainPass: the pass that draws into the game's main target.
package net.vulkanmod.vulkan.pass;

import net.minecraft.class_276;

public class DefaultMainPass {
    public static DefaultMainPass INSTANCE;

    private final class_276 mainTarget;

    public DefaultMainPass(class_276 mainTarget) {
        this.mainTarget = mainTarget;
    }

    public void rebindMainTarget() {
        mainTarget.method_1235(true);
    }
}
