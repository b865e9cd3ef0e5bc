// Stand-in for Minecraft's ServerAddress (intermediary class_639): host and port parsed from "host[:port]".
package net.minecraft;

public record class_639(String host, int port) {
    // parse
    public static class_639 method_2950(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            try {
                return new class_639(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            } catch (NumberFormatException ignored) {
                return new class_639(address, 25565);
            }
        }
        return new class_639(address, 25565);
    }
}
