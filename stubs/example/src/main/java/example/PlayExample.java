// The example: plays the game's part on the stand-ins, with the mod loaded by the agent, and prints
// what the mod logs and computes.
package example;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5321;
import net.minecraft.class_638;

import org.joml.Quaterniond;

import velretix.imm_ptl.core.ClientWorldLoader;
import velretix.imm_ptl.core.compat.RenderBackendCompat;
import velretix.imm_ptl.core.compat.sodium_compatibility.SodiumRenderingContext;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanChunkStatusRouter;
import velretix.imm_ptl.core.compat.vulkanmod_compatibility.VulkanModAccess;
import velretix.imm_ptl.core.portal.Portal;

public class PlayExample {
    private static final int RENDER_DISTANCE = 4;

    public static void main(String[] args) {
        class_310 client = class_310.start(854, 480, RENDER_DISTANCE);
        client.joinWorld(class_1937.OVERWORLD, new class_243(8.5, 64, 8.5));
        client.gameRenderer.getCamera().lookAlong(new class_243(0, 0, 1));
        for (int x = -RENDER_DISTANCE; x <= RENDER_DISTANCE; x++) {
            for (int z = -RENDER_DISTANCE; z <= RENDER_DISTANCE; z++) {
                client.connection.handleLevelChunkWithLight(x, z);
            }
        }

        // three portals facing the player: to the nether, to the end, and one to the nether behind the first
        class_638 overworld = client.field_1687;
        Quaterniond facingPlayer = new Quaterniond().rotateY(Math.PI);
        Portal toNether = new Portal(overworld, new class_243(8.5, 65, 14.5), facingPlayer, 4, 4,
            class_1937.NETHER, new class_243(1.5, 70, 1.5));
        Portal toEnd = new Portal(overworld, new class_243(3.5, 65, 12.5), facingPlayer, 2, 3,
            class_1937.END, new class_243(100.5, 50, 0.5));
        Portal hidden = new Portal(overworld, new class_243(8.5, 65, 20.5), facingPlayer, 1, 1,
            class_1937.NETHER, new class_243(-20.5, 70, 5.5));
        overworld.addEntity(toNether);
        overworld.addEntity(toEnd);
        overworld.addEntity(hidden);

        client.runFrame();
        class_638 nether = ClientWorldLoader.getWorld(class_1937.NETHER);
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                nether.method_2935().loadChunkFromPacket(x, z);
            }
        }
        for (int frame = 1; frame < 210; frame++) {
            if (frame == 100) {
                toEnd.setPos(new class_243(3.5, 66, 12.5));
            }
            client.runFrame();
        }
        RenderSystem.clearColor(0.25f, 0.5f, 0.75f, 1.0f);

        System.out.println("backend: " + RenderBackendCompat.getBackendName()
            + ", stencil=" + RenderBackendCompat.supportsStencil()
            + ", occlusion query=" + RenderBackendCompat.supportsOcclusionQuery()
            + ", depth clamp=" + RenderBackendCompat.supportsDepthClamp()
            + ", clip plane=" + RenderBackendCompat.supportsFixedFunctionClipPlane()
            + ", copy image=" + RenderBackendCompat.supportsCopyImageSubData()
            + ", read pixels=" + RenderBackendCompat.supportsReadPixels()
            + ", cull face=" + RenderBackendCompat.supportsRawCullFace()
            + ", uniform=" + RenderBackendCompat.supportsRawUniform()
            + ", buffer caching=" + RenderBackendCompat.supportsGlBufferCaching()
            + ", framebuffer renderer forced=" + RenderBackendCompat.shouldForceFramebufferPortalRenderer()
            + ", portal rendering disabled=" + RenderBackendCompat.shouldDisablePortalRendering());
        System.out.println("clear colour: " + Arrays.toString(RenderBackendCompat.getClearColor()));
        System.out.println("chunk status dispatcher installed: "
            + VulkanChunkStatusRouter.isDispatcher(VulkanModAccess.getChunkStatusMap()));
        for (class_5321<class_1937> dimension : List.of(class_1937.OVERWORLD, class_1937.NETHER, class_1937.END)) {
            ClientWorldLoader.getWorld(dimension);
            System.out.println(dimension.method_29177() + ": terrain renderer "
                + VulkanModAccess.getLevelRendererWorldRenderer(ClientWorldLoader.WORLD_RENDERER_MAP.get(dimension))
                + ", chunks ready " + readyChunks(dimension));
        }
        SodiumRenderingContext sodium = new SodiumRenderingContext(RENDER_DISTANCE);
        System.out.println("sodium context: render distance " + sodium.renderDistance
            + ", render lists " + (sodium.renderLists != null ? "empty" : "missing"));
        client.disconnect();
    }

    private static List<String> readyChunks(class_5321<class_1937> dimension) {
        List<String> ready = new ArrayList<>();
        for (int x = -RENDER_DISTANCE; x <= RENDER_DISTANCE; x++) {
            for (int z = -RENDER_DISTANCE; z <= RENDER_DISTANCE; z++) {
                int chunkX = x;
                int chunkZ = z;
                VulkanChunkStatusRouter.withDimension(dimension, () -> {
                    if (VulkanChunkStatusRouter.forwardIsReady(chunkX, chunkZ)) {
                        ready.add(chunkX + "," + chunkZ);
                    }
                });
            }
        }
        return ready;
    }
}
