// Stand-in for VulkanMod's RenderRegionCache: the block regions a renderer meshes from.
package net.vulkanmod.render.chunk.build;

public class RenderRegionCache {
}
