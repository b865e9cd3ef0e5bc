// Stand-in for Minecraft's DisconnectedScreen (intermediary class_419): shows why the connection ended, with a
// button back to the parent screen.
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 parent;
    private final class_2561 reason;

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to server list"), button -> field_22787.method_1507(parent))
            .method_46434(field_22789 / 2 - 100, field_22790 / 2 + 20, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(field_22793, title, field_22789 / 2, field_22790 / 2 - 30, 0xFFAAAAAA);
        // The reason is drawn as one unwrapped line, whereas Minecraft wraps a long reason over
        // several lines.
        context.method_27534(field_22793, reason, field_22789 / 2, field_22790 / 2 - 10, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
