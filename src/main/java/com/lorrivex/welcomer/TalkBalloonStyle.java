/*
 * Catalogues the talk balloon styles: each constant carries texture file names, sizes, a default
 * text colour and a network code, and per-style switches supply layout numbers for the
 * full-artwork and three-piece drawing modes. Callers list choices through selectableBy, which
 * filters by availability and the exclusive owner list and sorts by category then label. They map
 * stored or received values back with fromNetworkCode, fromApiId or fromLabelOrApiId. Several
 * texture identifiers are built from apiId, so a constant's name must match its image files.
 * resolveTextColor picks between a chat colour and the style default by luminance against the
 * style's background.
 */
package com.lorrivex.welcomer;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.class_2960;

/**
 * Constructor arguments per constant, in order: menu label, balloon and arrow file names under
 * textures/talk_balloons, texture width and height, border size, arrow width and height, default
 * text colour as 0xRRGGBB, and network code.
 */
public enum TalkBalloonStyle {
    GOLDEN("Dourado e preto", "golden_rounded.png", "golden_arrow.png", 16, 16, 6, 7, 4, 0xF2A43A, 0),
    CLASSIC("Branco e preto", "classic_rounded.png", "classic_arrow.png", 16, 16, 3, 7, 4, 0x202020, 1),
    GOLDEN_V2("Preto e dourado v2", "golden_v2_rounded.png", "golden_v2_arrow.png", 32, 32, 6, 7, 4, 0xF2A43A, 2),
    CLASSIC_V2("Branco e preto v2", "classic_v2_rounded.png", "classic_v2_arrow.png", 32, 32, 6, 7, 4, 0x202020, 3),
    RED_CYBER("Cyber vermelho", "red_cyber_rounded.png", "red_cyber_arrow.png", 32, 32, 6, 11, 7, 0xFF4A52, 4),
    CYAN_CYBER("Cyber ciano", "cyan_cyber_rounded.png", "cyan_cyber_arrow.png", 32, 32, 6, 11, 7, 0x5CFFFF, 5),
    CAT("Gato", "cat_rounded.png", "cat_arrow.png", 32, 32, 6, 11, 7, 0x3A2828, 6),
    DOG("Cão", "dog_rounded.png", "dog_arrow.png", 32, 32, 6, 11, 7, 0x4A2F1A, 7),
    RABBIT("Coelho", "rabbit_rounded.png", "rabbit_arrow.png", 32, 32, 6, 11, 7, 0x51445F, 8),
    PANDA("Panda", "panda_rounded.png", "panda_arrow.png", 32, 32, 6, 11, 7, 0x202226, 9),
    DINO("Dinossauro Floresta", "dino_rounded.png", "dino_arrow.png", 32, 32, 6, 11, 7, 0x31451D, 10),
    /**
     * Network codes do not follow declaration order (this one is 30, DINO_FOSSIL is 20); codes 0
     * to 30 are each used exactly once, and fromNetworkCode returns the first match, so a
     * duplicate code would hide the later constant.
     */
    DINO_NEST("Dinossauro Ninho", "dino_nest_full.png", "dino_nest_arrow.png", 32, 32, 6, 11, 7, 0x3C5420, 30),
    DINO_FOSSIL("Dinossauro Fóssil", "dino_fossil_rounded.png", "dino_fossil_arrow.png", 32, 32, 6, 11, 7, 0x543B70, 20),
    DINO_MINT("Dinossauro Menta", "dino_mint_rounded.png", "dino_mint_arrow.png", 32, 32, 6, 11, 7, 0x315E50, 21),
    BEAR("Urso", "bear_rounded.png", "bear_arrow.png", 32, 32, 6, 11, 7, 0x4B2A18, 11),
    POLAR_BEAR("Urso Polar", "polar_bear_full.png", "polar_bear_arrow.png", 32, 32, 6, 11, 7, 0x345A74, 29),
    FOX("Raposa", "fox_rounded.png", "fox_arrow.png", 32, 32, 6, 11, 7, 0x4B2515, 12),
    FROG("Sapo", "frog_rounded.png", "frog_arrow.png", 32, 32, 6, 11, 7, 0x304B20, 13),
    TIGER("Tigre", "tiger_rounded.png", "tiger_arrow.png", 32, 32, 6, 11, 7, 0x321E12, 14),
    AXOLOTL("Axolote", "axolotl_rounded.png", "axolotl_arrow.png", 32, 32, 6, 11, 7, 0x56283F, 15),
    CHICK("Pintainho", "chick_rounded.png", "chick_arrow.png", 32, 32, 6, 11, 7, 0x59410D, 16),
    KOALA("Coala", "koala_rounded.png", "koala_arrow.png", 32, 32, 6, 11, 7, 0x3F4248, 17),
    PIG("Porco", "pig_rounded.png", "pig_arrow.png", 32, 32, 6, 11, 7, 0x613039, 18),
    PENGUIN("Pinguim", "penguin_rounded.png", "penguin_arrow.png", 32, 32, 6, 11, 7, 0x20252C, 19),
    BEE("Abelha", "bee_rounded.png", "bee_arrow.png", 32, 32, 6, 11, 7, 0x6B4308, 22),
    SHARK("Tubarão", "shark_rounded.png", "shark_arrow.png", 32, 32, 6, 11, 7, 0x173E66, 23),
    PORTUGAL_NAUTICAL("Portugal Náutico", "portugal_nautical_full.png", "portugal_nautical_arrow.png", 32, 32, 6, 11, 7, 0x164F86, 24),
    PORTUGAL_TRADITIONAL("Portugal Tradicional", "portugal_traditional_full.png", "portugal_traditional_arrow.png", 32, 32, 6, 11, 7, 0x742018, 25),
    BRAZIL_FOOTBALL("Brasil Futebol", "brazil_football_full.png", "brazil_football_arrow.png", 32, 32, 6, 11, 7, 0x21572B, 26),
    BRAZIL_TROPICAL("Brasil Tropical", "brazil_tropical_full.png", "brazil_tropical_arrow.png", 32, 32, 6, 11, 7, 0x285C2E, 27),

    // Balão exclusivo: só pode ser selecionado pelos UUIDs em WINNIEUAI_EXCLUSIVE_OWNERS.
    WINNIEUAI_EXCLUSIVE("Lunavex — Exclusivo", "winnieuai_exclusive_full.png", "winnieuai_exclusive_arrow.png", 32, 32, 6, 11, 7, 0x8C434A, 28);

    /**
     * Owners checked by canBeSelectedBy through List.contains; List.of builds an immutable list
     * that rejects null elements.
     */
    private static final java.util.List<java.util.UUID> WINNIEUAI_EXCLUSIVE_OWNERS = java.util.List.of(
        java.util.UUID.fromString("8bd9e5b6-63f1-492e-9714-ba8bf2cacfcc")
            , java.util.UUID.fromString("52c10454-5451-470d-aeed-0a71c9b60448")
    );

    /**
     * Category order is the primary sort key in selectableBy, and its label becomes the prefix of
     * menuLabel.
     */
    public enum Category {
        CLASSICS("Clássicos", 0),
        CYBER("Cyber", 1),
        ANIMALS("Animais", 2),
        DINOSAURS("Dinossauros", 3),
        COUNTRIES("Países", 4),
        EXCLUSIVE("Exclusivos", 5);

        private final String label;
        /**
         * Sort position for selectableBy; the values match declaration order, 0 to 5.
         */
        private final int order;

        Category(String label, int order) {
            this.label = label;
            this.order = order;
        }

        public String label() {
            return this.label;
        }

        public int order() {
            return this.order;
        }
    }

    private final String label;
    private final class_2960 balloonTexture;
    private final class_2960 arrowTexture;
    private final int textureWidth;
    private final int textureHeight;
    private final int borderSize;
    private final int arrowWidth;
    private final int arrowHeight;
    private final int defaultTextColor;
    /**
     * Integer identity used by fromNetworkCode, and also the switch in usesThreePieceBody, where
     * codes below 4 (the four classic styles) never use the three-piece body.
     */
    private final int networkCode;

    TalkBalloonStyle(String label, String balloonTexture, String arrowTexture, int textureWidth, int textureHeight, int borderSize, int arrowWidth, int arrowHeight, int defaultTextColor, int networkCode) {
        this.label = label;
        // Both identifiers are built once here; the joined, flat, overlay and full-artwork getters
        // build a new identifier on each call.
        this.balloonTexture = class_2960.method_60655("welcomer", "textures/talk_balloons/" + balloonTexture);
        this.arrowTexture = class_2960.method_60655("welcomer", "textures/talk_balloons/" + arrowTexture);
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.borderSize = borderSize;
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.defaultTextColor = defaultTextColor;
        this.networkCode = networkCode;
    }

    public String label() {
        return this.label;
    }

    /**
     * The default arm sends every constant not named above, including any newly added one, to
     * ANIMALS.
     */
    public Category category() {
        return switch (this) {
            case GOLDEN, CLASSIC, GOLDEN_V2, CLASSIC_V2 -> Category.CLASSICS;
            case RED_CYBER, CYAN_CYBER -> Category.CYBER;
            case DINO, DINO_NEST, DINO_FOSSIL, DINO_MINT -> Category.DINOSAURS;
            case PORTUGAL_NAUTICAL, PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL, BRAZIL_TROPICAL -> Category.COUNTRIES;
            case WINNIEUAI_EXCLUSIVE -> Category.EXCLUSIVE;
            default -> Category.ANIMALS;
        };
    }

    public String menuLabel() {
        // For GOLDEN this gives "Clássicos › Dourado e preto"; fromLabelOrApiId accepts this exact
        // form back.
        return this.category().label() + " › " + this.label;
    }

    public class_2960 balloonTexture() {
        return this.balloonTexture;
    }

    public class_2960 arrowTexture() {
        return this.arrowTexture;
    }

    /**
     * Path comes from apiId, so POLAR_BEAR resolves to
     * textures/talk_balloons/polar_bear_joined.png.
     */
    public class_2960 joinedTexture() {
        return class_2960.method_60655("welcomer", "textures/talk_balloons/" + this.apiId() + "_joined.png");
    }

    public class_2960 flatTexture() {
        return class_2960.method_60655("welcomer", "textures/talk_balloons/" + this.apiId() + "_flat.png");
    }

    /**
     * Only PANDA, DINO_FOSSIL, BEE and SHARK have an overlay; every other style gets null, which
     * hasOverlay relies on.
     */
    public class_2960 overlayTexture() {
        String filename = switch (this) {
            case PANDA -> "panda_overlay.png";
            case DINO_FOSSIL -> "dino_fossil_overlay.png";
            case BEE -> "bee_overlay.png";
            case SHARK -> "shark_overlay.png";
            default -> null;
        };
        return filename == null ? null : class_2960.method_60655("welcomer", "textures/talk_balloons/" + filename);
    }

    public boolean hasOverlay() {
        return this.overlayTexture() != null;
    }

    /**
     * Drawn overlay size in pixels; zero for styles without an overlay, matching overlayTexture
     * returning null.
     */
    public int overlayWidth() {
        return switch (this) {
            case PANDA -> 24;
            case DINO_FOSSIL -> 23;
            case BEE -> 38;
            case SHARK -> 35;
            default -> 0;
        };
    }

    public int overlayHeight() {
        return switch (this) {
            case PANDA -> 15;
            case DINO_FOSSIL, SHARK -> 12;
            case BEE -> 18;
            default -> 0;
        };
    }


    /**
     * BEE is positioned relative to balloonX; every other style ignores balloonX and returns minus
     * half its overlay width, e.g. PANDA gives -12 and DINO_FOSSIL -11.5.
     */
    public float overlayX(float balloonX) {
        return this == BEE ? balloonX + 4f : -this.overlayWidth() / 2f;
    }

    public int overlayYOffset() {
        return switch (this) {
            case PANDA -> -4;
            case BEE -> -8;
            default -> 0;
        };
    }

    /**
     * Named styles use fixed borders; the default arm gives 18 only in three-piece mode, otherwise
     * the constructor value (6, or 3 for CLASSIC). usesThreePieceBody is false while
     * usesFullArtworkBody returns true.
     */
    public int borderSize() {
        return switch (this) {
            case PANDA, DINO_FOSSIL, FROG, SHARK -> 28;
            case DINO, DINO_MINT, CHICK -> 38;
            case BEE -> 36;
            case PORTUGAL_NAUTICAL, PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL, BRAZIL_TROPICAL, WINNIEUAI_EXCLUSIVE -> 32;
            default -> this.usesThreePieceBody() ? 18 : this.borderSize;
        };
    }

    /**
     * Three-piece mode uses fixed source sheet sizes (624 by 208); otherwise the constructor's 16
     * or 32 is returned.
     */
    public int textureWidth() {
        return this.usesThreePieceBody() ? 624 : this.textureWidth;
    }

    public int textureHeight() {
        return this.usesThreePieceBody() ? 208 : this.textureHeight;
    }

    public int arrowWidth() {
        return this.usesThreePieceBody() ? 24 : this.arrowWidth;
    }

    public int arrowHeight() {
        return this.usesThreePieceBody() ? 14 : this.arrowHeight;
    }

    /**
     * In three-piece mode the source arrow (192 by 112) is eight times its drawn size (24 by 14);
     * otherwise source and drawn sizes are the same constructor values.
     */
    public int arrowTextureWidth() {
        return this.usesThreePieceBody() ? 192 : this.arrowWidth;
    }

    public int arrowTextureHeight() {
        return this.usesThreePieceBody() ? 112 : this.arrowHeight;
    }

    /**
     * Overlay source size follows the same eight-times rule in three-piece mode and equals the
     * drawn size otherwise; 0 when there is no overlay.
     */
    public int overlayTextureWidth() {
        if (!this.hasOverlay()) {
            return 0;
        }
        return this.overlayWidth() * (this.usesThreePieceBody() ? 8 : 1);
    }

    public int overlayTextureHeight() {
        if (!this.hasOverlay()) {
            return 0;
        }
        return this.overlayHeight() * (this.usesThreePieceBody() ? 8 : 1);
    }

    /**
     * Footer pieces sit side by side, so their widths add. Example: GOLDEN gives max(16, 7 + 0) =
     * 16, while PANDA gives max(32, 11 + 24) = 35.
     */
    public int combinedTextureWidth(boolean withArrow) {
        int footerWidth = (withArrow ? this.arrowTextureWidth() : 0) + this.overlayTextureWidth();
        return Math.max(this.textureWidth(), footerWidth);
    }

    /**
     * Footer pieces share a row, so the taller one counts. Example: GOLDEN gives 16 + max(4, 0) =
     * 20, PANDA gives 32 + max(7, 15) = 47.
     */
    public int combinedTextureHeight(boolean withArrow) {
        int footerHeight = Math.max(withArrow ? this.arrowTextureHeight() : 0, this.overlayTextureHeight());
        return this.textureHeight() + footerHeight;
    }

    public int networkCode() {
        return this.networkCode;
    }

    public boolean usesThreePieceBody() {
        // Combines the code threshold with usesFullArtworkBody; as that method returns true, this
        // is false for every style and every three-piece branch below takes its other arm.
        return this.networkCode >= 4 && !usesFullArtworkBody();
    }

    /**
     * Every style currently draws its full artwork instead of the three-piece body.
     */
    public boolean usesFullArtworkBody() {
        return true;
    }

    public class_2960 fullArtworkTexture() {
        return class_2960.method_60655("welcomer", "textures/talk_balloons/" + this.apiId() + "_full.png");
    }

    /**
     * Drawn width of the full artwork; fullArtworkHeight and fullArtworkFlatHeight scale from this
     * value.
     */
    public int fullArtworkWidth() {
        return switch (this) {
            case GOLDEN, CLASSIC, GOLDEN_V2, CLASSIC_V2 -> 128;
            case PANDA, DINO, DINO_NEST, DINO_FOSSIL, BEAR, POLAR_BEAR, BEE, SHARK -> 150;
            case PORTUGAL_NAUTICAL, PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL, WINNIEUAI_EXCLUSIVE -> 132;
            case BRAZIL_TROPICAL -> 140;
            default -> 160;
        };
    }

    /**
     * Per-style floor on the drawn width; the default 48 covers RED_CYBER, CYAN_CYBER, AXOLOTL and
     * PIG.
     */
    public int fullArtworkMinimumWidth() {
        return switch (this) {
            case GOLDEN, CLASSIC, GOLDEN_V2, CLASSIC_V2 -> 48;
            case CAT, DOG, FOX, TIGER, KOALA -> 64;
            case RABBIT -> 68;
            case PANDA, DINO, DINO_NEST, DINO_FOSSIL, BEAR, POLAR_BEAR -> 66;
            case DINO_MINT, CHICK -> 70;
            case FROG -> 58;
            case PENGUIN -> 64;
            case BEE -> 66;
            case SHARK -> 58;
            case PORTUGAL_NAUTICAL, PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL -> 64;
            case BRAZIL_TROPICAL -> 68;
            case WINNIEUAI_EXCLUSIVE -> 54;
            default -> 48;
        };
    }

    /**
     * Percentages, so 100 leaves the artwork unscaled; the default covers the four classics and
     * the two cyber styles.
     */
    public int defaultScalePercent() {
        return switch (this) {
            case CAT, DOG, RABBIT, FOX, TIGER, KOALA, PENGUIN -> 110;
            case PANDA, DINO, DINO_NEST, DINO_FOSSIL, DINO_MINT, BEAR, POLAR_BEAR, BEE, SHARK -> 90;
            case FROG, AXOLOTL, CHICK, PIG -> 105;
            case PORTUGAL_NAUTICAL, PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL, BRAZIL_TROPICAL -> 85;
            case WINNIEUAI_EXCLUSIVE -> 72;
            default -> 100;
        };
    }

    /**
     * Keeps the source aspect ratio: CAT gives round(160 × 213 / 528) = round(64.55) = 65, GOLDEN
     * gives 128 × 200 / 512 = 50.
     */
    public int fullArtworkHeight() {
        return Math.round(
                this.fullArtworkWidth() * (float) this.fullArtworkTextureHeight() / this.fullArtworkTextureWidth()
        );
    }

    /**
     * Same scaling applied to the flat source height: CAT gives round(160 × 169 / 528) = 51,
     * GOLDEN gives 40.
     */
    public int fullArtworkFlatHeight() {
        return Math.round(
                this.fullArtworkWidth() * (float) this.fullArtworkFlatTextureHeight() / this.fullArtworkTextureWidth()
        );
    }

    public int fullArtworkTextWidth() {
        return switch (this) {
            case GOLDEN, CLASSIC, GOLDEN_V2, CLASSIC_V2 -> 104;
            case PANDA, BEAR, POLAR_BEAR -> 106;
            case DINO, DINO_NEST, DINO_FOSSIL -> 108;
            case DINO_MINT, CHICK -> 84;
            case FROG -> 104;
            case BEE -> 78;
            case SHARK -> 94;
            case PORTUGAL_NAUTICAL -> 76;
            case PORTUGAL_TRADITIONAL -> 78;
            case BRAZIL_FOOTBALL -> 88;
            case BRAZIL_TROPICAL -> 94;
            case WINNIEUAI_EXCLUSIVE -> 92;
            default -> 124;
        };
    }

    /**
     * Source pixel width of the full artwork, used as the divisor in both height calculations.
     */
    private int fullArtworkTextureWidth() {
        return switch (this) {
            case GOLDEN, CLASSIC, GOLDEN_V2, CLASSIC_V2 -> 512;
            default -> 528;
        };
    }

    /**
     * No default arm, so this switch expression must name every constant; adding a style without a
     * height here stops compilation. The same holds for the flat height below.
     */
    private int fullArtworkTextureHeight() {
        return switch (this) {
            case GOLDEN, CLASSIC, GOLDEN_V2, CLASSIC_V2 -> 200;
            case RED_CYBER -> 204;
            case CYAN_CYBER -> 210;
            case CAT -> 213;
            case DOG -> 202;
            case RABBIT -> 257;
            case PANDA -> 395;
            case DINO -> 339;
            case DINO_NEST -> 372;
            case DINO_FOSSIL -> 331;
            case DINO_MINT -> 236;
            case BEAR -> 367;
            case POLAR_BEAR -> 354;
            case FOX -> 208;
            case FROG -> 265;
            case TIGER -> 225;
            case AXOLOTL -> 211;
            case CHICK -> 219;
            case KOALA -> 231;
            case PIG -> 204;
            case PENGUIN -> 198;
            case BEE -> 391;
            case SHARK -> 386;
            case PORTUGAL_NAUTICAL -> 394;
            case PORTUGAL_TRADITIONAL -> 381;
            case BRAZIL_FOOTBALL -> 355;
            case BRAZIL_TROPICAL -> 299;
            case WINNIEUAI_EXCLUSIVE -> 389;
        };
    }

    private int fullArtworkFlatTextureHeight() {
        return switch (this) {
            case GOLDEN, CLASSIC, GOLDEN_V2, CLASSIC_V2 -> 160;
            case RED_CYBER -> 175;
            case CYAN_CYBER -> 171;
            case CAT -> 169;
            case DOG -> 153;
            case RABBIT -> 220;
            case PANDA -> 354;
            case DINO -> 305;
            case DINO_NEST -> 329;
            case DINO_FOSSIL -> 292;
            case DINO_MINT -> 220;
            case BEAR -> 324;
            case POLAR_BEAR -> 313;
            case FOX -> 166;
            case FROG -> 228;
            case TIGER -> 190;
            case AXOLOTL -> 186;
            case CHICK -> 191;
            case KOALA -> 184;
            case PIG -> 170;
            case PENGUIN -> 165;
            case BEE -> 338;
            case SHARK -> 348;
            case PORTUGAL_NAUTICAL -> 339;
            case PORTUGAL_TRADITIONAL -> 328;
            case BRAZIL_FOOTBALL -> 305;
            case BRAZIL_TROPICAL -> 263;
            case WINNIEUAI_EXCLUSIVE -> 365;
        };
    }

    /**
     * Resolves to the same path as flatTexture, both built from apiId plus "_flat.png".
     */
    public class_2960 fullArtworkFlatTexture() {
        return class_2960.method_60655("welcomer", "textures/talk_balloons/" + this.apiId() + "_flat.png");
    }

    public int textYOffset() {
        return this == RABBIT ? 2 : 0;
    }

    /**
     * Extra space above the text inside the artwork; zero for styles not listed, such as the
     * classics and cyber styles.
     */
    public int textTopInset() {
        return switch (this) {
            case DOG, CHICK, PENGUIN -> 4;
            case RABBIT -> 10;
            case PANDA, DINO_NEST, DINO_FOSSIL, BEAR -> 18;
            case DINO -> 20;
            case DINO_MINT, BEE -> 12;
            case POLAR_BEAR -> 16;
            case FOX, FROG, TIGER, AXOLOTL, KOALA -> 5;
            case SHARK -> 15;
            case PORTUGAL_NAUTICAL -> 22;
            case PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL -> 18;
            case BRAZIL_TROPICAL -> 15;
            case WINNIEUAI_EXCLUSIVE -> 22;
            default -> 0;
        };
    }

    /**
     * Countries and the exclusive style use fixed insets; the rest derive it from the gap between
     * full and flat heights plus 4. CAT gives 65 − 51 + 4 = 18, GOLDEN 50 − 40 + 4 = 14.
     */
    public int textBottomInset() {
        return switch (this) {
            case PORTUGAL_NAUTICAL -> 17;
            case PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL -> 15;
            case BRAZIL_TROPICAL -> 13;
            case WINNIEUAI_EXCLUSIVE -> 16;
            default -> this.fullArtworkHeight() - this.fullArtworkFlatHeight() + 4;
        };
    }

    /**
     * The default 0 outside three-piece mode places no lower limit on height.
     */
    public int minimumBalloonHeight() {
        return switch (this) {
            case RED_CYBER, CYAN_CYBER -> 22;
            case PANDA, DINO, DINO_FOSSIL, DINO_MINT, CHICK, BEE, SHARK -> 32;
            case FROG -> 28;
            case PORTUGAL_NAUTICAL, PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL, BRAZIL_TROPICAL, WINNIEUAI_EXCLUSIVE -> 34;
            default -> this.usesThreePieceBody() ? 26 : 0;
        };
    }

    /**
     * Named styles use fixed values; the default reads the constructor border field, because the
     * constructor takes no separate vertical border.
     */
    public int verticalBorderSize() {
        return switch (this) {
            case PANDA, DINO, DINO_FOSSIL, DINO_MINT, CHICK, BEE, SHARK -> 12;
            case FROG -> 10;
            case PORTUGAL_NAUTICAL, PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL, BRAZIL_TROPICAL, WINNIEUAI_EXCLUSIVE -> 10;
            default -> this.usesThreePieceBody() ? 8 : this.borderSize;
        };
    }

    /**
     * Converts the drawn border to source pixels in three-piece mode, e.g. PANDA would give 28 × 8
     * = 224; otherwise the constructor value is returned.
     */
    public int textureBorderSize() {
        return this.usesThreePieceBody() ? this.borderSize() * 8 : this.borderSize;
    }

    /**
     * Outside three-piece mode this returns the same constructor border as textureBorderSize.
     */
    public int textureVerticalBorderSize() {
        return this.usesThreePieceBody() ? this.verticalBorderSize() * 8 : this.borderSize;
    }

    /**
     * Outside three-piece mode every style overlaps by 2; the per-style values apply only to
     * three-piece bodies.
     */
    public int arrowOverlap() {
        if (!this.usesThreePieceBody()) {
            return 2;
        }
        return switch (this) {
            case RED_CYBER, CYAN_CYBER -> 3;
            case PANDA, DINO, DINO_FOSSIL, DINO_MINT, FROG, CHICK, BEE, SHARK -> 3;
            case PORTUGAL_NAUTICAL, PORTUGAL_TRADITIONAL, BRAZIL_FOOTBALL, BRAZIL_TROPICAL, WINNIEUAI_EXCLUSIVE -> 3;
            default -> 1;
        };
    }

    public String apiId() {
        // Locale.ROOT keeps the lowercase mapping independent of the default locale, so file paths
        // and identifiers stay stable.
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * A null UUID can still select every available style except WINNIEUAI_EXCLUSIVE, which also
     * requires membership in the owner list.
     */
    public boolean canBeSelectedBy(java.util.UUID playerUuid) {
        return this.isAvailable()
                && (this != WINNIEUAI_EXCLUSIVE
                || (playerUuid != null && WINNIEUAI_EXCLUSIVE_OWNERS.contains(playerUuid)));
    }

    /**
     * BEE is the only unavailable style, so it never appears in selectableBy or passes
     * canBeSelectedBy, though the lookup methods still return it.
     */
    public boolean isAvailable() {
        return this != BEE;
    }

    /**
     * Sorts by category order and then label ignoring case; Stream.toList returns an unmodifiable
     * list.
     */
    public static java.util.List<TalkBalloonStyle> selectableBy(java.util.UUID playerUuid) {
        return java.util.Arrays.stream(values())
                .filter(style -> style.canBeSelectedBy(playerUuid))
                .sorted(Comparator
                        .comparingInt((TalkBalloonStyle style) -> style.category().order())
                        .thenComparing(TalkBalloonStyle::label, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    /**
     * Linear scan over all constants; returns null for any code not in the table.
     */
    public static TalkBalloonStyle fromNetworkCode(int networkCode) {
        for (TalkBalloonStyle style : values()) {
            if (style.networkCode == networkCode) {
                return style;
            }
        }
        return null;
    }

    /**
     * Input is trimmed and matched ignoring case, so " Polar_Bear " finds POLAR_BEAR; null or
     * blank input returns null.
     */
    public static TalkBalloonStyle fromApiId(String apiId) {
        if (apiId == null || apiId.isBlank()) {
            return null;
        }
        for (TalkBalloonStyle style : values()) {
            if (style.apiId().equalsIgnoreCase(apiId.trim())) {
                return style;
            }
        }
        return null;
    }

    /**
     * Accepts the plain label, the menu label, the apiId or the constant name, ignoring case after
     * trimming. It performs no availability or ownership check.
     */
    public static TalkBalloonStyle fromLabelOrApiId(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        String normalized = value.trim();
        for (TalkBalloonStyle style : values()) {
            if (style.label.equalsIgnoreCase(normalized)
                    || style.menuLabel().equalsIgnoreCase(normalized)
                    || style.apiId().equalsIgnoreCase(normalized)
                    || style.name().equalsIgnoreCase(normalized)) {
                return style;
            }
        }
        return null;
    }

    /**
     * With chat colours off, the style default is always used, whatever colour was requested.
     */
    public int resolveTextColor(int requestedColor, boolean showChatColors) {
        if (!showChatColors) {
            return this.defaultTextColor;
        }

        // Drops the top byte so only the RGB part is compared and returned.
        int cleanColor = requestedColor & 0x00FFFFFF;
        double luminance = luminance(cleanColor);

        // Fall back to the style color when the chat color is outside the luminance range allowed for the background.
        if (this.usesLightBackground()) {
            // Light backgrounds reject only bright colours: white (luminance 1.0) falls back to
            // the default, while black (0.0) is kept.
            return luminance > 0.72D ? this.defaultTextColor : cleanColor;
        }

        // Dark backgrounds reject both ends: black falls back, and 0xFF5555 (luminance about
        // 0.475) is kept.
        return luminance < 0.32D || luminance > 0.86D ? this.defaultTextColor : cleanColor;
    }

    /**
     * GOLDEN, GOLDEN_V2 and the two cyber styles are treated as dark; every other style is treated
     * as light.
     */
    private boolean usesLightBackground() {
        return switch (this) {
            case GOLDEN, GOLDEN_V2, RED_CYBER, CYAN_CYBER -> false;
            default -> true;
        };
    }

    /**
     * Relative luminance from 0 to 1 using the Rec. 709 weights. Example: 0xFF5555 gives 0.2126 +
     * 0.333 × 0.7152 + 0.333 × 0.0722 ≈ 0.475.
     */
    private static double luminance(int color) {
        double red = ((color >> 16) & 0xFF) / 255.0D;
        double green = ((color >> 8) & 0xFF) / 255.0D;
        double blue = (color & 0xFF) / 255.0D;
        return red * 0.2126D + green * 0.7152D + blue * 0.0722D;
    }
}
