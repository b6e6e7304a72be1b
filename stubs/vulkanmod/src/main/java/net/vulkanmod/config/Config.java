// Stand-in for VulkanMod's Config: how many builder threads mesh terrain.
package net.vulkanmod.config;

public class Config {
    public int builderThreads = 3;
}
