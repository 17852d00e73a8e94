/*
 * Checks each mixin's visible effect by driving a fresh client session with text commands through
 * play and reading the lines it prints back. find fails the test when no printed line starts with
 * the prefix and contains the text, while has only answers yes or no. Each play call returns just
 * the lines printed by its own commands, but the session keeps its state between calls, so the
 * order of play calls within a test matters. Most tests start from joined(); the server list and
 * loading overlay tests use a plain session that has not joined.
 */
package net.telnolix.hud;

import static net.telnolix.hud.ClientSession.find;
import static net.telnolix.hud.ClientSession.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mixins' jobs, each through the client with knglcraft.mixins.json woven: the camera and aim, the keys and the
 * container screens, the world renderers, and the screens and lists the game loads.
 */
class MixinJobsTest {

    /**
     * Camera placement and field of view are read from the printed world camera line.
     */
    @Nested
    class CameraAndAim {
        @Test
        void backViewSitsOverTheRightShoulderAndStopsShortOfAWall() {
            // Both frames run in one session, so the position and back view set here also hold for
            // the block test below.
            ClientSession s = ClientSession.joined();
            // Facing +z the right is -x: 0.85 right and 0.18 up of the vanilla spot 4 blocks behind the eyes.
            find(s.play("pos 0.5 64 0.5", "camera back", "render"), "world camera", "-0.35,65.80,-3.50");
            // A block between the eyes and that spot brings the camera in front of its face (z -1).
            find(s.play("block 0 65 -2", "render"), "world camera", "0.21,65.68,-0.85");
        }

        @Test
        void zoomKeyNarrowsTheFieldOfView() {
            // The first frame counts 16 ms: 70 × (1 − 0.75 · (1 − e^(−22 · 0.016))) ≈ 54.4.
            find(ClientSession.joined().play("hold C", "render"), "world camera", "fov 54.4");
        }

        @Test
        void wheelZoomsWhileTheKeyIsHeldElseMovesTheHotbarSlot() {
            // One notch up makes the factor 4.6: 70 × (1 − (1 − 1/4.6) · (1 − e^(−22 · 0.016))) ≈ 53.7.
            List<String> zoomed = ClientSession.joined().play("hold C", "scroll 320 180 1", "render");
            // The narrower field of view shows that the wheel notch changed the zoom factor.
            find(zoomed, "world camera", "fov 53.7");
            // An empty text matches any hotbar line, so this asserts that no hotbar line was
            // printed at all.
            assertFalse(has(zoomed, "hotbar", ""));
            // A new session without C held gets the same notch as a hotbar move, and assertEquals
            // demands that this is the only printed line.
            assertEquals(List.of("hotbar 8"), ClientSession.joined().play("scroll 320 180 1"));
        }

        @Test
        void backViewAimsAlongTheCameraRayButReachesFromTheEyes() {
            // The position, camera mode and horses all carry over between the play calls below.
            ClientSession s = ClientSession.joined();
            // The horses stand on the shoulder camera's ray, beside the eyes' own look line; the aim is picked before
            // the camera moves, so the second frame aims from the shoulder.
            s.play("pos 0.5 64 0.5", "camera back", "horse 7 -0.35 64.5 6", "render", "render");
            // Each click is followed by a tick before the sent lines are checked.
            assertFalse(has(s.play("click 10 10", "tick"), "sent attack", ""), "5.3 blocks from the eyes: out of reach");
            // The second horse stands on the same ray at z 3, close enough to reach.
            s.play("horse 8 -0.35 64.5 3", "render");
            assertTrue(s.play("click 10 10", "tick").contains("sent attack horse"));
            // The same session with horse 8 still present sends no attack once the view is back in
            // first person.
            assertFalse(has(s.play("camera first", "render", "click 10 10", "tick"), "sent attack", ""), "first person aims from the eyes");
        }
    }

    @Nested
    class KeysAndContainers {
        @Test
        void dropKeyTriggersAbilitiesAndNeverDrops() {
            // assertEquals on the whole output means the key sends the trigger and nothing else,
            // with no drop.
            ClientSession s = ClientSession.joined();
            assertEquals(List.of("sent knglcraft:ability_trigger t:KEY_Q"), s.play("equip mainhand minecraft:paper", "key Q", "tick"));
            // SHIFT stays held for the mount check below, which only uses contains.
            assertTrue(s.play("hold LEFT_SHIFT", "key Q", "tick").contains("sent knglcraft:ability_trigger t:SHIFT_Q"));
            assertTrue(s.play("horse 7 2 64 2", "ride 7", "key Q", "tick").contains("sent knglcraft:mount_action {\"action\":\"skill_headbutt\"}"));
        }

        @Test
        void inventoryKeyWhileRidingOpensTheOwnInventoryWithoutAskingTheServer() {
            List<String> out = ClientSession.joined().play("horse 7 2 64 2", "ride 7", "key E", "tick");
            find(out, "screen ", "InventoryScreen");
            // Any packet line naming open_inventory would mean the server was asked.
            assertFalse(has(out, "sent packet", "open_inventory"));
        }

        @Test
        void dropKeyOverAContainerSlotThrowsNothing() {
            ClientSession s = ClientSession.joined();
            // move hovers the cursor over slot 0 without clicking, and render registers the hover.
            s.play("chest 1", "slot 0 minecraft:paper", "move 241 116", "render");
            assertFalse(has(s.play("key Q"), "sent container", "THROW"));
            // The paper is still drawn in its slot, so it was not thrown.
            find(s.play("render all"), "item 240,115", "minecraft:paper");
        }

        @Test
        void potionUseEndsWithASwingOtherItemsDoNot() {
            // The potion and paper cases use separate sessions so the item state of one cannot
            // leak into the other.
            assertTrue(ClientSession.joined().play("equip mainhand minecraft:potion", "click 10 10 1", "tick").contains("sent packet swing MAIN_HAND"));
            assertFalse(ClientSession.joined().play("equip mainhand minecraft:paper", "click 10 10 1", "tick").contains("sent packet swing MAIN_HAND"));
        }

        @Test
        void inventoryKeyKeepsAContainerOpenWhileTheCursorHoldsAStack() {
            ClientSession s = ClientSession.joined();
            // The click takes the paper onto the cursor.
            s.play("chest 1", "slot 0 minecraft:paper", "click 241 116");
            assertFalse(has(s.play("key E"), "screen ", "none"));
            // A second click puts the stack back, after which E closes the screen.
            find(s.play("click 241 116", "key E"), "screen ", "none");
        }

        @Test
        void taggedItemNamesGetTheirTierBorder() {
            // Slots 0 and 1 carry bracket tags and slot 2 has none.
            List<String> out = ClientSession.joined().play("chest 1", "slot 0 minecraft:paper \"★ [PEN] Kılıç\"",
                    "slot 1 minecraft:paper \"[TET] Balta\"", "slot 2 minecraft:paper \"Taş\"", "render all");
            // The checked fill positions are 18 px apart (239, 257, 275), one per slot from 0 to
            // 2.
            find(out, "fill 239,114", "2x2 #ffffd700");
            find(out, "fill 257,114", "18x1 #d0ef4444");
            assertFalse(has(out, "fill 275,114", ""), "an untagged name has no border");
        }
    }

    @Nested
    class WorldRenderers {
        @Test
        void ownLabelIsTheRpgPlateAndSneakingLowersIt() {
            ClientSession s = ClientSession.joined();
            List<String> standing = s.play("pos 0.5 64 0.5", "camera back", "render");
            // The plate is drawn as world text, and the vanilla nametag line must be absent.
            find(standing, "world text", "66.42,0.5 Lv.1 Player");
            assertFalse(has(standing, "world nametag", "Player"));
            // Sneaking moves the plate down by 0.30, from 66.42 to 66.12.
            find(s.play("hold LEFT_SHIFT", "tick", "render"), "world text", "66.12,0.5 Lv.1 Player");
        }

        @Test
        void namedMountGetsItsTextureAndHorns() {
            // The trailing word of the horse line is the mount's name.
            List<String> out = ClientSession.joined().play("horse 7 2 64 2 Közyele", "render");
            find(out, "world model", "horse_doom.png");
            find(out, "world part", "horns_doom.png");
        }

        @Test
        void bossMobGetsItsLargeBoxOnItsTick() {
            // 6 blocks tall: the name hangs 0.5 above that.
            find(ClientSession.joined().play("mob wither_skeleton 20 5 64 5 Vespera", "tick", "render"), "world nametag", "5.0,70.5,5.0 Vespera");
        }

        @Test
        void ownFairyIsHiddenOnlyInFirstPerson() {
            ClientSession s = ClientSession.joined();
            // Before the camera is switched, the frame holds no item_display entity.
            assertFalse(has(s.play("fairy 30 knglcraft:fairy/lumi", "render"), "world entity", "item_display"));
            // The back view draws the same fairy.
            find(s.play("camera back", "render"), "world entity", "item_display");
        }

        @Test
        void firstPersonHandIsNeverDarkerThanItsFloor() {
            // The hand reports 208/240 even though the light was set to 0 0.
            find(ClientSession.joined().play("light 0 0", "render"), "world hand", "light 208/240");
        }

        /**
         * The loop writes an equipment definition and a texture for two assets, and only outfit
         * gets the marker pixel.
         */
        @Test
        void armourWhoseTextureCarriesAnOutfitDrawsItsCubesInsteadOfThePlainLayer(@TempDir Path pack) throws IOException {
            // KNGL_OUTFIT_MOD=1 is set for the test run (pom.xml).
            for (String asset : List.of("outfit", "plain")) {
                Path equipment = Files.createDirectories(pack.resolve("assets/knglcraft/equipment"));
                Files.writeString(equipment.resolve(asset + ".json"), "{\"layers\":{\"humanoid\":[{\"texture\":\"knglcraft:" + asset + "\"}]}}");
                Path textures = Files.createDirectories(pack.resolve("assets/knglcraft/textures/entity/equipment/humanoid"));
                writeOutfitTexture(textures.resolve(asset + ".png"), asset.equals("outfit"));
            }
            ClientSession s = ClientSession.joined();
            // The pack is loaded first, then the back view makes the worn armour visible.
            s.play("pack " + pack, "camera back");
            // One cube with its six faces on the body.
            List<String> outfit = s.play("armor chest knglcraft:outfit", "render");
            find(outfit, "world geometry", "armor_cutout_no_cull");
            // 24 vertices are the six faces of one cube at four vertices each.
            find(outfit, "world geometry", " 24 vertices");
            // The outfit replaces the ordinary armour layer, so no world armor line is printed.
            assertFalse(has(outfit, "world armor", ""));
            List<String> plain = s.play("armor chest knglcraft:plain", "render");
            find(plain, "world armor", "humanoid knglcraft:textures/entity/equipment/humanoid/plain.png");
            // The unmarked texture draws only the plain layer.
            assertFalse(has(plain, "world geometry", ""));
        }

        /**
         * A 64×34 texture: the skin, then two data rows. The body's cube range holds cube 0; at word 54 that cube: centre
         * 0,6,0 and half extents 4,6,2 (8.8 fixed point offset by 128), the identity rotation, all six faces. The bottom
         * right pixels give colour mode 1, two data rows, format 2 and, when marked, the outfit marker.
         */
        private static void writeOutfitTexture(Path file, boolean marked) throws IOException {
            // Rows 0 to 31 are the 64×32 skin, and rows 32 and 33 are the two data rows.
            BufferedImage image = new BufferedImage(64, 34, BufferedImage.TYPE_INT_RGB);
            // The 62 words become the first 62 pixels of row 32.
            int[] words = new int[62];
            words[1] = 0x000001;
            // Eight words from index 54 describe the cube given in the doc comment, and words not
            // set here stay zero.
            System.arraycopy(new int[] {0x800086, 0x008000, 0x840086, 0x008200, 0x800080, 0x008000, 0xFFFF00, 0x3F0000}, 0, words, 54, 8);
            for (int i = 0; i < words.length; i++) image.setRGB(i, 32, words[i]);
            // Pixels 62 and 63 of row 33 are the bottom-right ones, and 63 is set only for the
            // marked texture.
            image.setRGB(62, 33, 0x010202);
            if (marked) image.setRGB(63, 33, 0x4B4E47);
            ImageIO.write(image, "png", file.toFile());
        }
    }

    @Nested
    class ScreensAndLists {
        @Test
        void pauseMenuGetsTheBronzeFrameOverItsBackgroundAndUnderItsButtons() {
            List<String> out = ClientSession.joined().play("key ESCAPE", "render all");
            // The printed order is the draw order, so list indexes compare layers.
            int frame = out.indexOf(find(out, "blit ", "knglcraft:pause/frame"));
            // The full-screen background comes before the frame.
            assertTrue(out.indexOf(find(out, "fill 0,0", "640x360")) < frame);
            // The button text comes after the frame.
            assertTrue(frame < out.indexOf(find(out, "text ", "Back to Game")));
        }

        @Test
        void chatTabsSwitchOnClickAndTheClanTabSendsAsKc() {
            ClientSession s = ClientSession.joined();
            s.play("chat");
            // clickText renders a frame and clicks inside the first text line containing the
            // label.
            assertTrue(s.clickText("Klan").contains("sound minecraft:ui.button.click"));
            // After the tab switch, a chat line goes out as a kc command.
            assertTrue(s.play("chat selam").contains("sent command kc selam"));
        }

        @Test
        void serverListGetsTheSampleServerFirstOrFixesTheSavedOneInPlace() {
            String sample = "server SampleServer 203.0.113.10:25565 ENABLED";
            // This session has not joined, since the server list is read before any join.
            ClientSession s = new ClientSession();
            // With only Lobby saved, the sample entry is put in front.
            assertEquals(List.of(sample, "server Lobby 198.51.100.7 PROMPT"), s.play("servers Lobby@198.51.100.7"));
            // A saved entry with a lowercase name and the sample address stays second and is
            // rewritten to the expected line.
            assertEquals(List.of("server Lobby 198.51.100.7 PROMPT", sample), s.play("servers Lobby@198.51.100.7 sampleserver@203.0.113.10"));
        }

        @Test
        void loadingOverlayDrawsTheDarkBackgroundFirst() {
            // getFirst takes the first printed line, so the dark fill must come before everything
            // else drawn.
            assertEquals("fill 0,0 640x360 #ff0b0d12", new ClientSession().play("loading 0.5", "render all").getFirst());
        }
    }
}
