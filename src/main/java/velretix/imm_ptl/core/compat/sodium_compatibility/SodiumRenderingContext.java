/*
 * Pairs Sodium's sorted render lists with a render distance as one mutable holder of public
 * fields.
 */
package velretix.imm_ptl.core.compat.sodium_compatibility;

import net.caffeinemc.mods.sodium.client.render.chunk.lists.SortedRenderLists;

public class SodiumRenderingContext {
    public SortedRenderLists renderLists;
    public int renderDistance;
    
    public SodiumRenderingContext(int renderDistance) {
        this.renderDistance = renderDistance;
        // Starts with empty lists rather than null, so readers never see a null value.
        this.renderLists = SortedRenderLists.empty();
    }
}
