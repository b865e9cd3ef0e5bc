// Stand-in for Minecraft's InGameHud (intermediary class_329): owns the chat HUD and the tab list HUD, counts
// ticks, and renders the hotbar and the chat.
package net.minecraft;

public class class_329 {
    private final class_338 chatHud;
    private final class_355 playerListHud;
    private int ticks;

    public class_329(class_310 client) {
        this.chatHud = new class_338(client);
        this.playerListHud = new class_355();
    }

    // getChatHud
    public class_338 method_1743() {
        return chatHud;
    }

    public class_355 getPlayerListHud() {
        return playerListHud;
    }

    public int getTicks() {
        return ticks;
    }

    public void tick() {
        ticks++;
    }

    // Host side: the game's InGameHud.render.
    public void render(class_332 context, class_9779 tickCounter) {
        method_1759(context, tickCounter);
        chatHud.render(context);
    }

    // renderHotbar: the hotbar background, centred at the bottom.
    public void method_1759(class_332 context, class_9779 tickCounter) {
        int center = context.method_51421() / 2;
        context.method_25294(center - 91, context.method_51443() - 22, center + 91, context.method_51443(), 0x80000000);
    }
}
