// Stand-in for Minecraft's ConnectScreen (intermediary class_412): shown while connecting; the connection is made
// on a connector thread and finished on the client thread through execute, as the game does.
package net.minecraft;

public class class_412 extends class_437 {
    private final class_437 parent;

    private class_412(class_437 parent) {
        super(class_2561.method_43470("Connecting to the server..."));
        this.parent = parent;
    }

    // connect
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info, boolean quickPlay, class_9112 cookieStorage) {
        class_412 screen = new class_412(parent);
        client.method_1507(screen);
        Thread connector = new Thread(() -> client.execute(() -> {
            if (client.field_1755 == screen) {
                client.connect(info);
            }
        }), "Server Connector");
        connector.setDaemon(true);
        connector.start();
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
