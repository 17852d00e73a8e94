/*
 * Checks the processing, skill tree, journal, world boss, title, spot, quest, death, node war
 * result and name prompt screens by driving a freshly joined ClientSession. Each test sends a view
 * packet, usually followed by a tick, renders a frame to find one text from the view, and sends
 * one action payload or closes the screen locally. It then shows one input that sends nothing. For
 * titles and spots, the open_screen word itself sends an open request. Tests use has(out, "sent ",
 * "") to detect any outgoing line at all, and find to require one with a given channel and
 * payload.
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
 * The progress and world screens (processing, skill tree, journal, bosses, titles, spots, quests, death, node war
 * result) and the name prompts through the client: opened from what the server sends, a text of the view drawn,
 * one action's payload sent (or a local close), one input refused.
 */
class ScreensProgressAndWorldTest {

    /**
     * Checks that +1 sends a step of 1 and that the typed amount is sent as a change from the
     * current amount, not as an absolute value.
     */
    @Test
    void recipePlusOneSendsTheStepAndTheAmountBoxDropsLettersAndSendsTheDelta() {
        ClientSession s = ClientSession.joined();
        // The detail has amount 1 and max 16. The single input, Kütük, is marked enough.
        s.play("recv knglcraft:processing_view {\"open\":true,\"view\":{\"title\":\"İŞLEME\",\"skill\":\"Sv. 5\","
                + "\"tabs\":[{\"label\":\"Kesme\",\"count\":1,\"selected\":true,\"icon\":\"minecraft:iron_axe\"}],"
                + "\"recipes\":[{\"id\":\"plank\",\"icon\":\"minecraft:oak_planks\",\"name\":\"Tahta\",\"state\":0,"
                + "\"selected\":true,\"tooltip\":\"Tahta\",\"max\":16}],\"detail\":{\"icon\":\"minecraft:oak_planks\","
                + "\"name\":\"Tahta\",\"sub\":\"Kesme\",\"levelOk\":true,\"canMake\":\"16 kez\",\"inputs\":[{\"name\":\"Kütük\","
                + "\"need\":\"1\",\"have\":\"16\",\"enough\":true}],\"output\":\"4 Tahta\",\"timing\":\"2 sn\",\"amount\":1,"
                + "\"max\":16,\"total\":\"2 sn\",\"canStart\":true,\"startTip\":\"Başlat\"}}}", "tick");
        // The ingredients heading counts operations from the detail's amount, 1.
        find(s.play("render"), "text ", "MALZEMELER (1 işlem)");
        // The +1 button sends amount with arg 1, a change rather than a new total.
        find(s.clickText("+1"), "sent knglcraft:processing_view_action", "{\"op\":\"amount\",\"arg\":\"1\"}");
        // The amount box (right of −1) holds "1": "2a5" leaves 125, sent as the change from 1.
        find(s.play("click 350 305", "type 2a5", "key ENTER"), "sent knglcraft:processing_view_action",
                "{\"op\":\"amount\",\"arg\":\"124\"}");
    }

    @Test
    void skillTreeEnterUpgradesTheSkillAndResetWantsASecondClick() {
        ClientSession s = ClientSession.joined();
        // openScreen true opens the screen from the data itself. The single node slash has
        // canUpgrade true.
        s.play("recv knglcraft:mastery_data {\"openScreen\":true,\"sheet\":{\"title\":\"KILIÇ USTALIĞI\",\"banner\":\"Savaşçı\","
                + "\"category\":\"SWORD\",\"sp\":3,\"nodes\":[{\"id\":\"slash\",\"name\":\"Kesik\",\"row\":0,\"col\":1,\"level\":1,"
                + "\"max\":5,\"state\":2,\"canUpgrade\":true,\"canRefund\":true,\"prereqCol\":-1,\"parentLearned\":true,"
                + "\"tooltip\":\"Kesik\"}]}}", "tick");
        find(s.play("render"), "text ", "KILIÇ USTALIĞI");
        // Enter upgrades the only node, sending the sheet's category as weaponClass and the node's
        // id as skillId.
        find(s.play("key ENTER"), "sent knglcraft:mastery_upgrade", "{\"weaponClass\":\"SWORD\",\"skillId\":\"slash\"}");
        // The first SIFIRLA click only arms the reset, and ONAYLA sends it with the weapon class
        // alone.
        assertFalse(has(s.clickText("SIFIRLA"), "sent ", ""));
        find(s.clickText("ONAYLA"), "sent knglcraft:mastery_reset", "{\"weaponClass\":\"SWORD\"}");
    }

    @Test
    void journalClaimSendsThePageAndAVolumeRewardNotReadyIsOff() {
        ClientSession s = ClientSession.joined();
        // The page's claim act has kind 1, while the volume reward act has kind 3.
        s.play("recv knglcraft:adventure_view {\"open\":true,\"view\":{\"title\":\"KÂŞİF DEFTERİ\",\"volumes\":[{\"id\":\"v1\","
                + "\"numeral\":\"I\",\"state\":1,\"selected\":true}],\"volumeReward\":{\"op\":\"volume_claim\",\"label\":"
                + "\"CİLT ÖDÜLÜ\",\"kind\":3,\"tip\":\"\"},\"volumeTitle\":\"Başlangıç\",\"volumeProgress\":\"1 / 1\","
                + "\"pages\":[{\"id\":\"p1\",\"title\":\"İlk av\",\"state\":\"Ödül hazır\",\"color\":15779686,\"selected\":true}],"
                + "\"detail\":{\"id\":\"p1\",\"title\":\"İlk av\",\"story\":[\"Ormanda kurtlar var.\"],\"objectives\":[],"
                + "\"reward\":[\"+1 AP\"],\"claim\":{\"op\":\"claim\",\"label\":\"ÖDÜLÜ AL\",\"kind\":1,\"tip\":\"\"},"
                + "\"items\":[]},\"volumeItems\":[]}}", "tick");
        find(s.play("render"), "text ", "Ormanda kurtlar var.");
        // The claim sends its op with the page id p1 as arg and an i of 0.
        find(s.clickText("ÖDÜLÜ AL"), "sent knglcraft:adventure_view_action", "{\"op\":\"claim\",\"arg\":\"p1\",\"i\":0}");
        // The kind 3 volume reward sends nothing when clicked.
        assertFalse(has(s.clickText("CİLT ÖDÜLÜ"), "sent ", ""));
    }

    @Test
    void bossDayTabSendsTheDayAndTheSelectedDayOrAMissingDigitSendsNothing() {
        ClientSession s = ClientSession.joined();
        // There are two day tabs: Tümü is selected and Pzt is today. There is one boss, kzarka.
        s.play("recv knglcraft:boss_view {\"open\":true,\"view\":{\"title\":\"WORLD BOSS TAKVİMİ\",\"clock\":\"14:05\","
                + "\"days\":[{\"label\":\"Tümü\",\"selected\":true},{\"label\":\"Pzt\",\"today\":true}],\"bosses\":[{\"id\":"
                + "\"kzarka\",\"name\":\"Kzarka\",\"status\":\"\",\"state\":0,\"stats\":\"Lv 60\",\"selected\":true,"
                + "\"nextMs\":7200000,\"slots\":[960]}],\"detail\":{\"name\":\"Kzarka\",\"status\":\"Bekleniyor\",\"state\":0,"
                + "\"hp\":1.0,\"stats\":[],\"times\":[],\"loot\":[]},\"weekMinute\":845}}", "tick");
        // The list heading shows the boss count, 1.
        find(s.play("render"), "text ", "BOSSLAR · 1");
        // Clicking Pzt sends day with its tab index, 1, as a string.
        find(s.clickText("Pzt"), "sent knglcraft:boss_view_action", "{\"op\":\"day\",\"arg\":\"1\"}");
        // The two outputs are joined so that one check covers both inputs.
        List<String> out = s.clickText("Tümü");
        // Key 5 has no matching day tab, since there are only two, so nothing is sent.
        out.addAll(s.play("key 5"));
        assertFalse(has(out, "sent ", ""));
    }

    @Test
    void bossBannerNamesTheWaitingBossWithAKnownTimeBeforeAnUnscheduledOne() {
        ClientSession s = ClientSession.joined();
        // Nouver comes first with nextMs -1, and Kzarka comes second with nextMs 7200000.
        s.play("recv knglcraft:boss_view {\"open\":true,\"view\":{\"title\":\"WORLD BOSS TAKVİMİ\",\"clock\":\"14:05\","
                + "\"days\":[],\"bosses\":[{\"id\":\"nouver\",\"name\":\"Nouver\",\"state\":0,\"nextMs\":-1},"
                + "{\"id\":\"kzarka\",\"name\":\"Kzarka\",\"state\":0,\"nextMs\":7200000}],\"weekMinute\":845}}", "tick");
        List<String> out = s.play("render");
        // The banner line at 32,61 names Kzarka. The waiting boss with a known time wins over the
        // unscheduled one listed before it.
        assertTrue(out.contains("text 32,61 Kzarka"), out::toString);
    }

    @Test
    void titlesOpenAskTheServerEnterTogglesAndALockedTitleCannotBeWorn() {
        ClientSession s = ClientSession.joined();
        // The open_screen word alone sends an open request with an empty arg.
        find(s.play("recv knglcraft:open_screen s:titles"), "sent knglcraft:title_view_action", "{\"op\":\"open\",\"arg\":\"\"}");
        // There are two cards: slayer in state 2 at 100 / 100, and fisher in state 0 at 3 / 50.
        s.play("recv knglcraft:title_view {\"open\":true,\"view\":{\"title\":\"UNVANLAR\",\"summary\":\"1 / 47 açık\","
                + "\"category\":0,\"tabs\":[{\"label\":\"Tümü\",\"unlocked\":1,\"total\":47,\"selected\":true}],\"cards\":["
                + "{\"id\":\"slayer\",\"name\":\"Kurt Avcısı\",\"color\":10209131,\"state\":2,\"progress\":\"100 / 100\","
                + "\"fraction\":1.0,\"tooltip\":\"\",\"cat\":1,\"desc\":\"100 kurt öldür\"},{\"id\":\"fisher\",\"name\":"
                + "\"Balıkçı\",\"color\":7259872,\"state\":0,\"progress\":\"3 / 50\",\"fraction\":0.06,\"tooltip\":\"\","
                + "\"cat\":2,\"desc\":\"50 balık tut\"}],\"equipped\":\"Kurt Avcısı\",\"hasEquipped\":true}}", "tick");
        find(s.play("render"), "text ", "100 kurt öldür");
        // Enter toggles slayer, the card shown first, by its id.
        find(s.play("key ENTER"), "sent knglcraft:title_view_action", "{\"op\":\"toggle\",\"arg\":\"slayer\"}");
        // Selecting the state 0 card makes it the target of Enter.
        s.clickText("Balıkçı");
        // Enter on that locked title sends nothing.
        assertFalse(has(s.play("render", "key ENTER"), "sent ", ""));
    }

    @Test
    void spotsOpenAskTheServerAFilterTabSendsItsIndexAndTheActiveOneSendsNothing() {
        ClientSession s = ClientSession.joined();
        // The spot screen also requests its view as soon as it is opened by word.
        find(s.play("recv knglcraft:open_screen s:spots"), "sent knglcraft:spot_view_action", "{\"op\":\"open\",\"arg\":\"\"}");
        s.play("recv knglcraft:spot_view {\"open\":true,\"view\":{\"title\":\"AV BÖLGELERİ\",\"apDp\":\"AP 120 / DP 150\","
                + "\"filter\":0,\"detailTab\":0,\"spots\":[{\"id\":\"wolf_den\",\"name\":\"Kurt İni\",\"tag\":\"Uygun\","
                + "\"tagColor\":10209131,\"selected\":true,\"tooltip\":\"\",\"minAp\":100,\"minDp\":120,\"capAp\":180,"
                + "\"region\":\"Velia\",\"fit\":1}],\"detail\":{\"id\":\"wolf_den\",\"name\":\"Kurt İni\",\"sub\":\"Velia\","
                + "\"stats\":[],\"statColors\":[],\"lore\":[\"Kurtların yuvası.\"],\"mobs\":[],\"drops\":[]}}}", "tick");
        find(s.play("render"), "text ", "Kurtların yuvası.");
        // The ÖNERİLEN tab sends filter with index 1, because the view's active filter is 0.
        find(s.clickText("ÖNERİLEN"), "sent knglcraft:spot_view_action", "{\"op\":\"filter\",\"arg\":\"1\"}");
        // TÜMÜ is the active filter, so clicking it sends nothing.
        assertFalse(has(s.clickText("TÜMÜ"), "sent ", ""));
    }

    @Test
    void questActionSendsItsOpAndTheSelectedTabKeySendsNothing() {
        ClientSession s = ClientSession.joined();
        // The detail's act is abandon with kind 2, and the only tab, active, is selected.
        s.play("recv knglcraft:quest_view {\"open\":true,\"view\":{\"title\":\"GÖREV GÜNLÜĞÜ\",\"count\":\"1 / 5\",\"tabs\":["
                + "{\"id\":\"active\",\"label\":\"Aktif\",\"count\":1,\"selected\":true}],\"cards\":[{\"id\":\"q1\",\"badge\":"
                + "\"ANA\",\"badgeColor\":15779686,\"icon\":\"minecraft:iron_sword\",\"title\":\"Kurt avı\",\"status\":\"Devam\","
                + "\"progress\":\"3 / 10\",\"fraction\":0.3,\"bar\":true,\"selected\":true,\"tooltip\":\"\"}],\"detail\":{\"id\":"
                + "\"q1\",\"type\":\"Ana görev\",\"difficulty\":\"Kolay\",\"title\":\"Kurt avı\",\"lore\":[\"Köylüler korkuyor.\"],"
                + "\"objective\":[],\"progress\":\"3 / 10\",\"fraction\":0.3,\"bar\":true,\"coin\":\"500\",\"exp\":\"1.200\","
                + "\"item\":[],\"act\":{\"op\":\"abandon\",\"label\":\"BIRAK\",\"kind\":2,\"tip\":\"\"},\"rewards\":[]}}}", "tick");
        find(s.play("render"), "text ", "Köylüler korkuyor.");
        // The act sends its op with the detail's id, q1, as arg.
        find(s.clickText("BIRAK"), "sent knglcraft:quest_view_action", "{\"op\":\"abandon\",\"arg\":\"q1\"}");
        // Key 1 targets the tab that is already selected, so nothing is sent.
        assertFalse(has(s.play("key 1"), "sent ", ""));
    }

    @Test
    void deathPicksNothingDuringTheWaitThenOnceItIsOver() {
        ClientSession s = ClientSession.joined();
        // The view body is shared by both packets, and only waitSeconds differs. It has one
        // enabled option, velia.
        String view = "\"title\":\"ÖLDÜN\",\"subtitle\":\"\",\"intro\":\"Doğuş yerini seç.\",\"seconds\":20,\"fallback\":\"köy\","
                + "\"options\":[{\"kind\":\"NODE\",\"id\":\"velia\",\"title\":\"Velia\",\"detail\":\"En yakın köy\","
                + "\"button\":\"DOĞ\",\"enabled\":true,\"preferred\":true}]";
        s.play("recv knglcraft:death_view {\"screen\":\"death\",\"view\":{" + view + ",\"waitSeconds\":3}}");
        // The countdown text is built from waitSeconds, here 3.
        find(s.play("render"), "text ", "Yeniden doğuş: 3 sn");
        // Escape is swallowed and the card cannot be picked while the wait runs.
        assertFalse(has(s.play("key ESCAPE", "key 1"), "sent ", ""));
        // A new packet with waitSeconds 0 ends the wait.
        s.play("recv knglcraft:death_view {\"screen\":\"death\",\"view\":{" + view + ",\"waitSeconds\":0}}");
        // Key 1 picks the first option and sends respawn with its kind and id.
        find(s.play("key 1"), "sent knglcraft:death_view_action", "{\"op\":\"respawn\",\"kind\":\"NODE\",\"id\":\"velia\"}");
    }

    @Test
    void nodeWarResultListsTheRewardConditionsAndClosesWithoutSending() {
        ClientSession s = ClientSession.joined();
        // The result has win false and rewardDenied true, with one condition.
        s.play("recv knglcraft:nodewar_view {\"screen\":\"result\",\"view\":{\"win\":false,\"node\":\"Balenos\",\"holder\":"
                + "\"Kartal\",\"outcome\":\"Node düştü\",\"reward\":\"Yok\",\"clans\":[{\"name\":\"Kartal\",\"kills\":12}],"
                + "\"top\":\"Ali\",\"duration\":\"25 dk\",\"rewardDenied\":true,\"conditions\":[\"10 dk katıl\"]}}", "tick");
        List<String> frame = s.play("render");
        // YENİLGİ is not in the payload, so it is the heading the screen draws for win false.
        find(frame, "text ", "YENİLGİ");
        // Each condition is drawn with a bullet prefix.
        find(frame, "text ", "• 10 dk katıl");
        // KAPAT closes the screen locally, and the same output shows no sent line.
        List<String> out = s.clickText("KAPAT");
        find(out, "screen ", "none");
        assertFalse(has(out, "sent ", ""));
    }

    @Test
    void namePromptsSendTheirOwnPayloadAndRefuseAShortName() {
        ClientSession s = ClientSession.joined();
        // The register prompt starts from the current text Ab, which is two letters.
        s.play("recv knglcraft:mount_trade_view {\"register\":{\"current\":\"Ab\"}}", "tick");
        find(s.play("render"), "text ", "YENİ AT TESCİLİ");
        // Two letters are refused, so Enter sends nothing.
        assertFalse(has(s.play("key ENTER"), "sent ", ""));
        // Typing appends to the current text, and the three-letter Abc is sent as register_name.
        find(s.play("type c", "key ENTER"), "sent knglcraft:mount_trade_view_action", "{\"op\":\"register_name\",\"arg\":\"Abc\"}");
        // The foal prompt carries an id, and Enter sends it together with the unchanged current
        // text.
        s.play("recv knglcraft:mount_trade_view {\"name\":{\"id\":\"foal1\",\"current\":\"Tay\"}}", "tick");
        find(s.play("key ENTER"), "sent knglcraft:mount_trade_view_action", "{\"op\":\"foal_name\",\"id\":\"foal1\",\"arg\":\"Tay\"}");
        // The lair packet opens a rename prompt for dragon d1.
        s.play("recv knglcraft:lair_view {\"name\":{\"id\":\"d1\",\"current\":\"Ejder\"}}", "tick");
        List<String> out = s.play("key ENTER");
        find(out, "sent knglcraft:lair_view_action", "{\"op\":\"rename\",\"id\":\"d1\",\"arg\":\"Ejder\"}");
        // find returns the first line that matches, which here is exactly the close line.
        assertEquals("screen none", find(out, "screen ", ""));
    }
}
