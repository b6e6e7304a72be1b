// Stand-in for Sodium's SortedRenderLists: the render lists of a frame, sorted by region.
package net.caffeinemc.mods.sodium.client.render.chunk.lists;

public class SortedRenderLists {
    private SortedRenderLists() {
    }

    public static SortedRenderLists empty() {
        return new SortedRenderLists();
    }
}
