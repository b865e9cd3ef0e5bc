/*
 * Runs the game through GameHarness and checks the talk balloons it draws: over other players who
 * chat, over the local player in third person, in the settings-menu preview, and in the debug log
 * written to standard error. One game is started for the whole class with the CAT style, so tests
 * share config, camera and players, and tests that change config put it back in finally blocks.
 * Helpers read the printed draw output: balloons() sleeps past the fade-in, renders a frame and
 * groups each balloon texture with the text lines that follow it at one relative z. textY() reads
 * a text's height from the latest output, and tests use distinct z offsets so balloons of
 * different speakers are not mixed.
 */
package com.lorrivex.welcomer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** J36-J38, J40: balloons over speakers, your own balloon, the preview and the debug log. */
class TalkBalloonTest extends GameHarness {
    /**
     * Prefix of balloon texture paths; balloons() strips it so entries read as plain file names
     * such as cat_full.png.
     */
    private static final String TEXTURES = "welcomer:textures/talk_balloons/";

    @BeforeAll
    static void start() {
        // CAT is the style the cat_full/cat_flat expectations rely on, and the test that switches
        // style sets it back to CAT.
        startGame("{\"firstJoinTutorialEnabled\": false, \"updateCheckerEnabled\": false, \"talkBalloonsStyle\": \"CAT\"}");
        join();
        ticks(3);
    }

    /** Another player near you; each test uses its own z, so its balloons print at that relative z. */
    private static void addPlayer(String name, double z) {
        // The UUID is derived from the name, so the same name always maps to the same id; only z
        // differs from the fixed point 100.5, 64, 100.5.
        client.addPlayer(name, UUID.nameUUIDFromBytes(name.getBytes()), 100.5, 64, 100.5 + z);
    }

    /** The relative height of the balloon text drawn in the last frame. */
    private static float textY(String text) {
        // Output is searched newest first, so the match comes from the most recent draw of that
        // text.
        for (String line : out().reversed()) {
            if (line.startsWith("[draw] world text ") && line.endsWith(" \"" + text + "\"")) {
                // Space-separated tokens 3 to 5 follow "[draw] world text"; token 4 is taken as
                // the height here, while balloons() compares token 5 with z.
                return Float.parseFloat(line.split(" ")[4]);
            }
        }
        // fail always throws; its generic return type only lets the call compile as the float
        // result.
        return fail(text + " is not drawn");
    }

    /**
     * Renders a frame after the fade-in and returns the balloons drawn at relative z, newest first,
     * each as "<texture file> <text lines joined by |>".
     */
    private static List<String> balloons(double z) {
        // Real time passes here, with no ticks, before the frame is rendered.
        pause(300);
        List<String> balloons = new ArrayList<>();
        String texture = null;
        for (String line : frame()) {
            // A balloon texture line, or a missing-texture line, opens a new balloon; the missing
            // case keeps the whole line so a failed assertion shows it.
            if (line.startsWith("[draw] texture " + TEXTURES) || line.startsWith("[draw] missing texture")) {
                texture = line.startsWith("[draw] missing") ? "MISSING " + line : line.substring(("[draw] texture " + TEXTURES).length()).split(" ")[0];
            } else if (line.startsWith("[draw] world text ") && line.split(" ")[5].equals(String.format(java.util.Locale.ROOT, "%.2f", z))) {
                // Text lines count only when token 5 equals z printed with two decimals in the
                // root locale, e.g. z 0.5 becomes "0.50" whatever the default locale's decimal
                // sign; the text is everything between the first quote and the last character.
                String text = line.substring(line.indexOf('"') + 1, line.length() - 1);
                // The first text after a texture starts an entry; texture is then cleared, so
                // further lines at this z join that entry with "|", as in the preview's three
                // lines.
                if (texture != null) {
                    balloons.add(texture + " " + text);
                    texture = null;
                } else {
                    balloons.set(balloons.size() - 1, balloons.getLast() + "|" + text);
                }
            }
        }
        return balloons;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException exception) {
            // Wrapped as unchecked so callers need no throws clause.
            throw new IllegalStateException(exception);
        }
    }

    @Test
    void chatLinesPutUpToFourBalloonsOverTheSpeakerNewestLowestWithTheTailUntilTheyExpire() {
        addPlayer("Bob", 1);
        // A global line with a [VIP] tag before the name still yields one balloon over Bob, with
        // the tail artwork.
        game("[g] [VIP] Bob: olá");
        assertEquals(List.of("cat_full.png olá"), balloons(1), out().toString());

        // A fixed 1 s lifetime without adaptive duration makes expiry testable; both values are
        // set back in finally.
        config().talkBalloonsAdaptiveDuration = false;
        config().talkBalloonsDurationSeconds = 1;
        try {
            for (String text : List.of("um", "dois", "tres", "quatro", "quatro")) {
                chat("Bob", text);
            }
            // Five more lines, one a repeat: four balloons stay, the newest with the tail artwork.
            assertEquals(List.of("cat_full.png quatro", "cat_flat.png tres", "cat_flat.png dois", "cat_flat.png um"), balloons(1));
            assertTrue(textY("quatro") < textY("tres"), "older balloons stack above the newest");
            // By the tick below at least 1.1 s have passed since the last line (300 ms inside
            // balloons() plus 800 ms here), beyond the 1 s lifetime.
            pause(800);
            ticks(1);
            assertEquals(List.of(), balloons(1));
        } finally {
            config().talkBalloonsAdaptiveDuration = true;
            config().talkBalloonsDurationSeconds = 6;
        }
    }

    @Test
    void yourOwnPrivateTextShowsOverYouInThirdPersonAndPublicTextWaitsForTheEcho() {
        // F5 changes the camera perspective so the local player's own balloon is rendered.
        client.pressKey(GLFW.GLFW_KEY_F5);
        ticks(1);
        try {
            // Private text gets a balloon at once, at relative z 0, over the local player.
            say("/tell Bob oi");
            assertEquals(List.of("cat_full.png oi"), balloons(0));

            say("/tell Bob ");
            say("/g todos");
            // Neither the empty /tell nor the sent public line added a balloon; the public one
            // appears only once the echo arrives as a game line below.
            assertEquals(List.of("cat_full.png oi"), balloons(0));
            game("[g] Tester: todos");
            assertEquals(List.of("cat_full.png todos", "cat_flat.png oi"), balloons(0));
        } finally {
            client.pressKey(GLFW.GLFW_KEY_F5);
            ticks(1);
        }
    }

    @Test
    void menuPreviewShowsOverTheNearestPlayerAndAnExclusiveStyleAsGolden() {
        // Cid at z 0.5 is the player the preview is expected over.
        addPlayer("Cid", 0.5);
        config().talkBalloonsStyle = TalkBalloonStyle.WINNIEUAI_EXCLUSIVE;
        try {
            say("/zenusutils");
            ticks(1);
            clickText("Talk Balloons");
            // The section header is clicked only when Mostrar is not yet drawn, so the test does
            // not depend on whether the section starts open.
            if (frame().stream().noneMatch(line -> line.endsWith(" \"Mostrar\""))) {
                clickText("▶ Aparência e duração");
            }
            clickText("Mostrar");
            // The exclusive style draws golden textures, and the preview text spans three lines,
            // joined here by "|".
            assertEquals(List.of("golden_full.png Pré-visualização|dos balões do|ZenusUtils"), balloons(0.5));
            client.field_1755.method_25419();
        } finally {
            config().talkBalloonsStyle = TalkBalloonStyle.CAT;
        }
    }

    @Test
    void debugLogTurnedOnInTheFileAndReloadedExplainsEachBalloon() throws Exception {
        addPlayer("Dan", 4);
        String json = savedConfig();
        // The flag is switched by plain text replacement in the saved JSON, so the key, colon and
        // spacing must match exactly.
        Files.writeString(configFile(), json.replace("\"talkBalloonsDebugEnabled\": false", "\"talkBalloonsDebugEnabled\": true"));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // An autoflushing UTF-8 stream, so accented log text reaches the byte buffer intact.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            say("/zenusutils reload");
            game("[g] Dan: olá debug");
            // balloons(4) renders one frame and client.render() a second one in a row, which the
            // count of renderer messages relies on.
            balloons(4);
            client.render();
        } finally {
            System.setErr(err);
            // The original file is written back and reloaded even if a step above fails.
            Files.writeString(configFile(), json);
            say("/zenusutils reload");
        }
        // Read after System.err is restored; the count below splits with limit -1, so a match at
        // the very end still adds a part.
        String text = log.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("[Talk Balloons] Canal detetado: global; jogador indicado: Dan"), text);
        assertTrue(text.contains("[Talk Balloons] Balão criado para Dan: canal=global"), text);
        // Two frames in a row: the renderer message is logged once.
        assertEquals(1, text.split("Renderer chamado para Dan", -1).length - 1, text);
    }
}
