/*
 * Checks, frame by frame, how PortalRenderCache plans portal rendering, where each Plan names a
 * portal, whether it is drawn live that frame and the target image it goes into. Every test calls
 * the fixture's frame helper several times on the same cache, so a frame's plans depend on the
 * frames before it. The live and targets helpers reduce one frame's plans to per-portal live flags
 * and a count of distinct targets. The cases cover a first frame, cached images, occlusion, slot
 * overflow, a resize and a custom view.
 */
package velretix.imm_ptl.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

import velretix.imm_ptl.core.portal.Portal;
import velretix.imm_ptl.core.render.renderer.PortalRenderCache;
import velretix.imm_ptl.core.render.renderer.PortalRenderCache.Plan;

class PortalRenderCacheVulkanTest extends GameFixture {
    /**
     * A fresh cache for each test, since JUnit builds a new test instance per test method, so no
     * cached image carries over between tests.
     */
    final PortalRenderCache cache = new PortalRenderCache();

    static List<Boolean> live(List<Plan> plans) {
        return plans.stream().map(plan -> plan.live).toList();
    }

    static long targets(List<Plan> plans) {
        // Distinct is decided by equals; a result of 1 means every plan of the frame drew into the
        // same image.
        return plans.stream().map(plan -> plan.target).distinct().count();
    }

    // three portals side by side, nearest and largest first
    List<Portal> threePortals() {
        return List.of(portal(8.5, 65, 14.5, 3, class_1937.NETHER), portal(3.5, 65, 15.5, 2, class_1937.END),
            portal(13.5, 65, 16.5, 1, class_1937.NETHER));
    }

    @Test
    void portalsGetTheirOwnSlotsThenOnlyTheLiveBudgetAndChangedOnesAreRendered() {
        List<Portal> portals = threePortals();
        // On the very first frame all three portals share one target; separate slots show up only
        // from the second frame on, as the next asserts check.
        assertEquals(1, targets(frame(cache, portals)));
        List<Plan> first = frame(cache, portals);
        assertEquals(List.of(true, true, true), live(first));
        assertEquals(3, targets(first));

        // On the third frame nothing has moved, yet only the first two plans stay live, while the
        // third reuses the very target object it had on the second frame.
        List<Plan> cached = frame(cache, portals);
        assertEquals(List.of(true, true, false), live(cached));
        assertSame(first.get(2).target, cached.get(2).target);
        // Raising the third portal by one block counts as a change, so the next frame renders it
        // live again instead of reusing its image.
        portals.get(2).setPos(new class_243(13.5, 66, 16.5));
        assertTrue(frame(cache, portals).get(2).live);
    }

    @Test
    void portalsOverHalfTheScreenAreAlwaysLiveAndMirrorsHideNothing() {
        // The two warm-up frames bring the cache to the point where the first test's third portal
        // went cached, yet all three mirrors are still live on the third call.
        List<Portal> mirrors = List.of(mirror(10.5, 30), mirror(11.5, 30), mirror(12.5, 30));
        frame(cache, mirrors);
        frame(cache, mirrors);
        assertEquals(List.of(true, true, true), live(frame(cache, mirrors)));
    }

    @Test
    void aPortalHiddenBehindANearerPortalsOpeningIsNotRendered() {
        Portal front = portal(8.5, 65, 14.5, 4, class_1937.NETHER);
        Portal behind = portal(8.5, 65, 20.5, 1, class_1937.NETHER);
        // The plan list holds only the front portal: the one six blocks further along z behind its
        // opening gets no plan at all rather than a plan that is not live.
        assertEquals(List.of(front), frame(cache, List.of(front, behind)).stream().map(plan -> plan.portal).toList());
    }

    @Test
    void morePortalsThanSlotsAreAllRenderedLiveIntoOneTarget() {
        // Five portals are more than the cache gives out as separate slots, so on the second frame
        // every plan stays live and all five share one target.
        List<Portal> portals = List.of(portal(8.5, 65, 14.5, 1, class_1937.NETHER), portal(6.5, 65, 14.5, 1, class_1937.END),
            portal(10.5, 65, 14.5, 1, class_1937.NETHER), portal(4.5, 65, 14.5, 1, class_1937.END),
            portal(12.5, 65, 14.5, 1, class_1937.NETHER));
        frame(cache, portals);
        List<Plan> plans = frame(cache, portals);
        assertEquals(List.of(true, true, true, true, true), live(plans));
        assertEquals(1, targets(plans));
    }

    @Test
    void aResizeDropsEveryImage() {
        List<Portal> portals = threePortals();
        frame(cache, portals);
        frame(cache, portals);
        // After resizing to 640 by 360, the next frame renders every portal live again and the
        // first plan's target already reports the new width 640.
        client.method_1522().resize(640, 360);
        List<Plan> plans = frame(cache, portals);
        assertEquals(List.of(true, true, true), live(plans));
        assertEquals(640, plans.get(0).target.field_1480);
    }

    @Test
    void aCustomViewRendersAllLiveIntoSlotZeroAndDropsItsImage() {
        Portal small = portal(8.5, 62, 14.5, 1, class_1937.NETHER);
        List<Portal> portals = List.of(small, portal(4.5, 65, 14.5, 3, class_1937.END), portal(12.5, 65, 14.5, 3, class_1937.NETHER));
        // Calls 1, 3 and 4 plan all three portals, with a call holding only the small portal in
        // between; by the fourth call the small one, planned first, is served from its cached
        // image.
        frame(cache, portals);
        frame(cache, List.of(small));
        frame(cache, portals);
        Plan smallCached = frame(cache, portals).get(0);
        assertFalse(smallCached.live);

        // The custom view is static state on PortalRenderCache, so endCustomView sits in finally
        // to close it even when an assertion inside fails.
        PortalRenderCache.beginCustomView();
        try {
            // Inside the custom view every portal renders live, and every plan uses the very
            // target the small portal's cached image had.
            List<Plan> custom = frame(cache, portals);
            assertEquals(List.of(true, true, true), live(custom));
            assertTrue(custom.stream().allMatch(plan -> plan.target == smallCached.target));
        }
        finally {
            PortalRenderCache.endCustomView();
        }
        // The custom view dropped the small portal's cached image, so the next ordinary frame has
        // to render it live.
        assertTrue(frame(cache, portals).get(0).live);
    }
}
