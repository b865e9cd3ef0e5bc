// Stand-in for Minecraft's ClientWorld (intermediary class_638): the client's world with its players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final List<class_742> players = new ArrayList<>();

    // getPlayers
    public List<class_742> method_18456() {
        return players;
    }

    // Host side: adds an entity (players also go in the player list).
    public void addEntity(class_1297 entity) {
        entities.put(entity.getId(), entity);
        if (entity instanceof class_742 player) {
            players.add(player);
        }
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity.getId());
        players.remove(entity);
    }
}
