// Stand-in for Minecraft's World (intermediary class_1937): holds entities by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1937 {
    protected final Map<Integer, class_1297> entities = new LinkedHashMap<>();

    // getEntityById
    public class_1297 method_8469(int id) {
        return entities.get(id);
    }
}
