/*
 * Drives a joined ClientSession through scripted input lines (server packets, ticks, renders,
 * keys, clicks, chat, waits) and checks the output lines each play call returns: screens opened,
 * packets sent, sounds played and what is drawn in the world. Each test builds its own session
 * with ClientSession.joined. Within a test, state such as the open screen, the waypoint, wiki mode
 * or the pose carries over between play calls, so the order of the calls is the scenario. Some
 * checks depend on timing: server-requested screens open only on the next tick, and some tests
 * sleep past a debounce or poll until a background load finishes.
 */
package net.telnolix.hud;

import static net.telnolix.hud.ClientSession.find;
import static net.telnolix.hud.ClientSession.has;
import static net.telnolix.hud.ClientSession.recv;
import static net.telnolix.hud.ClientSession.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The server-opened screens' receivers, the world hooks, the keys and chat words, the tick duties and the tooltips,
 * through the client; then the rules they rest on.
 */
class WorldKeysAndRulesTest {

    @Nested
    class ServerScreens {
        @Test
        void openScreenIdIsTrimmedAndLowerCasedAndAnUnknownIdOpensNothing() {
            ClientSession s = ClientSession.joined();
            // A server open_screen request is queued, not opened on receipt, so the receiving
            // batch shows no screen; the padded upper-case id " MAP " still reaches the world map
            // once the next tick runs.
            assertFalse(has(s.play("recv knglcraft:open_screen s:\" MAP \""), "screen ", "WorldMapScreen"), "opens on the tick");
            find(s.play("tick"), "screen ", "WorldMapScreen");
            s.play("key ESCAPE");
            // An id that names no screen gives no output at all, not even on the tick that would
            // have opened it.
            assertEquals(List.of(), s.play("recv knglcraft:open_screen s:nope", "tick"));
        }

        @Test
        void dailyRewardOpensOverNothingOrItselfButOnlyStoresOverAnotherScreen() {
            String update = recv("daily_reward_update", "{'claimedDaysCount':5,'todayPlayedSeconds':1800,'canClaimToday':true}");
            ClientSession s = ClientSession.joined();
            // The quick menu is opened first so the update arrives while another screen is
            // showing.
            s.play("chat menuler");
            // Over the quick menu the update produces no screen line; per the test name the data
            // is only stored.
            assertFalse(has(s.play(update), "screen ", ""));
            s.play("key ESCAPE");
            // With no screen open the update opens the reward screen at once, without waiting for
            // a tick.
            find(s.play(update), "screen ", "DailyRewardScreen");
            // A second update while the reward screen is showing opens it again.
            find(s.play(update), "screen ", "DailyRewardScreen");
        }

        @Test
        void tradeCloseClosesTheTradeScreen() {
            ClientSession s = ClientSession.joined();
            // A trade view with open set opens the trade screen on the following tick.
            find(s.play(recv("trade_view", "{'view':{'title':'Takas'},'open':true}"), "tick"), "screen ", "TradeScreen");
            // trade_close acts on receipt, without a tick, and leaves no screen open.
            find(s.play("recv knglcraft:trade_close {}"), "screen ", "none");
        }
    }

    @Nested
    class World {
        @Test
        void telegraphIsDrawnUntilCleared() {
            ClientSession s = ClientSession.joined();
            // The telegraph is created with int id 7; clear uses the same id, after which the
            // render output holds no world geometry at all.
            find(s.play("recv knglcraft:telegraph_create i:7 i:0 f:3 f:64 f:4 f:5 f:0 f:0 f:0 i:5000", "render"), "world geometry", "debug_quads");
            assertFalse(has(s.play("recv knglcraft:telegraph_clear i:7", "render"), "world geometry", ""));
        }

        @Test
        void waypointIsReportedRoutedAndClearedOnArrival() {
            ClientSession s = ClientSession.joined();
            // Sets a waypoint named Köy at x 40, z 0; the same batch plays the compass lock sound
            // and sends a path request whose text holds the target 40.0,0.0.
            List<String> set = s.play("recv knglcraft:set_waypoint s:Köy d:40 d:64 d:0", "tick");
            find(set, "sound ", "lodestone_compass.lock");
            find(set, "sent knglcraft:waypoint_path", "t:40.0,0.0");
            // With the waypoint alone the render gives one geometry line, kept to compare against
            // the routed render.
            String beam = find(s.play("render"), "world geometry", "");
            // The route text lists the points 0,0, 20,0 and 40,0, then the end point after the
            // bar.
            String withPath = find(s.play("recv knglcraft:waypoint_route t:0,0;20,0;40,0|40,0", "tick", "render"), "world geometry", "");
            assertFalse(beam.equals(withPath), "the route adds the path ribbon");
            // Moving to x 30, 10 blocks short of the target, already counts as arrival: an empty
            // waypoint_path is sent and the orb pickup sound plays.
            List<String> arrived = s.play("pos 30 64 0", "tick");
            assertTrue(arrived.contains("sent knglcraft:waypoint_path t:"));
            find(arrived, "sound ", "experience_orb.pickup");
        }

        @Test
        void polyDebugDrawsThePackAreasWhileEnabled() {
            String packs = "[{'packId':'p1','x':3,'y':64,'z':4,'spawnRadius':5,'wanderRadius':8,'leashRadius':12,"
                    + "'polygonPoints':[{'x':0,'z':0},{'x':6,'z':0},{'x':6,'z':6}],'spawnNodes':[],'type':'mob'}]";
            // The single quotes keep the JSON readable in source; they become double quotes before
            // the payload is built.
            packs = packs.replace('\'', '"');
            ClientSession s = ClientSession.joined();
            // The payload is the enable flag, the UTF-8 byte length of the JSON and then the JSON,
            // so the length is counted in bytes rather than chars.
            List<String> on = s.play("recv knglcraft:poly_debug_sync z:true i:" + packs.getBytes(StandardCharsets.UTF_8).length + " t:" + packs, "render");
            // The pack id is written in the world with the yellow §e colour code in front of it.
            find(on, "world text", "[PACK] §ep1");
            // Disabling with an empty list, whose two bytes "[]" match i:2, removes all world
            // geometry.
            assertFalse(has(s.play("recv knglcraft:poly_debug_sync z:false i:2 t:[]", "render"), "world geometry", ""));
        }

        @Test
        void leftClickOnABlockHitsTheMobBehindItAndTheOutlineIsHidden() {
            ClientSession s = ClientSession.joined();
            // With horse 5 in front and block 0,1,1 targeted, the click attacks the horse; no
            // outline is drawn and no destroy packet is sent for the block.
            List<String> out = s.play("horse 5 0 0 3", "target 0 1 1", "render", "click 10 10", "tick");
            assertTrue(out.contains("sent attack horse"));
            assertFalse(has(out, "world outline", ""));
            assertFalse(has(out, "sent destroy", ""));
        }

        @Test
        void polyModeOrAnIslandZoneGivesTheBlockBack() {
            ClientSession s = ClientSession.joined();
            s.play("target 0 1 1");
            // Poly mode 1 brings block targeting back: the outline is drawn at 0,1,1 and the click
            // sends destroy for it.
            List<String> poly = s.play("recv knglcraft:poly_mode t:1", "render", "click 10 10", "tick");
            find(poly, "world outline", "0,1,1");
            find(poly, "sent destroy", "0,1,1");
            s.play("recv knglcraft:poly_mode t:0");
            // Outside poly mode, an island zone name alone also lets the click send destroy.
            find(s.play("recv knglcraft:zone_update t:Skyblock Adası", "click 10 10", "tick"), "sent destroy", "0,1,1");
            // A change to a non-island zone hides the outline again.
            assertFalse(has(s.play("recv knglcraft:zone_update t:Köy", "render"), "world outline", ""));
        }

        @Test
        void rigModelIsDrawnOnItsEntityUntilRemoved() throws InterruptedException {
            // The model is the test resource assets/knglcraft/rigs/test_cube.bbmodel, loaded in the background.
            ClientSession s = ClientSession.joined();
            // The rig spawn text names entity 5 and the test_cube model; the horse is rendered
            // first, before the spawn arrives.
            s.play("horse 5 0 0 3", "render", "recv knglcraft:rig t:spawn|5|test_cube:16:idle");
            // Polls up to 250 times, 20 ms apart (about 5 s), ticking and rendering each round
            // until geometry named after the model shows up.
            boolean drawn = false;
            for (int i = 0; i < 250 && !drawn; i++) {
                Thread.sleep(20);
                drawn = has(s.play("tick", "render"), "world geometry", "rig_mod/test_cube_0");
            }
            assertTrue(drawn);
            // Removing the rig for entity 5 leaves no rig geometry at all.
            assertFalse(has(s.play("recv knglcraft:rig t:remove|5", "render"), "world geometry", "rig_mod/"));
        }

        @Test
        void animPoseWithItemLeftDrawsTheHeldItemInTheLeftHand() {
            ClientSession s = ClientSession.joined();
            // In third person, paper in the main hand is drawn in the right hand before any pose
            // arrives.
            find(s.play("camera back", "equip mainhand minecraft:paper", "render"), "world held", "RIGHT 1 minecraft:paper");
            // Flags 3, against 1 for a plain pose in the next test, is the pose with the held item
            // moved to the left hand; all 25 pose floats are zero.
            String pose = "recv knglcraft:anim_pose i:0 b:3" + " f:0".repeat(25);
            find(s.play(pose, "render"), "world held", "LEFT 1 minecraft:paper");
        }

        @Test
        void animPoseTurnsTheOwnModelsPartsUntilItHasFadedOut() {
            ClientSession s = ClientSession.joined();
            // Yaw, then head, body, right arm, left arm, right leg, left leg (xyz each), root rotation and offset.
            String pose = "recv knglcraft:anim_pose i:0 b:1 f:0 f:0.5 f:0 f:0" + " f:0".repeat(3) + " f:-1.2 f:0 f:0.3" + " f:0".repeat(15);
            // The pose eases in over 120 ms.
            List<String> posed = s.play("camera back", pose, "wait 150", "render");
            // After the 150 ms wait, past the 120 ms ease-in, the head shows its full x of 0.5.
            find(posed, "world pose", "head 0.50,0.00,0.00");
            // The right arm carries the -1.2 and 0.3 given in the fourth triple of the pose.
            find(posed, "world pose", "right_arm -1.20,0.00,0.30");
            // A clear fades it out over 260 ms; then the parts are back at rest.
            assertFalse(has(s.play("recv knglcraft:anim_pose i:0 b:0", "wait 300", "render"), "world pose", ""));
        }

        @Test
        void ownWingIsDrawnOnTheLocalPlayerUntilEmpty() {
            ClientSession s = ClientSession.joined();
            s.play("camera back");
            // The wing object names a model path; the render shows an item line naming that model.
            find(s.play(recv("own_wing", "{'model':'knglcraft:wings/angel','y':-0.3,'scale':1}"), "render"), "world item", "wings/angel");
            // An empty object removes the wing from the local player.
            assertFalse(has(s.play("recv knglcraft:own_wing {}", "render"), "world item", "wings/angel"));
        }

        @Test
        void wardrobeLookReplacesTheHelmetAndHideHelmetHidesIt() {
            ClientSession s = ClientSession.joined();
            s.play("camera back", "equip head minecraft:potion");
            // A look with flag 1 and an item id draws paper on the head in place of the worn
            // potion.
            find(s.play("recv knglcraft:wardrobe_look b:1 i:1 s:minecraft:paper", "render"), "world item", "minecraft:paper HEAD");
            // Turning the look off and then setting hideHelmet leaves nothing worn on the head.
            List<String> hidden = s.play("recv knglcraft:wardrobe_look b:0", recv("wardrobe_data", "{'hideHelmet':true}"), "render");
            assertFalse(has(hidden, "world worn", "HEAD"));
        }

        @Test
        void characterStageEndsInThirdPersonAndStartsInFirstPerson() {
            ClientSession s = ClientSession.joined();
            // With the stage inactive the player entity is drawn, as in third person.
            find(s.play(recv("character_stage", "{'active':false}"), "render"), "world entity", "Player");
            // Once the stage is active the first-person hand is drawn instead of the player
            // entity.
            List<String> staged = s.play(recv("character_stage", "{'active':true}"), "render");
            find(staged, "world hand", "");
            assertFalse(has(staged, "world entity", "Player"));
        }

        @Test
        void wikiModeSendsInfoHoverAndClicksInsteadOfAttacking() {
            ClientSession s = ClientSession.joined();
            s.play("horse 5 0 0 3");
            // Entering wiki mode with the horse in front sends an info request at once, before any
            // tick.
            find(s.play("recv knglcraft:wiki t:1"), "sent knglcraft:wiki", "t:info 70 ");
            // The wheel goes to the server and is taken: the hotbar slot stays.
            assertEquals(List.of("sent knglcraft:wiki t:1", "sent knglcraft:wiki t:-1"), s.play("scroll 10 10 1", "scroll 10 10 -1"));
            // place and hots set up the wiki panel and a hotspot with index 3; the next tick
            // reports hovering over hotspot 3.
            s.play("recv knglcraft:wiki t:place 0 1.2 0.01 270 148", "recv knglcraft:wiki t:hots 3 250,130,290,170,1", "render");
            assertTrue(s.play("tick").contains("sent knglcraft:wiki t:hover 3 0"));
            // The click is sent as 270.00 and 148.00, the last two place values, and it is the
            // only packet sent.
            assertEquals(List.of("sent knglcraft:wiki t:click 270.00 148.00"), sent(s.play("click 10 10", "tick")));
            // Wiki mode 0 ends wiki mode, so the same click attacks the horse again.
            assertTrue(s.play("recv knglcraft:wiki t:0", "click 10 10", "tick").contains("sent attack horse"));
        }
    }

    @Nested
    class KeysAndWords {
        @Test
        void fairyKeySendsTheOpenRequestOnlyWithNoScreen() {
            ClientSession s = ClientSession.joined();
            // With no screen open, key P sends exactly the fairy open request.
            assertEquals(List.of("sent knglcraft:fairy_action {\"action\":\"open\"}"), s.play("key P", "tick"));
            s.play("chat menuler");
            // With the quick menu open, a P press and release sends nothing.
            assertFalse(has(s.play("hold P", "release P", "tick"), "sent ", ""));
        }

        @Test
        void autoWalkKeyHoldsForwardOnlyWithAWaypoint() {
            ClientSession s = ClientSession.joined();
            // Without a waypoint the auto-walk key plays no sound.
            assertFalse(has(s.play("key N", "tick"), "sound ", ""));
            s.play("recv knglcraft:set_waypoint s:Köy d:40 d:64 d:0", "recv knglcraft:waypoint_route t:0,0;40,0|40,0", "tick");
            // With a waypoint and a route, the auto-walk key plays the click sound.
            find(s.play("key N", "tick"), "sound ", "ui.button.click");
            // The drop key tells forward from standing: from the next tick on, auto-walk holds forward.
            assertTrue(s.play("tick", "key Q", "tick").contains("sent knglcraft:ability_trigger t:W_Q"));
        }

        @Test
        void quickMenuKeyOpensTheMenuButNotOverAnotherScreen() throws InterruptedException {
            ClientSession s = ClientSession.joined();
            // Key M and a tick leave a screen open for the ALT press to arrive over.
            s.play("key M", "tick");
            // Over that screen the ALT press gives no output at all.
            assertEquals(List.of(), s.play("hold LEFT_ALT", "release LEFT_ALT", "tick"));
            s.play("key ESCAPE");
            // 250 ms outlasts the 200 ms menu key debounce checked in Rules, so the next ALT press
            // is read.
            Thread.sleep(250);
            find(s.play("key LEFT_ALT", "tick"), "screen ", "QuickMenuScreen");
        }

        @Test
        void menuWordsOpenTheQuickMenuAndAreNotSent() {
            ClientSession s = ClientSession.joined();
            // Menu words match whatever their case, as a command or as chat, and open the quick
            // menu instead of being sent.
            List<String> out = s.play("command Menuler", "key ESCAPE", "chat Paneller");
            assertEquals(List.of("screen QuickMenuScreen", "screen none", "screen QuickMenuScreen"), out);
            // Chat and commands that are not menu words are sent as typed.
            assertEquals(List.of("sent chat merhaba", "sent command spawn"), sent(s.play("key ESCAPE", "chat merhaba", "command spawn")));
        }

        @Test
        void sneakPlusInventoryKeyWhileRidingCastsTheFlameConeOnceAndClosesTheInventory() {
            ClientSession s = ClientSession.joined();
            // Mounts horse 5, then holds sneak and the inventory key together.
            s.play("horse 5 0 0 3", "ride 5", "hold LEFT_SHIFT", "hold E");
            // The first tick sends exactly one flame cone request.
            assertEquals(List.of("sent knglcraft:mount_action {\"action\":\"skill_flame_cone\"}"), s.play("tick"));
            assertEquals(List.of(), s.play("tick"), "held within 500 ms: no second cast");
            // Without sneak the same key opens the inventory screen and sends nothing.
            List<String> standing = s.play("release E", "release LEFT_SHIFT", "hold E", "tick");
            assertFalse(has(standing, "sent ", ""), "no cast without sneaking");
            find(standing, "screen ", "InventoryScreen");
        }
    }

    @Nested
    class TickAndTooltips {
        @Test
        void pendingOpenRunsOnTheNextTickAndTheLastRequestWins() {
            ClientSession s = ClientSession.joined();
            // Two queued opens in one batch show no screen before the tick.
            assertFalse(has(s.play("recv knglcraft:open_screen s:map", "recv knglcraft:open_screen s:daily"), "screen ", ""));
            // Only the later request, daily, opens on the tick.
            assertEquals(List.of("screen DailyRewardScreen"), s.play("tick"));
            s.play("key ESCAPE");
            // The pending open is cleared once it has run, so a further tick reopens nothing after
            // ESCAPE.
            assertEquals(List.of(), s.play("tick"), "a pending open runs once");
        }

        @Test
        void marketPriceLineTakesTheCustomItemKeyFirst() {
            ClientSession s = ClientSession.joined();
            // Weapon prices are keyed as weapon:<id>, and 1250.5 is shown as $1,250.50.
            s.play("recv knglcraft:market_bin_prices {\"weapon:steel_blade\":1250.5}");
            List<String> weapon = s.play("tooltip minecraft:paper {\"telnolix_weapon_id\":\"steel_blade\"}");
            find(weapon, "tooltip ", "VALUE & ECONOMY");
            find(weapon, "tooltip ", "Market lowest: $1,250.50");
            // The custom item id is looked up before the weapon id, and rune has no price, so no
            // listing is shown.
            find(s.play("tooltip minecraft:paper {\"telnolix:custom_item_id\":\"rune\",\"telnolix_weapon_id\":\"steel_blade\"}"),
                    "tooltip ", "Market lowest: No market listing");
            // A null price is no listing; the others of the same update are taken.
            s.play("recv knglcraft:market_bin_prices {\"rune\":null,\"weapon:steel_blade\":990}");
            // The null rune entry does not stop the weapon's new price of 990 from being stored.
            find(s.play("tooltip minecraft:paper {\"telnolix_weapon_id\":\"steel_blade\"}"), "tooltip ", "Market lowest: $990.00");
        }

        @Test
        void gearTooltipComparesWithTheWornItem() {
            ClientSession s = ClientSession.joined();
            // The worn weapon has 10 AP and 4 DP.
            s.play("equip mainhand minecraft:paper {\"telnolix_weapon_id\":\"iron\",\"kngl_item_ap\":10,\"kngl_item_dp\":4}");
            List<String> out = s.play("tooltip minecraft:paper {\"telnolix_weapon_id\":\"steel\",\"kngl_item_ap\":15,\"kngl_item_dp\":2}");
            find(out, "tooltip ", "Compared with the worn item:");
            // Against 15 AP and 2 DP this gives +5 AP in green and -2 DP in red; the GS +3 equals
            // the change in AP plus DP here, 14 to 17.
            find(out, "tooltip ", "§a+5 AP  §c-2 DP  §a▲ GS +3");
            // Nothing is worn on the feet, so the boots compare with the empty slot.
            find(s.play("tooltip minecraft:paper {\"telnolix_armor_id\":\"oak_boots\",\"kngl_item_ap\":1}"), "tooltip ", "Compared with the empty slot:");
        }
    }

    @Nested
    class Rules {
        @Test
        void quickMenuKeyIsDebouncedFor200Ms() throws InterruptedException {
            ClientSession s = ClientSession.joined();
            // Two clicks in one tick toggle once, and the menu key is not read again within 200 ms.
            find(s.play("key LEFT_ALT", "key LEFT_ALT", "tick"), "screen ", "QuickMenuScreen");
            // A press within 200 ms of the last read is ignored, so the menu stays.
            assertFalse(has(s.play("hold LEFT_ALT", "release LEFT_ALT", "tick"), "screen ", ""));
            Thread.sleep(250);
            // After 250 ms the press is read again and closes the menu.
            find(s.play("hold LEFT_ALT", "release LEFT_ALT", "tick"), "screen ", "none");
        }

        @Test
        void clanAndStatsIdsOpenTheirTab() {
            ClientSession s = ClientSession.joined();
            // Clan and stats data arrive before any screen opens, so the tabs have content to
            // show.
            s.play(recv("clan_update", "{'inClan':true,'sheet':{'inClan':true,'title':'Kurtlar','skillsLine':'Klan becerileri'}}"),
                    recv("stats_update", "{'sheet':{'header':{'name':'Ayla'},'attributes':[],'combat':[[{'label':'Saldırı Gücü','value':'12'}]],"
                            + "'skills':[{'name':'Balıkçılık','level':'3','detail':'d'}]}}"));
            // clan:4 opens the clan screen on the tab that shows the skills line.
            find(s.play("recv knglcraft:open_screen s:clan:4", "tick", "render"), "text ", "Klan becerileri");
            // stats:2 shows the skills list and not the combat entries.
            List<String> stats = s.play("recv knglcraft:open_screen s:stats:2", "tick", "render");
            find(stats, "text ", "Balıkçılık");
            assertFalse(has(stats, "text ", "Saldırı Gücü"));
            // clan:6 opens no screen.
            assertFalse(has(s.play("recv knglcraft:open_screen s:clan:6", "tick"), "screen ", ""));
        }

        @Test
        void enhancementResultSoundsAndItsSuccessFlagWinsOverResultWhichIgnoresCase() {
            ClientSession s = ClientSession.joined();
            s.play("recv knglcraft:open_screen s:enhance", "tick");
            // The success flag false outranks the result SUCCESS, so the failure sound plays.
            find(s.play(recv("enhancement_data", "{'success':false,'result':'SUCCESS'}")), "sound ", "anvil.land");
            // Without a flag, a lower-case success result counts as success.
            find(s.play(recv("enhancement_data", "{'result':'success'}")), "sound ", "player.levelup");
            find(s.play(recv("enhancement_data", "{'result':'FAIL'}")), "sound ", "anvil.land");
        }

        @Test
        void deliveryCloseWinsOverCountWhichWinsOverTheView() {
            String view = recv("delivery_view", "{'view':{'title':'Teslimat'},'open':true}");
            ClientSession s = ClientSession.joined();
            find(s.play(view, "tick"), "screen ", "DeliveryScreen");
            // A view for a delivery screen that is already open opens nothing more.
            assertEquals(List.of(), s.play(view, "tick"), "an open delivery screen is not opened again");
            // close outranks count and view in one packet: the screen closes on receipt.
            find(s.play(recv("delivery_view", "{'close':true,'count':3}")), "screen ", "none");
            // The count 3 from that same closing packet is not shown in the quick menu.
            assertFalse(has(s.play("chat menuler", "render"), "text ", "Teslimat Kutusu ·"));
            s.play("key ESCAPE");
            // A view carrying a count stores the count and opens no screen.
            assertFalse(has(s.play(recv("delivery_view", "{'count':2,'view':{'title':'Teslimat'},'open':true}"), "tick"), "screen ", ""));
            // The stored count 2 now shows in the quick menu.
            find(s.play("chat menuler", "render"), "text ", "Teslimat Kutusu · 2");
        }

        @Test
        void setWaypointNaNClearsOnlyTheSameTrimmedName() {
            ClientSession s = ClientSession.joined();
            s.play("recv knglcraft:set_waypoint s:Köy d:40 d:64 d:0", "tick");
            // A NaN position for a different name leaves the Köy waypoint alone and sends nothing.
            assertEquals(List.of(), s.play("recv knglcraft:set_waypoint s:Başka d:NaN d:0 d:0", "tick"));
            // The padded name " Köy " matches once trimmed, so the waypoint is cleared and an
            // empty path is sent.
            assertEquals(List.of("sent knglcraft:waypoint_path t:"), s.play("recv knglcraft:set_waypoint s:\" Köy \" d:NaN d:0 d:0", "tick"));
        }
    }
}
