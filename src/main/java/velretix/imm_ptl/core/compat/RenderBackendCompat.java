package velretix.imm_ptl.core.compat;

import net.fabricmc.loader.api.FabricLoader;

import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter;

/**
 * Compatibility layer for render backends beyond OpenGL (e.g. Vulkan via VulkanMod).
 */
public class RenderBackendCompat {
    
    /**
     * The loader check on this id is captured once in a final field, so every capability below
     * stays fixed for the rest of the run.
     */
    public static final String VULKAN_MOD_ID = "vulkanmod";
    
    /**
     * Whether VulkanMod is present. VulkanMod replaces the GL render system with a
     * Vulkan implementation.
     */
    public static final boolean IS_NON_GL_RENDERER =
        FabricLoader.getInstance().isModLoaded(VULKAN_MOD_ID);
    
    /**
     * Whether raw OpenGL backend functionality is unavailable.
     *
     * Portal-specific rendering features that are implemented directly as GL calls
     * (stencil clipping, occlusion queries, depth clamp, clip planes, pixel copies)
     * are guarded by the capability checks below.
     */
    public static final boolean IS_RAW_GL_UNAVAILABLE = IS_NON_GL_RENDERER;
    
    private RenderBackendCompat() {
    }
    
    // ---- Capabilities ----
    
    /**
     * Stencil testing / clearing.
     */
    public static boolean supportsStencil() {
        // All raw GL capability checks read this one flag, so under VulkanMod every one of them
        // reports false together.
        return !IS_RAW_GL_UNAVAILABLE;
    }
    
    /**
     * Occlusion queries used to cull portals that are hidden by other content.
     */
    public static boolean supportsOcclusionQuery() {
        return !IS_RAW_GL_UNAVAILABLE;
    }
    
    /**
     * Depth clamping.
     */
    public static boolean supportsDepthClamp() {
        return !IS_RAW_GL_UNAVAILABLE;
    }
    
    /**
     * Fixed-function GL clip planes.
     */
    public static boolean supportsFixedFunctionClipPlane() {
        return !IS_RAW_GL_UNAVAILABLE;
    }
    
    /**
     * GL texture-image copying between textures (glCopyImageSubData).
     */
    public static boolean supportsCopyImageSubData() {
        return !IS_RAW_GL_UNAVAILABLE;
    }
    
    /**
     * Direct GL pixel readback (glReadPixels).
     */
    public static boolean supportsReadPixels() {
        return !IS_RAW_GL_UNAVAILABLE;
    }
    
    /**
     * Raw GL face culling calls.
     */
    public static boolean supportsRawCullFace() {
        return !IS_RAW_GL_UNAVAILABLE;
    }
    
    /**
     * Raw GL uniform state.
     */
    public static boolean supportsRawUniform() {
        return !IS_RAW_GL_UNAVAILABLE;
    }
    
    /**
     * Raw GL VBO/EBO binding state used for buffer caching.
     */
    public static boolean supportsGlBufferCaching() {
        return !IS_RAW_GL_UNAVAILABLE;
    }
    
    /**
     * Portals are forced onto the framebuffer-based portal renderer on non-GL backends.
     */
    public static boolean shouldForceFramebufferPortalRenderer() {
        // Reads the renderer flag directly rather than IS_RAW_GL_UNAVAILABLE; the two hold the
        // same value here.
        return IS_NON_GL_RENDERER;
    }
    
    /**
     * Whether portal rendering should be disabled entirely.
     */
    public static boolean shouldDisablePortalRendering() {
        // Constant false: no backend turns portal rendering off, so callers always take the
        // rendering path.
        return false;
    }
    
    /**
     * Human-readable name of the active backend, for logging/diagnostics.
     */
    public static String getBackendName() {
        return IS_NON_GL_RENDERER ? "Vulkan (VulkanMod)" : "OpenGL";
    }

    /**
     * Once set while the field is still uncached, later calls return null without repeating the
     * class lookup.
     */
    private static boolean vulkanClearColorUnavailable = false;

    /**
     * The current clear color as RGBA.
     *
     * On GL this is read via glGetFloatv. On Vulkan it is read reflectively from
     * VulkanMod's VRenderSystem clearColor field, so this class keeps loading
     * when VulkanMod's classes are absent. Returns null if unavailable.
     */
    public static float[] getClearColor() {
        // Under VulkanMod the GL query below is never attempted.
        if (IS_NON_GL_RENDERER) {
            return getVulkanClearColor();
        }
        // The buffer lives on LWJGL's thread-local stack and is freed when the try block exits, so
        // the four values are copied into a new array first.
        try (org.lwjgl.system.MemoryStack stack = org.lwjgl.system.MemoryStack.stackPush()) {
            java.nio.FloatBuffer buf = stack.mallocFloat(4);
            org.lwjgl.opengl.GL11.glGetFloatv(org.lwjgl.opengl.GL11.GL_COLOR_CLEAR_VALUE, buf);
            return new float[] {buf.get(0), buf.get(1), buf.get(2), buf.get(3)};
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Cached after the first successful lookup; null means not yet looked up or the lookup failed.
     */
    private static java.lang.reflect.Field vulkanClearColorField;

    private static float[] getVulkanClearColor() {
        try {
            if (vulkanClearColorField == null) {
                if (vulkanClearColorUnavailable) {
                    return null;
                }
                Class<?> vrs = Class.forName("net.vulkanmod.vulkan.VRenderSystem");
                vulkanClearColorField = vrs.getField("clearColor");
            }
            // Static field, hence the null receiver; the first four floats are copied out in RGBA
            // order.
            java.nio.FloatBuffer buf = (java.nio.FloatBuffer) vulkanClearColorField.get(null);
            return new float[] {buf.get(0), buf.get(1), buf.get(2), buf.get(3)};
        } catch (Throwable t) {
            // Any failure sets the flag, including a value that is not a FloatBuffer or holds
            // fewer than four floats.
            vulkanClearColorUnavailable = true;
            return null;
        }
    }

    // ---- Vulkan chunk-status bridge ----

    /**
     * Mark a chunk's data as ready in the VulkanMod chunk status of the given
     * dimension. No-op under GL mode.
     */
    public static void notifyVulkanChunkDataReady(
        net.minecraft.class_5321<net.minecraft.class_1937> dimension,
        int chunkX,
        int chunkZ
    ) {
        // The unload path resets the same flag, so the two stay paired.
        notifyVulkanChunkStatus(dimension, chunkX, chunkZ, VulkanChunkStatusRouter.FLAG_DATA_READY);
    }

    /**
     * Clear the ready flag of a chunk in the VulkanMod chunk status of the given
     * dimension when a client chunk is unloaded, so a later reload of the same
     * coordinate does not inherit a stale ready flag. No-op under GL mode.
     */
    public static void notifyVulkanChunkUnloaded(
        net.minecraft.class_5321<net.minecraft.class_1937> dimension,
        int chunkX,
        int chunkZ
    ) {
        if (!IS_NON_GL_RENDERER) {
            return;
        }
        // Same dimension routing as the ready path, but forwardReset clears FLAG_DATA_READY instead
        // of setting it.
        VulkanChunkStatusRouter.withDimension(dimension, () ->
            VulkanChunkStatusRouter.forwardReset(chunkX, chunkZ, VulkanChunkStatusRouter.FLAG_DATA_READY));
    }

    private static void notifyVulkanChunkStatus(
        net.minecraft.class_5321<net.minecraft.class_1937> dimension,
        int chunkX,
        int chunkZ,
        byte status
    ) {
        if (!IS_NON_GL_RENDERER) {
            return;
        }
        // The status is routed to the given dimension through VulkanChunkStatusRouter.
        VulkanChunkStatusRouter.withDimension(dimension, () ->
            VulkanChunkStatusRouter.forwardSet(chunkX, chunkZ, status));
    }

    // ---- Vulkan shared-renderer scoping ----

    /**
     * Whether VulkanMod's shared {@code WorldRenderer} is currently prevented from
     * (re)binding to a level or rebuilding its section grid. Set for the duration
     * of {@link #withVulkanLevelBindingSuppressed}.
     */
    private static boolean vulkanLevelBindingSuppressed = false;

    /**
     * Reads {@link #vulkanLevelBindingSuppressed} for the suppressing mixins.
     */
    public static boolean isVulkanLevelBindingSuppressed() {
        // Plain static field with no synchronization; only the thread running
        // withVulkanLevelBindingSuppressed sees a consistent value.
        return vulkanLevelBindingSuppressed;
    }

    /**
     * Run {@code action} with shared-renderer level binding suppressed, restoring
     * the previous value afterwards. Safe to nest. Just runs the action under the
     * GL renderer.
     */
    public static void withVulkanLevelBindingSuppressed(Runnable action) {
        // Under GL the flag is never set, so isVulkanLevelBindingSuppressed stays false.
        if (!IS_NON_GL_RENDERER) {
            action.run();
            return;
        }
        // Restoring the saved value rather than false keeps an outer call's suppression active
        // after an inner call returns.
        boolean prev = vulkanLevelBindingSuppressed;
        vulkanLevelBindingSuppressed = true;
        try {
            action.run();
        }
        finally {
            // Restored in finally so an exception from the action cannot leave binding suppressed.
            vulkanLevelBindingSuppressed = prev;
        }
    }
}
