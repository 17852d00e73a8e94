/*
 * Drives a ClientSession through the trade, goal and knowledge screens. A recv line delivers the
 * server's view JSON, and the key, type, click and render lines then act on the screen that view
 * opened. Output lines are checked in two ways: find looks up a line by its prefix and text
 * wherever one must be present, and has only reports whether such a line exists. So
 * assertFalse(has(..., "sent ", "")) requires that no payload at all went out. Each test builds
 * its own joined session, so no state passes between tests, but within a test each step works on
 * the screen the previous step left.
 */
package net.telnolix.hud;

import static net.telnolix.hud.ClientSession.find;
import static net.telnolix.hud.ClientSession.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The trade, goal and knowledge screens through the client: opened from what the server sends, a text of the view
 * drawn, one action's payload sent (or a local change drawn), one input refused.
 */
class ScreensTradeAndKnowledgeTest {

    @Test
    void marketTabClickSendsTabAndTheFocusedSearchBoxTakesShortcutsAndWaitsForEnter() {
        ClientSession s = ClientSession.joined();
        // The view opens on tab 0 with one category and one row, and recv and tick are played
        // together so the screen is in place before the first render.
        s.play("recv knglcraft:market_view {\"open\":true,\"view\":{\"title\":\"MERKEZ PAZAR\",\"balance\":\"25.000\","
                + "\"tab\":0,\"view\":\"BROWSE\",\"search\":\"\",\"sort\":\"\",\"page\":0,\"pages\":1,\"categories\":["
                + "{\"key\":\"all\",\"label\":\"Tümü\",\"on\":true}],\"rows\":[{\"icon\":\"minecraft:iron_ingot\",\"name\":"
                + "\"Demir Külçe\",\"c1\":\"120\",\"c2\":\"340\",\"c3\":\"12\",\"button\":\"İNCELE\",\"action\":\"open\","
                + "\"arg\":\"iron_ingot\",\"tooltip\":\"\"}],\"levels\":[],\"tiers\":[],\"info\":[]}}", "tick");
        find(s.play("render"), "text ", "Demir Külçe");
        // clickText finds the drawn label DURUM and clicks it. The payload carries "2" as the tab
        // arg, not the label text.
        find(s.clickText("DURUM"), "sent knglcraft:market_action", "{\"action\":\"VIEW\",\"op\":\"tab\",\"arg\":\"2\"}");
        // While the box has focus "2" is no tab key, and the typed search waits out its debounce.
        assertFalse(has(s.play("key SLASH", "type demir", "key 2", "render"), "sent ", ""));
        // Enter submits the search at once with the arg "demir" only: the "2" pressed while the
        // box had focus added nothing to it.
        find(s.play("key ENTER"), "sent knglcraft:market_action", "{\"action\":\"VIEW\",\"op\":\"search\",\"arg\":\"demir\"}");
    }

    @Test
    void vendorMaxKeySendsMaxAndTheQuantityBoxKeepsDigitsOnly() {
        ClientSession s = ClientSession.joined();
        // One selected item, bread, whose detail starts with a quantity of "3" and a total of
        // "12".
        s.play("recv knglcraft:vendor_view {\"open\":true,\"view\":{\"title\":\"GENEL SATICI\",\"balance\":\"5.000\","
                + "\"tab\":0,\"items\":[{\"icon\":\"minecraft:bread\",\"name\":\"Ekmek\",\"c1\":\"4\",\"c2\":\"∞\","
                + "\"selected\":true,\"action\":\"pick\",\"arg\":\"bread\",\"tooltip\":\"\"}],\"detail\":{\"icon\":"
                + "\"minecraft:bread\",\"name\":\"Ekmek\",\"unit\":\"4\",\"description\":[\"Açlığı giderir\"],\"qty\":\"3\","
                + "\"total\":\"12\",\"canBuy\":true,\"note\":\"\",\"text\":\"\"}}}", "tick");
        find(s.play("render"), "text ", "Açlığı giderir");
        // M sends op max with an empty arg, not a number. Next, a click inside the box, the typed
        // x9- and Enter send qty 39: the box keeps the view's 3, drops x and -, and appends 9.
        find(s.play("key M"), "sent knglcraft:vendor_shop_action", "{\"action\":\"view\",\"op\":\"max\",\"arg\":\"\"}");
        // The quantity box shows the view's "3" at 351,268.
        find(s.play("click 354 272", "type x9-", "key ENTER"), "sent knglcraft:vendor_shop_action",
                "{\"action\":\"view\",\"op\":\"qty\",\"arg\":\"39\"}");
    }

    @Test
    void equipmentShopDownPicksTheNextRowAndTheAffordableFilterHidesTheOther() {
        ClientSession s = ClientSession.joined();
        // Two rows, with the first selected and affordable and the second, priced 20K, marked not
        // affordable.
        s.play("recv knglcraft:equipment_view {\"open\":true,\"view\":{\"title\":\"EKİPMAN SATICISI\",\"balance\":\"12.500\","
                + "\"tab\":0,\"rows\":[{\"id\":\"iron_sword\",\"icon\":\"minecraft:iron_sword\",\"name\":\"Demir Kılıç\","
                + "\"price\":\"250\",\"selected\":true,\"affordable\":true,\"tooltip\":\"\"},{\"id\":\"iron_chest\",\"icon\":"
                + "\"minecraft:iron_chestplate\",\"name\":\"Demir Zırh\",\"price\":\"20K\",\"selected\":false,"
                + "\"affordable\":false,\"tooltip\":\"\"}],\"detail\":null}}", "tick");
        find(s.play("render"), "text ", "Demir Zırh");
        // DOWN moves from the selected first row to the second and sends that row's id,
        // iron_chest, rather than its name.
        find(s.play("key DOWN"), "sent knglcraft:equipment_shop_action", "{\"action\":\"view\",\"op\":\"pick\",\"arg\":\"iron_chest\"}");
        // Alınabilir switches a filter on the client: no payload is checked here, and the next
        // render leaves out the row whose affordable is false.
        s.clickText("Alınabilir");
        assertFalse(has(s.play("render"), "text ", "Demir Zırh"));
    }

    @Test
    void fishermanSellsNothingWithoutCanSellAndAToggleSendsTheSlot() {
        ClientSession s = ClientSession.joined();
        // The market tab lists one fish in slot 12, and canSell is false.
        s.play("recv knglcraft:fisherman_view {\"open\":true,\"view\":{\"title\":\"USTA BALIKÇI\",\"balance\":\"850\",\"tab\":1,"
                + "\"shop\":{\"icon\":\"minecraft:fishing_rod\",\"name\":\"Acemi Oltası\",\"price\":\"50\",\"bullets\":[],"
                + "\"canBuy\":true,\"note\":\"\"},\"market\":{\"chips\":[],\"fish\":[{\"slot\":12,\"icon\":\"minecraft:cod\","
                + "\"name\":\"Morina\",\"length\":\"32 cm\",\"amount\":\"x2\",\"value\":\"30\",\"selected\":false,"
                + "\"tooltip\":\"\"}],\"page\":0,\"pages\":1,\"summary\":\"\",\"canSell\":false,\"sellLabel\":\"SAT\"}}}", "tick");
        find(s.play("render"), "text ", "Morina");
        // With canSell false, Enter sends nothing even though a fish row is drawn.
        assertFalse(has(s.play("key ENTER"), "sent ", ""));
        // A toggles the fish and sends its slot, 12, as the arg rather than its list position 0.
        find(s.play("key A"), "sent knglcraft:fisherman_action", "{\"action\":\"view\",\"op\":\"toggle\",\"arg\":\"12\"}");
    }

    @Test
    void fishAlmanacGradeClickSendsFilterAndSearchFindsNoUncaughtName() {
        ClientSession s = ClientSession.joined();
        // Two grades with states 0 and 1, and two tiles: the caught Morina and the uncaught Balon.
        s.play("recv knglcraft:almanac_view {\"open\":true,\"view\":{\"title\":\"BALIK GÜNLÜĞÜ\",\"level\":\"Sv. 4\","
                + "\"xp\":\"120 / 400\",\"xpFraction\":0.3,\"totals\":\"1 / 2\",\"page\":0,\"pages\":1,\"canChange\":true,"
                + "\"grades\":[{\"name\":\"Hepsini tut\",\"description\":\"\",\"level\":1,\"state\":0},{\"name\":\"Sıradanı at\","
                + "\"description\":\"\",\"level\":3,\"state\":1}],\"tiles\":[{\"icon\":\"minecraft:cod\",\"label\":\"32 cm\","
                + "\"caught\":true,\"tooltip\":\"\",\"name\":\"Morina\",\"rarity\":\"Sıradan\",\"rank\":0,\"record\":32.0,"
                + "\"price\":15,\"description\":\"\"},{\"icon\":\"minecraft:pufferfish\",\"label\":\"?\",\"caught\":false,"
                + "\"tooltip\":\"?\",\"name\":\"Balon\",\"rarity\":\"Nadir\",\"rank\":2,\"description\":\"\"}]}}", "tick");
        find(s.play("render"), "text ", "Morina");
        // Clicking the grade Sıradanı at sends op filter with an empty arg, so neither the grade's
        // name nor its level is in the payload.
        find(s.clickText("Sıradanı at"), "sent knglcraft:almanac_view_action", "{\"op\":\"filter\",\"arg\":\"\"}");
        // The search balon matches only the uncaught tile's name. Because uncaught names are not
        // matched, no tile is left and the empty-filter message is drawn.
        find(s.play("key SLASH", "type balon", "render"), "text ", "Bu filtrede balık yok");
    }

    @Test
    void goalClaimAllSendsTheReadyRowAndTheSelectedTabKeySendsNothing() {
        ClientSession s = ClientSession.joined();
        // The daily tab is selected with readyCount 1. Row g1 is kind 1 at fraction 1.0, and row
        // g2 is kind 0 at fraction 0.6.
        s.play("recv knglcraft:goal_view {\"open\":true,\"view\":{\"title\":\"HEDEFLER\",\"titleTip\":\"\",\"tabs\":["
                + "{\"id\":\"daily\",\"label\":\"Günlük\",\"selected\":true,\"tip\":\"\",\"readyCount\":1,\"done\":1,\"total\":2},"
                + "{\"id\":\"weekly\",\"label\":\"Haftalık\",\"selected\":false,\"tip\":\"\",\"done\":0,\"total\":1}],"
                + "\"ready\":\"1 hazır\",\"readyTip\":\"\",\"rows\":[{\"id\":\"g1\",\"name\":\"10 kurt avla\",\"reward\":\"500 altın\","
                + "\"value\":\"10/10\",\"fraction\":1.0,\"label\":\"AL\",\"kind\":1,\"tooltip\":\"\",\"buttonTip\":\"\"},"
                + "{\"id\":\"g2\",\"name\":\"Balık tut\",\"reward\":\"EXP\",\"value\":\"3/5\",\"fraction\":0.6,\"label\":\"Sürüyor\","
                + "\"kind\":0,\"tooltip\":\"\",\"buttonTip\":\"\"}]}}", "tick");
        find(s.play("render"), "text ", "10 kurt avla");
        // 1 is the key of the daily tab, which is already selected, so no tab change is sent.
        assertFalse(has(s.play("key 1"), "sent ", ""));
        // ÖDÜLÜ AL sends a single claim whose arg is g1, the one row of kind 1, and g2 is not
        // named.
        assertTrue(s.clickText("ÖDÜLÜ AL").contains("sent knglcraft:goal_view_action {\"op\":\"claim\",\"arg\":\"g1\"}"));
    }

    @Test
    void webshopBuySendsBuyAndTheGiftRecipientKeepsNameCharactersOnly() {
        ClientSession s = ClientSession.joined();
        // The detail screen of one giftable product, with quantity 1 of a price of 1000 and a
        // balance of 1500.
        s.play("recv knglcraft:webshop_view {\"open\":true,\"view\":{\"title\":\"MAĞAZA\",\"screen\":\"DETAIL\",\"balance\":1500,"
                + "\"balanceText\":\"1.500 KC\",\"categories\":[],\"products\":[],\"detail\":{\"id\":\"horse_t5\",\"name\":\"T5 At\","
                + "\"description\":\"Hızlı at\",\"price\":1000,\"priceText\":\"1.000 KC\",\"max\":3,\"giftable\":true,\"qty\":1,"
                + "\"total\":1000,\"totalText\":\"Toplam: 1.000 KC\"},\"labels\":{}}}", "tick");
        find(s.play("render"), "text ", "Toplam: 1.000 KC");
        // SATIN AL sends op buy with v empty and n 0, so the product id and the quantity are not
        // in this payload.
        find(s.clickText("SATIN AL"), "sent knglcraft:webshop_action", "{\"op\":\"buy\",\"v\":\"\",\"n\":0}");
        // The recipient box is laid out where the gift toggle was from the next frame on.
        s.clickText("Hediye olarak gönder");
        // The render lays out the recipient box before the click at 420,123 lands on it. From "Ali
        // Veli!" the box keeps AliVeli, dropping the space and the !, and Enter sends op gift with
        // that name and an empty message.
        find(s.play("render", "click 420 123", "type Ali Veli!", "key ENTER"), "sent knglcraft:webshop_action",
                "{\"op\":\"gift\",\"v\":\"\",\"n\":0,\"name\":\"AliVeli\",\"message\":\"\"}");
    }

    @Test
    void deliveryClaimSendsTheIdOnceUntilANewViewArrives() {
        ClientSession s = ClientSession.joined();
        // One delivery row whose id is the number 101.
        s.play("recv knglcraft:delivery_view {\"open\":true,\"view\":{\"title\":\"TESLİMAT KUTUSU\",\"ready\":1,\"locked\":0,"
                + "\"freeSlots\":12,\"rows\":[{\"id\":101,\"name\":\"Ejder Sandığı\",\"amount\":1,\"icon\":\"minecraft:chest\","
                + "\"source\":\"Web mağaza\",\"date\":\"12.05\",\"mine\":true,\"stacks\":1,\"tooltip\":\"\"}]}}", "tick");
        find(s.play("render"), "text ", "Ejder Sandığı");
        // AL claims the row, and its numeric id goes out as the string "101".
        find(s.clickText("AL"), "sent knglcraft:delivery_view_action", "{\"op\":\"claim\",\"id\":\"101\"}");
        // After the claim the button reads Alınıyor, and a click on it sends nothing more.
        assertFalse(has(s.clickText("Alınıyor"), "sent ", ""));
    }

    @Test
    void leaderboardOpensOnRequestPicksABoardAndIgnoresTheSelectedTabKey() {
        ClientSession s = ClientSession.joined();
        // open_screen with s:top makes the client request the leaderboard with op open before any
        // view has arrived.
        find(s.play("recv knglcraft:open_screen s:top"), "sent knglcraft:leaderboard_view_action", "{\"op\":\"open\",\"arg\":\"\"}");
        s.play("recv knglcraft:leaderboard_view {\"open\":true,\"view\":{\"title\":\"SIRALAMA\",\"tabs\":[{\"label\":\"OYUNCU\","
                + "\"selected\":true},{\"label\":\"KLAN\",\"selected\":false}],\"boards\":[{\"label\":\"Seviye\",\"selected\":true},"
                + "{\"label\":\"PvP\",\"selected\":false}],\"rows\":[{\"rank\":4,\"name\":\"Can\",\"detail\":\"Sv 40\","
                + "\"value\":\"40\",\"coin\":false,\"self\":false}],\"empty\":\"\"}}", "tick");
        find(s.play("render"), "text ", "Sv 40");
        // 1 is the key of OYUNCU, the tab already selected, so nothing is sent.
        assertFalse(has(s.play("key 1"), "sent ", ""));
        // PvP is the second board under the first tab, so it is sent as arg "0:1", tab index then
        // board index.
        find(s.clickText("PvP"), "sent knglcraft:leaderboard_view_action", "{\"op\":\"pick\",\"arg\":\"0:1\"}");
    }

    @Test
    void knowledgeOpensOnRequestSortsLocallyAndSearchFindsNoOtherMonster() {
        ClientSession s = ClientSession.joined();
        // s:bilgi requests the knowledge view in the same way, with op open and an empty arg.
        find(s.play("recv knglcraft:open_screen s:bilgi"), "sent knglcraft:knowledge_view_action", "{\"op\":\"open\",\"arg\":\"\"}");
        s.play("recv knglcraft:knowledge_view {\"open\":true,\"view\":{\"title\":\"BİLGİ KÜTÜPHANESİ\",\"level\":\"Sv. 3\","
                + "\"points\":\"45 puan\",\"progress\":0.4,\"bonuses\":[],\"filters\":[{\"label\":\"Tümü\",\"selected\":true}],"
                + "\"page\":0,\"pages\":1,\"rows\":[{\"name\":\"Kurt\",\"rank\":\"C\",\"kills\":\"120 / 300\",\"progress\":0.4,"
                + "\"tooltip\":\"\",\"filter\":0,\"category\":\"Orman\",\"lore\":\"Sürü hayvanı\",\"killCount\":120,"
                + "\"icon\":\"minecraft:bone\",\"steps\":[]}]}}", "tick");
        find(s.play("render"), "text ", "Sürü hayvanı");
        // S re-sorts the list on the client, so the sort label drawn on the next render changes to
        // Sırala: Ad.
        find(s.play("key S", "render"), "text ", "Sırala: Ad");
        // F focuses the search, and ayı matches none of the rows, whose only entry is Kurt, so the
        // no-match line is drawn.
        find(s.play("key F", "type ayı", "render"), "text ", "Aramaya uyan canavar yok");
    }
}
