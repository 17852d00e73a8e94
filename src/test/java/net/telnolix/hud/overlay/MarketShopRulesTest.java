/*
 * Checks market and shop input and text rules without a running game: the market's edit boxes are
 * found on a freshly initialised MarketScreen and fed typed characters, and the static price
 * parsers of MarketScreen, ShopFormat and PriceFormat are called directly. The tooltip tests run
 * TooltipHelper and TooltipFormatter against one HudPanelRenderer, using its wrapText to work out
 * the expected line breaks.
 */
package net.telnolix.hud.overlay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** The market and shop input rules: the market's entry boxes, price texts, and tooltip wrapping. */
class MarketShopRulesTest {

    @Nested
    class MarketBoxes {
        /** The boxes MarketScreen.init adds, found by their hint: "2.5m" for the price, "1" for quantities. */
        List<EditBox> boxes(String hint) {
            // Each call builds and initialises a new screen, so every test types into empty boxes.
            MarketScreen screen = new MarketScreen();
            // The screen is laid out on a 640 x 360 GUI over a reset Minecraft instance.
            screen.init(Minecraft.reset(), 640, 360);
            return screen.children().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox) c)
                    .filter(b -> b.getMessage().getString().equals(hint)).toList();
        }

        String type(EditBox box, String text) {
            box.setVisible(true);
            box.setFocused(true);
            // Each code point goes in as a typed character, so the box's own filter and length cap
            // act on it as in play.
            text.codePoints().forEach(c -> box.charTyped(new CharacterEvent(c)));
            return box.getValue();
        }

        @Test
        void priceBoxKeepsUnitsForTheServerAndStopsAt20() {
            // No digit filter here: the unit letter goes to the server as typed.
            assertEquals("2.5m", type(boxes("2.5m").getFirst(), "2.5m"));
            // 23 digits are typed and only the first 20 are kept.
            assertEquals("12345678901234567890", type(boxes("2.5m").getFirst(), "12345678901234567890123"));
        }

        @Test
        void quantityBoxesKeepDigitsOnlyUpTo6() {
            List<EditBox> qty = boxes("1");
            // Three boxes share the hint "1".
            assertEquals(3, qty.size(), "qty, buyqty and amount");
            for (EditBox box : qty) {
                assertEquals("123", type(box, "1a2-3"));
                // This types into the same box again, so 123 plus 4567 reaches the 6-digit cap and
                // keeps 123456.
                assertEquals("123456", type(box, "4567"));
            }
        }
    }

    @Nested
    class Prices {
        @Test
        void priceTextSortsAsItsAmount() {
            assertEquals(2_500_000, MarketScreen.parsePriceAmount("2.5m"));
            assertEquals(750_000, MarketScreen.parsePriceAmount("750k"));
            // Spaces around and inside the digits are ignored.
            assertEquals(1_200, MarketScreen.parsePriceAmount(" 1 200 "));
            // A unit with no number gives 0, as does null.
            assertEquals(0, MarketScreen.parsePriceAmount("k"));
            assertEquals(0, MarketScreen.parsePriceAmount(null));
            // Only the digits count, so the dot and the word drop out and 12.500 adet becomes
            // 12500.
            assertEquals(12_500, MarketScreen.parseDigitsToLong("12.500 adet"));
        }

        @Test
        void shopFormatReadsShortPricesAndGivesZeroOtherwise() {
            assertEquals(201_000, ShopFormat.parsePrice("201K"));
            assertEquals(1_500_000, ShopFormat.parsePrice("1.5m"));
            assertEquals(1_500, ShopFormat.parsePrice("1,500"));
            assertEquals(0, ShopFormat.parsePrice("K"));
            assertEquals(0, ShopFormat.parsePrice(null));
            assertEquals("ışık", ShopFormat.toTurkishLower("IŞIK"));
        }

        @Test
        void priceFormatParsesUnitsAndBothSeparatorStyles() {
            assertEquals(2_500, PriceFormat.parsePrice("2.5k"));
            // With both marks present the later one is the decimal point, so both styles give
            // 1234.56.
            assertEquals(1_234.56, PriceFormat.parsePrice("1.234,56"), 1e-9);
            assertEquals(1_234.56, PriceFormat.parsePrice("1,234.56"), 1e-9);
            // A comma followed by one digit is a decimal comma, while 1,234, with three digits
            // after it, is read as a thousands separator.
            assertEquals(1.5, PriceFormat.parsePrice("1,5"));
            assertEquals(1_234, PriceFormat.parsePrice("1,234"));
            // Null, a symbol-only text, a negative, a stray letter and a second dot each throw.
            for (String bad : new String[] {null, " ⛃ ", "-5", "3x", "1.2.3"}) {
                assertThrows(IllegalArgumentException.class, () -> PriceFormat.parsePrice(bad), String.valueOf(bad));
            }
        }
    }

    @Nested
    class Tooltips {
        final HudPanelRenderer r = new HudPanelRenderer(new Font());

        @Test
        void helperColoursHeadingAndWrapsBodyAt200() {
            String body = "Saldırı gücünü ve kritik vuruş şansını kalıcı olarak artırır.";
            // The text is a heading line, a long body line, a blank line and a line with numbers,
            // with the heading coloured F0C766.
            String tip = TooltipHelper.formatTooltip(r, "Güç: 12\n" + body + "\n\n+5% kritik şans, 2x hasar", 0xFFF0C766);
            String[] lines = tip.split("\n");
            // The heading label takes the passed colour without its alpha, and the value after the
            // colon takes EADBC0.
            assertEquals("§!F0C766Güç: §!EADBC012", lines[0]);
            List<String> wrapped = r.wrapText(body, TooltipHelper.WRAP, false);
            assertTrue(wrapped.size() > 1);
            // One heading line, the wrapped body lines and the last line; the blank line is
            // dropped.
            assertEquals(1 + wrapped.size() + 1, lines.length, "blank lines are dropped");
            for (int i = 0; i < wrapped.size(); i++) assertEquals("§A8957A" + wrapped.get(i), lines[1 + i]);
            // Tokens with % or x are marked 9BCB6B and the rest of the line EADBC0.
            assertEquals("§9BCB6B+5%§EADBC0 kritik şans, §9BCB6B2x§EADBC0 hasar", lines[lines.length - 1]);
            // Null text gives an empty string.
            assertEquals("", TooltipHelper.formatTooltip(r, null, 0));
        }

        @Test
        void formatterSplitsLabelsWrapsAndReturnsTheLastLineApart() {
            String line0 = "Demir Kılıç";
            String desc = "başlık\nHasar: 12\nUzun bir açıklama satırı burada iki satıra sarılır herhalde\n11.05.2025\n\nyok sayılır";
            // The wrapper breaks lines at 190 px; the three colours are passed as ARGB ints.
            String[] out = TooltipFormatter.buildTooltip(l -> r.wrapText(l, 190, false), line0, desc,
                    0xFFA8957A, 0xFFEADBC0, 0xFF6E604C);
            // The date line comes back on its own in out[1]; the blank line and the text after it
            // are not shown.
            assertEquals("11.05.2025", out[1]);
            String[] lines = out[0].split("\n");
            assertEquals(line0, lines[0]);
            // The first description line is not shown; the name is followed by a rule of 20 dashes
            // in the third colour.
            assertEquals("§6e604c" + "─".repeat(20), lines[1]);
            assertEquals("§a8957aHasar: §eadbc012", lines[2]);
            // Name, rule, the Hasar line and the long line wrapped in two make five.
            assertEquals(2 + 1 + 2, lines.length, "the long line wraps in two at 190 px");
            // With only a first line and a last line, out[0] is the name alone, without the rule.
            assertArrayEquals(new String[] {line0, "tek"},
                    TooltipFormatter.buildTooltip(l -> List.of(l), line0, "x\ntek", 0, 0, 0));
        }
    }
}
