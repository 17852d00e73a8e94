/*
 * Checks the session jobs and the HUD state the server pushes, all through ClientSession. Tests
 * feed recv lines that carry a channel and a body, either JSON or typed tokens, then render and
 * look for drawn text, fills, nameplate world text, tooltips, sounds or sent payloads. Three
 * nested groups cover the session lifecycle and challenge replies, the HUD layer, and data pushed
 * into client state. WALLET, TARGET and BOSS are canned messages, skillBar builds a snapshot with
 * a chosen mana and cooldown left, and sentJson parses a sent body so its fields can be compared
 * one by one.
 */
package net.telnolix.hud;

import static net.telnolix.hud.ClientSession.find;
import static net.telnolix.hud.ClientSession.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.telnolix.hud.overlay.AuthPayloads;
import net.telnolix.hud.overlay.AuthStrings;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The session jobs (join, reset, the security challenge) and the HUD state the server pushes, through the client:
 * what each receiver got is drawn on the HUD, on the own nameplate or on a screen.
 */
class SessionAndHudJobsTest {

    /**
     * Gold 12345 is drawn shortened as 12,3K and in full as 12.345 in the tooltip, while show true
     * lets the wallet draw at all.
     */
    static final String WALLET = "recv knglcraft:wallet {\"gold\":12345,\"cron\":10,\"cg\":5,\"show\":true}";
    /**
     * Typed tokens for the target: the 12 is drawn as Lv.12, and 30 of 40 gives the text 30 / 40
     * (75%).
     */
    static final String TARGET = "recv knglcraft:target_hp i:42 i:12 f:30 f:40 z:false s:\"Orman Kurdu\"";
    /**
     * A boss at 1500 of 3000 HP, drawn as 1.500 / 3.000 with dot thousands separators.
     */
    static final String BOSS = "recv knglcraft:boss_hud {\"active\":true,\"name\":\"Vespera\",\"currentHp\":1500,\"maxHp\":3000}";

    /** A skill bar snapshot with one ready slot costing 50 mana, the snapshot's own mana given. */
    static String skillBar(int mana, int remainMs) {
        // The single slot costs 50 mana, so mana 80 can pay it and mana below 50 cannot. remainMs
        // sets how much of the 8000 ms cooldown is left.
        return "recv knglcraft:skillbar {\"v\":1,\"mana\":" + mana + ",\"slots\":[{\"combo\":\"RMB\",\"id\":\"s1\",\"name\":\"Bash\","
                + "\"key\":\"R\",\"remainMs\":" + remainMs + ",\"lengthMs\":8000,\"manaCost\":50,\"shown\":true,\"learned\":true,"
                + "\"requiredLevel\":1}],\"settings\":{\"enabled\":true,\"visibility\":\"always\",\"manaWarn\":true,\"readySound\":true}}";
    }

    /** The JSON body of the one line sent on the channel. */
    static JsonObject sentJson(List<String> out, String channel) {
        // The body starts at the first { of the line sent on that channel, after the channel id
        // and a space.
        String line = find(out, "sent " + channel + " ", "{");
        return JsonParser.parseString(line.substring(line.indexOf('{'))).getAsJsonObject();
    }

    @Nested
    class SessionLifecycle {
        @Test
        void joinSendsBothHellosAndStartsInFirstPerson() {
            // The camera is put behind the player before join, so a first-person hand in the
            // render shows that join reset it.
            List<String> out = new ClientSession().play("camera back", "join", "render");
            find(out, "sent knglcraft:fairy_action", "{\"action\":\"hello\"}");
            find(out, "sent knglcraft:settings_action", "\"op\":\"hello\"");
            find(out, "world hand", "");
        }

        @Test
        void disconnectClearsTheWaypointDropsThePendingOpenAndTheHudState() {
            ClientSession s = ClientSession.joined();
            // A waypoint, an active boss bar and a map open with no tick after it are all in place
            // when the session disconnects.
            s.play("recv knglcraft:set_waypoint s:Köy d:120 d:64 d:-35", "tick", BOSS, "recv knglcraft:open_screen s:map");
            // The waypoint clear shows as a waypoint_path line with a t: body.
            assertTrue(s.play("disconnect").contains("sent knglcraft:waypoint_path t:"));
            // The map open requested before the disconnect is not carried out on the next tick.
            assertFalse(has(s.play("tick"), "screen ", "WorldMapScreen"));
            // After rejoining, the old session's boss bar is no longer drawn.
            assertFalse(has(s.play("join", "render"), "text ", "Vespera"));
        }

        @Test
        void legacyChallengeGetsTheNonceBackSignedOverTheSortedModIds() {
            String nonceKey = AuthStrings.decode(AuthStrings.S_NONCE);
            // A challenge that holds only the nonce takes the legacy path.
            List<String> out = ClientSession.joined().play("recv " + AuthPayloads.CHALLENGE_ID.id() + " {\"" + nonceKey + "\":\"n-42\"}");
            JsonObject reply = sentJson(out, AuthPayloads.RESPONSE_ID.id().toString());
            assertEquals("n-42", reply.get(nonceKey).getAsString());
            List<String> ids = new ArrayList<>();
            reply.getAsJsonArray(AuthStrings.decode(AuthStrings.S_MODS)).forEach(id -> ids.add(id.getAsString()));
            // The mod ids are sent in loader order, with knglcraft first, while the signature is
            // made over the sorted list.
            assertEquals("knglcraft", ids.getFirst(), "the ids are sent in loader order");
            // The signed text is the jar hash, the literal none and the sorted ids joined by
            // commas. For example, ids [knglcraft, a] give <hash>:none:a,knglcraft.
            String signed = AuthStrings.jarSha256() + ":none:" + String.join(",", ids.stream().sorted().toList());
            // The expected signature is the HMAC-SHA256 hex computed from the nonce n-42 and that
            // text.
            assertEquals(AuthStrings.hmacSha256Hex("n-42", signed), reply.get(AuthStrings.decode(AuthStrings.S_SIG)).getAsString());
        }

        @Test
        void v2ChallengeWithoutIdentityGetsAnUnprovenReplyAndABadVersionNone() {
            String challenge = "recv " + AuthPayloads.CHALLENGE_ID.id() + " ";
            String response = AuthPayloads.RESPONSE_ID.id().toString();
            ClientSession s = ClientSession.joined();
            // No identity is shipped, so uuid and signature go unchecked and nothing is proven.
            JsonObject reply = sentJson(s.play(challenge + "{\"v\":2,\"nonce\":\"n-7\",\"conn\":\"c1\",\"uuid\":\"other\",\"ts\":1,\"sig\":\"AAAA\"}"), response);
            // With no identity present, build reads dev and proof is left empty.
            assertEquals("dev", reply.get("build").getAsString());
            assertEquals("", reply.get("proof").getAsString());
            // The client nonce is 32 characters long.
            assertEquals(32, reply.get("cnonce").getAsString().length());
            // A challenge whose v is not a number gets no reply at all.
            assertFalse(has(s.play(challenge + "{\"v\":\"two\"}"), "sent " + response, ""));
        }
    }

    @Nested
    class HudLayer {
        @Test
        void layerIsSkippedInTheCharacterStage() {
            // The target panel has no stage check of its own: only the layer's hides it.
            ClientSession s = ClientSession.joined();
            find(s.play(TARGET, "render"), "text ", "Orman Kurdu");
            // character_stage active hides the whole layer, so the same target text is gone from
            // the next render.
            assertFalse(has(s.play("recv knglcraft:character_stage {\"active\":true}", "render"), "text ", "Orman Kurdu"));
        }

        @Test
        void hudUpdateDrawsACoolingBoxCountedFromArrival() {
            // 3.5 s left of an 8 s cooldown on combo SHIFT_Q, drawn under the label S+Q.
            List<String> out = ClientSession.joined().play("recv knglcraft:hud_update {\"skills\":[{\"combo\":\"SHIFT_Q\","
                    + "\"cooldownRemaining\":3.5,\"cooldownMax\":8}]}", "render");
            find(out, "text ", "S+Q");
            // receivedTime is stamped on arrival: with no stamp the whole cooldown would be over and show ready.
            assertFalse(has(out, "text ", "✓"));
        }

        @Test
        void hudUpdateNullBodyKeepsTheBoxes() {
            ClientSession s = ClientSession.joined();
            s.play("recv knglcraft:hud_update {\"skills\":[{\"combo\":\"SHIFT_Q\",\"cooldownRemaining\":0,\"cooldownMax\":8}]}");
            // A t:null body leaves the earlier boxes in place, so the S+Q box still draws.
            find(s.play("recv knglcraft:hud_update t:null", "render"), "text ", "S+Q");
        }

        @Test
        void statsUpdateLevelShowsOnTheOwnNameplate() {
            // Level 17 is drawn as Lv.17 and a space on the player's own nameplate, which shows
            // once the camera is behind.
            List<String> out = ClientSession.joined().play("recv knglcraft:stats_update {\"level\":17}", "camera back", "render");
            find(out, "world text", "Lv.17 ");
        }

        @Test
        void newerVitalsManaTintsTheSlotItCannotPay() throws InterruptedException {
            ClientSession s = ClientSession.joined();
            // In the first snapshot, mana 80 covers the cost of 50, so the 16x16 tint fill is
            // absent.
            assertFalse(has(s.play(skillBar(80, 0), "render all"), "fill ", "16x16 #3a3c6ebe"));
            // The sleep puts the vitals later in time than the snapshot, so their mana counts as
            // the newer value.
            Thread.sleep(5);
            // Vitals arriving after the snapshot replace its mana, and the slot is tinted as one
            // the player cannot pay.
            find(s.play("recv knglcraft:vitals t:120.5|250|10|100", "render all"), "fill ", "16x16 #3a3c6ebe");
        }

        @Test
        void targetHpShowsLevelNameAndHealth() {
            List<String> out = ClientSession.joined().play(TARGET, "render");
            find(out, "text ", "Lv.12");
            find(out, "text ", "Orman Kurdu");
            find(out, "text ", "30 / 40 (75%)");
        }

        @Test
        void skillBarDrawsTheCountdownAndChimesWhenReady() throws InterruptedException {
            ClientSession s = ClientSession.joined();
            // 2500 ms left is drawn as a countdown starting " 2,", which uses a comma decimal.
            find(s.play(skillBar(80, 2500), "render"), "text ", " 2,");
            // With 200 ms left and then 250 ms of sleep, the cooldown has run out by the next
            // tick, and that tick plays the chime.
            s.play(skillBar(80, 200), "tick");
            Thread.sleep(250);
            find(s.play("tick"), "sound ", "note_block.chime");
        }

        @Test
        void castBarShowsUntilInactive() {
            ClientSession s = ClientSession.joined();
            // An active cast draws the 64x1 fill that render all reports.
            find(s.play("recv knglcraft:cast_bar {\"active\":true,\"kind\":\"cast\",\"ms\":1500,\"label\":\"Ateş\"}", "render all"), "fill ", "64x1 ");
            assertFalse(has(s.play("recv knglcraft:cast_bar {\"active\":false}", "render all"), "fill ", "64x1 "));
        }

        @Test
        void statusEffectsShowTheirIconAndTimeLeftAndTheHoveredOnesTooltip() {
            ClientSession s = ClientSession.joined();
            // Speed at amplifier 1 runs for 30 s and poison at amplifier 0 for 90 s. The second
            // box sits 26 px right of the first (237 to 263), and 90 s is drawn as 1m while 30 s
            // stays 30.
            List<String> out = s.play("effect speed 1 30", "effect poison 0 90", "render");
            assertTrue(out.containsAll(List.of("text 237,315 ⚡", "text 235,324 30", "text 263,315 🧪", "text 261,324 1m")), out::toString);
            // With chat open the pointer over the first box shows that effect's name and time left; elsewhere nothing.
            String tooltip = find(s.play("chat", "move 240 320", "render all"), "tooltip ", "Hiddet Çevikliği II");
            // The tooltip gives the time left with one decimal: 30.0.
            assertTrue(tooltip.contains("30.0 saniye"), tooltip);
            // With the pointer off the boxes, no tooltip is drawn at all.
            assertFalse(has(s.play("move 100 100", "render all"), "tooltip ", ""));
        }

        @Test
        void anInfiniteEffectShowsTheInfinitySign() {
            // -0.05 seconds is the game's -1 ticks of an infinite effect.
            List<String> out = ClientSession.joined().play("effect speed 1 -0.05", "render");
            // An infinite effect draws ∞ at x 238 instead of a time.
            assertTrue(out.contains("text 238,324 ∞"), out::toString);
        }

        @Test
        void chatMessagesStandTheTallLayoutsLineHeightApart() {
            // KNGL_VANILLA_CHAT is not set for the tests: the tall layout is on, 14 px a line, the newest lowest.
            List<String> out = ClientSession.joined().play("system Merhaba", "system Hoş geldin", "render");
            // Hoş geldin, the newer message, is at y 306, and Merhaba is 14 px higher at 292.
            assertTrue(out.containsAll(List.of("text 4,306 Hoş geldin", "text 4,292 Merhaba")), out::toString);
        }

        @Test
        void walletShowsTheThreeAmountsOnlyWithShow() {
            ClientSession s = ClientSession.joined();
            List<String> out = s.play(WALLET, "render");
            // Each amount is a drawn string of its own ("text x,y string"), not a part of a position.
            List<String> drawn = out.stream().map(line -> line.replaceFirst("^text \\S+ ", "")).toList();
            assertTrue(drawn.containsAll(List.of("12,3K", "10", "5")), out::toString);
            // With chat open the pointer over the gold shows its full amount.
            find(s.play("chat", "move 545 332", "render all"), "tooltip ", "Altın: 12.345");
            // A wallet with show false is not drawn, even though it still carries gold.
            assertFalse(has(s.play("recv knglcraft:wallet {\"gold\":12345,\"show\":false}", "render"), "text ", "12,3K"));
        }

        @Test
        void comboBannerShowsTheStepUntilInactiveAndYieldsToTheSkillBar() {
            String combo = "recv knglcraft:combo_guide {\"active\":true,\"step\":2,\"maxStep\":4,\"skillName\":\"Kasırga\","
                    + "\"comboKey\":\"SHIFT_RMB\",\"durationMs\":1500}";
            ClientSession s = ClientSession.joined();
            // Step 2 of maxStep 4 is drawn as ADIM 2/4.
            find(s.play(combo, "render"), "text ", "ADIM 2/4");
            assertFalse(has(s.play("recv knglcraft:combo_guide {\"active\":false}", "render"), "text ", "Kasırga"));
            // Once a skill bar snapshot is present, the combo banner is not drawn even while
            // active.
            assertFalse(has(s.play(combo, skillBar(80, 0), "render"), "text ", "Kasırga"));
        }

        @Test
        void lootNoticeShowsTheItem() {
            find(ClientSession.joined().play("recv knglcraft:loot_notify s:\"Demir Kılıç\" i:1 s:Demir s:#55FFFF", "render"),
                    "text ", "Demir Kılıç");
        }

        @Test
        void fishingQteShowsFishKeysAndThePerfectCatch() {
            ClientSession s = ClientSession.joined();
            // The first round draws the fish name, with the rarity RARE shown as Nadir.
            List<String> round = s.play("recv knglcraft:fishing_qte b:0 i:3 x:010203 i:0 l:5000 s:Alabalık s:RARE l:5000 i:2 z:false z:false b:0", "render");
            find(round, "text ", "Alabalık");
            find(round, "text ", "Nadir");
            // The same fish with the second z token true draws KUSURSUZ.
            find(s.play("recv knglcraft:fishing_qte b:2 i:3 x:010203 i:3 l:0 s:Alabalık s:RARE l:5000 i:2 z:false z:true b:0", "render"),
                    "text ", "KUSURSUZ");
        }
    }

    @Nested
    class PushedData {
        @Test
        void partyShowsItsMembers() {
            List<String> out = ClientSession.joined().play("recv knglcraft:party_update {\"inParty\":true,\"members\":[{\"name\":\"Zeyna\","
                    + "\"level\":30,\"currentHp\":50,\"maxHp\":100,\"isAlive\":true,\"isLeader\":true,\"isOnline\":true,\"sameInstance\":true}]}", "render");
            find(out, "text ", "Zeyna");
            // The member's 50 of 100 HP is drawn as 50/100.
            find(out, "text ", "50/100");
        }

        @Test
        void clanTagShowsOnTheOwnNameplate() {
            List<String> out = ClientSession.joined().play("recv knglcraft:clan_update {\"inClan\":true,\"name\":\"Kuzey\",\"tag\":\"KZY\"}",
                    "camera back", "render");
            // The clan tag is drawn in brackets on the player's own nameplate.
            find(out, "world text", "[KZY]");
        }

        /**
         * The market update is taken without any ignored line in the output.
         */
        @Test
        void marketDataIsTaken() {
            // Only stored: nothing in the main version reads it back.
            assertFalse(has(ClientSession.joined().play("recv knglcraft:market_update {\"balance\":500,\"listings\":[]}"), "ignored", ""));
        }

        @Test
        void titleDataAsksForTheTitlesAndShowsOnTheOwnNameplate() {
            List<String> out = ClientSession.joined().play("recv knglcraft:title_update {\"openUi\":true,\"displayFormat\":\"Ejder Avcısı\"}",
                    "camera back", "render");
            // openUi true makes the client request the title view at once with op open.
            assertTrue(out.contains("sent knglcraft:title_view_action {\"op\":\"open\",\"arg\":\"\"}"));
            find(out, "world text", "Ejder Avcısı");
        }

        @Test
        void nametagSyncShowsOnThatPlayersPlate() {
            ClientSession s = ClientSession.joined();
            // The player's own uuid is read from the world model line, taking what follows its
            // last slash.
            String self = find(s.play("camera back", "render"), "world model", "/").replaceAll(".*/", "");
            List<String> out = s.play("recv knglcraft:player_nametag_sync {\"uuid\":\"" + self + "\",\"characterName\":\"Aren\","
                    + "\"familyName\":\"Kara\",\"clanTag\":\"KNG\",\"equippedTitle\":\"Avcı\"}", "render");
            // For that uuid the plate reads clan tag, level and name as [KNG] Lv.1 Aren, and the
            // family name Kara is drawn as separate world text.
            find(out, "world text", "[KNG] Lv.1 Aren");
            find(out, "world text", "Kara");
        }

        @Test
        void fairyDataShowsTheActiveFairy() {
            List<String> out = ClientSession.joined().play("recv knglcraft:fairy_data {\"active\":{\"tierName\":\"Işıltı\",\"level\":3}}", "render");
            find(out, "text ", "Işıltı");
            find(out, "text ", "Lv.3");
        }

        @Test
        void bossBarShowsNameAndHealthUntilInactive() {
            ClientSession s = ClientSession.joined();
            List<String> out = s.play(BOSS, "render");
            find(out, "text ", "Vespera");
            find(out, "text ", "1.500 / 3.000");
            // A boss_hud without active true hides the bar, even though it keeps the same name.
            assertFalse(has(s.play("recv knglcraft:boss_hud {\"name\":\"Vespera\"}", "render"), "text ", "Vespera"));
        }

        @Test
        void pauseInfoLinesShowOnThePauseMenu() {
            // The two string lines appear on the pause menu opened by ESCAPE.
            List<String> out = ClientSession.joined().play("recv knglcraft:pause_info i:2 s:Sunucu:Ejder s:Ping:42", "key ESCAPE", "render");
            find(out, "text ", "Sunucu:Ejder");
            find(out, "text ", "Ping:42");
        }

        @Test
        void chatMessageCountsUnreadOnItsTab() {
            ClientSession s = ClientSession.joined();
            s.play("chat");
            s.clickText("Genel");
            // With the Genel tab open, the message on b:1 counts as unread on the Klan tab, drawn
            // as (1) after the §c color code.
            find(s.play("recv knglcraft:chat_message b:1 s:u1 s:Ali s:selam s:selam l:0", "render"), "text ", "Klan §c(1)");
        }
    }
}
