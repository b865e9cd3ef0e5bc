// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): frame timing, only passed through.
package net.minecraft;

public interface class_9779 {
}
