package velretix.imm_ptl.core.compat.vulkanmod_compatibility;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2806;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;

import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.q_misc_util.Helper;

/**
 * Routes VulkanMod's chunk status map per dimension: a single dispatcher map is
 * installed as VulkanMod's chunk status map, and its reads and writes are forwarded
 * to a per-dimension table chosen by the explicit, bound, write or player dimension.
 */
public class VulkanChunkStatusRouter {
    public static final byte FLAG_DATA_READY = 1;
    /**
     * 7 sets the low three bits, so it includes FLAG_DATA_READY.
     */
    public static final byte FLAG_ALL = 7;

    // the one installed dispatcher map instance
    private static Object dispatcher;

    // tables keyed by dimension
    private static final Object2ObjectOpenHashMap<class_5321<class_1937>, Object> tables = new Object2ObjectOpenHashMap<>();

    // the dimension used for reads; falls back to the player's dimension when null.
    private static class_5321<class_1937> boundDimension = null;

    // dimension used by dimensionless writes; falls back to the player's dimension when null.
    private static class_5321<class_1937> writeDimension = null;

    // explicit dimension override from withDimension. innermost scope wins; null = none.
    private static class_5321<class_1937> explicitDimension = null;

    private VulkanChunkStatusRouter() {
    }

    // idempotently make sure the installed dispatcher is the live chunkStatusMap,
    // (re)installing it if VulkanMod replaced or lazily created the field.
    public static boolean ensureDispatcher(int renderDistance) {
        if (!RenderBackendCompat.IS_NON_GL_RENDERER) {
            return false;
        }

        Object current = VulkanModAccess.getChunkStatusMap();
        // The null check stops a missing field from matching an unset dispatcher.
        if (current != null && current == dispatcher) {
            return true;
        }

        // a foreign map is present while the per-dimension tables already hold data;
        // don't install a dispatcher over it.
        if (current != null && dispatcher == null && !tables.isEmpty()) {
            return false;
        }

        // On creation failure the current field is left as it is and false is returned.
        Object newDispatcher = VulkanModAccess.newChunkStatusMap(renderDistance);
        if (newDispatcher == null) {
            return false;
        }
        // Recorded before installing so isDispatcher recognizes the instance once it is live.
        dispatcher = newDispatcher;
        VulkanModAccess.setChunkStatusMap(newDispatcher);
        return true;
    }

    public static boolean isDispatcher(Object chunkStatusMap) {
        return chunkStatusMap != null && chunkStatusMap == dispatcher;
    }

    public static void setBoundDimension(class_5321<class_1937> dimension) {
        boundDimension = dimension;
    }

    // the dimension to read against; the player's current dimension if none is bound.
    public static class_5321<class_1937> getBoundDimension() {
        class_5321<class_1937> result = boundDimension;
        if (result == null) {
            result = currentPlayerDimension();
        }
        return result;
    }

    public static void setWriteDimension(class_5321<class_1937> dimension) {
        writeDimension = dimension;
    }

    // explicit override > write dimension > player dimension.
    private static class_5321<class_1937> currentWriteDimension() {
        if (explicitDimension != null) {
            return explicitDimension;
        }
        class_5321<class_1937> result = writeDimension;
        if (result == null) {
            result = currentPlayerDimension();
        }
        return result;
    }

    private static class_5321<class_1937> currentPlayerDimension() {
        class_638 level = class_310.method_1551().field_1687;
        return level == null ? null : level.method_27983();
    }

    // run action with the dimension pinned to dimension; nestable.
    public static void withDimension(class_5321<class_1937> dimension, Runnable action) {
        class_5321<class_1937> previous = explicitDimension;
        explicitDimension = dimension;
        // The finally restores the outer override even when action throws, so nested scopes unwind
        // correctly.
        try {
            action.run();
        } finally {
            explicitDimension = previous;
        }
    }

    // write path. Chunks in the surrounding 3x3 area that become ready through this
    // write get their sections re-dirtied.
    public static void forwardSet(int chunkX, int chunkZ, byte flag) {
        class_5321<class_1937> dimension = currentWriteDimension();
        Object table = tableFor(dimension);
        // Readiness is sampled before the write so that only chunks this write turns ready get
        // re-dirtied.
        boolean[] readyBefore = readinessAround(table, chunkX, chunkZ);
        VulkanModAccess.chunkStatusSet(table, chunkX, chunkZ, flag);
        reDirtyNewlyReadyChunks(dimension, table, chunkX, chunkZ, readyBefore);
    }

    public static void forwardReset(int chunkX, int chunkZ, byte flag) {
        VulkanModAccess.chunkStatusReset(tableFor(currentWriteDimension()), chunkX, chunkZ, flag);
    }

    // read path. explicit > bound > player dim.
    public static boolean forwardIsReady(int chunkX, int chunkZ) {
        // Reads ignore writeDimension, so reads and writes can target different tables.
        class_5321<class_1937> dimension = explicitDimension != null ? explicitDimension : getBoundDimension();
        return VulkanModAccess.chunkStatusReady(tableFor(dimension), chunkX, chunkZ);
    }

    /**
     * Must walk dx then dz in the same order as readinessAround, because index i = (dx+1)*3 +
     * (dz+1); for example, the centre chunk is i = 4.
     */
    private static void reDirtyNewlyReadyChunks(class_5321<class_1937> dimension, Object table, int x, int z, boolean[] readyBefore) {
        int i = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (VulkanModAccess.chunkStatusReady(table, x + dx, z + dz) && !readyBefore[i]) {
                    VulkanTerrainBridge.reDirtySections(dimension, x + dx, z + dz);
                }
                i++;
            }
        }
    }

    private static boolean[] readinessAround(Object table, int x, int z) {
        boolean[] result = new boolean[9];
        // Without a table every neighbour counts as not ready before the write.
        if (table == null) {
            return result;
        }
        int i = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                result[i++] = VulkanModAccess.chunkStatusReady(table, x + dx, z + dz);
            }
        }
        return result;
    }

    private static Object tableFor(class_5321<class_1937> dimension) {
        // With nothing bound or set and no client level, there is no dimension; null is then
        // passed on as the table.
        if (dimension == null) {
            return null;
        }
        Object table = tables.get(dimension);
        if (table == null) {
            // new tables are created with the client's render distance as their radius
            table = VulkanModAccess.newChunkStatusMap(class_310.method_1551().field_1690.method_38521());
            // A failed creation is not cached, so the next call tries again.
            if (table == null) {
                return null;
            }
            tables.put(dimension, table);
        }
        return table;
    }

    // drop a dimension's entry.
    public static void invalidate(class_5321<class_1937> dimension) {
        // The next access creates a fresh empty table, and once the map is empty ensureDispatcher
        // no longer refuses to install.
        tables.remove(dimension);
    }

    // Mark the already-loaded chunks around the player
    // ready, routed to the level's own table.
    public static void markLoadedChunksReady(class_638 level) {
        // The scan is centred on the player, so it needs one.
        if (class_310.method_1551().field_1724 == null) {
            return;
        }
        class_5321<class_1937> dimension = level.method_27983();
        // One beyond the setting; for example, 12 gives 13, a 27x27 square of chunk positions.
        int radius = class_310.method_1551().field_1690.method_38521() + 1;
        class_1923 center = new class_1923(class_310.method_1551().field_1724.method_24515());

        int marked = 0;
        for (int x = center.field_9181 - radius; x <= center.field_9181 + radius; x++) {
            for (int z = center.field_9180 - radius; z <= center.field_9180 + radius; z++) {
                // Only positions that already return a chunk are marked; the others are left
                // unchanged.
                if (level.method_2935().method_2857(x, z, class_2806.field_12803, false) != null) {
                    // This writes directly to the table rather than through forwardSet, so no
                    // neighbour re-dirtying happens here.
                    VulkanModAccess.chunkStatusSet(tableFor(dimension), x, z, FLAG_ALL);
                    marked++;
                }
            }
        }
        if (marked > 0) {
            Helper.log("[Immersive Portals] marked " + marked
                + " already loaded chunks of " + dimension.method_29177() + " ready for VulkanMod");
        }
    }
}
