/*
 * Checks how VulkanMod's terrain renderer is run for several dimensions: a dimension other than
 * the foreground one gets its own WorldRenderer, which VulkanTerrainBridge swaps into
 * WorldRenderer.INSTANCE only while that dimension's pass runs. After the pass the foreground
 * renderer and the chunk status router's bound dimension are put back, even when the pass throws.
 * Further cases cover suppressing level rebinding, a limit on owned renderers and their disposal,
 * handing compile results to the renderer that owns their chunk area, indirect buffer resets per
 * frame, viewport writes counted only inside passes, and translucency sorting.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.vulkanmod.Initializer;
import net.vulkanmod.render.chunk.ChunkArea;
import net.vulkanmod.render.chunk.RenderSection;
import net.vulkanmod.render.chunk.SectionGrid;
import net.vulkanmod.render.chunk.WorldRenderer;
import net.vulkanmod.render.chunk.build.UploadBuffer;
import net.vulkanmod.render.chunk.build.task.CompileResult;
import net.vulkanmod.render.chunk.build.task.SortTransparencyTask;
import net.vulkanmod.render.vertex.TerrainRenderType;
import net.vulkanmod.vulkan.Renderer;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanModAccess;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanTerrainBridge;

class TerrainVulkanTest extends GameFixture {
    /**
     * getWorld is called only for its effect, so the dimension is loaded before its entry is read
     * from WORLD_RENDERER_MAP and unwrapped to the WorldRenderer behind it.
     */
    static WorldRenderer terrainRendererOf(class_5321<class_1937> dimension) {
        ClientWorldLoader.getWorld(dimension);
        return (WorldRenderer) VulkanModAccess.getLevelRendererWorldRenderer(ClientWorldLoader.WORLD_RENDERER_MAP.get(dimension));
    }

    /**
     * Attaching a SOLID layer buffer makes the result's fate observable afterwards, through the
     * section's uploads or the buffer's isReleased.
     */
    static CompileResult solidMesh(RenderSection section) {
        CompileResult result = new CompileResult(section);
        result.renderedLayers.put(TerrainRenderType.SOLID, new UploadBuffer());
        return result;
    }

    @Test
    void levelBindingDoesNothingInsideTheNestedScopes() {
        WorldRenderer shared = WorldRenderer.INSTANCE;
        SectionGrid grid = shared.getSectionGrid();
        class_638 end = new class_638(client.connection, class_1937.END);
        // The inner scope closes while the outer one is still open, so suppression must still hold
        // for allChanged; once both close, setLevel to the end world and allChanged must have left
        // the shared renderer on the overworld level with the same section grid.
        RenderBackendCompat.withVulkanLevelBindingSuppressed(() -> {
            RenderBackendCompat.withVulkanLevelBindingSuppressed(() -> shared.setLevel(end));
            assertTrue(RenderBackendCompat.isVulkanLevelBindingSuppressed());
            shared.allChanged();
        });
        assertFalse(RenderBackendCompat.isVulkanLevelBindingSuppressed());
        assertSame(overworld, shared.getLevel());
        assertSame(grid, shared.getSectionGrid());
    }

    @Test
    void eachDimensionHasItsOwnRendererBoundForItsPassOnly() {
        WorldRenderer foreground = WorldRenderer.INSTANCE;
        WorldRenderer nether = terrainRendererOf(class_1937.NETHER);
        // The overworld, the foreground dimension here, maps to the shared INSTANCE and not to a
        // renderer of its own.
        assertSame(foreground, terrainRendererOf(class_1937.OVERWORLD));
        assertNotSame(foreground, nether);
        assertSame(ClientWorldLoader.getWorld(class_1937.NETHER), nether.getLevel());
        // The foreground renderer builds with the configured number of builder threads, while a
        // dimension's own renderer gets a single thread.
        assertEquals(Initializer.CONFIG.builderThreads, foreground.getTaskDispatcher().getThreadCount());
        assertEquals(1, nether.getTaskDispatcher().getThreadCount());

        // The pass throws after checking that the nether renderer and dimension are bound, so the
        // asserts below show both are restored to the overworld and the offscreen flag cleared
        // even on failure, with the exception still reaching the caller.
        assertThrows(IllegalStateException.class, () -> VulkanTerrainBridge.withDimensionRendering(
            class_1937.NETHER, ClientWorldLoader.getWorld(class_1937.NETHER), () -> {
                assertSame(nether, WorldRenderer.INSTANCE);
                assertSame(class_1937.NETHER, VulkanChunkStatusRouter.getBoundDimension());
                throw new IllegalStateException("the pass failed");
            }));
        assertSame(foreground, WorldRenderer.INSTANCE);
        assertSame(class_1937.OVERWORLD, VulkanChunkStatusRouter.getBoundDimension());
        assertFalse(VulkanTerrainBridge.isRenderingOffscreen());

        boolean[] ran = new boolean[1];
        // With the world actually loaded for the nether, withDimensionBound runs the task with the
        // nether renderer bound, which sets ran to true.
        VulkanTerrainBridge.withDimensionBound(class_1937.NETHER, ClientWorldLoader.getWorld(class_1937.NETHER),
            () -> ran[0] = WorldRenderer.INSTANCE == nether);
        assertTrue(ran[0]);
        // A newly created nether world that is not the loaded one makes withDimensionBound skip
        // the task, so ran keeps its true value and INSTANCE is left untouched.
        VulkanTerrainBridge.withDimensionBound(class_1937.NETHER, new class_638(client.connection, class_1937.NETHER),
            () -> ran[0] = false);
        assertTrue(ran[0]);
        assertSame(foreground, WorldRenderer.INSTANCE);
    }

    @Test
    void aFifthDimensionGetsNoRendererAndReleasingDisposesOwnedOnes() {
        WorldRenderer nether = terrainRendererOf(class_1937.NETHER);
        WorldRenderer end = terrainRendererOf(class_1937.END);
        // Besides the nether and the end a fourth dimension still gets its own renderer, but a
        // fifth one falls back to the shared INSTANCE.
        assertNotSame(WorldRenderer.INSTANCE, terrainRendererOf(class_5321.of("fourth")));
        assertSame(WorldRenderer.INSTANCE, terrainRendererOf(class_5321.of("fifth")));

        // releaseContext disposes only the named dimension's renderer; invalidateAll then disposes
        // the others it owns but leaves the shared INSTANCE intact.
        VulkanTerrainBridge.releaseContext(class_1937.NETHER);
        assertTrue(nether.isCleanedUp());
        assertFalse(end.isCleanedUp());
        VulkanTerrainBridge.invalidateAll();
        assertTrue(end.isCleanedUp());
        assertFalse(WorldRenderer.INSTANCE.isCleanedUp());
    }

    @Test
    void compileResultsAreAppliedByTheRendererThatOwnsTheirArea() {
        WorldRenderer foreground = WorldRenderer.INSTANCE;
        WorldRenderer nether = terrainRendererOf(class_1937.NETHER);
        // One section comes from the nether renderer's grid; the orphan's section sits in a newly
        // made ChunkArea that is not in any renderer's grid.
        RenderSection netherSection = nether.getSectionGrid().getRenderSectionsAt(0, 0).get(0);
        CompileResult orphan = solidMesh(new RenderSection(0, 0, 0, new ChunkArea(0)));
        Renderer.getInstance().preInitFrame();
        // Both results are queued on the foreground dispatcher after preInitFrame has begun a
        // frame, as if the foreground had built them.
        foreground.getTaskDispatcher().addCompileResult(solidMesh(netherSection));
        foreground.getTaskDispatcher().addCompileResult(orphan);

        // A preInitFrame run inside the nether pass applies neither queued result, so both are
        // still waiting afterwards.
        VulkanTerrainBridge.withDimensionRendering(class_1937.NETHER, ClientWorldLoader.getWorld(class_1937.NETHER),
            () -> Renderer.getInstance().preInitFrame());
        assertEquals(2, foreground.getTaskDispatcher().getCompileResults().size());

        // The next foreground preInitFrame drains the queue: the nether section is uploaded into
        // its own nether ChunkArea, not into the foreground area with the same index, and the
        // orphan's buffer is released because no renderer owns its area.
        Renderer.getInstance().preInitFrame();
        assertTrue(foreground.getTaskDispatcher().getCompileResults().isEmpty());
        assertEquals(List.of(netherSection), netherSection.getChunkArea().getUploaded());
        assertFalse(foreground.getChunkAreaManager().getChunkArea(netherSection.getChunkArea().index)
            .getUploaded().contains(netherSection));
        assertTrue(orphan.renderedLayers.get(TerrainRenderType.SOLID).isReleased());
    }

    @Test
    void aSecondSetupInOneFrameKeepsTheIndirectParameters() {
        WorldRenderer renderer = WorldRenderer.INSTANCE;
        Renderer.getInstance().preInitFrame();
        // setupRenderer resets the indirect buffer at most once per frame: the second call in the
        // same frame keeps what the first recorded, and only after the next preInitFrame does a
        // call reset again.
        int resets = renderer.getIndirectBuffer().getResets();
        renderer.setupRenderer(8.5, 64, 8.5);
        renderer.setupRenderer(8.5, 64, 8.5);
        assertEquals(resets + 1, renderer.getIndirectBuffer().getResets());
        Renderer.getInstance().preInitFrame();
        renderer.setupRenderer(8.5, 64, 8.5);
        assertEquals(resets + 2, renderer.getIndirectBuffer().getResets());
    }

    @Test
    void portalPassesKeepTheirTargetAndRecordOnlyTheirViewportWrites() throws Exception {
        assertEquals(MAIN_TARGET_WITH_NETHER_VIEW, drawsOfAFrameWithANetherPortal());

        // viewportWrites is a private static counter on VulkanTerrainBridge, so it is read by
        // reflection and getInt takes null for the instance.
        Field viewportWrites = VulkanTerrainBridge.class.getDeclaredField("viewportWrites");
        viewportWrites.setAccessible(true);
        int before = viewportWrites.getInt(null);
        // A setViewport outside any dimension pass leaves the counter unchanged, while the same
        // call inside withDimensionRendering, even for the overworld, adds exactly one.
        Renderer.setViewport(0, 480, 854, -480);
        assertEquals(before, viewportWrites.getInt(null));
        VulkanTerrainBridge.withDimensionRendering(class_1937.OVERWORLD, overworld, () -> Renderer.setViewport(0, 480, 854, -480));
        assertEquals(before + 1, viewportWrites.getInt(null));
    }

    @Test
    void translucencyIsNotSortedInPortalPassesAndSortsAgainstTheTasksCamera() {
        // Nether chunks from -1 to 1 on both axes are loaded and a nether portal placed, then
        // three frames let both dimensions build and draw their sections.
        loadChunks(ClientWorldLoader.getWorld(class_1937.NETHER), -1, -1, 1, 1);
        portal(8.5, 65, 14.5, 4, class_1937.NETHER);
        for (int frame = 0; frame < 3; frame++) {
            client.runFrame();
        }
        RenderSection netherWater = terrainRendererOf(class_1937.NETHER).getSectionGrid().getRenderSectionsAt(0, 0).get(0);
        RenderSection overworldWater = WorldRenderer.INSTANCE.getSectionGrid().getRenderSectionsAt(0, 0).get(0);
        assertTrue(netherWater.getLayers().contains(TerrainRenderType.TRANSLUCENT));
        // The nether section holds translucent geometry yet was never sorted, because it is drawn
        // only in the portal pass, whereas the overworld section was sorted against the camera at
        // 8.5, 64, 8.5.
        assertNull(netherWater.getSortedAgainst());
        assertEquals(new Vector3d(8.5, 64, 8.5), overworldWater.getSortedAgainst());

        // A sort task run directly sorts against the camera it was given.
        new SortTransparencyTask(netherWater, new Vector3d(1, 2, 3)).runTask();
        assertEquals(new Vector3d(1, 2, 3), netherWater.getSortedAgainst());
        // With a null camera the task falls back to the current WorldRenderer.getCameraPos().
        new SortTransparencyTask(netherWater, null).runTask();
        assertEquals(WorldRenderer.getCameraPos(), netherWater.getSortedAgainst());
    }
}
