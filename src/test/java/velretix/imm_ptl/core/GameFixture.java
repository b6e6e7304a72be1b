/*
 * Subclasses share one static client and get a new overworld for each test. The disconnect after
 * each test runs ClientWorldLoader.cleanUp through the client mixin, so secondary worlds made in
 * one test are gone before the next. The helpers place portals and mirrors, load ranges of chunks
 * into a given client world, and replay the cache's calls for one frame without drawing.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;

import org.joml.Quaterniond;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.portal.Mirror;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.renderer.PortalRenderCache;

// Plays the game's part for the tests: one game per JVM, and for each test a fresh overworld with
// the player at (8.5, 64, 8.5) looking along +z, its chunks loaded, and one frame drawn.
public abstract class GameFixture {
    /**
     * Chunk radius of the fixture: columns -4 to 4 on each axis are loaded, 81 in all.
     */
    protected static final int RENDER_DISTANCE = 4;
    /**
     * Half a turn about y points the width axis to -x and the normal to -z, toward a player
     * looking along +z from a smaller z.
     */
    protected static final Quaterniond FACING_PLAYER = new Quaterniond().rotateY(Math.PI);

    protected static class_310 client;
    protected class_638 overworld;

    // a non-GL backend has none of the raw GL capabilities and forces the framebuffer renderer
    protected static void assertBackend(boolean nonGl, String name) {
        List<BooleanSupplier> rawGlCapabilities = List.of(
            RenderBackendCompat::supportsStencil, RenderBackendCompat::supportsOcclusionQuery,
            RenderBackendCompat::supportsDepthClamp, RenderBackendCompat::supportsFixedFunctionClipPlane,
            RenderBackendCompat::supportsCopyImageSubData, RenderBackendCompat::supportsReadPixels,
            RenderBackendCompat::supportsRawCullFace, RenderBackendCompat::supportsRawUniform,
            RenderBackendCompat::supportsGlBufferCaching
        );
        assertEquals(nonGl, RenderBackendCompat.IS_NON_GL_RENDERER);
        rawGlCapabilities.forEach(capability -> assertEquals(!nonGl, capability.getAsBoolean()));
        assertEquals(nonGl, RenderBackendCompat.shouldForceFramebufferPortalRenderer());
        assertFalse(RenderBackendCompat.shouldDisablePortalRendering());
        assertEquals(name, RenderBackendCompat.getBackendName());
    }

    @BeforeEach
    void joinWorld() {
        // The client is static, so it is started by the first test and reused by the rest.
        if (client == null) {
            client = class_310.start(854, 480, RENDER_DISTANCE);
        }
        // The main target is set to 854 by 480 before each test, the same size the client starts
        // with.
        client.method_1522().resize(854, 480);
        client.joinWorld(class_1937.OVERWORLD, new class_243(8.5, 64, 8.5));
        client.gameRenderer.getCamera().lookAlong(new class_243(0, 0, 1));
        // Loads the 9 by 9 columns around chunk 0,0, which holds the player at (8.5, 64, 8.5).
        for (int x = -RENDER_DISTANCE; x <= RENDER_DISTANCE; x++) {
            for (int z = -RENDER_DISTANCE; z <= RENDER_DISTANCE; z++) {
                client.connection.handleLevelChunkWithLight(x, z);
            }
        }
        // Read after joining, so this is the newly joined level.
        overworld = client.field_1687;
        // A first frame is drawn before the test body runs.
        client.runFrame();
    }

    @AfterEach
    void disconnect() {
        client.disconnect();
    }

    // a square portal facing the player
    protected Portal portal(double x, double y, double z, double size, class_5321<class_1937> destination) {
        // Every fixture portal leads to (0.5, 70, 0.5) in the given dimension and is added to the
        // overworld.
        Portal portal = new Portal(overworld, new class_243(x, y, z), FACING_PLAYER, size, size,
            destination, new class_243(0.5, 70, 0.5));
        overworld.addEntity(portal);
        return portal;
    }

    // what the main target shows after a frame with a portal to the nether in front of the player
    protected List<String> drawsOfAFrameWithANetherPortal() {
        // A 4 by 4 portal six blocks ahead along z and one block above the player's feet, facing
        // the player.
        portal(8.5, 65, 14.5, 4, class_1937.NETHER);
        client.runFrame();
        return client.method_1522().draws;
    }

    protected static final List<String> MAIN_TARGET_WITH_NETHER_VIEW = List.of(
        "overworld:solid", "overworld:cutout", "overworld:translucent",
        "image of [the_nether:solid, the_nether:cutout, the_nether:translucent]");

    /**
     * Unlike portal, this mirror is not added to the world.
     */
    protected Mirror mirror(double z, double size) {
        return new Mirror(overworld, new class_243(8.5, 64, z), FACING_PLAYER, size, size);
    }

    protected static void loadChunks(class_638 world, int minX, int minZ, int maxX, int maxZ) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                world.method_2935().loadChunkFromPacket(x, z);
            }
        }
    }

    // what the portal renderer does with the cache in a frame
    protected static List<PortalRenderCache.Plan> frame(PortalRenderCache cache, List<Portal> portals) {
        // Each live plan is marked right after planning, as if its pass had succeeded, and nothing
        // is drawn or composited.
        cache.prepare();
        List<PortalRenderCache.Plan> plans = cache.plan(portals, client.gameRenderer.getViewMatrix());
        for (PortalRenderCache.Plan plan : plans) {
            if (plan.live) {
                cache.markRendered(plan);
            }
        }
        return plans;
    }
}
