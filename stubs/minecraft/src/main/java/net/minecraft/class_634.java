// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the packets that log in, bring
// chunks with their light, and forget chunks.
package net.minecraft;

public class class_634 {
    private final class_310 client;
    private class_638 field_3699;

    public class_634(class_310 client) {
        this.client = client;
    }

    public class_638 getLevel() {
        return field_3699;
    }

    public void handleLogin(class_5321<class_1937> dimension, class_243 playerPos) {
        field_3699 = new class_638(this, dimension);
        client.field_1724 = new class_746(field_3699, playerPos);
        client.gameRenderer.getCamera().setPosition(playerPos);
        client.setLevel(field_3699);
    }

    public void handleLevelChunkWithLight(int x, int z) {
        field_3699.method_2935().loadChunkFromPacket(x, z);
        applyLightData(x, z, new class_6606());
    }

    /**
     * Empty here; the game's version writes the packet's light data into the level's light engine.
     */
    public void applyLightData(int x, int z, class_6606 data) {
    }

    public void handleForgetLevelChunk(class_2666 packet) {
        field_3699.method_2935().unload(packet.x(), packet.z());
    }
}
