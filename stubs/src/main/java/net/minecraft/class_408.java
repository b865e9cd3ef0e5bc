// Stand-in for Minecraft's ChatScreen (intermediary class_408): the chat input line; Enter sends its text
// (a leading / makes it a command) and closes the screen; clicking chat text runs the text's click event.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import standin.console.Out;

public class class_408 extends class_437 {
    protected class_342 field_2382;
    private final String originalChatText;

    public class_408(String text, boolean draft) {
        super(class_2561.method_43470("Chat screen"));
        this.originalChatText = text;
    }

    // Host side: the chat input box.
    public class_342 getChatField() {
        return field_2382;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("Chat"));
        field_2382.method_1880(256);
        field_2382.method_1852(originalChatText);
        method_37063(field_2382);
        method_48265(field_2382);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() == 0) {
            class_2583 style = field_22787.field_1705.method_1743().getTextStyleAt(click.comp_4798(), click.comp_4799());
            if (style != null && style.clickEvent != null) {
                handleClickEvent(style.clickEvent);
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    private void handleClickEvent(class_2558 event) {
        switch (event) {
            case class_2558.class_10610 suggest -> field_2382.method_1852(suggest.command());
            case class_2558.class_10609 run -> {
                String command = run.command().startsWith("/") ? run.command().substring(1) : run.command();
                field_22787.method_1562().method_45730(command);
            }
            // URL and copy events are only printed here, whereas Minecraft opens the link, with a
            // confirm screen when that option is on, and puts the value on the clipboard.
            case class_2558.class_10608 url -> Out.line("[url] " + url.uri());
            case class_2558.class_10606 copy -> Out.line("[clipboard] " + copy.value());
            default -> {
            }
        }
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (super.method_25404(input)) {
            return true;
        }
        if (input.method_74228() == GLFW.GLFW_KEY_ENTER) {
            method_44056(field_2382.method_1882(), true);
            field_22787.method_1507(null);
            return true;
        }
        return false;
    }

    // mouseScrolled: scrolls the chat, 7 lines per step (1 with Shift held).
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Signum turns any nonzero amount into a full step, and only left Shift is checked,
        // whereas Minecraft clamps the amount to -1..1 and accepts either Shift key.
        int amount = (int) Math.signum(verticalAmount);
        if (GLFW.glfwGetKey(field_22787.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_SHIFT) != GLFW.GLFW_PRESS) {
            amount *= 7;
        }
        field_22787.field_1705.method_1743().method_1802(amount);
        return true;
    }

    @Override
    public void method_25432() {
        field_22787.field_1705.method_1743().method_1820();
    }

    // sendMessage: normalises spaces, records it in the sent history, then sends it as chat or as a command.
    public void method_44056(String chatText, boolean addToHistory) {
        String text = chatText.trim().replaceAll("\\s+", " ");
        if (text.length() > 256) {
            text = text.substring(0, 256);
        }
        if (text.isEmpty()) {
            return;
        }
        if (addToHistory) {
            field_22787.field_1705.method_1743().method_1803(text);
        }
        if (text.startsWith("/")) {
            field_22787.method_1562().method_45730(text.substring(1));
        } else {
            field_22787.method_1562().method_45729(text);
        }
    }
}
