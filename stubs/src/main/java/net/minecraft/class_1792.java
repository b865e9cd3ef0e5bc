// Stand-in for Minecraft's Item (intermediary class_1792): an item kind, compared by identity.
package net.minecraft;

public class class_1792 {
}
