// Stand-in for Minecraft's ReentrantThreadExecutor (intermediary class_4093): the client's kind of ThreadExecutor.
package net.minecraft;

public abstract class class_4093<R extends Runnable> extends class_3738<R> {
}
