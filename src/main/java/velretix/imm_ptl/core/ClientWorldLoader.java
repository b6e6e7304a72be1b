/*
 * Finds the client world for a dimension, either the player's current level when the dimensions
 * match or a secondary world that is created once and then cached. Worlds and level renderers are
 * kept in two static maps keyed by dimension. getWorld fills WORLD_RENDERER_MAP as a side effect,
 * so a caller must call getWorld for a dimension before reading its renderer from the map. cleanUp
 * releases the terrain contexts of the secondary dimensions and then empties both maps.
 */
package velretix.imm_ptl.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_761;

import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanTerrainBridge;
import velretix.q_misc_util.Helper;

// The client worlds of the dimensions that portals show: the player's own, and a second client
// world with its own level renderer for each other dimension, made on first use.
public class ClientWorldLoader {
    /**
     * Holds a renderer for every dimension looked up, including the player's own level renderer,
     * not only those of secondary worlds.
     */
    public static final Map<class_5321<class_1937>, class_761> WORLD_RENDERER_MAP = new HashMap<>();

    private static final Map<class_5321<class_1937>, class_638> SECONDARY_WORLDS = new HashMap<>();

    private ClientWorldLoader() {
    }

    public static class_638 getWorld(class_5321<class_1937> dimension) {
        class_310 client = class_310.method_1551();
        // When the player is in the requested dimension, its own level and renderer are used, and
        // the map entry is refreshed on each call, so it follows the player across dimension
        // changes.
        if (client.field_1687 != null && client.field_1687.method_27983() == dimension) {
            WORLD_RENDERER_MAP.put(dimension, client.levelRenderer);
            return client.field_1687;
        }
        class_638 world = SECONDARY_WORLDS.get(dimension);
        return world != null ? world : createSecondaryWorld(client, dimension);
    }

    private static class_638 createSecondaryWorld(class_310 client, class_5321<class_1937> dimension) {
        // One-element arrays let the lambda below assign the world and the renderer, because
        // captured locals must be effectively final.
        class_638[] world = new class_638[1];
        class_761[] levelRenderer = new class_761[1];
        // The new level renderer must not rebind the terrain renderer of the player's level.
        RenderBackendCompat.withVulkanLevelBindingSuppressed(() -> {
            world[0] = new class_638(client.connection, dimension);
            levelRenderer[0] = new class_761(client, client.method_22940());
            levelRenderer[0].setWorld(world[0]);
        });
        // Both maps are written only after the suppressed block has returned.
        SECONDARY_WORLDS.put(dimension, world[0]);
        WORLD_RENDERER_MAP.put(dimension, levelRenderer[0]);
        Helper.log("[IP-WORLD] client world of " + dimension.method_29177() + " created");
        // The terrain bridge is told last, once both maps already hold the new world and renderer.
        VulkanTerrainBridge.onClientWorldCreated(dimension, world[0], levelRenderer[0]);
        return world[0];
    }

    // on disconnect
    public static void cleanUp() {
        // Contexts are released only for secondary dimensions, and invalidateAll then runs once
        // for everything.
        for (class_5321<class_1937> dimension : SECONDARY_WORLDS.keySet()) {
            VulkanTerrainBridge.releaseContext(dimension);
        }
        VulkanTerrainBridge.invalidateAll();
        if (!SECONDARY_WORLDS.isEmpty()) {
            Helper.log("[IP-WORLD] released client worlds of " + SECONDARY_WORLDS.keySet());
        }
        // Clearing WORLD_RENDERER_MAP also drops the player's renderer entry, and the next
        // getWorld for that dimension records it again.
        SECONDARY_WORLDS.clear();
        WORLD_RENDERER_MAP.clear();
    }
}
