// Stand-in for Minecraft's BufferBuilderStorage (class_4599): the buffers terrain is built into.
package net.minecraft;

public class class_4599 {
}
