// Stand-in for Fabric API's PacketSender: passed to JOIN listeners; the mod sends no packets through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
