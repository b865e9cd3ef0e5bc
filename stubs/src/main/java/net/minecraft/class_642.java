// Stand-in for Minecraft's ServerInfo (intermediary class_642): a server list entry (name, address, type).
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;
    private class_8678 serverType;

    public class_642(String name, String address, class_8678 serverType) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.serverType = serverType;
    }

    // isLocal
    public boolean method_2994() {
        return serverType == class_8678.LAN;
    }

    // isRealm
    public boolean method_52811() {
        return serverType == class_8678.REALM;
    }

    // getServerType
    public class_8678 method_55616() {
        return serverType;
    }

    // copyFrom
    public void method_44292(class_642 other) {
        this.field_3761 = other.field_3761;
        this.field_3752 = other.field_3752;
    }

    // copyWithSettingsFrom
    public void method_2996(class_642 other) {
        method_44292(other);
        // Minecraft's copyWithSettingsFrom also copies the resource-pack policy, which this stub
        // does not hold.
        this.serverType = other.serverType;
    }

    // ServerType
    public enum class_8678 {
        LAN,
        REALM,
        OTHER
    }
}
