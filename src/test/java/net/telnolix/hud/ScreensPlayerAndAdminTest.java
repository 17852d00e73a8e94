/*
 * Checks player and admin screens (battle pass, character stats, daily reward, HUD editor and
 * settings, quick menu, world map, language prompt, clan creation and area editor) by driving a
 * freshly joined ClientSession. Each screen is opened the way the game opens it: an update plus
 * open_screen, an update alone, a chat word or a key. Each test then finds a drawn text, clicks or
 * presses to send one action, and shows that another input sends nothing. The shared packet
 * strings are re-sent with replace to flip one field, such as claimable, statPoints or canClaim,
 * without reopening the screen. has(out, "sent ", "") matches any outgoing line, so assertFalse on
 * it means nothing at all was sent.
 */
package net.telnolix.hud;

import static net.telnolix.hud.ClientSession.find;
import static net.telnolix.hud.ClientSession.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Player and admin screens through the client: each opens from what opens it in the game, its frame shows a text of
 * the view, one action sends what its code builds and one input is refused.
 */
class ScreensPlayerAndAdminTest {

    /**
     * The season has one tier. Its free track is in state 1 and counted as claimable 1, and its
     * premium track is in state 3.
     */
    static final String BATTLE_PASS = "recv knglcraft:battlepass_update {\"sheet\":{\"title\":\"SEZON 1\","
            + "\"progress\":\"Aşama 1/2\",\"tier\":1,\"claimable\":1,\"xpPerTier\":1000,\"tiers\":["
            + "{\"number\":1,\"current\":true,\"reached\":true,\"free\":{\"lines\":[\"500 altın\"],\"state\":1},"
            + "\"premium\":{\"lines\":[\"Sandık\"],\"state\":3}}]}}";

    /**
     * The header gives 3 stat points, and there is one attribute, strength.
     */
    static final String STATS = "recv knglcraft:stats_update {\"sheet\":{\"header\":{\"name\":\"Ali Kaya\",\"statPoints\":3},"
            + "\"attributes\":[{\"key\":\"strength\",\"name\":\"Güç\",\"value\":14,\"effects\":\"+4 AP\"}],\"combat\":[]}}";

    /**
     * The update carries canClaim true and one day entry, and it opens its screen by itself.
     */
    static final String DAILY = "recv knglcraft:daily_reward_update {\"maxClaimsToday\":1,\"sheet\":{"
            + "\"title\":\"GÜNLÜK GİRİŞ ÖDÜLLERİ\",\"canClaim\":true,\"days\":[{\"number\":1,\"label\":\"1. gün\","
            + "\"amount\":\"100\",\"coin\":true,\"state\":2,\"icon\":\"coin\"}]}}";

    /**
     * The bar has two shown, learned slots, identified by the combos LMB and SHIFT_RMB.
     */
    static final String SKILL_BAR = "recv knglcraft:skillbar {\"v\":1,\"slots\":["
            + "{\"combo\":\"LMB\",\"id\":\"slash\",\"name\":\"Kesik\",\"key\":\"LMB\",\"shown\":true,\"learned\":true},"
            + "{\"combo\":\"SHIFT_RMB\",\"id\":\"whirl\",\"name\":\"Kasırga\",\"key\":\"RMB\",\"shown\":true,\"learned\":true}]}";

    @Test
    void battlePassClaimsAllAndNothingWhenNoneIsClaimable() {
        ClientSession s = ClientSession.joined();
        // The update must come before open_screen s:bp so the screen has a sheet to draw.
        List<String> out = s.play(BATTLE_PASS, "recv knglcraft:open_screen s:bp", "tick", "render");
        assertTrue(has(out, "screen ", "BattlePassScreen"));
        find(out, "text ", "500 altın");
        // Claim-all sends tier 0 with the track ALL.
        find(s.clickText("TÜMÜNÜ TOPLA"), "sent knglcraft:battlepass_claim", "{\"tier\":0,\"track\":\"ALL\"}");
        // With nothing claimable the button has no action and Enter sends nothing.
        s.play(BATTLE_PASS.replace("\"claimable\":1", "\"claimable\":0").replace("\"state\":1", "\"state\":2"));
        // Setting claimable to 0 and moving the free state from 1 to 2 leaves the button without
        // an action.
        assertFalse(has(s.clickText("TÜMÜNÜ TOPLA"), "sent ", ""));
        assertFalse(has(s.play("key ENTER"), "sent ", ""));
    }

    @Test
    void characterSpendsPointsOnlyWhileItHasSome() {
        ClientSession s = ClientSession.joined();
        List<String> out = s.play(STATS, "recv knglcraft:open_screen s:stats", "tick", "render");
        find(out, "text ", "Ali Kaya");
        // Clicking +5 sends the attribute key and the step joined by a colon, strength:5.
        find(s.clickText("+5"), "sent knglcraft:stats_allocate", "strength:5");
        // Re-sending the update with 0 points refreshes the open screen in place.
        s.play(STATS.replace("\"statPoints\":3", "\"statPoints\":0"));
        // With no points left, even +1 sends nothing.
        assertFalse(has(s.clickText("+1"), "sent ", ""));
    }

    @Test
    void dailyRewardOpensFromItsUpdateAndClaimsOnlyWhenAllowed() {
        ClientSession s = ClientSession.joined();
        // No open_screen and no tick are needed here, because the update alone opens the screen.
        List<String> out = s.play(DAILY, "render");
        assertTrue(has(out, "screen ", "DailyRewardScreen"));
        // GİRİŞ TAKVİMİ is not in the payload, so the screen supplies it.
        find(out, "text ", "GİRİŞ TAKVİMİ");
        // The claim is sent as the plain text claim, not as JSON.
        find(s.clickText("ÖDÜLÜ AL"), "sent knglcraft:daily_reward_claim", "claim");
        s.play(DAILY.replace("\"canClaim\":true", "\"canClaim\":false"), "render");
        // With canClaim false, Enter sends nothing.
        assertFalse(has(s.play("key ENTER"), "sent ", ""));
    }

    @Test
    void hudEditorFromSettingsKeepsOneSkillAndSavesTheRest() {
        ClientSession s = ClientSession.joined();
        // The settings packet opens the settings screen on its skillbar tab, and Düzenle then
        // switches to the editor.
        s.play(SKILL_BAR, "recv knglcraft:settings {\"open\":true,\"tab\":\"skillbar\"}", "tick", "render");
        assertTrue(has(s.clickText("Düzenle"), "screen ", "HudEditorScreen"));
        s.clickText("Beceriler");
        // Hiding Kesik leaves Kasırga as the only shown skill.
        s.clickText("Kesik");
        s.clickText("Kasırga");
        // Hiding the last visible skill is refused with a note.
        find(s.play("render"), "text ", "Çubukta en az bir beceri kalmalı.");
        // Saving sends the hidden list by combo and returns to the settings screen, and both show
        // up in one output.
        List<String> out = s.clickText("Kaydet ve çık");
        // Only LMB is hidden, because the refused Kasırga click changed nothing.
        find(out, "sent knglcraft:settings_action", "{\"op\":\"skillbar\",\"values\":{\"hidden\":[\"LMB\"]}}");
        assertTrue(has(out, "screen ", "HudSettingsScreen"));
    }

    @Test
    void hudSettingsResetAsksTheServerAndTheChosenStyleIsNotResent() {
        ClientSession s = ClientSession.joined();
        // chStyle 1 preselects the style whose label, Halkalı Nokta, the frame must show.
        List<String> out = s.play("recv knglcraft:settings {\"open\":true,\"tab\":\"crosshair\",\"values\":{\"chStyle\":1}}",
                "tick", "render");
        assertTrue(has(out, "screen ", "HudSettingsScreen"));
        find(out, "text ", "Halkalı Nokta");
        // Clicking the style that is already chosen sends nothing.
        assertFalse(has(s.clickText("Halkalı Nokta"), "sent ", ""));
        // Reset asks the server for the defaults instead of changing values locally.
        find(s.clickText("Varsayılana dön"), "sent knglcraft:settings_action", "{\"op\":\"reset\"}");
    }

    @Test
    void quickMenuAsksBeforeCharacterSelectAndSendsTheTileCommand() {
        ClientSession s = ClientSession.joined();
        // The chat word menuler opens the quick menu.
        assertTrue(has(s.play("chat menuler"), "screen ", "QuickMenuScreen"));
        // The character select tile sends nothing on its first click and shows a confirm question
        // instead.
        assertFalse(has(s.clickText("Seçimi"), "sent ", ""));
        find(s.play("render"), "text ", "Evet, dön");
        // Escape dismisses the question so the tiles can be clicked again.
        s.play("key ESCAPE");
        List<String> out = s.clickText("Pazar");
        // The Pazar tile runs the command pazar and closes the menu in the same output.
        assertTrue(out.contains("sent command pazar"), out::toString);
        assertTrue(has(out, "screen ", "none"));
    }

    @Test
    void worldMapNeedsATargetToWalkAndRightClickSetsOne() {
        ClientSession s = ClientSession.joined();
        // Key M opens the world map. The tick and render lay out its buttons before any click.
        List<String> out = s.play("key M", "tick", "render");
        assertTrue(has(out, "screen ", "WorldMapScreen"));
        find(out, "text ", "DÜNYA HARİTASI");
        // Without a target, auto-walk only shows a local message.
        find(s.clickText("Otomatik Yürü"), "message ", "Önce bir hedef seç");
        // The third number selects a different mouse button, per the test name a right click, at
        // 300,150, and it places a map marker as the target.
        s.play("click 300 150 1");
        find(s.play("render"), "text ", "Hedef: Harita İşareti");
        // Once a target exists, the next tick sends a waypoint_path request.
        find(s.play("tick"), "sent knglcraft:waypoint_path", "");
    }

    @Test
    void languagePromptCannotBeEscapedAndSendsThePick() {
        ClientSession s = ClientSession.joined();
        // first true marks the prompt as the first-time language pick, listing tr and de.
        List<String> out = s.play("recv knglcraft:lang {\"code\":\"tr\",\"open\":true,\"first\":true,\"languages\":["
                + "{\"code\":\"tr\",\"name\":\"Türkçe\",\"english\":\"Turkish\",\"pick\":\"Türkçe oyna\"},"
                + "{\"code\":\"de\",\"name\":\"Deutsch\",\"english\":\"German\",\"pick\":\"Auf Deutsch spielen\"}]}",
                "tick", "render");
        assertTrue(has(out, "screen ", "LanguageSelectScreen"));
        find(out, "text ", "Deutsch");
        // The screen step reports the current screen. The output holds only that line, so Escape
        // neither closed the prompt nor sent anything.
        out = s.play("key ESCAPE", "screen");
        assertEquals(List.of("screen LanguageSelectScreen"), out);
        // Each language is picked by its pick label. Picking sends its code and closes the prompt.
        out = s.clickText("Auf Deutsch spielen");
        find(out, "sent knglcraft:settings_action", "{\"op\":\"language\",\"code\":\"de\"}");
        assertTrue(has(out, "screen ", "none"));
    }

    @Test
    void clanCreateWaitsForNameAndTag() {
        ClientSession s = ClientSession.joined();
        // The sheet has inClan false, so the create form is shown.
        List<String> out = s.play("recv knglcraft:clan_update {\"sheet\":{\"inClan\":false,\"title\":\"KLAN\","
                + "\"create\":{\"headline\":\"Kendi klanını kur\"}}}", "recv knglcraft:open_screen s:klan", "tick", "render");
        assertTrue(has(out, "screen ", "ClanScreen"));
        find(out, "text ", "Kendi klanını kur");
        // A click on the field's label focuses that field for the typing that follows.
        s.clickText("Klan adı");
        s.play("type Kartal");
        // With only a name and no tag, KLAN KUR sends nothing.
        assertFalse(has(s.clickText("KLAN KUR"), "sent ", ""));
        s.clickText("Etiket");
        s.play("type KRT");
        // Once both fields are filled, the create payload carries the name and the tag.
        find(s.clickText("KLAN KUR"), "sent knglcraft:clan_create", "{\"name\":\"Kartal\",\"tag\":\"KRT\"}");
    }

    @Test
    void areaEditorSavesTheCornersAndDeletesOnlyOnTheSecondClick() {
        ClientSession s = ClientSession.joined();
        // The view edits area a1, whose points are four x,z pairs given as integers. No tick is
        // needed before rendering.
        List<String> out = s.play("recv knglcraft:area_editor_view {\"screen\":\"open\",\"view\":{\"target\":\"pack\","
                + "\"title\":\"Alanlar\",\"world\":\"world\",\"edit\":\"a1\",\"maxCorners\":8,\"limit\":32,\"manage\":true,"
                + "\"areas\":[{\"id\":\"a1\",\"name\":\"Kurt İni\",\"mob\":\"wolf\",\"level\":5,\"points\":[0,0,10,0,10,10,0,10]}]}}",
                "render");
        assertTrue(has(out, "screen ", "AreaEditorScreen"));
        find(out, "text ", "Kurt İni");
        // Save sends target, the edited id and the corners, written as doubles, such as 0.0 and
        // 10.0.
        find(s.clickText("KAYDET"), "sent knglcraft:area_editor_action",
                "{\"op\":\"save\",\"target\":\"pack\",\"id\":\"a1\",\"points\":[0.0,0.0,10.0,0.0,10.0,10.0,0.0,10.0]}");
        // The first SİL click only arms the delete, and ONAYLA then sends it.
        assertFalse(has(s.clickText("SİL"), "sent ", ""));
        find(s.clickText("ONAYLA"), "sent knglcraft:area_editor_action", "{\"op\":\"delete\",\"target\":\"pack\",\"id\":\"a1\"}");
    }
}
