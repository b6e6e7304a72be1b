// Stand-in for Minecraft's light data of a chunk packet (class_6606).
package net.minecraft;

public class class_6606 {
}
