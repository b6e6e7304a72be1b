// Stand-in for VulkanMod's SectionGraph: walks the sections to draw, reading blocks through a
// render region cache.
package net.vulkanmod.render.chunk.graph;

import net.vulkanmod.render.chunk.build.RenderRegionCache;

public class SectionGraph {
    private RenderRegionCache renderRegionCache;

    public SectionGraph(RenderRegionCache renderRegionCache) {
        this.renderRegionCache = renderRegionCache;
    }
}
