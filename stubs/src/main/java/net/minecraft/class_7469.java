// Stand-in for Minecraft's MessageSignatureData (intermediary class_7469): the signature bytes of a chat message.
package net.minecraft;

public record class_7469(byte[] data) {
}
