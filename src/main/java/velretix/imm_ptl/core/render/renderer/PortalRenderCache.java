package velretix.imm_ptl.core.render.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;

import org.joml.Matrix4f;
import org.joml.Vector4f;

import velretix.imm_ptl.core.CHelper;
import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.portal.Mirror;
import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.GuiPortalRendering;
import velretix.imm_ptl.core.render.SecondaryFrameBuffer;
import velretix.q_misc_util.Helper;

// Caches portal renders in a small pool of offscreen slots. A portal is re-rendered (live)
// only when its slot has no image, its render-affecting state changed, its image is older
// than the max age, it covers more than half the screen, or the per-frame live budget still
// has room; otherwise the slot's last image is reused.
//
// Pipeline per frame:
//   1. prepare(): size the slot targets to the main framebuffer and grow the pool if needed.
//   2. plan():    assign slots and decide which portals are rendered live.
//   3. Renderers render into the planned targets.
//   4. markRendered(): record that the slot now holds an up-to-date image.
// beginCustomView(): GUI/preview rendering. All portals are rendered live into slot 0,
// whose cached image is invalidated.
public class PortalRenderCache {
    // Minimum number of live re-renders per frame: static portals are topped up, largest
    // first, until it is reached.
    public static final int LIVE_BUDGET = 2;
    // Hard cap of the slot pool.
    private static final int MAX_SLOTS = 4;
    // Force a re-render after a slot goes 250ms without real rendering.
    private static final long MAX_AGE_NANOS = 250_000_000L;
    // Per-slot offset added to the max age, so that forced refreshes of different slots
    // don't all land in the same frame.
    private static final long AGE_STAGGER_NANOS = 40_000_000L;
    // Number of planning calls per logged stats line.
    private static final int STATS_SAMPLES = 200;

    // Determined each frame in prepare() from RenderBackendCompat.IS_NON_GL_RENDERER.
    // When false, every portal is rendered live into slot 0.
    private boolean enabled;
    /**
     * Static: it is shared by all cache instances.
     */
    private static boolean customViewActive = false;

    private static final class Slot {
        final int index;
        final SecondaryFrameBuffer framebuffer = new SecondaryFrameBuffer();
        WeakReference<Portal> portalRef;
        /**
         * 0 means no valid image. A real hash of 0 does no harm, because hasImage is checked as
         * well.
         */
        int stateHash;
        boolean hasImage;
        /**
         * Starts at 0, so a new slot counts as stale on its first check.
         */
        long lastLiveNanos;
        // Last frame this slot's portal was assigned or rendered; when the pool is full, the
        // least recently seen slot of a portal not visible this frame is evicted.
        int lastSeenFrame;

        Slot(int index) {
            this.index = index;
        }
    }

    private final Slot[] slots = new Slot[MAX_SLOTS];
    // Number of slots in use; only grows, up to MAX_SLOTS, based on the previous frame's
    // portal count.
    private int slotCount = 1;
    private int preparedWidth;
    private int preparedHeight;
    private int frameSerial;
    // Last frame's portal count; prepare() uses it to grow the pool.
    private int lastVisibleCount;

    public PortalRenderCache() {
        for (int i = 0; i < MAX_SLOTS; i++) {
            slots[i] = new Slot(i);
        }
    }

    // Marks GUI/preview rendering, during which the cache is bypassed.
    public static void beginCustomView() {
        customViewActive = true;
    }

    public static void endCustomView() {
        customViewActive = false;
    }

    // Result of planning: which framebuffer the portal is rendered into this frame, and whether it is live this frame.
    public static final class Plan {
        public final Portal portal;
        public final class_276 target;
        public final boolean live;
        private final Slot slot;
        private final int stateHash;
        private final boolean customView;

        private Plan(Portal portal, class_276 target, boolean live, Slot slot, int stateHash, boolean customView) {
            this.portal = portal;
            this.target = target;
            this.live = live;
            this.slot = slot;
            this.stateHash = stateHash;
            this.customView = customView;
        }
    }

    // Top of each frame. Sync the slot target dimensions.
    public void prepare() {
        // GUI portal rendering doesn't start a new frame.
        if (GuiPortalRendering.isRendering()) {
            return;
        }
        frameSerial++;
        enabled = RenderBackendCompat.IS_NON_GL_RENDERER;
        class_276 mainFrameBuffer = class_310.method_1551().method_1522();
        // With no usable main framebuffer, the slot targets stay untouched this frame; enabled has
        // already been updated.
        if (mainFrameBuffer == null) {
            return;
        }
        int width = mainFrameBuffer.field_1480;
        int height = mainFrameBuffer.field_1477;
        if (width <= 0 || height <= 0) {
            return;
        }
        // A size change drops every image, since they were rendered at the old size. Owners are
        // kept, so portals rebind to their old slots and re-render live.
        if (width != preparedWidth || height != preparedHeight) {
            boolean resized = preparedWidth > 0;
            preparedWidth = width;
            preparedHeight = height;
            for (Slot slot : slots) {
                slot.hasImage = false;
                slot.stateHash = 0;
            }
            Helper.log("[IP-VK-CACHE] portal targets " + (resized ? "resized to " : "sized ") + width + "x" + height);
        }
        // Grow the slot pool to last frame's demand, capped at MAX_SLOTS. With the cache
        // disabled only one slot is used.
        int desired = enabled ? Math.min(MAX_SLOTS, Math.max(1, lastVisibleCount)) : 1;
        if (desired > slotCount) {
            slotCount = desired;
            Helper.log("[IP-VK-CACHE] slot pool grown to " + slotCount);
        }
        // Allocate/resize exactly slotCount targets; untouched slots stay unallocated.
        for (int i = 0; i < slotCount; i++) {
            slots[i].framebuffer.prepare(width, height);
        }
        mainFrameBuffer.method_1235(true);
    }

    // Render planning for current visible portals (near->far) into dedicated slot targets.
    public List<Plan> plan(List<Portal> portals, Matrix4f modelView) {
        // An empty frame sets the demand to 0 and records no stats.
        if (portals.isEmpty()) {
            lastVisibleCount = 0;
            return List.of();
        }
        // Checked before enabled, so GUI rendering never counts toward pool demand or stats.
        if (customViewActive || GuiPortalRendering.isRendering()) {
            // GUI preview/nested GUI: all live into slot 0, which loses its cached image.
            return planCustomView(portals);
        }
        if (!enabled) {
            // Cache disabled: plain live passthrough into slot 0.
            return planAllLive(portals, slots[0], 0);
        }
        return planCached(portals, modelView);
    }

    private List<Plan> planCached(List<Portal> portals, Matrix4f modelView) {
        // Portals fully hidden behind a nearer portal's aperture are not rendered this frame
        // and take no part in slot assignment or live decisions.
        class_243 cameraPos = CHelper.getCurrentCameraPos();
        // The occlusion cull is O(portals^2), so it only runs for up to MAX_SLOTS portals.
        List<Portal> renderPortals = portals.size() <= MAX_SLOTS
            ? PortalOcclusionCuller.cull(portals, cameraPos)
            : portals;
        int skipped = portals.size() - renderPortals.size();
        int visible = renderPortals.size();
        // Pool growth uses the count before culling, so culled portals still reserve slots for
        // when they reappear.
        lastVisibleCount = portals.size(); // raw demand for next frame's pool growth
        // More portals than slots can't be cached: render all live this frame and drop
        // slot 0's cached image.
        if (visible > slotCount) {
            invalidateSlot(slots[0]);
            return planAllLive(renderPortals, slots[0], skipped);
        }

        class_276 mainFrameBuffer = class_310.method_1551().method_1522();
        // Falls back to 1 only if prepare() never recorded a size.
        int width = preparedWidth > 0 ? preparedWidth : (mainFrameBuffer != null ? mainFrameBuffer.field_1480 : 1);
        int height = preparedHeight > 0 ? preparedHeight : (mainFrameBuffer != null ? mainFrameBuffer.field_1477 : 1);
        // JOML multiplies on the right, so modelView is applied to points first, then projection.
        Matrix4f mvp = new Matrix4f(RenderSystem.getProjectionMatrix()).mul(modelView);
        float[] areas = new float[visible];
        for (int i = 0; i < visible; i++) {
            areas[i] = computeScreenArea(renderPortals.get(i), mvp, width, height, cameraPos);
        }
        Slot[] assigned = new Slot[visible];
        boolean[] taken = new boolean[slotCount];

        // 1) Re-bind portals that already own a slot.
        for (int i = 0; i < visible; i++) {
            Portal portal = renderPortals.get(i);
            for (int s = 0; s < slotCount; s++) {
                // Identity match; taken keeps two entries from claiming the same slot.
                if (!taken[s] && slotPortal(slots[s]) == portal) {
                    assigned[i] = slots[s];
                    taken[s] = true;
                    slots[s].lastSeenFrame = frameSerial;
                    break;
                }
            }
        }
        // Assignment order and live-budget priority: screen area, large -> small.
        Integer[] byArea = new Integer[visible];
        for (int i = 0; i < visible; i++) byArea[i] = i;
        // Arrays.sort on objects is stable, so portals of equal area keep their near-to-far order.
        Arrays.sort(byArea, Comparator.comparingDouble(i -> -areas[i]));
        for (int i : byArea) {
            if (assigned[i] != null) {
                continue;
            }
            // The largest unbound portals claim slots first, so they get free slots before small
            // ones do.
            int slotIndex = findAssignableSlot(taken, renderPortals);
            if (slotIndex < 0) {
                // No free or evictable slot: render all live this frame and drop slot 0's
                // cached image.
                invalidateSlot(slots[0]);
                return planAllLive(renderPortals, slots[0], skipped);
            }
            Slot slot = slots[slotIndex];
            assigned[i] = slot;
            taken[slotIndex] = true;
            // A new owner starts with no image, which forces a live render below.
            slot.portalRef = new WeakReference<>(renderPortals.get(i));
            slot.hasImage = false;
            slot.stateHash = 0;
            slot.lastSeenFrame = frameSerial;
        }

        // 2) Decide live vs. frozen.
        long now = System.nanoTime();
        long fullScreenArea = (long) width * height;
        boolean[] live = new boolean[visible];
        int[] hashes = new int[visible];
        int liveCount = 0;
        for (int i = 0; i < visible; i++) {
            Slot slot = assigned[i];
            hashes[i] = computeStateHash(renderPortals.get(i));
            // The max age is staggered by slot index.
            long maxAge = MAX_AGE_NANOS + slot.index * AGE_STAGGER_NANOS;
            boolean stale = now - slot.lastLiveNanos > maxAge; // anti-freeze
            // A portal covering more than half the screen is always rendered live.
            boolean giant = areas[i] > fullScreenArea * 0.5f;
            live[i] = !slot.hasImage || slot.stateHash != hashes[i] || stale || giant;
            if (live[i]) {
                liveCount++;
            }
        }
        // Top up to LIVE_BUDGET live re-renders, taking frozen portals largest to smallest.
        for (int i : byArea) {
            if (liveCount >= LIVE_BUDGET) {
                break;
            }
            if (!live[i]) {
                live[i] = true;
                liveCount++;
            }
        }

        List<Plan> plans = new ArrayList<>(visible);
        int cachedCount = 0;
        for (int i = 0; i < visible; i++) {
            // The hash is committed to the slot only in markRendered. A plan that is never
            // rendered therefore leaves the slot marked as needing a render.
            plans.add(new Plan(renderPortals.get(i), assigned[i].framebuffer.fb, live[i], assigned[i], hashes[i], false));
            if (!live[i]) {
                cachedCount++;
            }
        }
        recordStats(portals.size(), skipped, liveCount, cachedCount);
        return plans;
    }

    // Not cached: no slot ownership, every portal live into the given slot's target.
    private List<Plan> planAllLive(List<Portal> portals, Slot slot, int skipped) {
        // Allocates on demand if prepare() could not. If the target still can't be made, nothing
        // is planned.
        ensureSlotTarget(slot);
        if (slot.framebuffer.fb == null) {
            return List.of();
        }
        List<Plan> plans = new ArrayList<>(portals.size());
        for (Portal portal : portals) {
            // A null slot means markRendered records nothing, since many portals overwrite the
            // same target.
            plans.add(new Plan(portal, slot.framebuffer.fb, true, null, 0, false));
        }
        // skipped is added back so requested matches the raw portal count.
        recordStats(portals.size() + skipped, skipped, portals.size(), 0);
        return plans;
    }

    // Custom view: every portal live into slot 0, whose cached image is invalidated.
    private List<Plan> planCustomView(List<Portal> portals) {
        Slot slot = slots[0];
        ensureSlotTarget(slot);
        if (slot.framebuffer.fb == null) {
            return List.of();
        }
        invalidateSlot(slot);
        List<Plan> plans = new ArrayList<>(portals.size());
        for (Portal portal : portals) {
            plans.add(new Plan(portal, slot.framebuffer.fb, true, null, 0, true));
        }
        return plans;
    }

    // Mark after portal rendering: the plan's slot now holds an up-to-date image.
    public void markRendered(Plan plan) {
        if (plan.customView) {
            return; // Not a slot image.
        }
        if (plan.slot == null) {
            return;
        }
        plan.slot.hasImage = true;
        plan.slot.stateHash = plan.stateHash;
        // Age is measured from when rendering finished, not from planning.
        plan.slot.lastLiveNanos = System.nanoTime();
        plan.slot.lastSeenFrame = frameSerial;
    }

    private void ensureSlotTarget(Slot slot) {
        if (slot.framebuffer.fb != null) {
            return;
        }
        class_276 mainFrameBuffer = class_310.method_1551().method_1522();
        if (mainFrameBuffer == null) {
            return;
        }
        // Does not update preparedWidth/Height, so the next prepare() still resizes and
        // invalidates the slots.
        slot.framebuffer.prepare(mainFrameBuffer.field_1480, mainFrameBuffer.field_1477);
    }

    // Weak reference, so a slot doesn't keep a removed Portal entity alive.
    private static Portal slotPortal(Slot slot) {
        // A cleared reference reads as null, which makes the slot free.
        return slot.portalRef == null ? null : slot.portalRef.get();
    }

    private void invalidateSlot(Slot slot) {
        slot.portalRef = null;
        slot.hasImage = false;
        slot.stateHash = 0;
    }

    // Prefers an empty slot; otherwise the least recently seen slot whose portal is not in
    // visiblePortals; -1 if there is neither.
    private int findAssignableSlot(boolean[] taken, List<Portal> visiblePortals) {
        int free = -1;
        int evict = -1;
        // The strict < below means ties go to the lowest slot index.
        int evictSeenFrame = Integer.MAX_VALUE;
        for (int s = 0; s < slotCount; s++) {
            if (taken[s]) {
                continue;
            }
            Portal slotPortal = slotPortal(slots[s]);
            if (slotPortal == null) {
                if (free < 0) {
                    free = s;
                }
            } else if (!containsIdentity(visiblePortals, slotPortal)
                && slots[s].lastSeenFrame < evictSeenFrame) {
                evictSeenFrame = slots[s].lastSeenFrame;
                evict = s;
            }
        }
        // A free slot wins even over an older evictable one.
        return free >= 0 ? free : evict;
    }

    /**
     * Identity, not equals(), so the check matches the slot's own instance.
     */
    private static boolean containsIdentity(List<Portal> portals, Portal portal) {
        for (Portal p : portals) {
            if (p == portal) {
                return true;
            }
        }
        return false;
    }

    // Render-affecting portal state only; other changes are picked up by the max-age refresh.
    private static int computeStateHash(Portal portal) {
        // A hash collision hides a change only until the max-age refresh.
        return Objects.hash(
            portal.getDestDim(),
            portal.getOriginPos(),
            portal.getDestPos(),
            portal.getScale(),
            portal.getWidth(),
            portal.getHeight(),
            portal.getRotation(),
            portal.getOrientationRotation(),
            portal.isFuseView(),
            portal instanceof Mirror
        );
    }

    // Area of the screen rectangle enclosing the projected portal bounding box, clamped to the screen.
    private static float computeScreenArea(
        Portal portal, Matrix4f mvp, int width, int height, class_243 cameraPos
    ) {
        class_238 box = portal.getThinBoundingBox();
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        // Bits 0, 1 and 2 of i choose min or max on x, y and z, covering all 8 corners.
        for (int i = 0; i < 8; i++) {
            double x = (i & 1) == 0 ? box.field_1323 : box.field_1320;
            double y = (i & 2) == 0 ? box.field_1322 : box.field_1325;
            double z = (i & 4) == 0 ? box.field_1321 : box.field_1324;
            // Subtract in double, then convert to float.
            Vector4f point = new Vector4f(
                (float) (x - cameraPos.field_1352),
                (float) (y - cameraPos.field_1351),
                (float) (z - cameraPos.field_1350),
                1.0f
            );
            mvp.transform(point);
            // Any corner at or behind the camera plane makes the projection unusable.
            if (point.w <= 0.0001f) {
                // Behind or on the camera plane: treat as covering the whole screen.
                return (float) width * height;
            }
            // Maps NDC -1..1 to 0..size; for example, NDC 0 lands at width/2. Area doesn't depend
            // on the y direction, so no flip is needed.
            float sx = (point.x / point.w * 0.5f + 0.5f) * width;
            float sy = (point.y / point.w * 0.5f + 0.5f) * height;
            minX = Math.min(minX, sx);
            minY = Math.min(minY, sy);
            maxX = Math.max(maxX, sx);
            maxY = Math.max(maxY, sy);
        }
        minX = Math.max(minX, 0.0f);
        minY = Math.max(minY, 0.0f);
        maxX = Math.min(maxX, width);
        maxY = Math.min(maxY, height);
        // A box entirely off-screen has area 0.
        if (maxX <= minX || maxY <= minY) {
            return 0.0f;
        }
        return (maxX - minX) * (maxY - minY);
    }

    private int statsSamples;
    private long statsVisible;
    private long statsSkipped;
    private long statsLive;
    private long statsCached;

    private void recordStats(int requested, int skipped, int live, int cached) {
        if (!enabled) {
            return; // Only counted while the cache is enabled.
        }
        statsSamples++;
        statsVisible += requested;
        statsSkipped += skipped;
        statsLive += live;
        statsCached += cached;
        // Averages are over the last 200 planning calls, then the counters reset.
        if (statsSamples >= STATS_SAMPLES) {
            Helper.log(String.format(
                "[IP-VK-CACHE] samples=%d avgVisible=%.2f avgSkipped=%.2f avgLive=%.2f avgCached=%.2f slots=%d",
                statsSamples,
                (double) statsVisible / statsSamples,
                (double) statsSkipped / statsSamples,
                (double) statsLive / statsSamples,
                (double) statsCached / statsSamples,
                slotCount
            ));
            statsSamples = 0;
            statsVisible = 0;
            statsSkipped = 0;
            statsLive = 0;
            statsCached = 0;
        }
    }
}
