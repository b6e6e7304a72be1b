// Stand-in for Minecraft's WorldChunk (class_2818): a loaded chunk of a level.
package net.minecraft;

public record class_2818(class_638 world, class_1923 pos) {
}
