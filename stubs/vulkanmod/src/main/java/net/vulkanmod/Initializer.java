// Stand-in for VulkanMod's Initializer: the mod's configuration.
package net.vulkanmod;

import net.vulkanmod.config.Config;

public class Initializer {
    public static Config CONFIG = new Config();
}
