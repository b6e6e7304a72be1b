/*
 * Gives the rest of the program reflective access to VulkanMod's chunk renderer classes, which are
 * looked up by name and never referenced at compile time. The first isAvailable call runs a
 * one-time resolution that fills the static Field, Method and Constructor handles. That resolution
 * is attempted only when RenderBackendCompat.IS_NON_GL_RENDERER is true, and a missing required
 * member leaves the bridge unavailable for the rest of the run. Most public accessors check
 * isAvailable and their null arguments, then read or write one field or invoke one method. Any
 * Throwable becomes null, false, -1, 0, an empty list or a no-op. Failed writes and calls are
 * logged through reportOnce, which skips a repeat of the last logged kind.
 */
package velretix.imm_ptl.core.compat.vulkanmod_compatibility;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Queue;

import net.minecraft.class_4599;
import net.minecraft.class_638;
import net.minecraft.class_761;

import org.joml.Vector3d;

import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.q_misc_util.Helper;

public class VulkanModAccess {
    
    /**
     * Public constants, passed to Class.forName during resolution.
     */
    public static final String WORLD_RENDERER_CLASS_NAME = "net.vulkanmod.render.chunk.WorldRenderer";
    public static final String CHUNK_STATUS_MAP_CLASS_NAME = "net.vulkanmod.render.chunk.ChunkStatusMap";
    
    /**
     * Set true before any lookup, so resolution is attempted at most once, even when it throws or
     * the renderer check ends it early.
     */
    private static boolean resolved = false;
    /**
     * True only after all five resolve steps finished without throwing; while false, every
     * accessor that calls isAvailable returns its fallback.
     */
    private static boolean available = false;
    
    // net.vulkanmod.render.chunk.WorldRenderer
    private static Class<?> worldRendererClass;
    /**
     * Static INSTANCE field of the WorldRenderer class, read and written with a null receiver.
     */
    private static Field worldRendererInstanceField;
    /**
     * One-argument constructor whose parameter type is chosen through minecraftClass for
     * class_4599.
     */
    private static Constructor<?> worldRendererConstructor;
    private static Method worldRendererSetLevel;
    private static Method worldRendererUploadSections;
    private static Method worldRendererCleanUp;
    /**
     * Instance field holding a renderer's TaskDispatcher, read and replaced per renderer by
     * getTaskDispatcher and setTaskDispatcher.
     */
    private static Field worldRendererTaskDispatcherField;
    // the buffers the renderer builds terrain into
    private static Field worldRendererRenderBuffersField;
    // the level this renderer was set to
    private static Field worldRendererLevelField;
    private static Field worldRendererSectionGraphField;
    private static Field worldRendererRenderRegionCacheField;
    /**
     * Together with chunkAreaManagerGetArea, forms the two-step lookup in getOwnedChunkArea: the
     * manager first, then getChunkArea(int).
     */
    private static Method worldRendererGetChunkAreaManager;
    private static Method chunkAreaManagerGetArea;
    // the TaskDispatcher the meshing tasks build with, a static field of ChunkTask
    private static Field chunkTaskDispatcherField;
    // the camera a meshing task carries
    // null when this VulkanMod has not got the field
    private static Field chunkTaskCameraPosField;
    // net.vulkanmod.render.chunk.build.task.TaskDispatcher
    private static Field taskDispatcherCompileResultsField;
    /**
     * Takes one CompileResult and is invoked by doSectionUpdate.
     */
    private static Method taskDispatcherDoSectionUpdate;
    /**
     * Takes the builder thread count as an int; createBuilderThreads clamps negatives to zero
     * before calling it.
     */
    private static Method taskDispatcherCreateThreads;
    // net.vulkanmod.render.chunk.build.task.CompileResult
    private static Field compileResultSectionField;
    /**
     * Map whose values are upload buffers; releaseCompileResult walks those values.
     */
    private static Field compileResultRenderedLayersField;
    // net.vulkanmod.render.chunk.build.UploadBuffer
    private static Method uploadBufferRelease;
    // net.vulkanmod.render.chunk.RenderSection
    private static Method sectionGetChunkArea;
    // net.vulkanmod.render.chunk.ChunkArea
    private static Field chunkAreaIndexField;
    // net.vulkanmod.Initializer
    private static Field initializerConfigField;
    // builderThreads of the type of Initializer.CONFIG
    private static Field configBuilderThreadsField;
    // net.vulkanmod.render.chunk.ChunkStatusMap
    private static Field chunkStatusMapInstanceField;
    /**
     * Takes an int; newChunkStatusMap passes the render distance clamped to at least 1.
     */
    private static Constructor<?> chunkStatusMapConstructor;
    /**
     * setChunkStatus and resetChunkStatus share the signature (int, int, byte), which lets
     * invokeChunkStatus call either one.
     */
    private static Method chunkStatusMapSet;
    private static Method chunkStatusMapReset;
    /**
     * Returns a boxed Boolean that chunkStatusReady unboxes.
     */
    private static Method chunkStatusMapReady;
    // net.vulkanmod.render.chunk.WorldRenderer.sectionGrid
    private static Field sectionGridField;
    // net.vulkanmod.render.chunk.WorldRenderer.graphNeedsUpdate
    private static Field graphNeedsUpdateField;
    // net.vulkanmod.render.chunk.graph.SectionGraph.renderRegionCache
    private static Field sectionGraphRenderRegionCacheField;
    // net.vulkanmod.render.chunk.SectionGrid#getRenderSectionsAt
    private static Method renderSectionsAtMethod;
    // net.vulkanmod.render.chunk.RenderSection#setDirty
    private static Method sectionSetDirty;
    // LevelRenderer.worldRenderer
    private static Field levelRendererWorldRendererField;
    
    /**
     * No instances; all state is static and shared by every caller.
     */
    private VulkanModAccess() {
    }
    
    /**
     * The first call triggers resolution; later calls only return the cached flag.
     */
    public static boolean isAvailable() {
        resolve();
        return available;
    }
    
    private static void resolve() {
        if (resolved) {
            return;
        }
        resolved = true;
        
        // On a GL renderer nothing is looked up and available stays false, so every guarded
        // accessor becomes a no-op.
        if (!RenderBackendCompat.IS_NON_GL_RENDERER) {
            return;
        }
        
        try {
            // Order matters here: resolveSectionApi reads worldRendererClass, which
            // resolveWorldRenderer sets, so the world renderer step must come first.
            resolveWorldRenderer();
            resolveTaskDispatcher();
            resolveChunkStatusMap();
            resolveSectionApi();
            resolveLevelRendererField();
            // Reached only if every required lookup succeeded; the optional lookups catch their
            // own failures and leave their handles null.
            available = true;
            Helper.log("[Immersive Portals] VulkanMod terrain bridge ready, " +
                "mid-frame mesh uploads refused, indirect draw kept across portal passes, " +
                "portal image cache built in, fully covered portals skipped");
        }
        catch (Throwable e) {
            // Throwable also covers linkage errors from loading the classes; handles set before
            // the failure keep their values, but isAvailable keeps returning false.
            available = false;
            Helper.err("[Immersive Portals] cannot drive VulkanMod terrain renderer: " + e);
        }
    }
    
    // prefer the intermediary name and fall back to the given class
    private static Class<?> minecraftClass(String intermediaryName, Class<?> namedClass) {
        // Calls Class.forName on the string; if that class cannot be loaded, the given class
        // object is returned instead, and that type is what the constructor and method searches
        // match against.
        try {
            return Class.forName(intermediaryName);
        }
        catch (Throwable e) {
            return namedClass;
        }
    }
    
    /**
     * Required lookups: any missing class, field, method or constructor throws out of here and
     * makes the whole bridge unavailable.
     */
    private static void resolveWorldRenderer() throws Exception {
        worldRendererClass = Class.forName(WORLD_RENDERER_CLASS_NAME);
        
        worldRendererInstanceField = worldRendererClass.getDeclaredField("INSTANCE");
        worldRendererInstanceField.setAccessible(true);
        
        // getDeclaredConstructor matches exact parameter types, so the type chosen by
        // minecraftClass must equal the declared one.
        worldRendererConstructor = worldRendererClass.getDeclaredConstructor(
            minecraftClass("net.minecraft.class_4599", class_4599.class)
        );
        worldRendererConstructor.setAccessible(true);
        
        worldRendererSetLevel = worldRendererClass.getDeclaredMethod(
            "setLevel", minecraftClass("net.minecraft.class_638", class_638.class)
        );
        worldRendererUploadSections = worldRendererClass.getDeclaredMethod("uploadSections");
        worldRendererCleanUp = worldRendererClass.getDeclaredMethod("cleanUp");
        
        worldRendererGetChunkAreaManager = worldRendererClass.getDeclaredMethod("getChunkAreaManager");
        
        worldRendererTaskDispatcherField = worldRendererClass.getDeclaredField("taskDispatcher");
        worldRendererTaskDispatcherField.setAccessible(true);
        
        worldRendererRenderBuffersField = worldRendererClass.getDeclaredField("renderBuffers");
        worldRendererRenderBuffersField.setAccessible(true);
        
        worldRendererLevelField = worldRendererClass.getDeclaredField("level");
        worldRendererLevelField.setAccessible(true);
        
        worldRendererSectionGraphField = worldRendererClass.getDeclaredField("sectionGraph");
        worldRendererSectionGraphField.setAccessible(true);
        
        worldRendererRenderRegionCacheField = worldRendererClass.getDeclaredField("renderRegionCache");
        worldRendererRenderRegionCacheField.setAccessible(true);
        
        Class<?> chunkAreaManagerClass = Class.forName("net.vulkanmod.render.chunk.ChunkAreaManager");
        // getChunkArea(int) on the manager class, called by getOwnedChunkArea.
        chunkAreaManagerGetArea = chunkAreaManagerClass.getDeclaredMethod("getChunkArea", int.class);
    }
    
    /**
     * Optional lookup: a missing cameraPos field only disables getChunkTaskCameraPos and does not
     * fail resolution.
     */
    private static void resolveChunkTaskCameraField(Class<?> chunkTaskClass) {
        try {
            chunkTaskCameraPosField = chunkTaskClass.getDeclaredField("cameraPos");
            chunkTaskCameraPosField.setAccessible(true);
        }
        catch (Throwable e) {
            chunkTaskCameraPosField = null;
        }
    }
    
    private static void resolveTaskDispatcher() throws Exception {
        Class<?> chunkTaskClass = Class.forName("net.vulkanmod.render.chunk.build.task.ChunkTask");
        // Static field, so setChunkTaskDispatcher writes it with a null receiver.
        chunkTaskDispatcherField = chunkTaskClass.getDeclaredField("taskDispatcher");
        chunkTaskDispatcherField.setAccessible(true);
        resolveChunkTaskCameraField(chunkTaskClass);
        
        Class<?> taskDispatcherClass = Class.forName("net.vulkanmod.render.chunk.build.task.TaskDispatcher");
        taskDispatcherCompileResultsField = taskDispatcherClass.getDeclaredField("compileResults");
        taskDispatcherCompileResultsField.setAccessible(true);
        // doSectionUpdate is matched on its CompileResult parameter type, which is loaded by name
        // here.
        taskDispatcherDoSectionUpdate = taskDispatcherClass.getDeclaredMethod(
            "doSectionUpdate", Class.forName("net.vulkanmod.render.chunk.build.task.CompileResult")
        );
        taskDispatcherDoSectionUpdate.setAccessible(true);
        taskDispatcherCreateThreads = taskDispatcherClass.getDeclaredMethod(
            "createThreads", int.class
        );
        Class<?> compileResultClass =
            Class.forName("net.vulkanmod.render.chunk.build.task.CompileResult");
        compileResultSectionField = compileResultClass.getDeclaredField("renderSection");
        compileResultSectionField.setAccessible(true);
        compileResultRenderedLayersField = compileResultClass.getDeclaredField("renderedLayers");
        compileResultRenderedLayersField.setAccessible(true);
        uploadBufferRelease =
            Class.forName("net.vulkanmod.render.chunk.build.UploadBuffer")
                .getDeclaredMethod("release");
        // Runs last and swallows its own failures, so a missing config field only makes
        // getConfiguredBuilderThreads return 0.
        resolveBuilderThreadConfig();
    }
    
    private static void resolveBuilderThreadConfig() {
        try {
            Class<?> initializerClass = Class.forName("net.vulkanmod.Initializer");
            initializerConfigField = initializerClass.getDeclaredField("CONFIG");
            initializerConfigField.setAccessible(true);
            // Looks up builderThreads on the declared type of CONFIG, not on the runtime class of
            // its value.
            configBuilderThreadsField = initializerConfigField.getType().getDeclaredField("builderThreads");
        }
        catch (Throwable e) {
            initializerConfigField = null;
            configBuilderThreadsField = null;
        }
    }
    
    /**
     * Depends on worldRendererClass already having been set by resolveWorldRenderer.
     */
    private static void resolveSectionApi() throws Exception {
        Class<?> renderSectionClass = Class.forName("net.vulkanmod.render.chunk.RenderSection");
        sectionGetChunkArea = renderSectionClass.getDeclaredMethod("getChunkArea");
        Class<?> chunkAreaClass = Class.forName("net.vulkanmod.render.chunk.ChunkArea");
        chunkAreaIndexField = chunkAreaClass.getDeclaredField("index");
        
        sectionGridField = worldRendererClass.getDeclaredField("sectionGrid");
        sectionGridField.setAccessible(true);
        
        graphNeedsUpdateField = worldRendererClass.getDeclaredField("graphNeedsUpdate");
        graphNeedsUpdateField.setAccessible(true);
        
        Class<?> sectionGraphClass = Class.forName("net.vulkanmod.render.chunk.graph.SectionGraph");
        sectionGraphRenderRegionCacheField = sectionGraphClass.getDeclaredField("renderRegionCache");
        sectionGraphRenderRegionCacheField.setAccessible(true);
        
        Class<?> sectionGridClass = Class.forName("net.vulkanmod.render.chunk.SectionGrid");
        renderSectionsAtMethod =
            sectionGridClass.getDeclaredMethod("getRenderSectionsAt", int.class, int.class);
        // setDirty takes one boolean, which setSectionDirty passes through unchanged.
        sectionSetDirty = renderSectionClass.getDeclaredMethod("setDirty", boolean.class);
    }
    
    private static void resolveChunkStatusMap() throws Exception {
        Class<?> chunkStatusMapClass = Class.forName(CHUNK_STATUS_MAP_CLASS_NAME);
        
        chunkStatusMapInstanceField = chunkStatusMapClass.getDeclaredField("INSTANCE");
        chunkStatusMapInstanceField.setAccessible(true);
        
        // ChunkStatusMap constructor taking one int, fed by newChunkStatusMap.
        chunkStatusMapConstructor = chunkStatusMapClass.getDeclaredConstructor(int.class);
        chunkStatusMapConstructor.setAccessible(true);
        
        chunkStatusMapSet = chunkStatusMapClass.getDeclaredMethod(
            "setChunkStatus", int.class, int.class, byte.class
        );
        chunkStatusMapReset = chunkStatusMapClass.getDeclaredMethod(
            "resetChunkStatus", int.class, int.class, byte.class
        );
        chunkStatusMapReady = chunkStatusMapClass.getDeclaredMethod(
            "chunkRenderReady", int.class, int.class
        );
    }
    
    private static void resolveLevelRendererField() {
        try {
            // Uses class_761 directly, with no minecraftClass fallback; a missing field leaves the
            // handle null, and both level renderer accessors then return early.
            levelRendererWorldRendererField = class_761.class.getDeclaredField("worldRenderer");
            levelRendererWorldRendererField.setAccessible(true);
        }
        catch (Throwable e) {
            // optional
            levelRendererWorldRendererField = null;
        }
    }
    
    public static Object getWorldRenderer() {
        if (!isAvailable()) {
            return null;
        }
        try {
            // Static field, so the receiver is null; reflection failures also give null, and read
            // failures are not logged.
            return worldRendererInstanceField.get(null);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static void setWorldRenderer(Object worldRenderer) {
        if (!isAvailable()) {
            return;
        }
        try {
            // Replaces the static instance, and a null argument is written as given.
            worldRendererInstanceField.set(null, worldRenderer);
        }
        catch (Throwable e) {
            reportOnce("set world renderer", e);
        }
    }
    
    public static Object constructWorldRenderer(class_4599 renderBuffers) {
        if (!isAvailable()) {
            return null;
        }
        try {
            // newInstance wraps constructor exceptions in InvocationTargetException, which is
            // caught, logged and turned into null.
            return worldRendererConstructor.newInstance(renderBuffers);
        }
        catch (Throwable e) {
            reportOnce("create world renderer", e);
            return null;
        }
    }
    
    public static void setWorldRendererLevel(Object worldRenderer, class_638 level) {
        if (!isAvailable()) {
            return;
        }
        try {
            // The renderer is not null-checked; a null receiver makes invoke throw
            // NullPointerException, which is logged through reportOnce.
            worldRendererSetLevel.invoke(worldRenderer, level);
        }
        catch (Throwable e) {
            reportOnce("set renderer level", e);
        }
    }
    
    public static void disposeWorldRenderer(Object worldRenderer) {
        if (!isAvailable()) {
            return;
        }
        try {
            // clear the level before cleaning up
            worldRendererSetLevel.invoke(worldRenderer, new Object[]{null});
            worldRendererCleanUp.invoke(worldRenderer);
        }
        catch (Throwable e) {
            reportOnce("dispose world renderer", e);
        }
    }
    
    public static class_638 getWorldRendererLevel(Object worldRenderer) {
        if (!isAvailable() || worldRenderer == null) {
            return null;
        }
        try {
            Object level = worldRendererLevelField.get(worldRenderer);
            // A null field value and a value of another type both give null.
            return level instanceof class_638 clientLevel ? clientLevel : null;
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static Object getRenderRegionCache(Object worldRenderer) {
        if (!isAvailable() || worldRenderer == null) {
            return null;
        }
        try {
            return worldRendererRenderRegionCacheField.get(worldRenderer);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static Object getSectionGraph(Object worldRenderer) {
        if (!isAvailable() || worldRenderer == null) {
            return null;
        }
        try {
            return worldRendererSectionGraphField.get(worldRenderer);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static Object getSectionGraphRenderRegionCache(Object sectionGraph) {
        if (!isAvailable() || sectionGraph == null) {
            return null;
        }
        try {
            return sectionGraphRenderRegionCacheField.get(sectionGraph);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    /**
     * A null graph or a null cache is ignored, so this cannot clear the field;
     * getSectionGraphRenderRegionCache reads the same field.
     */
    public static void setSectionGraphRenderRegionCache(Object sectionGraph, Object cache) {
        if (!isAvailable() || sectionGraph == null || cache == null) {
            return;
        }
        try {
            sectionGraphRenderRegionCacheField.set(sectionGraph, cache);
        }
        catch (Throwable e) {
            reportOnce("give a section graph its own chunk cache", e);
        }
    }
    
    public static Object getTaskDispatcher(Object worldRenderer) {
        if (!isAvailable() || worldRenderer == null) {
            return null;
        }
        try {
            return worldRendererTaskDispatcherField.get(worldRenderer);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static void setTaskDispatcher(Object worldRenderer, Object taskDispatcher) {
        // Unlike the graph cache setter, a null dispatcher is written through.
        if (!isAvailable() || worldRenderer == null) {
            return;
        }
        try {
            worldRendererTaskDispatcherField.set(worldRenderer, taskDispatcher);
        }
        catch (Throwable e) {
            reportOnce("share task dispatcher", e);
        }
    }
    
    // sets the static dispatcher field of ChunkTask
    public static void setChunkTaskDispatcher(Object taskDispatcher) {
        // A null dispatcher is ignored, so through this method the static field can only be
        // replaced, not cleared.
        if (!isAvailable() || taskDispatcher == null) {
            return;
        }
        try {
            chunkTaskDispatcherField.set(null, taskDispatcher);
        }
        catch (Throwable e) {
            reportOnce("set chunk task dispatcher", e);
        }
    }
    
    // null when the field is missing or does not hold a Vector3d
    public static Vector3d getChunkTaskCameraPos(Object task) {
        // Returns null without any reflection when the optional field was not found during
        // resolution.
        if (task == null || !isAvailable() || chunkTaskCameraPosField == null) {
            return null;
        }
        try {
            Object value = chunkTaskCameraPosField.get(task);
            // The instanceof pattern gives null both for a null field and for a value of another
            // type.
            return value instanceof Vector3d cameraPos ? cameraPos : null;
        }
        catch (Throwable e) {
            reportOnce("read the camera a meshing task carries", e);
            return null;
        }
    }
    
    public static void createBuilderThreads(Object taskDispatcher, int threadCount) {
        if (!isAvailable() || taskDispatcher == null) {
            return;
        }
        try {
            // Negative counts become 0; for example, -2 is passed as 0 and 4 stays 4.
            taskDispatcherCreateThreads.invoke(taskDispatcher, Math.max(threadCount, 0));
        }
        catch (Throwable e) {
            reportOnce("create builder threads", e);
        }
    }
    
    // the builder count VulkanMod was configured with
    public static int getConfiguredBuilderThreads() {
        // Zero here means unknown as well as configured zero: an unavailable bridge, a missing
        // field, a null config or a read failure all give 0.
        if (!isAvailable() || configBuilderThreadsField == null) {
            return 0;
        }
        try {
            // CONFIG is static, so it is read with a null receiver.
            Object config = initializerConfigField.get(null);
            if (config == null) {
                return 0;
            }
            // getInt widens byte, short and char values, and a negative setting such as -1 gives
            // 0.
            return Math.max(configBuilderThreadsField.getInt(config), 0);
        }
        catch (Throwable e) {
            return 0;
        }
    }
    
    @SuppressWarnings("unchecked")
    public static Queue<Object> getCompileResults(Object taskDispatcher) {
        if (!isAvailable() || taskDispatcher == null) {
            return null;
        }
        try {
            // The cast checks only that the value is a Queue; a non-Queue value throws
            // ClassCastException, which is caught here as null, and element types are never
            // checked.
            return (Queue<Object>) taskDispatcherCompileResultsField.get(taskDispatcher);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static void doSectionUpdate(Object taskDispatcher, Object compileResult) {
        // Null arguments are not checked; a null dispatcher makes invoke throw, and that failure
        // goes through reportOnce.
        if (!isAvailable()) {
            return;
        }
        try {
            taskDispatcherDoSectionUpdate.invoke(taskDispatcher, compileResult);
        }
        catch (Throwable e) {
            reportOnce("upload section", e);
        }
    }
    
    // releases the upload buffers of a compile result's rendered layers without uploading them
    public static void releaseCompileResult(Object compileResult) {
        if (!isAvailable() || compileResult == null) {
            return;
        }
        try {
            // A value that is not a Map is skipped without logging, and null buffers inside the
            // map are skipped as well.
            Object layers = compileResultRenderedLayersField.get(compileResult);
            if (layers instanceof Map<?, ?> renderedLayers) {
                for (Object buffer : renderedLayers.values()) {
                    if (buffer != null) {
                        // If one release throws, the loop stops there, the remaining buffers of
                        // this result are not released, and the failure is logged once.
                        uploadBufferRelease.invoke(buffer);
                    }
                }
            }
        }
        catch (Throwable e) {
            reportOnce("release an orphaned mesh", e);
        }
    }
    
    public static Object getCompileResultChunkArea(Object compileResult) {
        if (!isAvailable() || compileResult == null) {
            return null;
        }
        try {
            Object section = compileResultSectionField.get(compileResult);
            if (section == null) {
                return null;
            }
            // The section is read from the compile result first, then its chunk area is fetched
            // through getChunkArea; a null section gives null.
            return sectionGetChunkArea.invoke(section);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static int getChunkAreaIndex(Object chunkArea) {
        if (!isAvailable() || chunkArea == null) {
            // -1 is the not-found value; getOwnedChunkArea rejects negative indices, so
            // getChunkAreaIndex(null) gives -1 and getOwnedChunkArea(renderer, -1) then gives
            // null.
            return -1;
        }
        try {
            return chunkAreaIndexField.getInt(chunkArea);
        }
        catch (Throwable e) {
            return -1;
        }
    }
    
    // looks up the chunk area by index in this renderer's own chunk area manager
    public static Object getOwnedChunkArea(Object worldRenderer, int index) {
        if (!isAvailable() || worldRenderer == null || index < 0) {
            return null;
        }
        try {
            // The manager is fetched from the given renderer on every call, so the same index is
            // resolved against whichever renderer is passed.
            Object manager = worldRendererGetChunkAreaManager.invoke(worldRenderer);
            if (manager == null) {
                return null;
            }
            return chunkAreaManagerGetArea.invoke(manager, index);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static void setLevelRendererWorldRenderer(class_761 levelRenderer, Object worldRenderer) {
        // levelRenderer is not null-checked here; reading the instance field then throws, and that
        // failure is logged through reportOnce.
        if (!isAvailable() || levelRendererWorldRendererField == null) {
            return;
        }
        try {
            // Identity comparison: the field is written only when it holds a different object.
            if (levelRendererWorldRendererField.get(levelRenderer) != worldRenderer) {
                levelRendererWorldRendererField.set(levelRenderer, worldRenderer);
            }
        }
        catch (Throwable e) {
            reportOnce("point level renderer at terrain renderer", e);
        }
    }
    
    public static Object getLevelRendererWorldRenderer(class_761 levelRenderer) {
        if (!isAvailable() || levelRendererWorldRendererField == null || levelRenderer == null) {
            return null;
        }
        try {
            return levelRendererWorldRendererField.get(levelRenderer);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static Object getWorldRendererRenderBuffers(Object worldRenderer) {
        if (!isAvailable() || worldRenderer == null) {
            return null;
        }
        try {
            return worldRendererRenderBuffersField.get(worldRenderer);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static void setWorldRendererRenderBuffers(Object worldRenderer, Object renderBuffers) {
        // Null buffers are ignored, so this cannot clear the field.
        if (!isAvailable() || worldRenderer == null || renderBuffers == null) {
            return;
        }
        try {
            // Same identity check as for the level renderer field; a write happens only when the
            // buffers differ.
            if (worldRendererRenderBuffersField.get(worldRenderer) != renderBuffers) {
                worldRendererRenderBuffersField.set(worldRenderer, renderBuffers);
            }
        }
        catch (Throwable e) {
            reportOnce("set renderer buffers", e);
        }
    }
    
    public static Object newChunkStatusMap(int renderDistance) {
        if (!isAvailable()) {
            return null;
        }
        try {
            // Render distance is clamped up, so 0 or -5 becomes 1, while 12 stays 12.
            return chunkStatusMapConstructor.newInstance(Math.max(renderDistance, 1));
        }
        catch (Throwable e) {
            reportOnce("new chunk status map", e);
            return null;
        }
    }
    
    public static Object getChunkStatusMap() {
        if (!isAvailable()) {
            return null;
        }
        try {
            return chunkStatusMapInstanceField.get(null);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static void setChunkStatusMap(Object chunkStatusMap) {
        if (!isAvailable()) {
            return;
        }
        try {
            // Writes the static instance with a null receiver, and null is written as given.
            chunkStatusMapInstanceField.set(null, chunkStatusMap);
        }
        catch (Throwable e) {
            reportOnce("set chunk status map", e);
        }
    }
    
    public static void chunkStatusSet(Object chunkStatusMap, int chunkX, int chunkZ, byte flag) {
        // The flag byte is passed to setChunkStatus unchanged.
        invokeChunkStatus(chunkStatusMapSet, chunkStatusMap, chunkX, chunkZ, flag, "set chunk status");
    }
    
    public static void chunkStatusReset(Object chunkStatusMap, int chunkX, int chunkZ, byte flag) {
        invokeChunkStatus(chunkStatusMapReset, chunkStatusMap, chunkX, chunkZ, flag, "reset chunk status");
    }
    
    /**
     * Does not call isAvailable: a map from newChunkStatusMap or getChunkStatusMap is null until
     * resolution succeeds, and null returns false here. Any failure, including a null return that
     * cannot be unboxed, also gives false.
     */
    public static boolean chunkStatusReady(Object chunkStatusMap, int chunkX, int chunkZ) {
        if (chunkStatusMap == null) {
            return false;
        }
        try {
            return (Boolean) chunkStatusMapReady.invoke(chunkStatusMap, chunkX, chunkZ);
        }
        catch (Throwable e) {
            return false;
        }
    }
    
    /**
     * Shared body of chunkStatusSet and chunkStatusReset; what names the operation for reportOnce,
     * so set and reset failures are logged under different kinds.
     */
    private static void invokeChunkStatus(
        Method method,
        Object chunkStatusMap,
        int chunkX,
        int chunkZ,
        byte flag,
        String what
    ) {
        if (chunkStatusMap == null) {
            return;
        }
        try {
            method.invoke(chunkStatusMap, chunkX, chunkZ, flag);
        }
        catch (Throwable e) {
            reportOnce(what, e);
        }
    }
    
    public static Object getSectionGrid(Object worldRenderer) {
        if (!isAvailable() || worldRenderer == null) {
            return null;
        }
        try {
            return sectionGridField.get(worldRenderer);
        }
        catch (Throwable e) {
            return null;
        }
    }
    
    public static void setGraphNeedsUpdate(Object worldRenderer, boolean value) {
        if (!isAvailable() || worldRenderer == null) {
            return;
        }
        try {
            // setBoolean needs a boolean field; any other field type throws, and the failure is
            // logged.
            graphNeedsUpdateField.setBoolean(worldRenderer, value);
        }
        catch (Throwable e) {
            reportOnce("set graph needs update", e);
        }
    }
    
    @SuppressWarnings("unchecked")
    public static Iterable<Object> getRenderSectionsAt(Object sectionGrid, int chunkX, int chunkZ) {
        if (!isAvailable() || sectionGrid == null) {
            // An empty list on unavailability or failure lets callers loop without a null check; a
            // null returned by the method itself passes through the cast unchanged.
            return Collections.emptyList();
        }
        try {
            return (Iterable<Object>) renderSectionsAtMethod.invoke(sectionGrid, chunkX, chunkZ);
        }
        catch (Throwable e) {
            return Collections.emptyList();
        }
    }
    
    public static void setSectionDirty(Object renderSection, boolean recursive) {
        if (!isAvailable() || renderSection == null) {
            return;
        }
        try {
            // recursive is boxed and passed straight through.
            sectionSetDirty.invoke(renderSection, recursive);
        }
        catch (Throwable e) {
            reportOnce("set section dirty", e);
        }
    }
    
    /**
     * Shared by every accessor that reports, so a failure in one operation resets suppression for
     * the others.
     */
    private static String lastReportedFailure = null;
    
    // skips a failure of the same kind as the one reported last
    private static void reportOnce(String what, Throwable e) {
        // Only the last kind is remembered: failures "set chunk status", "set chunk status",
        // "reset chunk status", "set chunk status" log three lines, skipping only the second.
        if (what.equals(lastReportedFailure)) {
            return;
        }
        lastReportedFailure = what;
        Helper.err("[Immersive Portals] VulkanMod access failed while trying to "
            + what + ": " + e);
    }
}
