// Stand-in for Minecraft's ClientWorld (intermediary class_638): the client's world, holding entities by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_638 {
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();

    // getPlayers: the players among the entities, in the order they were added.
    public List<class_742> method_18456() {
        return entities.values().stream().filter(class_742.class::isInstance).map(class_742.class::cast).toList();
    }

    // getEntityById
    public class_1297 method_8469(int id) {
        return entities.get(id);
    }

    // Host side: adds or removes an entity.
    public void addEntity(class_1297 entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity.getId());
    }
}
