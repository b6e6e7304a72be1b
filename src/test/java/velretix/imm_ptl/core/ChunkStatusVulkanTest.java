/*
 * Tests that VulkanMod's chunk status map is a dispatcher kept across repeated creation, and that
 * each dimension keeps its own readiness table. Reads pick the dimension from an explicit scope,
 * then the bound dimension, then the player's. Loading a chunk dirties only the render sections of
 * the chunks it makes ready. The asserts show that a chunk counts as ready only while the chunks
 * around it are loaded.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1937;
import net.minecraft.class_2666;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.vulkanmod.render.chunk.ChunkStatusMap;
import net.vulkanmod.render.chunk.RenderSection;
import net.vulkanmod.render.chunk.WorldRenderer;

import org.junit.jupiter.api.Test;

import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanModAccess;

class ChunkStatusVulkanTest extends GameFixture {
    /**
     * The global map is read while scoped to the given dimension, and the array carries the result
     * out of the lambda.
     */
    static boolean ready(class_5321<class_1937> dimension, int x, int z) {
        boolean[] ready = new boolean[1];
        VulkanChunkStatusRouter.withDimension(dimension, () -> ready[0] = ChunkStatusMap.INSTANCE.chunkRenderReady(x, z));
        return ready[0];
    }

    @Test
    void createInstanceInstallsTheDispatcherOnceThenLeavesIt() {
        ChunkStatusMap installed = ChunkStatusMap.INSTANCE;
        // Starting the game in the fixture has already installed the dispatcher.
        assertTrue(VulkanChunkStatusRouter.isDispatcher(installed));
        // A second createInstance leaves the installed instance in place.
        ChunkStatusMap.createInstance(RENDER_DISTANCE);
        assertSame(installed, ChunkStatusMap.INSTANCE);
    }

    @Test
    void eachDimensionKeepsItsOwnChunksAndForgettingClearsOne() {
        // Loads nether columns 19 to 21 on both axes, so that only 20,20 has every neighbour
        // loaded; 20,20 is ready only in the nether, and 0,0 only in the overworld.
        loadChunks(ClientWorldLoader.getWorld(class_1937.NETHER), 19, 19, 21, 21);
        assertTrue(ready(class_1937.NETHER, 20, 20));
        assertFalse(ready(class_1937.OVERWORLD, 20, 20));
        assertTrue(ready(class_1937.OVERWORLD, 0, 0));
        assertFalse(ready(class_1937.NETHER, 0, 0));

        // Forgetting overworld chunk 0,0 also clears its diagonal neighbour 1,1, while 2,2, whose
        // neighbours are all still loaded, stays ready.
        client.connection.handleForgetLevelChunk(new class_2666(0, 0));
        assertFalse(ready(class_1937.OVERWORLD, 0, 0));
        assertFalse(ready(class_1937.OVERWORLD, 1, 1));
        assertTrue(ready(class_1937.OVERWORLD, 2, 2));
    }

    @Test
    void aTableHoldsEveryChunkWithinARenderDistanceAboveEight() {
        class_638 nether = ClientWorldLoader.getWorld(class_1937.NETHER);
        client.field_1690.viewDistance = 12;
        try {
            // Columns -10 and 9 lie beyond 8 chunks but inside the 12-chunk view distance, and
            // both must be readable after the table is invalidated.
            VulkanChunkStatusRouter.invalidate(class_1937.NETHER);
            loadChunks(nether, -11, -1, -9, 1);
            loadChunks(nether, 8, -1, 10, 1);
            assertTrue(ready(class_1937.NETHER, -10, 0));
            assertTrue(ready(class_1937.NETHER, 9, 0));
        }
        finally {
            // Restored so that later tests see the fixture's distance of 4.
            client.field_1690.viewDistance = RENDER_DISTANCE;
        }
    }

    @Test
    void readsFollowTheExplicitThenTheBoundThenThePlayersDimension() {
        loadChunks(ClientWorldLoader.getWorld(class_1937.NETHER), 19, 19, 21, 21);
        ChunkStatusMap map = ChunkStatusMap.INSTANCE;
        try {
            // With no bound dimension, the read falls back to the player's overworld, where 20,20
            // is not loaded.
            VulkanChunkStatusRouter.setBoundDimension(null);
            assertFalse(map.chunkRenderReady(20, 20));
            VulkanChunkStatusRouter.setBoundDimension(class_1937.NETHER);
            assertTrue(map.chunkRenderReady(20, 20));
            // Explicit scopes override the bound dimension and nest: leaving the inner scope
            // returns to the outer one, and leaving both returns to the bound nether.
            VulkanChunkStatusRouter.withDimension(class_1937.OVERWORLD, () -> {
                assertFalse(map.chunkRenderReady(20, 20));
                VulkanChunkStatusRouter.withDimension(class_1937.NETHER, () -> assertTrue(map.chunkRenderReady(20, 20)));
                assertFalse(map.chunkRenderReady(20, 20));
            });
            assertTrue(map.chunkRenderReady(20, 20));
        }
        finally {
            // Rebinds the overworld so that later tests start from the player's dimension.
            VulkanChunkStatusRouter.setBoundDimension(class_1937.OVERWORLD);
        }
    }

    @Test
    void aWriteReDirtiesOnlyTheChunksItMakesReady() {
        class_638 nether = ClientWorldLoader.getWorld(class_1937.NETHER);
        WorldRenderer renderer = (WorldRenderer) VulkanModAccess.getLevelRendererWorldRenderer(
            ClientWorldLoader.WORLD_RENDERER_MAP.get(class_1937.NETHER));
        // These two loads fill the ring around 0,0 except 1,1, and then every dirty flag is
        // cleared.
        loadChunks(nether, -1, -1, 1, 0);
        loadChunks(nether, -1, 1, 0, 1);
        renderer.getSectionGrid().getSections().forEach(RenderSection::setNotDirty);

        // Loading 1,1 completes the ring around 0,0, which is the only chunk it makes ready, so
        // only 0,0's sections turn dirty.
        nether.method_2935().loadChunkFromPacket(1, 1);
        assertTrue(renderer.getSectionGrid().getRenderSectionsAt(0, 0).stream().allMatch(RenderSection::isDirty));
        assertTrue(renderer.getSectionGrid().getSections().stream()
            .filter(RenderSection::isDirty).allMatch(section -> section.chunkX == 0 && section.chunkZ == 0));
    }

    @Test
    void chunksAlreadyLoadedAroundThePlayerAreMarkedReady() {
        // Empties the overworld table, so the fixture's earlier loads no longer count.
        VulkanChunkStatusRouter.invalidate(class_1937.OVERWORLD);
        assertFalse(ready(class_1937.OVERWORLD, 0, 0));
        // The fixture loaded -4 to 4 on both axes: 3,-3 has all its neighbours loaded, while 4,0
        // lacks the column at x = 5.
        VulkanChunkStatusRouter.markLoadedChunksReady(overworld);
        assertTrue(ready(class_1937.OVERWORLD, 0, 0));
        assertTrue(ready(class_1937.OVERWORLD, 3, -3));
        assertFalse(ready(class_1937.OVERWORLD, 4, 0));
    }
}
