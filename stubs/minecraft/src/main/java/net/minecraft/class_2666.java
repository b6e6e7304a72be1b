// Stand-in for Minecraft's UnloadChunkS2CPacket (class_2666): the chunk the server forgets.
package net.minecraft;

public record class_2666(int x, int z) {
}
