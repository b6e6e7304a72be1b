// Stand-in for VulkanMod's WorldRenderer: the terrain renderer of a level, with its own task
// dispatcher, section grid, section graph, chunk areas and region cache; INSTANCE is the bound one.
package net.vulkanmod.render.chunk;

import net.minecraft.class_1923;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_4599;
import net.minecraft.class_638;

import net.vulkanmod.Initializer;
import net.vulkanmod.render.chunk.build.RenderRegionCache;
import net.vulkanmod.render.chunk.build.task.BuildTask;
import net.vulkanmod.render.chunk.build.task.ChunkTask;
import net.vulkanmod.render.chunk.build.task.CompileResult;
import net.vulkanmod.render.chunk.build.task.SortTransparencyTask;
import net.vulkanmod.render.chunk.build.task.TaskDispatcher;
import net.vulkanmod.render.chunk.graph.SectionGraph;
import net.vulkanmod.render.vertex.TerrainRenderType;
import net.vulkanmod.vulkan.memory.buffer.IndirectBuffer;

import org.joml.Matrix4f;
import org.joml.Vector3d;

public class WorldRenderer {
    public static WorldRenderer INSTANCE;

    private static Vector3d cameraPos = new Vector3d();

    private final TaskDispatcher taskDispatcher = new TaskDispatcher();
    private class_4599 renderBuffers;
    private class_638 level;
    private final RenderRegionCache renderRegionCache = new RenderRegionCache();
    private final SectionGraph sectionGraph = new SectionGraph(renderRegionCache);
    private SectionGrid sectionGrid;
    private ChunkAreaManager chunkAreaManager;
    private boolean graphNeedsUpdate;
    private final IndirectBuffer indirectBuffer = new IndirectBuffer();
    private boolean cleanedUp;

    public WorldRenderer(class_4599 renderBuffers) {
        this.renderBuffers = renderBuffers;
    }

    public static WorldRenderer init(class_4599 renderBuffers) {
        if (INSTANCE == null) {
            INSTANCE = new WorldRenderer(renderBuffers);
            ChunkTask.setTaskDispatcher(INSTANCE.taskDispatcher);
            INSTANCE.taskDispatcher.createThreads(Initializer.CONFIG.builderThreads);
        }
        return INSTANCE;
    }

    public static Vector3d getCameraPos() {
        return cameraPos;
    }

    public void setLevel(class_638 level) {
        this.level = level;
        if (level != null) {
            ChunkStatusMap.createInstance(class_310.method_1551().field_1690.method_38521());
            allChanged();
        }
    }

    public class_638 getLevel() {
        return level;
    }

    public void allChanged() {
        if (level == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_1923 center = client.field_1724 == null ? new class_1923(0, 0) : new class_1923(client.field_1724.method_24515());
        int radius = client.field_1690.method_38521();
        chunkAreaManager = new ChunkAreaManager(center.field_9181, center.field_9180, radius);
        sectionGrid = new SectionGrid(chunkAreaManager, center.field_9181, center.field_9180, radius);
        graphNeedsUpdate = true;
    }

    public ChunkAreaManager getChunkAreaManager() {
        return chunkAreaManager;
    }

    public SectionGrid getSectionGrid() {
        return sectionGrid;
    }

    public TaskDispatcher getTaskDispatcher() {
        return taskDispatcher;
    }

    public IndirectBuffer getIndirectBuffer() {
        return indirectBuffer;
    }

    // meshes the dirty sections of ready chunks and fills the indirect draw parameters
    public void setupRenderer(double camX, double camY, double camZ) {
        cameraPos = new Vector3d(camX, camY, camZ);
        indirectBuffer.reset();
        if (sectionGrid == null) {
            return;
        }
        for (RenderSection section : sectionGrid.getSections()) {
            if (section.isDirty() && ChunkStatusMap.INSTANCE.chunkRenderReady(section.chunkX, section.chunkZ)) {
                section.setNotDirty();
                taskDispatcher.schedule(new BuildTask(section));
            }
            if (!section.getLayers().isEmpty()) {
                indirectBuffer.add(section);
            }
        }
        graphNeedsUpdate = false;
    }

    public void sortTranslucentSections(double camX, double camY, double camZ) {
        for (Object section : indirectBuffer.getCommands()) {
            RenderSection renderSection = (RenderSection) section;
            if (renderSection.getLayers().contains(TerrainRenderType.TRANSLUCENT)) {
                taskDispatcher.schedule(new SortTransparencyTask(renderSection, new Vector3d(camX, camY, camZ)));
            }
        }
    }

    /**
     * Only notes the dimension and layer in the bound target's draws; VulkanMod's renderer records
     * Vulkan draw commands for the visible sections here.
     */
    public void renderSectionLayer(
        TerrainRenderType renderType, double camX, double camY, double camZ, Matrix4f modelView, Matrix4f projection
    ) {
        class_276 target = class_276.getBound();
        if (target != null && level != null) {
            target.draw(level.method_27983().method_29177().path() + ":" + renderType.name().toLowerCase());
        }
    }

    public void uploadSections() {
        CompileResult result;
        while ((result = taskDispatcher.getCompileResults().poll()) != null) {
            taskDispatcher.doSectionUpdate(result);
        }
    }

    public void cleanUp() {
        taskDispatcher.stopThreads();
        sectionGrid = null;
        chunkAreaManager = null;
        cleanedUp = true;
    }

    public boolean isCleanedUp() {
        return cleanedUp;
    }
}
