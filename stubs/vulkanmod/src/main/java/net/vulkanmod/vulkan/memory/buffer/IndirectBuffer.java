// Stand-in for VulkanMod's IndirectBuffer: the indirect draw parameters of a renderer's frame.
package net.vulkanmod.vulkan.memory.buffer;

import java.util.ArrayList;
import java.util.List;

public class IndirectBuffer {
    private final List<Object> commands = new ArrayList<>();
    private int resets;

    public void reset() {
        commands.clear();
        resets++;
    }

    public void add(Object drawCommand) {
        commands.add(drawCommand);
    }

    public List<Object> getCommands() {
        return commands;
    }

    public int getResets() {
        return resets;
    }
}
