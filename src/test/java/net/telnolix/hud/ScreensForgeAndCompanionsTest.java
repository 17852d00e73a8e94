/*
 * Checks the forge, blacksmith, pet, fairy, scroll, dragon lair, dungeon, wardrobe, trade and
 * mount screens by driving a freshly joined ClientSession with scripted steps. Each test feeds a
 * view packet, mostly built with recv from a channel name and a body, and usually follows it with
 * a tick, then renders one frame and finds a text taken from that view. It then presses keys or
 * clicks drawn texts and checks what the client sends. The sent helper keeps only the outgoing
 * lines of play's output, so an empty list means the input was refused. No state is shared, since
 * every test builds its own session.
 */
package net.telnolix.hud;

import static net.telnolix.hud.ClientSession.find;
import static net.telnolix.hud.ClientSession.recv;
import static net.telnolix.hud.ClientSession.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The forge, companion and trade screens through the client: each opened from what the server sends, a text of its
 * view found in a frame, one action's payload (or command) sent, one input refused.
 */
class ScreensForgeAndCompanionsTest {

    /**
     * Opens the reforge screen from the open_screen word yukselt after the enhancement sheet has
     * arrived, so the sheet's single item at slot 0 is drawn.
     */
    @Test
    void reforgeOpensFromItsWordAndEnterSendsOneUpgradeWhileTheResultIsPending() {
        ClientSession s = ClientSession.joined();
        // The sheet lists exactly one item, which makes it the target of Enter. The play call runs
        // three steps in order: the data, the open request and a tick.
        s.play(recv("enhancement_data", "{'failstack':12,'sheet':{'failstack':12,'materials':{'cron':50,'stones':[]},"
                + "'items':[{'slot':0,'icon':'minecraft:iron_sword','name':'Demir Kılıç','level':'+7','next':'+8',"
                + "'rate':0.35,'rateText':'%35','stonesNeeded':1,'stoneName':'Kara Taş','stonesHave':20,'cronNeeded':0,"
                + "'cronHave':50,'pityCap':10,'durabilityCap':100,'gains':[]}]}}"),
                "recv knglcraft:open_screen s:yukselt", "tick");
        find(s.play("render"), "text ", "Demir Kılıç");
        // Two Enter presses yield exactly one command line, because the second press falls while
        // the first result is still pending and is dropped.
        assertEquals(List.of("sent command yukseltisle 0 0"), sent(s.play("key ENTER", "key ENTER")));
        // The announced result's message is what the flash shows.
        find(s.play(recv("enhancement_data", "{'success':true,'message':'+8 oldu'}"), "render"), "text ", "+8 oldu");
    }

    @Test
    void blacksmithBuysAnAffordableAmountAndRefusesTheOther() {
        ClientSession s = ClientSession.joined();
        // The balance is 1.250. The 1 AL row costs 100 with canAfford true, and the 10 AL row
        // costs 1.000 with canAfford false. The test rests on the canAfford flags the server
        // sends.
        s.play(recv("blacksmith_view", "{'open':true,'view':{'title':'USTA DEMİRCİ','balance':'1.250','tab':0,"
                + "'shop':{'icon':'minecraft:diamond','name':'Cron Taşı','price':'100','description':[],'tip':[],"
                + "'buys':[{'amount':1,'label':'1 AL','cost':'100','canAfford':true},"
                + "{'amount':10,'label':'10 AL','cost':'1.000','canAfford':false}],'product':0,'products':['Cron']}}}"),
                "tick");
        find(s.play("render"), "text ", "Cron Taşı");
        // Clicking the row marked canAfford false produces no output line at all.
        assertEquals(List.of(), sent(s.clickText("10 AL")));
        // The affordable row sends a BUY op whose arg is that row's amount, 1, wrapped in a view
        // action.
        find(s.clickText("1 AL"), "sent knglcraft:blacksmith_action", "{\"action\":\"view\",\"op\":\"BUY\",\"arg\":\"1\"}");
    }

    @Test
    void petNumberKeysSwitchOnlyToAnotherTab() {
        ClientSession s = ClientSession.joined();
        // The kennel page has two tabs, and the first, tab_kennel, is already selected.
        s.play(recv("pet_view", "{'open':true,'view':{'page':'kennel','title':'PETLER',"
                + "'tabs':[{'op':'tab_kennel','label':'Kulübe','selected':true,'tip':''},"
                + "{'op':'tab_settings','label':'Ayarlar','selected':false,'tip':''}],"
                + "'cards':[{'id':'p1','name':['Kedi'],'maxStage':5,'op':'view','tooltip':'Kedi'}]}}"), "tick");
        find(s.play("render"), "text ", "Kedi");
        // Key 1 points at the tab that is already selected, so nothing is sent.
        assertEquals(List.of(), sent(s.play("key 1")));
        // Key 2 picks the second tab, which is not selected, and sends its op alone as the
        // payload.
        assertEquals(List.of("sent knglcraft:pet_view_action {\"op\":\"tab_settings\"}"), sent(s.play("key 2")));
    }

    @Test
    void petSpeciesNumberKeysComeAfterTheTabsKeys() {
        ClientSession s = ClientSession.joined();
        // The species page has the same two tabs plus two species, kedi and kopek.
        s.play(recv("pet_view", "{'open':true,'view':{'page':'species','title':'TÜR SEÇ',"
                + "'tabs':[{'op':'tab_kennel','label':'Kulübe','selected':true,'tip':''},"
                + "{'op':'tab_settings','label':'Ayarlar','selected':false,'tip':''}],"
                + "'species':[{'id':'kedi','name':'Kedi','desc':[],'tip':''},{'id':'kopek','name':'Köpek','desc':[],'tip':''}]}}"),
                "tick");
        find(s.play("render"), "text ", "Köpek");
        // Keys 1 and 2 belong to the two tabs, so species keys start at 3. Key 4 selects the
        // second species, and Enter then sends choose with that species' id, kopek.
        assertEquals(List.of("sent knglcraft:pet_view_action {\"op\":\"choose\",\"species\":\"kopek\"}"),
                sent(s.play("key 4", "key ENTER")));
    }

    @Test
    void fairyEnterFeedsNothingWithoutCanFeedAndANumberKeySendsItsTab() {
        ClientSession s = ClientSession.joined();
        // The selected tab is Besle with canFeed false, and its reason line is the text the frame
        // must show.
        s.play(recv("fairy_view", "{'open':true,'view':{'title':'PERİ','tabs':[{'label':'Genel','selected':false},"
                + "{'label':'Besle','selected':true}],'feed':{'inventory':[],'total':'0 EXP','canFeed':false,"
                + "'reason':['Önce yem seç']}}}"), "tick");
        find(s.play("render"), "text ", "Önce yem seç");
        // With canFeed false, Enter sends no feed action.
        assertEquals(List.of(), sent(s.play("key ENTER")));
        // Key 1 targets the unselected first tab, Genel, and sends tab with the zero-based index 0
        // as a string.
        find(s.play("key 1"), "sent knglcraft:fairy_view_action", "{\"op\":\"tab\",\"arg\":\"0\"}");
    }

    @Test
    void scrollCombineSendsTheScrollIdThenCoolsDown() {
        ClientSession s = ClientSession.joined();
        // The scroll sheet has have equal to need and canCombine true, so combining is allowed.
        s.play(recv("scroll_combine_sheet", "{'open':true,'sheet':{'title':'PARŞÖMEN BİRLEŞTİRME',"
                + "'scrollId':'ancient_scroll_1','scrollName':'Kadim Parşömen I','shardName':'Parça','have':5,'need':5,"
                + "'info':[],'rewards':[],'counter':'5 / 5','status':'Hazır','canCombine':true}}"), "tick");
        find(s.play("render"), "text ", "Kadim Parşömen I");
        // Two Enter presses send exactly one action carrying the scrollId as an s: string. The
        // second press falls inside the cool-down.
        assertEquals(List.of("sent knglcraft:scroll_combine_action s:ancient_scroll_1"),
                sent(s.play("key ENTER", "key ENTER")));
    }

    @Test
    void dragonLairHatchNeedsAnEggAndSummonClosesTheScreen() {
        ClientSession s = ClientSession.joined();
        // The lair holds one dragon card, d1, and its hatch block has hasEgg false.
        s.play(recv("lair_view", "{'open':true,'view':{'title':'EJDERHA YUVASI',"
                + "'cards':[{'id':'d1','name':'Alev','state':1,'status':'Yuvada','level':5}],"
                + "'food':{'price1':'100','price8':'750'},'hatch':{'hasEgg':false,'full':false,'status':'Yumurtan yok'}}}"),
                "tick");
        find(s.play("render"), "text ", "Alev");
        // With no egg, the hatch key H sends nothing.
        assertEquals(List.of(), sent(s.play("key H")));
        // The click output is kept so that both the sent line and the screen change can be checked
        // in it.
        List<String> out = s.clickText("ÇAĞIR");
        // Summon carries the card's id as arg.
        find(out, "sent knglcraft:lair_view_action", "{\"op\":\"summon\",\"arg\":\"d1\"}");
        // Summoning also closes the screen, so the same output reports screen none.
        find(out, "screen ", "none");
    }

    @Test
    void dungeonGateStartsOnceThenTheEntryButtonWaits() {
        ClientSession s = ClientSession.joined();
        // The gate shows one solo normal card that is ready.
        s.play(recv("dungeon_view", "{'screen':'menu','open':true,'view':{'title':'MAHZEN KAPISI','open':true,"
                + "'cards':[{'mode':'solo','difficulty':'normal','name':'Tek · Normal','ready':true,'lines':[]}],"
                + "'party':[]}}"), "tick");
        find(s.play("render"), "text ", "Tek · Normal");
        // Clicking GİR sends start with the mode and difficulty copied from the card.
        find(s.clickText("GİR"), "sent knglcraft:dungeon_view_action",
                "{\"op\":\"start\",\"mode\":\"solo\",\"difficulty\":\"normal\"}");
        // A second GİR click sends nothing, because the entry button waits after the first start.
        assertEquals(List.of(), sent(s.clickText("GİR")));
    }

    @Test
    void wardrobeSyncsOnOpenEquipsFromTheDrawerAndPreviewNeedsAnEntrance() {
        ClientSession s = ClientSession.joined();
        // Opening the wardrobe by its word, before any data has arrived, is what triggers the
        // sync.
        s.play("recv knglcraft:open_screen s:gardırop");
        // The next tick asks the server for the sheet with request_sync.
        find(s.play("tick"), "sent knglcraft:wardrobe_action", "{\"action\":\"request_sync\"}");
        // The data needs no tick here. Its drawer holds one entry at invSlot 9.
        s.play(recv("wardrobe_data", "{'sheet':{'title':'GARDIROP','worn':'0 / 6','slots':[],'drawer':[{'invSlot':9,"
                + "'icon':'minecraft:elytra','label':'Efsanevi','key':'wings','name':'Ejder Kanadı','amount':1}]}}"));
        // After a render, key P sends nothing for this sheet.
        assertEquals(List.of(), sent(s.play("render", "key P")));
        // Clicking the drawer entry by name sends equip with slotIndex set to its invSlot, 9.
        find(s.clickText("Ejder Kanadı"), "sent knglcraft:wardrobe_action", "{\"action\":\"equip\",\"slotIndex\":9}");
    }

    @Test
    void tradeMoneyFieldStopsAt16CharactersAndEnterSendsIt() {
        ClientSession s = ClientSession.joined();
        // Here the own state is NOT_READY, so the money field can still be edited. The partner is
        // Veli, offering 500.
        s.play(recv("trade_view", "{'open':true,'view':{'title':'TAKAS','balance':'1.200','money':'0','inventory':[],"
                + "'self':{'name':'Sen','state':'NOT_READY','stateLabel':'Hazır değil','items':[],'money':'0'},"
                + "'partner':{'name':'Veli','state':'READY','stateLabel':'Hazır','items':[],'money':'500'},"
                + "'readyLabel':'HAZIR OL','confirmLabel':'ONAYLA','summary':'Alacağın: 500 altın'}}"), "tick");
        // The header text Veli ile is built from the partner's name.
        find(s.play("render"), "text ", "Veli ile");
        // After key G, the 20 typed digits are cut to the first 16, 1234567890123456, and Enter
        // sends that string as the money arg of a VIEW action.
        assertEquals(List.of("sent knglcraft:trade_action {\"action\":\"VIEW\",\"op\":\"money\",\"arg\":\"1234567890123456\"}"),
                sent(s.play("key G", "type 12345678901234567890", "key ENTER")));
    }

    @Test
    void tradeMoneyFieldTakesNoClickWhileTheOwnOfferIsReady() {
        ClientSession s = ClientSession.joined();
        // This is the same view except that self.state is READY. The extra render lays out the
        // frame so the click coordinates land on a drawn field.
        s.play(recv("trade_view", "{'open':true,'view':{'title':'TAKAS','balance':'1.200','money':'0','inventory':[],"
                + "'self':{'name':'Sen','state':'READY','stateLabel':'Hazır','items':[],'money':'0'},"
                + "'partner':{'name':'Veli','state':'READY','stateLabel':'Hazır','items':[],'money':'500'},"
                + "'readyLabel':'HAZIR OL','confirmLabel':'ONAYLA','summary':'Alacağın: 500 altın'}}"), "tick", "render");
        // A click at the field's position, then typing and Enter, sends nothing while the own
        // offer is ready.
        assertEquals(List.of(), sent(s.play("click 120 135", "type 500", "key ENTER")));
    }

    @Test
    void mountTradeEnterSkipsADisabledFirstActAndPSendsThePanelOp() {
        ClientSession s = ClientSession.joined();
        // The stable detail for h1 has two acts: ride with kind 3, and panel with kind 0.
        s.play(recv("mount_trade_view", "{'open':true,'view':{'mode':'stable','title':'AHIR','stable':{'slots':[],"
                + "'detail':{'id':'h1','title':'Rüzgar','hpLabel':'Can','hpValue':'400','bars':[],"
                + "'acts':[{'op':'ride','label':'BİN','kind':3},{'op':'panel','label':'PANEL','kind':0}]}}}}"), "tick");
        find(s.play("render"), "text ", "Rüzgar");
        // Enter would run the first act, but ride (kind 3) is disabled, so nothing is sent.
        assertEquals(List.of(), sent(s.play("key ENTER")));
        // Key P sends the panel op with the detail's id, h1, as arg.
        find(s.play("key P"), "sent knglcraft:mount_trade_view_action", "{\"op\":\"panel\",\"arg\":\"h1\"}");
    }

    @Test
    void mountSkillsActSendsItsOpAndRenameNeedsTheFlag() {
        ClientSession s = ClientSession.joined();
        // The panel has rename false and one summon act with kind 1.
        s.play(recv("mount_panel_view", "{'open':true,'view':{'kind':'horse','title':'Rüzgar','rename':false,"
                + "'badge':{'title':'T5 At'},'stats':[],'hp':{'label':'Can','value':'400'},'skills':[],'pages':1,"
                + "'acts':[{'op':'summon','label':'ÇAĞIR','kind':1}]}}"), "tick");
        find(s.play("render"), "text ", "T5 At");
        // With rename false, key R sends nothing.
        assertEquals(List.of(), sent(s.play("key R")));
        // The summon act sends its op with an empty arg, because this view carries no id.
        find(s.clickText("ÇAĞIR"), "sent knglcraft:mount_panel_view_action", "{\"op\":\"summon\",\"arg\":\"\"}");
    }
}
