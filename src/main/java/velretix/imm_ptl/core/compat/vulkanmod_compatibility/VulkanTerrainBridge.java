/*
 * Keeps one terrain renderer context per dimension key, each pairing a level with a world renderer
 * and task dispatcher, either built through VulkanModAccess or adopted from the renderer already
 * bound. The foreground context, the one for the level currently shown, gets the configured
 * builder thread count, and every context set to background gets one thread. Portal passes go
 * through withDimensionRendering or withDimensionBound, which set renderingOffscreen, bind the
 * target dimension's context and restore the previous binding in a finally block.
 * drainSectionUploads runs only outside such passes; it polls each context's compile result queue
 * and hands each result to the context whose renderer owns the result's chunk area. All of this is
 * static state shared by every method, and beginFrame must run once per frame for
 * indirectParametersAlreadyReset to tell frames apart.
 */
package velretix.imm_ptl.core.compat.vulkanmod_compatibility;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_761;

import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.render.context_management.PortalRendering;
import velretix.q_misc_util.Helper;

public class VulkanTerrainBridge {
    
    /**
     * ownedByThisMod is true only for renderers built by createContext and false for one adopted
     * in getForeground, and only owned renderers are ever disposed. builderThreads starts at -1,
     * so the first applyBuilderThreads call with a real count always reaches createBuilderThreads.
     */
    private static class Context {
        final class_5321<class_1937> dimension;
        final class_638 level;
        final Object worldRenderer;
        final Object taskDispatcher;
        final boolean ownedByThisMod;
        int builderThreads = -1;
        
        Context(
            class_5321<class_1937> dimension, class_638 level,
            Object worldRenderer, Object taskDispatcher, boolean ownedByThisMod
        ) {
            this.dimension = dimension;
            this.level = level;
            this.worldRenderer = worldRenderer;
            this.taskDispatcher = taskDispatcher;
            this.ownedByThisMod = ownedByThisMod;
        }
    }
    
    /**
     * Keyed by dimension; getContext refuses to create a new entry once MAX_CONTEXTS entries
     * exist.
     */
    private static final Object2ObjectOpenHashMap<class_5321<class_1937>, Context> contexts =
        new Object2ObjectOpenHashMap<>();
    
    /**
     * Resolved lazily by getForeground and set to null whenever its context is released, so
     * readers should call getForeground rather than read this field directly.
     */
    private static Context foreground = null;
    
    /**
     * True for the duration of a portal pass; nested passes save and restore the previous value.
     * While set, drainSectionUploads does nothing, getForeground will not resolve a new
     * foreground, and viewport writes are recorded.
     */
    private static boolean renderingOffscreen = false;
    
    private static boolean warnedTooManyContexts = false;
    
    private static boolean missingContextReported = false;
    
    private static final int MAX_CONTEXTS = 4;
    
    private static final int BACKGROUND_BUILDER_THREADS = 1;
    
    private VulkanTerrainBridge() {
    }
    
    public static boolean isReady() {
        return RenderBackendCompat.IS_NON_GL_RENDERER && VulkanModAccess.isAvailable();
    }
    
    public static boolean isRenderingOffscreen() {
        return renderingOffscreen;
    }
    
    private static long frameSerial = 0;
    
    /**
     * Compared by identity, so two distinct renderer objects never share an entry; the value is
     * the frameSerial of the last reset.
     */
    private static final Map<Object, Long> indirectResetFrame = new IdentityHashMap<>();
    
    private static boolean indirectReuseReported = false;
    
    private static int lastViewportX;
    private static int lastViewportY;
    private static int lastViewportWidth;
    private static int lastViewportHeight;
    
    /**
     * Must be called once per frame; without it, every later reset for the same renderer would
     * keep reporting true.
     */
    public static void beginFrame() {
        frameSerial++;
    }
    
    // returns true if the renderer's indirect parameters were already reset in this frame
    public static boolean indirectParametersAlreadyReset(Object worldRenderer) {
        // The Long is unboxed for the == comparison, so values are compared, not references. In
        // frame 7 the first call stores 7 and returns false, and a second call with the same
        // renderer returns true; after beginFrame moves the serial to 8, the next call returns
        // false again.
        Long last = indirectResetFrame.get(worldRenderer);
        if (last != null && last == frameSerial) {
            if (!indirectReuseReported) {
                indirectReuseReported = true;
                Helper.log("[IP-VK-INDIRECT] indirect draw parameters appended by a second pass in the same frame");
            }
            return true;
        }
        indirectResetFrame.put(worldRenderer, frameSerial);
        return false;
    }
    
    public static void syncForeground() {
        if (!isReady()) {
            return;
        }
        class_638 level = class_310.method_1551().field_1687;
        if (level == null || VulkanModAccess.getWorldRenderer() == null) {
            return;
        }
        // A foreground whose level is the same object as the current level needs no change; a new
        // level object for the same dimension still triggers setForeground.
        Context foregroundContext = getForeground();
        if (foregroundContext != null && foregroundContext.level == level) {
            return;
        }
        setForeground(level.method_27983(), level);
    }
    
    public static void setForeground(class_5321<class_1937> dimension, class_638 level) {
        if (!isReady()) {
            return;
        }
        // getContext may create a context, or replace one whose level is stale, and returns null
        // when the context cap is reached or creation fails.
        Context context = getContext(dimension, level);
        if (context == null) {
            return;
        }
        
        Context demoted = foreground;
        foreground = context;
        bind(context);
        
        applyBuilderThreads(context, VulkanModAccess.getConfiguredBuilderThreads());
        // The previous foreground drops to a single builder thread; when it is the same context,
        // its configured count from the line above must be kept.
        if (demoted != null && demoted != context) {
            applyBuilderThreads(demoted, BACKGROUND_BUILDER_THREADS);
        }
    }
    
    public static void drainSectionUploads() {
        if (!isReady() || renderingOffscreen) {
            return;
        }
        Context foregroundContext = getForeground();
        if (foregroundContext == null) {
            syncForeground();
            foregroundContext = getForeground();
            if (foregroundContext == null) {
                return;
            }
        }
        
        // The foreground renderer is given the render buffers from method_22940 before any section
        // update runs.
        VulkanModAccess.setWorldRendererRenderBuffers(
            foregroundContext.worldRenderer,
            class_310.method_1551().method_22940()
        );
        // Saved before the loop because drainQueue binds each result's owner in turn; the finally
        // block puts this binding back even if a section update throws.
        Object boundRenderer = VulkanModAccess.getWorldRenderer();
        class_5321<class_1937> boundDimension = VulkanChunkStatusRouter.getBoundDimension();
        
        try {
            for (Context context : contexts.values()) {
                drainQueue(context);
            }
        } finally {
            restoreBinding(boundRenderer, boundDimension);
        }
    }
    
    private static void drainQueue(Context context) {
        // A dispatcher's queue can hold results for chunk areas owned by another context, so each
        // result is routed by findOwnerOf rather than by the queue it came from.
        Queue<Object> queue = VulkanModAccess.getCompileResults(context.taskDispatcher);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        
        // The size is taken once, so results added while draining wait for the next call; a null
        // poll ends the loop early if the queue shrank meanwhile.
        int count = queue.size();
        for (int i = 0; i < count; i++) {
            Object result = queue.poll();
            if (result == null) {
                break;
            }
            
            Context owner = findOwnerOf(result);
            if (owner == null) {
                // No context owns the result's chunk area, so it is released instead of being
                // uploaded.
                VulkanModAccess.releaseCompileResult(result);
            }
            else {
                bind(owner);
                VulkanModAccess.doSectionUpdate(owner.taskDispatcher, result);
                // Flags the owner's section graph for an update so the uploaded section takes
                // effect.
                VulkanModAccess.setGraphNeedsUpdate(owner.worldRenderer, true);
            }
        }
    }
    
    public static void withDimensionRendering(class_5321<class_1937> dimension, class_638 level, Runnable rendering) {
        if (!isReady()) {
            // Even without a backend context, the pass still runs with renderingOffscreen set, so
            // offscreen-only behaviour stays consistent.
            runOffscreenSuppressed(rendering);
            return;
        }
        Context foregroundContext = getForeground();
        Context context = getContext(dimension, level);
        if (foregroundContext == null || context == null) {
            reportMissingContext(dimension, foregroundContext, context);
            runOffscreenSuppressed(rendering);
            return;
        }
        
        boolean wasOffscreen = renderingOffscreen;
        Object previousRenderer = VulkanModAccess.getWorldRenderer();
        class_5321<class_1937> previousDimension = VulkanChunkStatusRouter.getBoundDimension();
        // When no renderer is bound, the foreground context becomes the binding to restore, so the
        // pass always ends with a valid renderer bound.
        if (previousRenderer == null) {
            previousRenderer = foregroundContext.worldRenderer;
            previousDimension = foregroundContext.dimension;
        }
        // Read before the pass replaces the buffers on the target renderer, so restorePassBinding
        // can hand them back.
        Object previousBuffers = VulkanModAccess.getWorldRendererRenderBuffers(previousRenderer);
        
        renderingOffscreen = true;
        bind(context);
        VulkanModAccess.setWorldRendererRenderBuffers(
            context.worldRenderer,
            class_310.method_1551().method_22940()
        );
        
        try {
            rendering.run();
        } finally {
            renderingOffscreen = wasOffscreen;
            restorePassBinding(previousRenderer, previousDimension, previousBuffers);
        }
    }
    
    /**
     * Runs the pass with renderingOffscreen set, without touching renderer bindings.
     */
    private static void runOffscreenSuppressed(Runnable rendering) {
        boolean wasOffscreen = renderingOffscreen;
        renderingOffscreen = true;
        try {
            rendering.run();
        } finally {
            renderingOffscreen = wasOffscreen;
        }
    }
    
    private static boolean viewportRecorded = false;
    private static int viewportWrites = 0;
    
    private static final Set<String> viewportRepairedLayers = new HashSet<>();
    
    /**
     * Acts only during an offscreen portal pass; it calls method_1235(true) on the render target
     * from method_1522. The diagnostic is logged once per enum layer name, because Set.add returns
     * false for repeats.
     */
    public static void keepTargetForLayer(Object renderType) {
        if (!renderingOffscreen || !PortalRendering.isRendering()) {
            return;
        }
        class_276 target = class_310.method_1551().method_1522();
        if (target == null) {
            return;
        }
        target.method_1235(true);
        if (renderType instanceof Enum<?> enumType) {
            String layerName = enumType.name();
            if (viewportRepairedLayers.add(layerName)) {
                Helper.log(String.format(
                    "[IP-VK-VIEWPORT] portal target rebound layer=%s target=%dx%d viewportBefore=%s viewportWrites=%d",
                    layerName,
                    target.field_1480, target.field_1477,
                    describeLastViewport(), viewportWrites
                ));
            }
        }
    }
    
    /**
     * Only writes made during offscreen passes are counted and kept for the viewport diagnostic.
     */
    public static void noteViewportWrite(int x, int y, int width, int height) {
        if (!renderingOffscreen) {
            return;
        }
        viewportWrites++;
        lastViewportX = x;
        lastViewportY = y;
        lastViewportWidth = width;
        lastViewportHeight = height;
        viewportRecorded = true;
    }
    
    private static String describeLastViewport() {
        if (!viewportRecorded) {
            return "never";
        }
        // A negative height is labelled inverted: x=0, y=720, width=1280, height=-720 gives
        // "inverted(0,720,1280x-720)". Without any recorded write it returns "never".
        return (lastViewportHeight < 0 ? "inverted" : "gl")
            + "(" + lastViewportX + "," + lastViewportY
            + "," + lastViewportWidth + "x" + lastViewportHeight + ")";
    }
    
    private static void reportMissingContext(
        class_5321<class_1937> dimension, Context foregroundContext, Context context
    ) {
        if (missingContextReported) {
            return;
        }
        missingContextReported = true;
        Helper.log(String.format(
            "[IP-VK-WATER] portal pass has no terrain context dim=%s foreground=%s context=%s",
            dimension,
            foregroundContext == null ? "null" : foregroundContext.dimension,
            context == null ? "null" : "present"
        ));
    }
    
    private static void restorePassBinding(
        Object worldRenderer, class_5321<class_1937> dimension, Object renderBuffers
    ) {
        if (worldRenderer == null) {
            return;
        }
        // A renderer that belongs to a context is bound with bind, which also fixes the region
        // cache and patches level renderers; any other renderer only gets the plain
        // restoreBinding.
        Context context = contextOf(worldRenderer);
        if (context != null) {
            bind(context);
        }
        else {
            restoreBinding(worldRenderer, dimension);
        }
        // withDimensionBound passes null here, so after its passes this setter is called with null
        // buffers.
        VulkanModAccess.setWorldRendererRenderBuffers(worldRenderer, renderBuffers);
    }
    
    public static void withDimensionBound(class_5321<class_1937> dimension, class_638 level, Runnable action) {
        if (!isReady()) {
            action.run();
            return;
        }
        // Unlike withDimensionRendering, this never creates a context; when the backend is ready
        // but the dimension has no context with this exact level, or there is no foreground, the
        // action is skipped.
        Context context = contexts.get(dimension);
        if (context == null || context.level != level) {
            return;
        }
        Context foregroundContext = getForeground();
        if (foregroundContext == null) {
            return;
        }
        
        boolean wasOffscreen = renderingOffscreen;
        Object previousRenderer = VulkanModAccess.getWorldRenderer();
        class_5321<class_1937> previousDimension = VulkanChunkStatusRouter.getBoundDimension();
        if (previousRenderer == null) {
            previousRenderer = foregroundContext.worldRenderer;
            previousDimension = foregroundContext.dimension;
        }
        renderingOffscreen = true;
        bind(context);
        try {
            action.run();
        } finally {
            renderingOffscreen = wasOffscreen;
            restorePassBinding(previousRenderer, previousDimension, null);
        }
    }
    
    public static void onClientWorldCreated(class_5321<class_1937> dimension, class_638 level, class_761 levelRenderer) {
        if (!isReady()) {
            return;
        }
        Context context = getContext(dimension, level);
        if (context == null) {
            return;
        }
        // The new level renderer is pointed at this dimension's world renderer right away; a
        // context that is not the foreground drops to one builder thread.
        VulkanModAccess.setLevelRendererWorldRenderer(levelRenderer, context.worldRenderer);
        if (context != foreground) {
            applyBuilderThreads(context, BACKGROUND_BUILDER_THREADS);
        }
    }
    
    public static void releaseContext(class_5321<class_1937> dimension) {
        if (!isReady()) {
            return;
        }
        // Removed from the map before disposal, so later lookups cannot return a context whose
        // renderer was disposed.
        Context context = contexts.remove(dimension);
        if (context == null) {
            return;
        }
        if (context == foreground) {
            foreground = null;
        }
        indirectResetFrame.remove(context.worldRenderer);
        VulkanChunkStatusRouter.invalidate(dimension);
        if (context.ownedByThisMod) {
            VulkanModAccess.disposeWorldRenderer(context.worldRenderer);
            // If the disposed renderer is still bound, the foreground is bound instead; because
            // foreground may have just been cleared, getForeground may adopt or create a context
            // here.
            if (VulkanModAccess.getWorldRenderer() == context.worldRenderer) {
                Context next = getForeground();
                if (next != null) {
                    bind(next);
                }
            }
        }
    }
    
    public static void invalidateAll() {
        Object bound = VulkanModAccess.getWorldRenderer();
        for (Context context : contexts.values()) {
            // The currently bound renderer is never disposed, even if this class built it; it is
            // dropped from tracking with the others.
            if (context.ownedByThisMod && context.worldRenderer != bound) {
                VulkanModAccess.disposeWorldRenderer(context.worldRenderer);
            }
            indirectResetFrame.remove(context.worldRenderer);
            VulkanChunkStatusRouter.invalidate(context.dimension);
        }
        contexts.clear();
        foreground = null;
    }
    
    public static void reDirtySections(class_5321<class_1937> dimension, int chunkX, int chunkZ) {
        if (!isReady()) {
            return;
        }
        // When the dimension has no context, the foreground context is used instead.
        Context context = contexts.get(dimension);
        if (context == null) {
            context = getForeground();
        }
        if (context == null) {
            return;
        }
        Object sectionGrid = VulkanModAccess.getSectionGrid(context.worldRenderer);
        if (sectionGrid == null) {
            return;
        }
        // Every non-null section at the chunk column gets setSectionDirty(section, false), and the
        // graph is then flagged for an update.
        for (Object section : VulkanModAccess.getRenderSectionsAt(sectionGrid, chunkX, chunkZ)) {
            if (section != null) {
                VulkanModAccess.setSectionDirty(section, false);
            }
        }
        VulkanModAccess.setGraphNeedsUpdate(context.worldRenderer, true);
    }
    
    /**
     * Does not remove the context from the map; callers do that themselves.
     */
    private static void release(Context context) {
        if (foreground == context) {
            foreground = null;
        }
        if (context.ownedByThisMod && context.worldRenderer != VulkanModAccess.getWorldRenderer()) {
            VulkanModAccess.disposeWorldRenderer(context.worldRenderer);
        }
        indirectResetFrame.remove(context.worldRenderer);
        VulkanChunkStatusRouter.invalidate(context.dimension);
    }
    
    private static Context getContext(class_5321<class_1937> dimension, class_638 level) {
        Context existing = contexts.get(dimension);
        if (existing != null) {
            // An existing context is reused only when it holds this exact level object; otherwise
            // it is dropped and released, and a new one is built.
            if (existing.level == level) {
                return existing;
            }
            contexts.remove(dimension);
            release(existing);
        }
        // With four contexts already stored, a fifth dimension gets null, and the warning is
        // logged only the first time.
        if (contexts.size() >= MAX_CONTEXTS) {
            if (!warnedTooManyContexts) {
                warnedTooManyContexts = true;
                Helper.err("[Immersive Portals] too many VulkanMod terrain renderers, portals into further dimensions will stay empty");
            }
            return null;
        }
        Context created = createContext(dimension, level);
        // A failed creation stores nothing, so a later call tries again.
        if (created != null) {
            contexts.put(dimension, created);
        }
        return created;
    }
    
    private static Context createContext(class_5321<class_1937> dimension, class_638 level) {
        Object previousRenderer = VulkanModAccess.getWorldRenderer();
        class_5321<class_1937> previousDimension = VulkanChunkStatusRouter.getBoundDimension();
        try {
            Object worldRenderer = VulkanModAccess.constructWorldRenderer(class_310.method_1551().method_22940());
            if (worldRenderer == null) {
                return null;
            }
            Object taskDispatcher = VulkanModAccess.getTaskDispatcher(worldRenderer);
            if (taskDispatcher == null) {
                VulkanModAccess.disposeWorldRenderer(worldRenderer);
                return null;
            }
            
            // The new renderer is bound globally for a moment so that assigning the level and
            // marking loaded chunks ready act on it; the finally block restores the previous
            // binding even on failure.
            VulkanModAccess.setWorldRenderer(worldRenderer);
            VulkanChunkStatusRouter.setBoundDimension(dimension);
            VulkanModAccess.setWorldRendererLevel(worldRenderer, level);
            VulkanChunkStatusRouter.markLoadedChunksReady(level);
            return new Context(dimension, level, worldRenderer, taskDispatcher, true);
        } finally {
            restoreBinding(previousRenderer, previousDimension);
        }
    }
    
    private static void bind(Context context) {
        if (context == null) {
            return;
        }
        // Sets the renderer, the bound dimension and the task dispatcher, then fixes the region
        // cache and repoints level renderers, so all of them match the context.
        VulkanModAccess.setWorldRenderer(context.worldRenderer);
        VulkanChunkStatusRouter.setBoundDimension(context.dimension);
        VulkanModAccess.setChunkTaskDispatcher(context.taskDispatcher);
        healRegionCache(context.worldRenderer);
        patchLevelRenderers();
    }
    
    // makes the section graph use the render region cache of its own renderer
    private static void healRegionCache(Object worldRenderer) {
        Object sectionGraph = VulkanModAccess.getSectionGraph(worldRenderer);
        if (sectionGraph == null) {
            return;
        }
        Object ownCache = VulkanModAccess.getRenderRegionCache(worldRenderer);
        // The cache is replaced only when the renderer has one and the graph holds a different
        // one.
        if (ownCache != null && VulkanModAccess.getSectionGraphRenderRegionCache(sectionGraph) != ownCache) {
            VulkanModAccess.setSectionGraphRenderRegionCache(sectionGraph, ownCache);
        }
    }
    
    /**
     * Switches the global binding to the renderer that is actually running, together with its
     * dispatcher, and updates the bound dimension when the renderer's level reports another one.
     */
    public static void alignWithExecutingRenderer(Object executing) {
        if (!isReady() || executing == null) {
            return;
        }
        healRegionCache(executing);
        if (VulkanModAccess.getWorldRenderer() != executing) {
            VulkanModAccess.setWorldRenderer(executing);
            VulkanModAccess.setChunkTaskDispatcher(VulkanModAccess.getTaskDispatcher(executing));
        }
        
        class_638 level = VulkanModAccess.getWorldRendererLevel(executing);
        if (level != null && level.method_27983() != VulkanChunkStatusRouter.getBoundDimension()) {
            VulkanChunkStatusRouter.setBoundDimension(level.method_27983());
        }
    }
    
    private static void restoreBinding(Object worldRenderer, class_5321<class_1937> dimension) {
        VulkanModAccess.setWorldRenderer(worldRenderer);
        // A null renderer leaves the task dispatcher as it was; the dimension is restored either
        // way.
        if (worldRenderer != null) {
            VulkanModAccess.setChunkTaskDispatcher(VulkanModAccess.getTaskDispatcher(worldRenderer));
        }
        VulkanChunkStatusRouter.setBoundDimension(dimension);
        if (contextOf(worldRenderer) != null) {
            patchLevelRenderers();
        }
    }
    
    private static void patchLevelRenderers() {
        // Only entries of WORLD_RENDERER_MAP whose dimension has a context are repointed; the
        // others keep their current renderer.
        for (Map.Entry<class_5321<class_1937>, class_761> entry : ClientWorldLoader.WORLD_RENDERER_MAP.entrySet()) {
            Context context = contexts.get(entry.getKey());
            if (context != null) {
                VulkanModAccess.setLevelRendererWorldRenderer(entry.getValue(), context.worldRenderer);
            }
        }
    }
    
    private static Context contextOf(Object worldRenderer) {
        if (worldRenderer == null) {
            return null;
        }
        // Linear search by identity over the few stored contexts.
        for (Context context : contexts.values()) {
            if (context.worldRenderer == worldRenderer) {
                return context;
            }
        }
        return null;
    }
    
    /**
     * Tries, in order: the cached foreground; nothing while offscreen; a stored context holding
     * the current level; adopting the bound renderer; and finally getContext for the current
     * level.
     */
    private static Context getForeground() {
        if (foreground != null) {
            return foreground;
        }
        if (renderingOffscreen) {
            return null;
        }
        
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return null;
        }
        Context existing = contexts.get(level.method_27983());
        if (existing != null) {
            if (existing.level == level) {
                foreground = existing;
                return existing;
            }
            release(existing);
            contexts.remove(level.method_27983());
        }
        
        Object worldRenderer = VulkanModAccess.getWorldRenderer();
        if (worldRenderer == null) {
            return null;
        }
        Object taskDispatcher = VulkanModAccess.getTaskDispatcher(worldRenderer);
        if (taskDispatcher == null) {
            return null;
        }
        
        // take over VulkanMod's own renderer when it already renders the current level
        if (contextOf(worldRenderer) == null
            && VulkanModAccess.getWorldRendererLevel(worldRenderer) == level) {
            Context context = new Context(level.method_27983(), level, worldRenderer, taskDispatcher, false);
            contexts.put(level.method_27983(), context);
            foreground = context;
            Helper.log("[Immersive Portals] adopted VulkanMod terrain renderer of " + level.method_27983().method_29177());
            patchLevelRenderers();
            return context;
        }
        
        Context created = getContext(level.method_27983(), level);
        foreground = created;
        return created;
    }
    
    private static Context findOwnerOf(Object compileResult) {
        Object chunkArea = VulkanModAccess.getCompileResultChunkArea(compileResult);
        int index = VulkanModAccess.getChunkAreaIndex(chunkArea);
        // A missing chunk area or a negative index means no owner, and the caller then releases
        // the result.
        if (chunkArea == null || index < 0) {
            return null;
        }
        for (Context context : contexts.values()) {
            // A context owns the result only when its renderer holds the very same chunk area
            // object at that index.
            if (VulkanModAccess.getOwnedChunkArea(context.worldRenderer, index) == chunkArea) {
                return context;
            }
        }
        return null;
    }
    
    private static void applyBuilderThreads(Context context, int threadCount) {
        // An unchanged count returns early, so builder threads are recreated only when the count
        // actually changes.
        if (context.builderThreads == threadCount) {
            return;
        }
        context.builderThreads = threadCount;
        VulkanModAccess.createBuilderThreads(context.taskDispatcher, threadCount);
    }
}
