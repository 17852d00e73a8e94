/*
 * Sets up the client side of a Fabric mod: key mappings, the wire formats of every payload in both
 * directions, a receiver for each clientbound payload, world render and block-attack hooks, a tick
 * handler, one HUD layer and connection handlers. Most receivers parse the payload's JSON and
 * either store a snapshot in one of the static volatile fields here or hand a view object to a
 * screen class. When the JSON asks for it, a receiver also stores a screen factory in
 * pendingScreenOpen. The end-of-tick handler takes that factory, clears the field and runs it, so
 * only the last request stored before a tick ends is acted on. The HUD layer and the public
 * getters read the stored snapshots. resetAllClientStates swaps them for fresh objects on both
 * join and disconnect, so no state carries over between sessions.
 */
package net.telnolix.hud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.telnolix.hud.overlay.WeaponState;
import net.telnolix.hud.overlay.BossHudNetwork;
import net.telnolix.hud.overlay.BossHudRenderer;
import net.telnolix.hud.overlay.StatusEffectHud;
import net.telnolix.hud.overlay.CastBarHud;
import net.telnolix.hud.overlay.CharacterStagePayload;
import net.telnolix.hud.overlay.ChatMessagePayload;
import net.telnolix.hud.overlay.ClanUpdatePayload;
import net.telnolix.hud.overlay.ClanData;
import net.telnolix.hud.overlay.ComboState;
import net.telnolix.hud.overlay.ComboBannerRenderer;
import net.telnolix.hud.overlay.HudRenderer;
import net.telnolix.hud.overlay.CrosshairRenderer;
import net.telnolix.hud.overlay.DailyRewardInfo;
import net.telnolix.hud.overlay.DailyRewardClaimPayload;
import net.telnolix.hud.overlay.DailyRewardScreen;
import net.telnolix.hud.overlay.DailyRewardPayload;
import net.telnolix.hud.overlay.DeathViewActionPayload;
import net.telnolix.hud.overlay.DeathViewPayload;
import net.telnolix.hud.overlay.DeliveryViewActionPayload;
import net.telnolix.hud.overlay.DeliveryViewPayload;
import net.telnolix.hud.overlay.LairViewPayload;
import net.telnolix.hud.overlay.LairNetworking;
import net.telnolix.hud.overlay.HudUpdatePayload;
import net.telnolix.hud.overlay.FairyActionPayload;
import net.telnolix.hud.overlay.FairyDataPayload;
import net.telnolix.hud.overlay.FairyViewPayload;
import net.telnolix.hud.overlay.AlmanacViewPayload;
import net.telnolix.hud.overlay.FishermanActionPayload;
import net.telnolix.hud.overlay.FishermanViewPayload;
import net.telnolix.hud.overlay.FishingQtePayload;
import net.telnolix.hud.overlay.GoalViewPayload;
import net.telnolix.hud.overlay.LangPayload;
import net.telnolix.hud.overlay.Localization;
import net.telnolix.hud.overlay.ActionPayload;
import net.telnolix.hud.overlay.ViewPayload;
import net.telnolix.hud.overlay.LeaderboardScreen;
import net.telnolix.hud.overlay.LeaderboardActionPayload;
import net.telnolix.hud.overlay.LeaderboardView;
import net.telnolix.hud.overlay.LeaderboardViewPayload;
import net.telnolix.hud.overlay.ItemNotificationFeed;
import net.telnolix.hud.overlay.LootNotifyPayload;
import net.telnolix.hud.overlay.MarketState;
import net.telnolix.hud.overlay.MarketBinPricesPayload;
import net.telnolix.hud.overlay.MarketOrderbookPayload;
import net.telnolix.hud.overlay.MarketUpdatePayload;
import net.telnolix.hud.overlay.CharacterSkills;
import net.telnolix.hud.overlay.MasteryDataPayload;
import net.telnolix.hud.overlay.SkillTreeScreen;
import net.telnolix.hud.overlay.MasteryUpgradePayload;
import net.telnolix.hud.overlay.MarkerState;
import net.telnolix.hud.overlay.WorldMapScreen;
import net.telnolix.hud.overlay.ZoneUpdatePayload;
import net.telnolix.hud.overlay.PackRenderer;
import net.telnolix.hud.overlay.SpawnRadiusRenderer;
import net.telnolix.hud.overlay.PolyDebugSyncPayload;
import net.telnolix.hud.overlay.PolyModePayload;
import net.telnolix.hud.overlay.AreaEditorActionPayload;
import net.telnolix.hud.overlay.AreaEditorViewPayload;
import net.telnolix.hud.overlay.MountActionPayload;
import net.telnolix.hud.overlay.MountPanelViewPayload;
import net.telnolix.hud.overlay.MountTradeViewPayload;
import net.telnolix.hud.overlay.PlayerInfoCache;
import net.telnolix.hud.overlay.NodeWarViewActionPayload;
import net.telnolix.hud.overlay.NodeWarViewPayload;
import net.telnolix.hud.overlay.PartyState;
import net.telnolix.hud.overlay.AdventureViewPayload;
import net.telnolix.hud.overlay.PartyUpdatePayload;
import net.telnolix.hud.overlay.PauseInfoPayload;
import net.telnolix.hud.overlay.PauseMenuRenderer;
import net.telnolix.hud.overlay.PetViewPayload;
import net.telnolix.hud.overlay.ProcessingViewPayload;
import net.telnolix.hud.overlay.QuestViewPayload;
import net.telnolix.hud.overlay.RigManager;
import net.telnolix.hud.overlay.RigSyncPayload;
import net.telnolix.hud.overlay.OpenScreenPayload;
import net.telnolix.hud.overlay.ScrollCombinePayload;
import net.telnolix.hud.overlay.AnimPosePayload;
import net.telnolix.hud.overlay.SheetPayload;
import net.telnolix.hud.overlay.HudSettings;
import net.telnolix.hud.overlay.SettingsPayload;
import net.telnolix.hud.overlay.SettingsOpenPayload;
import net.telnolix.hud.overlay.EquipmentShopPayload;
import net.telnolix.hud.overlay.EquipmentViewPayload;
import net.telnolix.hud.overlay.VendorActionPayload;
import net.telnolix.hud.overlay.VendorScreen;
import net.telnolix.hud.overlay.VendorShopView;
import net.telnolix.hud.overlay.VendorViewPayload;
import net.telnolix.hud.overlay.SkillBarController;
import net.telnolix.hud.overlay.PoseSync;
import net.telnolix.hud.overlay.SpotViewPayload;
import net.telnolix.hud.overlay.PlayerCharacter;
import net.telnolix.hud.overlay.StatsUpdatePayload;
import net.telnolix.hud.overlay.VitalsPayload;
import net.telnolix.hud.overlay.TargetHealthView;
import net.telnolix.hud.overlay.TargetHpPayload;
import net.telnolix.hud.overlay.TitleState;
import net.telnolix.hud.overlay.TitlePayload;
import net.telnolix.hud.overlay.TitleScreen;
import net.telnolix.hud.overlay.TitleViewModel;
import net.telnolix.hud.overlay.TitleViewPayload;
import net.telnolix.hud.overlay.TradeClosePayload;
import net.telnolix.hud.overlay.TradeScreen;
import net.telnolix.hud.overlay.TradeView;
import net.telnolix.hud.overlay.TradePayload;
import net.telnolix.hud.overlay.HudPanelRenderer;
import net.telnolix.hud.overlay.QuickMenuScreen;
import net.telnolix.hud.overlay.WalletHud;
import net.telnolix.hud.overlay.WingRenderLayer;
import net.telnolix.hud.overlay.OwnWingPayload;
import net.telnolix.hud.overlay.WardrobeActionPayload;
import net.telnolix.hud.overlay.WardrobeDataPayload;
import net.telnolix.hud.overlay.WardrobeLookPayload;
import net.telnolix.hud.overlay.WaypointNavigator;
import net.telnolix.hud.overlay.WaypointPathPayload;
import net.telnolix.hud.overlay.WaypointRoutePayload;
import net.telnolix.hud.overlay.SetWaypointPayload;
import net.telnolix.hud.overlay.WaypointRenderer;
import net.telnolix.hud.overlay.EnhancementSimulation;
import net.telnolix.hud.overlay.EnhancementDataPayload;
import net.telnolix.hud.overlay.WebshopActionPayload;
import net.telnolix.hud.overlay.WebshopViewPayload;
import net.telnolix.hud.overlay.WikiCursorHud;
import net.telnolix.hud.overlay.WikiPayload;
import net.telnolix.hud.overlay.BattlePassUpdatePayload;
import net.telnolix.hud.overlay.BattlePassData;
import net.telnolix.hud.overlay.BlacksmithActionPayload;
import net.telnolix.hud.overlay.BlacksmithViewPayload;
import net.telnolix.hud.overlay.BossScreen;
import net.telnolix.hud.overlay.BossViewActionPayload;
import net.telnolix.hud.overlay.BossViewState;
import net.telnolix.hud.overlay.BossViewPayload;
import net.telnolix.hud.overlay.Telegraph;
import net.telnolix.hud.overlay.TelegraphRenderer;
import net.telnolix.hud.overlay.TelegraphClearPayload;
import net.telnolix.hud.overlay.TelegraphCreatePayload;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.HorseInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entry point: key mappings, payload types and receivers, world render hooks,
 * the HUD layer and the per-session client state.
 */
@Environment(EnvType.CLIENT)
public class KnglCraftHudMod implements ClientModInitializer {
    /**
     * Shared logger under the tag shown in log output; it is public, so other classes can log
     * under the same name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("KNGLCraftHUD");
    /**
     * One Gson instance maps payload JSON onto the model classes for every receiver here. For
     * empty input Gson.fromJson returns null rather than throwing, which is why receivers check
     * parsed != null before storing a result.
     */
    private static final Gson GSON = new Gson();

    /**
     * Latest weapon and skill HUD state from HudUpdatePayload. It starts as null and becomes null
     * again on reset, so HudRenderer.render receives null until the first update of a session
     * arrives. The EnhancementDataPayload receiver writes the failstack into it only while it is
     * non-null.
     */
    private static volatile WeaponState currentData = null;
    /**
     * Character stats snapshot. StatsUpdatePayload replaces the whole object, while VitalsPayload
     * changes fields of whichever object is current when its queued task runs. volatile makes each
     * replacement visible to any thread that reads the field next.
     */
    private static volatile PlayerCharacter clientStats = new PlayerCharacter();
    /**
     * BattlePass snapshot. Each BattlePassUpdatePayload that parses to a non-null object replaces
     * it, and other classes read it through getClientBattlePassData.
     */
    private static volatile BattlePassData clientBattlePassData = new BattlePassData();
    /**
     * Market snapshot. It is replaced whole by each MarketUpdatePayload; bin prices and market
     * views are kept elsewhere, in MarketTooltips and MarketScreen.
     */
    private static volatile MarketState clientMarketData = new MarketState();
    /**
     * Party snapshot. It is replaced on each PartyUpdatePayload and handed straight to
     * PartyHudRenderer by the HUD layer every frame.
     */
    private static volatile PartyState clientPartyData = new PartyState();
    /**
     * Clan snapshot. It is replaced on each ClanUpdatePayload and read by other classes through
     * getClientClanData.
     */
    private static volatile ClanData clientClanData = new ClanData();
    /**
     * Target health view. Unlike most snapshots it is updated in place through update(...) by
     * TargetHpPayload, and the HUD layer passes it to LevelHud every frame.
     */
    private static volatile TargetHealthView clientTargetData = new TargetHealthView();
    /**
     * Loot notification feed. Each LootNotifyPayload is appended to it in place; the object is
     * only swapped for a new, empty one on reset.
     */
    private static volatile ItemNotificationFeed clientLootData = new ItemNotificationFeed();
    /**
     * Combo guide state, changed in place by start/stop from ComboGuidePayload and drawn by
     * ComboBannerRenderer unless SkillBarController hides the banner.
     */
    private static volatile ComboState clientComboData = new ComboState();
    /**
     * Daily reward snapshot. It is replaced on each DailyRewardPayload, which also opens or
     * rebuilds DailyRewardScreen.
     */
    private static volatile DailyRewardInfo clientDailyRewardData = new DailyRewardInfo();
    /**
     * Title state. TitlePayload loads data into the existing object through load(...) instead of
     * replacing it, so a reference taken before the packet still sees the new data.
     */
    private static volatile TitleState clientTitleData = new TitleState();
    /** Screen open deferred to the end of the next client tick. */
    private static volatile Runnable pendingScreenOpen = null;

    /** Debounce for the quick menu key toggle. */
    private static long lastAltToggleTime = 0;

    /**
     * Key category registered under the knglcraft:hud identifier. All four key mappings below, and
     * the skill bar edit key registered by SkillBarController, are placed in it.
     */
    public static final KeyMapping.Category HUD_KEY_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("knglcraft", "hud"));
    /** Quick menu toggle — default Left-Alt. */
    public static KeyMapping quickMenuKey;
    /** Fairy panel key — default P. */
    public static KeyMapping fairyKey;
    /** World map key — default M. */
    public static KeyMapping mapKey;
    /** Auto-walk toggle — default N. */
    public static KeyMapping autoWalkKey;

    /** Throttle for the mounted flame cone shortcut (sneak + inventory key). */
    private static long lastFlameConeKeyTime = 0;
    /**
     * While true, the HUD layer returns before drawing anything. CharacterStagePayload sets it and
     * resetAllClientStates clears it, so a new session never starts inside the stage.
     */
    private static volatile boolean inCharacterStage = false;

    /**
     * Read by other classes; inside this class the HUD layer reads the field directly.
     */
    public static boolean isInCharacterStage() {
        return inCharacterStage;
    }

    /**
     * Only flips the flag. The CharacterStagePayload receiver that calls it switches the camera
     * itself right afterwards.
     */
    public static void setInCharacterStage(boolean inCharacterStage) {
        KnglCraftHudMod.inCharacterStage = inCharacterStage;
    }

    /**
     * Work happens in a fixed order: tooltips, key mappings, payload types inside their own try,
     * receivers, world hooks, chat hooks, the tick handler, the HUD layer, then connection events.
     * The payload types are registered before the receivers that use their ids. Nothing is sent
     * from here; the first packets go out from the JOIN handler.
     */
    @Override
    public void onInitializeClient() {
        // Item tooltips
        net.telnolix.hud.overlay.MarketTooltips.registerTooltips();
        // Tooltip hooks for market and gear items. MarketTooltips later receives bin prices from
        // the MarketBinPricesPayload receiver.
        net.telnolix.hud.overlay.GearTooltips.register();

        LOGGER.info("[KNGLCraft HUD] Initializing Custom Skill Cooldown, Character Stats & BattlePass Mod v2.0.0...");

        // Each mapping is registered through KeyMappingHelper so it appears in the controls menu
        // under HUD_KEY_CATEGORY and can be rebound. The fields are static so the tick handler can
        // drain their clicks; it null-checks each one before use.
        fairyKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.knglcraft.fairy", InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_P,
                HUD_KEY_CATEGORY));
        mapKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.knglcraft.map", InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_M,
                HUD_KEY_CATEGORY));
        autoWalkKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.knglcraft.auto_walk", InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_N,
                HUD_KEY_CATEGORY));
        // Unlike the other keys, clicks on this one pass a 200 ms debounce in the tick handler
        // before they toggle the quick menu.
        quickMenuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.knglcraft.quick_menu", InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_LEFT_ALT,
                HUD_KEY_CATEGORY));
        // Two controllers register their own keys; the skill bar edit key shares this mod's
        // category.
        SkillBarController.registerEditKey(HUD_KEY_CATEGORY);
        net.telnolix.hud.overlay.ZoomController.registerKey();

        // Payload registration has its own try/catch so a failure here does not
        // abort the rest of the client setup below.
        try {
            // Each call binds a payload id to its codec for one direction: clientboundPlay for
            // packets the server sends, serverboundPlay for packets this client sends through
            // ClientPlayNetworking.send. All calls share one try, so an exception from any of them
            // skips every registration after it. The error is only logged, and setup then
            // continues with the receivers.
            PayloadTypeRegistry.clientboundPlay().register(HudUpdatePayload.ID, HudUpdatePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(StatsUpdatePayload.ID, StatsUpdatePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(VitalsPayload.ID, VitalsPayload.CODEC);
            // Serverbound only; this class never sends it, so it is registered here for senders
            // elsewhere in the mod.
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.StatsAllocatePayload.ID, net.telnolix.hud.overlay.StatsAllocatePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(BattlePassUpdatePayload.ID, BattlePassUpdatePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.BattlePassClaimPayload.ID, net.telnolix.hud.overlay.BattlePassClaimPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(MarketUpdatePayload.ID, MarketUpdatePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(MarketBinPricesPayload.ID, MarketBinPricesPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(MarketOrderbookPayload.ID, net.telnolix.hud.overlay.MarketOrderbookPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(net.telnolix.hud.overlay.MarketViewPayload.ID, net.telnolix.hud.overlay.MarketViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.MarketActionPayload.ID, net.telnolix.hud.overlay.MarketActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(TradePayload.ID, TradePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(TradeClosePayload.ID, TradeClosePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.TradeActionPayload.ID, net.telnolix.hud.overlay.TradeActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(TelegraphCreatePayload.ID, TelegraphCreatePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(TelegraphClearPayload.ID, TelegraphClearPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(PartyUpdatePayload.ID, PartyUpdatePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(ClanUpdatePayload.ID, ClanUpdatePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.ClanLogoPixelsPayload.ID, net.telnolix.hud.overlay.ClanLogoPixelsPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.ClanCreatePayload.ID, net.telnolix.hud.overlay.ClanCreatePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.ClanQuestActionPayload.ID, net.telnolix.hud.overlay.ClanQuestActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.ClanBankDepositPayload.ID, net.telnolix.hud.overlay.ClanBankDepositPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.ClanMemberActionPayload.ID, net.telnolix.hud.overlay.ClanMemberActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(ZoneUpdatePayload.ID, ZoneUpdatePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(TargetHpPayload.ID, TargetHpPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(LootNotifyPayload.ID, LootNotifyPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(PauseInfoPayload.ID, PauseInfoPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(MasteryDataPayload.ID, MasteryDataPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(MasteryUpgradePayload.ID, MasteryUpgradePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.MasteryDowngradePayload.ID, net.telnolix.hud.overlay.MasteryDowngradePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.MasteryResetPayload.ID, net.telnolix.hud.overlay.MasteryResetPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.MasteryAssignSlotPayload.ID, net.telnolix.hud.overlay.MasteryAssignSlotPayload.CODEC);
            // The ability trigger type is registered serverbound; the sending side lives outside
            // this class.
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.AbilityTriggerPayload.ID, net.telnolix.hud.overlay.AbilityTriggerPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(net.telnolix.hud.overlay.ComboGuidePayload.ID, net.telnolix.hud.overlay.ComboGuidePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(DailyRewardPayload.ID, DailyRewardPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(DailyRewardClaimPayload.ID, DailyRewardClaimPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(LeaderboardViewPayload.ID, LeaderboardViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(LeaderboardActionPayload.ID, LeaderboardActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(TitlePayload.ID, TitlePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(TitleViewPayload.ID, TitleViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.TitleViewActionPayload.ID, net.telnolix.hud.overlay.TitleViewActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(net.telnolix.hud.overlay.NametagSyncPayload.ID, net.telnolix.hud.overlay.NametagSyncPayload.CODEC);
            // ViewPayload carries the knowledge view, and its serverbound counterpart
            // ActionPayload is registered on the next call.
            PayloadTypeRegistry.clientboundPlay().register(ViewPayload.ID, ViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(ActionPayload.ID, ActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(SpotViewPayload.ID, SpotViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.SpotViewActionPayload.ID, net.telnolix.hud.overlay.SpotViewActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(SetWaypointPayload.ID, SetWaypointPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(WaypointRoutePayload.ID, WaypointRoutePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.MountActionPayload.ID, net.telnolix.hud.overlay.MountActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(EquipmentViewPayload.ID, EquipmentViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(EquipmentShopPayload.ID, EquipmentShopPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(VendorViewPayload.ID, VendorViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(VendorActionPayload.ID, VendorActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(BlacksmithViewPayload.ID, BlacksmithViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(BlacksmithActionPayload.ID, BlacksmithActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(WebshopViewPayload.ID, WebshopViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(WebshopActionPayload.ID, WebshopActionPayload.CODEC);
            // WaypointPathPayload is serverbound only; it travels from client to server even
            // though the waypoint packets around it come from the server.
            PayloadTypeRegistry.serverboundPlay().register(WaypointPathPayload.ID, WaypointPathPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(FairyDataPayload.ID, FairyDataPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(FairyActionPayload.ID, FairyActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(FairyViewPayload.ID, FairyViewPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(AlmanacViewPayload.ID, AlmanacViewPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(ProcessingViewPayload.ID, ProcessingViewPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(LairViewPayload.ID, LairViewPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(MountTradeViewPayload.ID, MountTradeViewPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(MountPanelViewPayload.ID, MountPanelViewPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(PetViewPayload.ID, PetViewPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(QuestViewPayload.ID, QuestViewPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(GoalViewPayload.ID, GoalViewPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(AdventureViewPayload.ID, AdventureViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.AdventureViewActionPayload.ID, net.telnolix.hud.overlay.AdventureViewActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.GoalViewActionPayload.ID, net.telnolix.hud.overlay.GoalViewActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(DeliveryViewPayload.ID, DeliveryViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(DeliveryViewActionPayload.ID, DeliveryViewActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.QuestViewActionPayload.ID, net.telnolix.hud.overlay.QuestViewActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.PetViewActionPayload.ID, net.telnolix.hud.overlay.PetViewActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.MountPanelActionPayload.ID, net.telnolix.hud.overlay.MountPanelActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.MountTradeViewActionPayload.ID, net.telnolix.hud.overlay.MountTradeViewActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.DragonLairActionPayload.ID, net.telnolix.hud.overlay.DragonLairActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.ProcessingViewActionPayload.ID, net.telnolix.hud.overlay.ProcessingViewActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.AlmanacViewActionPayload.ID, net.telnolix.hud.overlay.AlmanacViewActionPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.FairyViewActionPayload.ID, net.telnolix.hud.overlay.FairyViewActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(FishermanViewPayload.ID, FishermanViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(FishermanActionPayload.ID, FishermanActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(EnhancementDataPayload.ID, EnhancementDataPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(PolyModePayload.ID, PolyModePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(PolyDebugSyncPayload.ID, PolyDebugSyncPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(OpenScreenPayload.ID, OpenScreenPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(ChatMessagePayload.ID, ChatMessagePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(FishingQtePayload.ID, FishingQtePayload.CODEC);

            // Wardrobe actions go out; data and look updates come in. WardrobeLookPayload carries
            // a raw byte array, which ArmorLook decodes.
            PayloadTypeRegistry.serverboundPlay().register(WardrobeActionPayload.ID, WardrobeActionPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(WardrobeDataPayload.ID, WardrobeDataPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(WardrobeLookPayload.ID, WardrobeLookPayload.CODEC);

            PayloadTypeRegistry.clientboundPlay().register(OwnWingPayload.ID, OwnWingPayload.CODEC);

            PayloadTypeRegistry.clientboundPlay().register(BossViewPayload.ID, BossViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(BossViewActionPayload.ID, BossViewActionPayload.CODEC);

            PayloadTypeRegistry.clientboundPlay().register(DeathViewPayload.ID, DeathViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(DeathViewActionPayload.ID, DeathViewActionPayload.CODEC);

            PayloadTypeRegistry.clientboundPlay().register(AreaEditorViewPayload.ID, AreaEditorViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(AreaEditorActionPayload.ID, AreaEditorActionPayload.CODEC);

            PayloadTypeRegistry.clientboundPlay().register(NodeWarViewPayload.ID, NodeWarViewPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(NodeWarViewActionPayload.ID, NodeWarViewActionPayload.CODEC);

            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.InventoryOpenPayload.ID, net.telnolix.hud.overlay.InventoryOpenPayload.CODEC);

            // The challenge id is registered clientbound here. The response id is registered
            // serverbound further down, and both come from AuthPayloads.
            PayloadTypeRegistry.clientboundPlay().register(net.telnolix.hud.overlay.AuthPayloads.CHALLENGE_ID, net.telnolix.hud.overlay.AuthPayloads.ChallengePayload.CODEC);

            PayloadTypeRegistry.clientboundPlay().register(CharacterStagePayload.ID, CharacterStagePayload.CODEC);

            // Wiki messages use the same id and codec in both directions, so one record type is
            // used both to send to the server and to receive from it.
            PayloadTypeRegistry.clientboundPlay().register(WikiPayload.ID, WikiPayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(WikiPayload.ID, WikiPayload.CODEC);

            PayloadTypeRegistry.clientboundPlay().register(AnimPosePayload.ID, AnimPosePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(RigSyncPayload.ID, RigSyncPayload.CODEC);

            // Serverbound type of the reply that the challenge receiver sends in both of its
            // branches.
            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.AuthPayloads.RESPONSE_ID, net.telnolix.hud.overlay.AuthPayloads.ResponsePayload.CODEC);
            PayloadTypeRegistry.serverboundPlay().register(ScrollCombinePayload.ID, ScrollCombinePayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(SettingsOpenPayload.ID, SettingsOpenPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(LangPayload.ID, LangPayload.CODEC);
            // These classes register their own payload types. Because they run inside the same
            // try, a failure in one of them also skips the registrations that follow it.
            net.telnolix.hud.overlay.WalletHud.registerPayloadType();
            BossHudNetwork.registerPayloads();
            SkillBarController.registerPayloads();
            CastBarHud.registerPayloads();
            LairNetworking.registerPayloads();

            PayloadTypeRegistry.serverboundPlay().register(net.telnolix.hud.overlay.SettingsPayload.ID, net.telnolix.hud.overlay.SettingsPayload.CODEC);
            PayloadTypeRegistry.clientboundPlay().register(SheetPayload.ID, SheetPayload.CODEC);

            // Only reached if no registration above threw.
            LOGGER.info("[KNGLCraft HUD v2.0.0] S2C & C2S Payload types registered.");
        } catch (Exception e) {
            // After a failure some types may already be registered and others not; receivers are
            // still set up for all of them below.
            LOGGER.error("[KNGLCraft HUD v2.0.0] Error registering payload types", e);
        }

        // Security challenge: answer with the signed session, platform hash and mod list.
        ClientPlayNetworking.registerGlobalReceiver(net.telnolix.hud.overlay.AuthPayloads.CHALLENGE_ID, (payload, context) -> {
            // Decoding, parsing and building the reply all run inside this try. Any exception is
            // logged and no reply is sent for that challenge.
            try {
                // The six JSON property names come from AuthStrings.decode at run time. The same
                // names are used both to read the incoming challenge and to write the reply, so
                // they must match what the server uses.
                String nK = net.telnolix.hud.overlay.AuthStrings.decode(net.telnolix.hud.overlay.AuthStrings.S_NONCE);
                String sK = net.telnolix.hud.overlay.AuthStrings.decode(net.telnolix.hud.overlay.AuthStrings.S_SESSION);
                String kK = net.telnolix.hud.overlay.AuthStrings.decode(net.telnolix.hud.overlay.AuthStrings.S_KNGLCRAFT_SESSION);
                String mK = net.telnolix.hud.overlay.AuthStrings.decode(net.telnolix.hud.overlay.AuthStrings.S_MODS);
                String hK = net.telnolix.hud.overlay.AuthStrings.decode(net.telnolix.hud.overlay.AuthStrings.S_HASH);
                String gK = net.telnolix.hud.overlay.AuthStrings.decode(net.telnolix.hud.overlay.AuthStrings.S_SIG);
                // The challenge JSON is parsed once into a tree and first handed to
                // ClientHandshake to decide which reply format applies.
                JsonObject root = GSON.fromJson(payload.json(), JsonObject.class);
                // Two reply formats exist. If ClientHandshake.isVersion2 accepts the root,
                // ClientHandshake builds the whole reply and the older path below is never
                // reached.
                if (net.telnolix.hud.overlay.ClientHandshake.isVersion2(root)) {
                    JsonObject resp = net.telnolix.hud.overlay.ClientHandshake.buildAuthResponse(root);
                    if (resp == null) {
                        // Server signature could not be verified: send nothing.
                        LOGGER.warn("[KNGLCraft HUD] Sunucunun güvenlik imzası doğrulanamadı; mod kimliği gönderilmedi.");
                        return;
                    }
                    // The reply is sent through execute on the client thread; resp is effectively
                    // final, so the lambda can capture it.
                    context.client().execute(() -> ClientPlayNetworking.send(new net.telnolix.hud.overlay.AuthPayloads.ResponsePayload(resp.toString())));
                    return;
                }
                // Older path: the value under the nK key becomes the nonce. If the key is missing,
                // an empty string is used in its place and is both signed with and echoed back.
                String nonce = root.has(nK) ? root.get(nK).getAsString() : "";
                // The session comes from a JVM system property whose name is kK. When that
                // property is not set, the literal "none" is sent and signed instead.
                String session = System.getProperty(kK, "none");
                // The platform value from AuthStrings.jarSha256 is included in the signed string
                // and also sent as a field of its own.
                String plat = net.telnolix.hud.overlay.AuthStrings.jarSha256();
                List<String> modIds = new ArrayList<>();
                JsonArray modArr = new JsonArray();
                // Each loaded mod id goes into two collections. modArr keeps FabricLoader's order
                // for the JSON array, while modIds is sorted below for the signed string, so the
                // signature does not depend on the order in which mods were loaded.
                for (ModContainer mc : FabricLoader.getInstance().getAllMods()) {
                    String id = mc.getMetadata().getId();
                    modIds.add(id);
                    modArr.add(id);
                }
                Collections.sort(modIds);
                // The signed text is plat, session and the sorted comma-joined ids, separated by
                // colons, with the nonce as the first argument. Example: plat H, no session
                // property, mods loaded as [b, a] gives the text "H:none:a,b".
                String sig = net.telnolix.hud.overlay.AuthStrings.hmacSha256Hex(nonce, plat + ":" + session + ":" + String.join(",", modIds));
                // The reply echoes the nonce and session, adds the platform value and the
                // signature, and appends the mod list in its unsorted order, all under the decoded
                // property names.
                JsonObject out = new JsonObject();
                out.addProperty(nK, nonce);
                out.addProperty(sK, session);
                out.addProperty(hK, plat);
                out.addProperty(gK, sig);
                out.add(mK, modArr);
                // Like the other branch, the send is queued on the client thread rather than made
                // from inside the receiver.
                context.client().execute(() -> ClientPlayNetworking.send(new net.telnolix.hud.overlay.AuthPayloads.ResponsePayload(out.toString())));
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling security auth challenge", e);
            }
        });
        // NodeWarClient does all parsing and screen handling itself; this receiver only forwards
        // the JSON and the client instance.
        ClientPlayNetworking.registerGlobalReceiver(NodeWarViewPayload.ID, (payload, context) -> {
            net.telnolix.hud.overlay.NodeWarClient.handleViewPacket(payload.json(), context.client());
        });
        // LairNetworking adds its own receivers for the types it registered above. The
        // LairViewPayload receiver is registered separately further down.
        LairNetworking.registerReceivers();
        // Death view packets go straight to DeathViewHandler, which is given the client so it can
        // schedule screen work itself.
        ClientPlayNetworking.registerGlobalReceiver(DeathViewPayload.ID, (payload, context) -> {
            net.telnolix.hud.overlay.DeathViewHandler.handleScreenPacket(payload.json(), context.client());
        });
        // Area editor replies are handed to AreaEditorSender together with the client.
        ClientPlayNetworking.registerGlobalReceiver(AreaEditorViewPayload.ID, (payload, context) -> {
            net.telnolix.hud.overlay.AreaEditorSender.handleResponse(payload.json(), context.client());
        });

        // This is the view pattern most receivers below follow. Parse the root, deserialize
        // root.view into the screen's static view, and if root.open is true, store a factory in
        // pendingScreenOpen. The view is stored whether or not open is set. If root has no view,
        // Gson turns the missing element into null, and null is what gets stored.
        ClientPlayNetworking.registerGlobalReceiver(BossViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                BossScreen.setView(GSON.fromJson(root.get("view"), BossViewState.class));
                // open must be a JSON boolean, or getAsBoolean throws and the error is logged
                // after the view has already been stored. A later request in the same tick
                // overwrites this one, because pendingScreenOpen holds a single Runnable.
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new BossScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing boss view", e);
            }
        });

        // Same view pattern as the boss view, storing SpotScreenData in SpotScreen.
        ClientPlayNetworking.registerGlobalReceiver(SpotViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                net.telnolix.hud.overlay.SpotScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.SpotScreenData.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.SpotScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing spot view", e);
            }
        });

        // Same view pattern; ViewPayload feeds KnowledgeScreen, which the OpenScreenPayload ids
        // for knowledge open through KnowledgeScreen.openView instead.
        ClientPlayNetworking.registerGlobalReceiver(ViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                net.telnolix.hud.overlay.KnowledgeScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.KnowledgeView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.KnowledgeScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing knowledge view", e);
            }
        });

        // Same view pattern for the title view model. Plain title data arrives separately through
        // TitlePayload.
        ClientPlayNetworking.registerGlobalReceiver(TitleViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                TitleScreen.setView(GSON.fromJson(root.get("view"), TitleViewModel.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new TitleScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing title view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(TitlePayload.ID, (payload, context) -> {
            try {
                // getClientTitleData creates a TitleState if the field is null, and load fills
                // that object in place.
                getClientTitleData().load(payload.json());
                // The title data is loaded first, so isOpenUi sees the new packet's flag.
                // Opening goes through TitleScreen.openTitles directly, not through
                // pendingScreenOpen.
                if (getClientTitleData().isOpenUi()) {
                    // TitleScreen.openTitles is called straight from the receiver, not at the end
                    // of a tick like the other screens.
                    TitleScreen.openTitles();
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling TitlePayload", e);
            }
        });

        // Nametag sync caches one player's display data by UUID. The uuid field is required: if it
        // is absent, the call throws; if it is malformed, UUID.fromString throws. Either error is
        // logged and nothing is cached.
        ClientPlayNetworking.registerGlobalReceiver(net.telnolix.hud.overlay.NametagSyncPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Every other field is optional. Strings default to empty, level defaults to 1,
                // and pvp is true only when present and true. Example: {"uuid":…,"pvp":true}
                // caches empty names, level 1 and pvp on.
                PlayerInfoCache.putEntryWithPvp(UUID.fromString(root.get("uuid").getAsString()),
                        root.has("characterName") ? root.get("characterName").getAsString() : "",
                        root.has("familyName") ? root.get("familyName").getAsString() : "",
                        root.has("characterLevel") ? root.get("characterLevel").getAsInt() : 1,
                        root.has("characterClass") ? root.get("characterClass").getAsString() : "",
                        root.has("clanTag") ? root.get("clanTag").getAsString() : "",
                        root.has("clanId") ? root.get("clanId").getAsString() : "",
                        root.has("clanLogoUrl") ? root.get("clanLogoUrl").getAsString() : "",
                        root.has("clanLogoHex") ? root.get("clanLogoHex").getAsString() : "",
                        root.has("equippedTitle") ? root.get("equippedTitle").getAsString() : "",
                        root.has("pvp") && root.get("pvp").getAsBoolean());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling PlayerNametagSyncPayload", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(WaypointRoutePayload.ID, (payload, context) -> {
            // The route replaces whatever WaypointNavigator holds, applied on the client thread.
            context.client().execute(() -> WaypointNavigator.applyServerRoute(payload.route()));
        });

        // A NaN x clears the waypoint with the given name; otherwise it sets a new one.
        ClientPlayNetworking.registerGlobalReceiver(SetWaypointPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // Clearing only happens if a waypoint is active and its name equals the trimmed
                // payload name. Example: with active waypoint "Mine", a clear for " Mine " removes
                // it, while a clear for "Cave" changes nothing. Only the payload side is trimmed.
                if (Double.isNaN(payload.x())) {
                    if (WaypointNavigator.hasWaypoint() && payload.name().trim().equals(WaypointNavigator.getWaypointName())) {
                        WaypointNavigator.clearWaypoint();
                    }
                    return;
                }
                // Any x that is not NaN sets the waypoint, replacing the active one. The lock
                // sound plays at volume 1.0 and pitch 1.2, and only while a player exists.
                WaypointNavigator.applyWaypoint(payload.name(), payload.x(), payload.y(), payload.z());
                if (context.client().player != null) {
                    context.client().player.playSound(SoundEvents.LODESTONE_COMPASS_LOCK, 1.0F, 1.2F);
                }
            });
        });

        // Same view pattern for LeaderboardScreen. The leaderboard id in OpenScreenPayload uses
        // LeaderboardScreen.requestOpen instead.
        ClientPlayNetworking.registerGlobalReceiver(LeaderboardViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                LeaderboardScreen.setView(GSON.fromJson(root.get("view"), LeaderboardView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new LeaderboardScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing leaderboard view", e);
            }
        });

        // Pause menu diagnostic lines from the server
        ClientPlayNetworking.registerGlobalReceiver(PauseInfoPayload.ID, (payload, context) -> {
            // The lines replace the previous ones and stay until resetAllClientStates clears them.
            net.telnolix.hud.overlay.PauseMenuRenderer.setInfoLines(payload.lines());
        });

        ClientPlayNetworking.registerGlobalReceiver(LootNotifyPayload.ID, (payload, context) -> {
            try {
                // Each loot packet is appended to the feed. The getter recreates the feed if the
                // field is null, so a packet never lands on a null field.
                getClientLootData().add(payload);
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling LootNotificationPayload", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(PolyModePayload.ID, (payload, context) -> {
            try {
                // Only MarkerState's poly flag changes here. The outline and attack hooks below
                // ask MarkerState.isPolyOrIslandZone on every call.
                MarkerState.setPolyMode(payload.enabled());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling PolyModePayload", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(PolyDebugSyncPayload.ID, (payload, context) -> {
            try {
                // Visibility is set before the packs load. If loadPacks throws, the new visibility
                // stays in effect while the error is logged.
                PackRenderer.visible = payload.enabled();
                net.telnolix.hud.overlay.PackRenderer.loadPacks(payload.jsonPacks());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling PolyDebugSyncPayload", e);
            }
        });

        // Server command asking the client to open one of the mod's screens
        ClientPlayNetworking.registerGlobalReceiver(OpenScreenPayload.ID, (payload, context) -> {
            try {
                // The id is lowercased and trimmed before matching. Example: " MAP " matches the
                // map case.
                String screenId = payload.screenId().toLowerCase().trim();
                LOGGER.info("[KNGLCraft HUD] Received ScreenOpenPayload for id: {}", screenId);

                // Unknown ids fall into the empty default and do nothing. Most cases store a
                // factory in pendingScreenOpen, but the knowledge, spot, leaderboard and title ids
                // call the screen's own static opener straight away.
                switch (screenId) {
                    case "map", "harita" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.WorldMapScreen());
                    // Several aliases open the same screen. The CharacterScreen built here uses
                    // its default constructor, unlike the stats:N case below, which passes a tab.
                    case "stats", "profile", "profil", "karakter", "c", "p" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.CharacterScreen());
                    case "mastery", "skills", "beceriler", "k" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.SkillTreeScreen());
                    case "battlepass", "bp", "pass" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.BattlePassScreen());
                    case "market", "pazar", "ah" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.MarketScreen());
                    case "clan", "klan", "g" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.ClanScreen());
                    // The digit after "clan:" is at index 5, and subtracting '0' turns it into a
                    // tab number. Example: "clan:3" gives '3'-'0' = 3 and opens ClanScreen(3).
                    // Only digits 0 to 5 are listed, so "clan:6" falls to the default.
                    case "clan:0", "clan:1", "clan:2", "clan:3", "clan:4", "clan:5" -> {
                        int idx = screenId.charAt(5) - '0';
                        KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.ClanScreen(idx));
                    }
                    case "daily", "gunluk" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.DailyRewardScreen());
                    // The wardrobe aliases open PreviewRenderer as the screen.
                    case "wardrobe", "gardırop", "gardirob", "gardarop" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.PreviewRenderer());
                    case "enhance", "yukselt", "demirci", "blacksmith" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.ReforgeScreen());
                    // enhance_fs opens ReforgeScreen through its boolean constructor with true,
                    // while enhance and its aliases use the default constructor.
                    case "enhance_fs", "fslistem" -> KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.ReforgeScreen(true));
                    case "knowledge", "bilgi", "ekoloji", "h" -> net.telnolix.hud.overlay.KnowledgeScreen.openView();
                    case "spots", "spot", "spotlar", "grind" -> net.telnolix.hud.overlay.SpotScreen.open();
                    case "leaderboard", "top", "siralama" -> net.telnolix.hud.overlay.LeaderboardScreen.requestOpen();
                    case "titles", "unvan", "rozet", "title" -> net.telnolix.hud.overlay.TitleScreen.openTitles();
                    // The digit after "stats:" is at index 6. Example: "stats:2" gives tab 2. Only
                    // tabs 0 to 2 are accepted; any other digit falls to the default.
                    case "stats:0", "stats:1", "stats:2" -> {
                        int tab = screenId.charAt(6) - '0';
                        KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.CharacterScreen(tab));
                    }
                    // These three ids open the same QuickMenuScreen that the chat hooks and the
                    // quick menu key open.
                    case "uimode", "menuler", "paneller" -> KnglCraftHudMod.pendingScreenOpen =
                            () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.QuickMenuScreen());
                    case "scroll_combine", "scroll", "parşömen", "parsomon", "birlestir" -> KnglCraftHudMod.pendingScreenOpen =
                            () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.ScrollCombineScreen());
                    default -> { }
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling ScreenOpenPayload", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(TargetHpPayload.ID, (payload, context) -> {
            try {
                // Updates the target view in place with the entity id, level, current and max HP,
                // the night flag and the name.
                getClientTargetData().update(
                        payload.entityId(),
                        payload.level(),
                        payload.currentHp(),
                        payload.maxHp(),
                        payload.nightBuffed(),
                        payload.name()
                );
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling TargetHudPayload", e);
            }
        });

        // Receive Telegraph create command
        ClientPlayNetworking.registerGlobalReceiver(TelegraphCreatePayload.ID, (payload, context) -> {
            try {
                // The telegraph is keyed by the payload id, so a second create with the same id
                // replaces the first.
                TelegraphRenderer.ACTIVE_TELEGRAPHS.put(payload.id(), new Telegraph(payload));
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing TelegraphCreatePayload", e);
            }
        });

        // Receive Telegraph clear command
        ClientPlayNetworking.registerGlobalReceiver(TelegraphClearPayload.ID, (payload, context) -> {
            try {
                // Removal is by id. An id with no active telegraph changes nothing, and the reset
                // handler clears them all.
                TelegraphRenderer.ACTIVE_TELEGRAPHS.remove(payload.id());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing TelegraphClearPayload", e);
            }
        });

        // World rendering hooks
        LevelRenderEvents.COLLECT_SUBMITS.register((context) -> {
            TelegraphRenderer.render(context);
            WaypointRenderer.renderWaypoints(context);
            SpawnRadiusRenderer.render(context);
            PackRenderer.renderPacks(context);
            net.telnolix.hud.overlay.EntityModelRenderer.render(context);
        });

        // The vanilla block outline is only drawn while isPolyOrIslandZone() holds.
        LevelRenderEvents.BEFORE_BLOCK_OUTLINE.register((context, state) -> {
            // Returning true lets the vanilla outline draw and false suppresses it, so outside
            // those zones no block outline appears.
            if (MarkerState.isPolyOrIslandZone()) {
                return true;
            }
            return false;
        });

        // Left clicks on blocks: vanilla handling while isPolyOrIslandZone() holds,
        // otherwise attack the entity on the crosshair ray and cancel the block hit.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            // PASS leaves the vanilla block hit and block breaking as they are in those zones.
            if (MarkerState.isPolyOrIslandZone()) {
                return InteractionResult.PASS;
            }
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            // The attack needs player, level and gameMode all present. Without any of them, the
            // block hit is still cancelled, but nothing is attacked.
            if (client.player != null && client.level != null && client.gameMode != null) {
                // Find entity under crosshair, even if it's behind a tree leaf / hole block
                net.minecraft.world.entity.Entity entity = raycastEntityBehindFoliage(client, 4.5);
                // Only when the ray finds an entity does the client attack it and swing the hand
                // that triggered the block hit. With no entity, nothing is swung.
                if (entity != null) {
                    client.gameMode.attack(client.player, entity);
                    client.player.swing(hand);
                }
            }
            // Outside those zones every left click on a block ends here, so blocks cannot be hit
            // there whether or not an entity was attacked.
            return InteractionResult.FAIL;
        });

        // Receive skill cooldown updates from Server
        ClientPlayNetworking.registerGlobalReceiver(HudUpdatePayload.ID, (payload, context) -> {
            try {
                // A parse error or a null result keeps the previous state, so one bad packet does
                // not blank the skill HUD.
                WeaponState parsed = GSON.fromJson(payload.json(), WeaponState.class);
                if (parsed != null) {
                    currentData = parsed;
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing HudData JSON", e);
            }
        });

        // HP/mana updates applied onto the current stats object
        ClientPlayNetworking.registerGlobalReceiver(VitalsPayload.ID, (payload, context) -> {
            // The mana notice goes to SkillBarController as soon as the packet arrives, before the
            // vitals themselves are applied on the client thread.
            SkillBarController.onManaUpdate();
            // clientStats is read when the task runs, not when the packet arrives. If a full stats
            // replacement was queued earlier, these vitals land on the new object.
            context.client().execute(() -> payload.applyTo(clientStats));
        });

        // Receive character stats updates from Server
        ClientPlayNetworking.registerGlobalReceiver(StatsUpdatePayload.ID, (payload, context) -> {
            try {
                PlayerCharacter parsed = GSON.fromJson(payload.json(), PlayerCharacter.class);
                if (parsed != null) {
                    // As with vitals, SkillBarController is told right away, while the replacement
                    // is queued on the client thread. Packets are applied in the order they
                    // arrive.
                    SkillBarController.onManaUpdate();
                    context.client().execute(() -> {
                        clientStats = parsed;
                    });
                    // Debug-level only. The DEX label prints getAgility.
                    LOGGER.debug("[KNGLCraft HUD] Received stats update for {}: STR={}, DEX={}",
                            parsed.getUsername(), parsed.getStrength(), parsed.getAgility());
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing ClientPlayerStatsData JSON", e);
            }
        });

        // Receive BattlePass updates from Server
        ClientPlayNetworking.registerGlobalReceiver(BattlePassUpdatePayload.ID, (payload, context) -> {
            try {
                BattlePassData parsed = GSON.fromJson(payload.json(), BattlePassData.class);
                if (parsed != null) {
                    // Replaced straight away rather than through execute; volatile makes the new
                    // object visible to the next reader.
                    clientBattlePassData = parsed;
                    LOGGER.info("[KNGLCraft HUD] Received BattlePass update for {}: Level={}, XP={}",
                            parsed.getUsername(), parsed.getTier(), parsed.getXp());
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing ClientBattlePassData JSON", e);
            }
        });

        // Receive Market updates from Server
        ClientPlayNetworking.registerGlobalReceiver(MarketUpdatePayload.ID, (payload, context) -> {
            try {
                MarketState parsed = GSON.fromJson(payload.json(), MarketState.class);
                if (parsed != null) {
                    clientMarketData = parsed;
                    // A null listings list is logged as 0 listings.
                    LOGGER.info("[KNGLCraft HUD] Received Market update: {} listings, balance={}",
                            parsed.getListings() != null ? parsed.getListings().size() : 0, parsed.getBalance());
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing ClientMarketData JSON", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(MarketBinPricesPayload.ID, (payload, context) -> {
            // MarketTooltips parses the bin prices itself. There is no try here, so a parse
            // exception is not logged by this class.
            net.telnolix.hud.overlay.MarketTooltips.loadBinPrices(payload.json());
        });
        ClientPlayNetworking.registerGlobalReceiver(net.telnolix.hud.overlay.MarketViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // The about text is cached whenever present, even when the packet carries no view.
                if (root.has("about") && root.get("about").isJsonObject())
                    net.telnolix.hud.overlay.MarketScreen.cacheAboutText(root.getAsJsonObject("about"));
                // Without a view, nothing more changes. A packet with neither about nor view
                // therefore has no effect.
                if (!root.has("view")) return; // about-only push
                // After the about branch, the rest follows the shared view pattern for
                // MarketScreen.
                net.telnolix.hud.overlay.MarketScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.MarketView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.MarketScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing market view", e);
            }
        });
        // Order book packets are accepted but not used.
        ClientPlayNetworking.registerGlobalReceiver(MarketOrderbookPayload.ID, (payload, context) -> {
            context.client().execute(() -> {});
        });

        // Scroll combine workbench sheet → ScrollCombineScreen.
        ClientPlayNetworking.registerGlobalReceiver(SheetPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // The workbench data sits under "sheet" rather than "view", and
                // ScrollCombineScreen stores it through setSheet.
                net.telnolix.hud.overlay.ScrollCombineScreen.setSheet(
                        GSON.fromJson(root.get("sheet"), net.telnolix.hud.overlay.CombineSheet.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.ScrollCombineScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing scroll combine sheet", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(MasteryDataPayload.ID, (payload, context) -> {
            try {
                CharacterSkills parsed = GSON.fromJson(payload.json(), CharacterSkills.class);
                if (parsed != null) {
                    // The data is stored before the open check, so the SkillTreeScreen that gets
                    // created finds it in place. openScreen comes from the JSON, not from a
                    // separate open key.
                    SkillTreeScreen.setMasteryData(parsed);
                    if (parsed.openScreen) {
                        KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new SkillTreeScreen());
                    }
                    LOGGER.info("[KNGLCraft HUD] Received Mastery Skill Tree data.");
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing ClientMasteryData JSON", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(net.telnolix.hud.overlay.ComboGuidePayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Only an explicit active:false stops the combo. If active is absent or true,
                // step, maxStep, skillName, comboKey and durationMs are all required. Missing any
                // of them throws before start is reached, so the banner keeps its previous state.
                if (root.has("active") && !root.get("active").getAsBoolean()) {
                    clientComboData.stop();
                } else {
                    int step = root.get("step").getAsInt();
                    int maxStep = root.get("maxStep").getAsInt();
                    String skillName = root.get("skillName").getAsString();
                    String comboKey = root.get("comboKey").getAsString();
                    long durationMs = root.get("durationMs").getAsLong();
                    // start receives the step counter, its maximum, the skill name, the key hint
                    // and the duration in milliseconds. Example: step 2 of 3 with durationMs 1500.
                    clientComboData.start(step, maxStep, skillName, comboKey, durationMs);
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing ComboGuidePayload JSON", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(TradePayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same view pattern for TradeScreen.
                TradeScreen.setView(GSON.fromJson(root.get("view"), TradeView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new TradeScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing trade view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(TradeClosePayload.ID, (payload, context) -> {
            try {
                Minecraft client = Minecraft.getInstance();
                // TradeScreen's state is reset at once. The screen itself closes later on the
                // client thread, and only if a TradeScreen is the current screen at the moment the
                // packet arrives.
                TradeScreen.reset();
                if (client.gui.screen() instanceof TradeScreen) {
                    client.execute(() -> client.gui.setScreen(null));
                }
                LOGGER.info("[KNGLCraft HUD] Received Trade close payload.");
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error closing TradeScreen", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(PartyUpdatePayload.ID, (payload, context) -> {
            try {
                PartyState parsed = GSON.fromJson(payload.json(), PartyState.class);
                if (parsed != null) {
                    // A null result keeps the previous party.
                    clientPartyData = parsed;
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing ClientPartyData JSON", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(ClanUpdatePayload.ID, (payload, context) -> {
            try {
                ClanData parsed = GSON.fromJson(payload.json(), ClanData.class);
                if (parsed != null) {
                    clientClanData = parsed;
                    // The clan tag and name are logged on each update.
                    LOGGER.info("[KNGLCraft HUD] Received Clan update: tag={}, name={}", parsed.getTag(), parsed.getName());
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing ClientClanData JSON", e);
            }
        });

        // Daily reward update: opens the reward screen if nothing else is open, or refreshes it.
        ClientPlayNetworking.registerGlobalReceiver(DailyRewardPayload.ID, (payload, context) -> {
            try {
                DailyRewardInfo parsed = GSON.fromJson(payload.json(), DailyRewardInfo.class);
                if (parsed != null) {
                    // The snapshot is stored before the screen work is queued, so a
                    // DailyRewardScreen created in the task sees this packet's data.
                    clientDailyRewardData = parsed;
                    LOGGER.info("[KNGLCraft HUD] Received Daily Reward update: claimed={}, played={}s",
                            parsed.getClaimedDaysCount(), parsed.getTodayPlayedSeconds());
                    // This receiver needs no open flag. With no screen showing, the reward screen
                    // opens. If a DailyRewardScreen is already showing, a new instance replaces
                    // it. Any other screen is left alone, and the update is then only stored.
                    context.client().execute(() -> {
                        if (context.client().gui.screen() == null) {
                            context.client().gui.setScreen(new DailyRewardScreen());
                        } else if (context.client().gui.screen() instanceof DailyRewardScreen) {
                            context.client().gui.setScreen(new DailyRewardScreen());
                        }
                    });
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing ClientDailyRewardData JSON", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(ZoneUpdatePayload.ID, (payload, context) -> {
            try {
                // Only the zone name is passed on; MarkerState builds its snapshot from it.
                MarkerState.loadSnapshot(payload.zoneName());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing ZoneUpdatePayload", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(EquipmentViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same view pattern for EquipmentShopScreen.
                net.telnolix.hud.overlay.EquipmentShopScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.EquipmentView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.EquipmentShopScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing equipment view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(VendorViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same view pattern for VendorScreen.
                VendorScreen.setView(GSON.fromJson(root.get("view"), VendorShopView.class));
                if (root.has("open") && root.get("open").getAsBoolean()) {
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new VendorScreen());
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing vendor view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(BlacksmithViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same view pattern for BlacksmithScreen.
                net.telnolix.hud.overlay.BlacksmithScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.BlacksmithView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.BlacksmithScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing blacksmith view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(net.telnolix.hud.overlay.WebshopViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same view pattern for WebshopScreen.
                net.telnolix.hud.overlay.WebshopScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.WebshopView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.WebshopScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing shop view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(FairyDataPayload.ID, (payload, context) -> {
            try {
                // FairyState parses the JSON itself. A null result is ignored, and a valid one is
                // handed to FairyScreen on the client thread.
                net.telnolix.hud.overlay.FairyState parsed = net.telnolix.hud.overlay.FairyState.parse(payload.json());
                if (parsed == null) return;
                context.client().execute(() -> net.telnolix.hud.overlay.FairyScreen.setHud(parsed));
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing FairyDataPayload JSON", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(AdventureViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Any close key, whatever its value, ends the packet. It closes the journal only
                // if JournalScreen is current and never touches the stored view.
                if (root.has("close")) {
                    context.client().execute(() -> {
                        if (Minecraft.getInstance().gui.screen() instanceof net.telnolix.hud.overlay.JournalScreen s) s.onClose();
                    });
                    return;
                }
                // Otherwise the shared view pattern applies, with QuestBookState as the view
                // class.
                net.telnolix.hud.overlay.JournalScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.QuestBookState.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.JournalScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing adventure view", e);
            }
        });

        // {close} closes an open delivery screen; {count} only updates the counter.
        ClientPlayNetworking.registerGlobalReceiver(DeliveryViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                if (root.has("close")) {
                    context.client().execute(() -> {
                        if (Minecraft.getInstance().gui.screen() instanceof net.telnolix.hud.overlay.DeliveryScreen s) s.onClose();
                    });
                    return;
                }
                // A count-only packet updates the waiting counter and leaves the view alone.
                if (root.has("count")) {
                    net.telnolix.hud.overlay.DeliveryScreen.setWaiting(root.get("count").getAsInt());
                    return;
                }
                net.telnolix.hud.overlay.DeliveryScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.DeliveryView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> {
                        if (!(Minecraft.getInstance().gui.screen() instanceof net.telnolix.hud.overlay.DeliveryScreen))
                            Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.DeliveryScreen());
                    };
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing delivery view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(GoalViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same close-or-view handling as the journal, for GoalScreen.
                if (root.has("close")) {
                    context.client().execute(() -> {
                        if (Minecraft.getInstance().gui.screen() instanceof net.telnolix.hud.overlay.GoalScreen s) s.onClose();
                    });
                    return;
                }
                net.telnolix.hud.overlay.GoalScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.GoalViewState.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.GoalScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing goal view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(QuestViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same close-or-view handling, for QuestScreen with QuestViewData.
                if (root.has("close")) {
                    context.client().execute(() -> {
                        if (Minecraft.getInstance().gui.screen() instanceof net.telnolix.hud.overlay.QuestScreen s) s.onClose();
                    });
                    return;
                }
                net.telnolix.hud.overlay.QuestScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.QuestViewData.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.QuestScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing quest view", e);
            }
        });

        // Pet panel; {close} closes an open pet screen.
        ClientPlayNetworking.registerGlobalReceiver(PetViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // A close packet closes the pet screen only if it is current and leaves the stored
                // view as it was.
                if (root.has("close")) {
                    context.client().execute(() -> {
                        if (Minecraft.getInstance().gui.screen() instanceof net.telnolix.hud.overlay.PetScreen s) s.onClose();
                    });
                    return;
                }
                // Same view pattern with PetViewModel.
                net.telnolix.hud.overlay.PetScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.PetViewModel.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.PetScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing pet view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(MountPanelViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same close-or-view handling, for MountSkillsScreen with MountPanelView.
                if (root.has("close")) {
                    context.client().execute(() -> {
                        if (Minecraft.getInstance().gui.screen() instanceof net.telnolix.hud.overlay.MountSkillsScreen s) s.onClose();
                    });
                    return;
                }
                net.telnolix.hud.overlay.MountSkillsScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.MountPanelView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.MountSkillsScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing mount panel view", e);
            }
        });

        // Mount trade panel: close, horse registration name, foal name, or a view update.
        ClientPlayNetworking.registerGlobalReceiver(MountTradeViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                if (root.has("close")) {
                    context.client().execute(() -> {
                        if (Minecraft.getInstance().gui.screen() instanceof net.telnolix.hud.overlay.MountTradeScreen s) s.onClose();
                    });
                    return;
                }
                // The register prompt is checked before the name prompt, so a packet carrying both
                // shows only the register prompt.
                if (root.has("register")) {
                    JsonObject reg = root.getAsJsonObject("register");
                    // The register object must contain current; without it the call throws and the
                    // error is logged.
                    final String ncur = reg.get("current").getAsString();
                    // The prompt captures the current name now. Its callback sends whatever name
                    // it is given as a register_name action when NameEditScreen invokes it.
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(
                            new net.telnolix.hud.overlay.NameEditScreen(net.telnolix.hud.overlay.Localization.translate("YENİ AT TESCİLİ"), net.telnolix.hud.overlay.Localization.translate("At ismi"), ncur,
                                    newName -> {
                                        JsonObject o = new JsonObject();
                                        o.addProperty("op", "register_name");
                                        o.addProperty("arg", newName);
                                        ClientPlayNetworking.send(new net.telnolix.hud.overlay.MountTradeViewActionPayload(o.toString()));
                                    }));
                    return;
                }
                // Foal naming: the foal id and current name are captured. The callback sends a
                // foal_name action carrying that id and the name the screen gives it.
                if (root.has("name")) {
                    JsonObject nm = root.getAsJsonObject("name");
                    final String nid = nm.get("id").getAsString();
                    final String ncur = nm.get("current").getAsString();
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(
                            new net.telnolix.hud.overlay.NameEditScreen(net.telnolix.hud.overlay.Localization.translate("YENİ TAYA İSİM VER"), net.telnolix.hud.overlay.Localization.translate("Tayın adı"), ncur,
                                    newName -> {
                                        JsonObject o = new JsonObject();
                                        o.addProperty("op", "foal_name");
                                        o.addProperty("id", nid);
                                        o.addProperty("arg", newName);
                                        ClientPlayNetworking.send(new net.telnolix.hud.overlay.MountTradeViewActionPayload(o.toString()));
                                    }));
                    return;
                }
                // With none of the prompt keys present, the packet is a plain view update for
                // MountTradeScreen.
                net.telnolix.hud.overlay.MountTradeScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.TradeScreenState.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.MountTradeScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing mount trade view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(LairViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Dragon rename prompt
                if (root.has("name")) {
                    JsonObject nm = root.getAsJsonObject("name");
                    final String nid = nm.get("id").getAsString();
                    final String ncur = nm.get("current").getAsString();
                    // The callback sends a rename action with the captured dragon id through
                    // DragonLairActionPayload, not through the mount trade action payload.
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(
                            new net.telnolix.hud.overlay.NameEditScreen(net.telnolix.hud.overlay.Localization.translate("EJDERHANA İSİM VER"), net.telnolix.hud.overlay.Localization.translate("Ejderhanın adı"), ncur,
                                    newName -> {
                                        JsonObject o = new JsonObject();
                                        o.addProperty("op", "rename");
                                        o.addProperty("id", nid);
                                        o.addProperty("arg", newName);
                                        ClientPlayNetworking.send(new net.telnolix.hud.overlay.DragonLairActionPayload(o.toString()));
                                    }));
                    return;
                }
                // Same view pattern for DragonLairScreen with LairView.
                net.telnolix.hud.overlay.DragonLairScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.LairView.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.DragonLairScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing lair view", e);
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(ProcessingViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same view pattern for RecipeScreen with ProcessingViewData.
                net.telnolix.hud.overlay.RecipeScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.ProcessingViewData.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.RecipeScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing processing view", e);
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(AlmanacViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same view pattern for FishAlmanacScreen with AlmanacViewData.
                net.telnolix.hud.overlay.FishAlmanacScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.AlmanacViewData.class));
                if (root.has("open") && root.get("open").getAsBoolean())
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.FishAlmanacScreen());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing almanac view", e);
            }
        });
        // These classes attach receivers for the payload types they registered inside the try
        // above.
        WalletHud.registerReceiver();
        BossHudNetwork.registerReceivers();
        SkillBarController.registerReceivers();
        CastBarHud.registerReceiver();

        ClientPlayNetworking.registerGlobalReceiver(SettingsOpenPayload.ID, (payload, context) -> {
            try {
                // HudSettings decides from the JSON whether to open the settings screen. The tab
                // is read only after handleOpenPayload has processed the packet.
                if (HudSettings.handleOpenPayload(payload.json())) {
                    int tab = HudSettings.getOpenTab();
                    pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.HudSettingsScreen(tab));
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing settings", e);
            }
        });

        // Language dictionary; may also ask to open the language picker.
        ClientPlayNetworking.registerGlobalReceiver(LangPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // The dictionary is loaded on every language packet, whether or not the picker is
                // asked to open.
                Localization.load(root);
                if (root.has("open") && root.get("open").getAsBoolean()) {
                    // first is false unless explicitly true, and LanguageSelectScreen receives it
                    // through its constructor.
                    boolean first = root.has("first") && root.get("first").getAsBoolean();
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.LanguageSelectScreen(first));
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing language", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(FairyViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same view pattern for FairyScreen. Its HUD data arrives separately through
                // FairyDataPayload.
                net.telnolix.hud.overlay.FairyScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.FairyView.class));
                if (root.has("open") && root.get("open").getAsBoolean()) {
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.FairyScreen());
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing fairy view", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(FishermanViewPayload.ID, (payload, context) -> {
            try {
                JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                // Same view pattern for FishermanScreen.
                net.telnolix.hud.overlay.FishermanScreen.setView(GSON.fromJson(root.get("view"), net.telnolix.hud.overlay.FishermanView.class));
                if (root.has("open") && root.get("open").getAsBoolean()) {
                    KnglCraftHudMod.pendingScreenOpen = () -> Minecraft.getInstance().gui.setScreen(new net.telnolix.hud.overlay.FishermanScreen());
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error parsing fisherman view", e);
            }
        });

        // Receive Enhancement data and failstack sync from Server
        ClientPlayNetworking.registerGlobalReceiver(EnhancementDataPayload.ID, (payload, context) -> {
            try {
                // An empty payload gives a null root and is ignored. Otherwise three independent
                // sections are checked, so one packet may carry a sheet, a failstack and a roll
                // result together.
                JsonObject root = GSON.fromJson(payload.json(), JsonObject.class);
                if (root != null) {
                    if (root.has("sheet")) {
                        // The sheet is parsed now and stored in ReforgeScreen on the client
                        // thread.
                        EnhancementSimulation parsed = GSON.fromJson(root.get("sheet"), EnhancementSimulation.class);
                        context.client().execute(() -> {
                            net.telnolix.hud.overlay.ReforgeScreen.setSheet(parsed);
                        });
                    }
                    // Apply the authoritative failstack from the server
                    if (root.has("failstack")) {
                        // The failstack goes to ReforgeScreen at once and into currentData only if
                        // a HUD state has been received. Example: failstack 12 before any
                        // HudUpdatePayload updates only ReforgeScreen.
                        int gf = root.get("failstack").getAsInt();
                        net.telnolix.hud.overlay.ReforgeScreen.setGlobalFailstack(gf);
                        if (currentData != null) {
                            currentData.setGlobalFailstack(gf);
                        }
                        LOGGER.info("[KNGLCraft HUD] EnhancementDataPayload synced Failstack: +{}", gf);
                    }
                    // Trigger result animation if this is a roll result packet
                    if (root.has("success") || root.has("result")) {
                        // An explicit success boolean wins. Otherwise result is compared
                        // case-insensitively with SUCCESS. Example: result "success" counts as
                        // true, and "FAIL" as false.
                        boolean success = root.has("success")
                                ? root.get("success").getAsBoolean()
                                : "SUCCESS".equalsIgnoreCase(root.get("result").getAsString());
                        // newLevel defaults to 0 and message to an empty string. Both go to
                        // announceResult as the level after the roll and the cost text.
                        int fsAfter = root.has("newLevel") ? root.get("newLevel").getAsInt() : 0;
                        String cost = root.has("message") ? root.get("message").getAsString() : "";
                        net.telnolix.hud.overlay.ReforgeScreen.announceResult(success, fsAfter, cost);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling EnhancementDataPayload", e);
            }
        });

        // Chat panel messages
        ClientPlayNetworking.registerGlobalReceiver(ChatMessagePayload.ID, (payload, context) -> {
            try {
                // Messages are added to the ChatState singleton, which the reset handler empties.
                net.telnolix.hud.overlay.ChatState.getInstance().addMessage(payload);
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling ChatMessagePayload", e);
            }
        });

        // Fishing QTE popup
        ClientPlayNetworking.registerGlobalReceiver(FishingQtePayload.ID, (payload, context) -> {
            try {
                // The QTE state is applied to the FishingMinigameHud singleton as it arrives.
                net.telnolix.hud.overlay.FishingMinigameHud.INSTANCE.applyState(payload);
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling FishingQtePayload", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(WardrobeDataPayload.ID, (payload, context) -> {
            try {
                // SkinConfig parses the wardrobe JSON itself; a failure is logged and leaves
                // whatever SkinConfig keeps.
                net.telnolix.hud.overlay.SkinConfig.load(payload.json());
            } catch (Exception e) {
                LOGGER.error("[KNGLCraft HUD] Error handling WardrobeDataPayload", e);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(WardrobeLookPayload.ID, (payload, context) -> {
            // The byte array is read before queuing, so the task works on this packet's data.
            byte[] data = payload.data();
            context.client().execute(() -> {
                try {
                    net.minecraft.client.multiplayer.ClientPacketListener conn = context.client().getConnection();
                    // Without a connection, ArmorLook.decode receives null instead of registry
                    // access.
                    net.telnolix.hud.overlay.ArmorLook.decode(data, conn == null ? null : conn.registryAccess());
                } catch (Exception e) {
                    // A bad look blob clears the looks instead of keeping partial state.
                    net.telnolix.hud.overlay.ArmorLook.clear();
                    LOGGER.error("[KNGLCraft HUD] Error handling WardrobeLookPayload", e);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(OwnWingPayload.ID, (payload, context) -> {
            // The JSON is captured before queuing, and WingManager loads it on the client thread.
            String json = payload.json();
            context.client().execute(() -> {
                try {
                    net.telnolix.hud.overlay.WingManager.load(json);
                } catch (Exception e) {
                    // On failure drop the wings entirely.
                    net.telnolix.hud.overlay.WingManager.clear();
                    LOGGER.error("[KNGLCraft HUD] Error handling OwnWingPayload", e);
                }
            });
        });

        // Extra render layer for player avatars
        LivingEntityRenderLayerRegistrationCallback.EVENT.register(
                (type, renderer, helper, ctx) -> {
                    // Only player entities drawn by an AvatarRenderer get the wing layer. The cast
                    // to the raw RenderLayerParent type matches the WingRenderLayer constructor.
                    if (type == EntityTypes.PLAYER && renderer instanceof AvatarRenderer<?> avatarRenderer) {
                        helper.register(new WingRenderLayer((RenderLayerParent) avatarRenderer));
                    }
                });

        ClientPlayNetworking.registerGlobalReceiver(AnimPosePayload.ID, (payload, context) -> {
            // Pose data goes to PoseSync straight from the receiver, without execute.
            net.telnolix.hud.overlay.PoseSync.receive(payload.data());
        });
        ClientPlayNetworking.registerGlobalReceiver(RigSyncPayload.ID, (payload, context) -> {
            // Rig messages are handled on the client thread, while the reload listener below
            // handles model loading on resource reloads.
            context.client().execute(() -> net.telnolix.hud.overlay.RigManager.handleMessage(payload.text()));
        });
        // The listener is registered under knglcraft:rig_models for client resources, so it runs
        // on every resource reload.
        ResourceLoader.get(PackType.CLIENT_RESOURCES)
                .registerReloadListener(Identifier.fromNamespaceAndPath("knglcraft", "rig_models"), RigManager.createReloadListener());

        ClientPlayNetworking.registerGlobalReceiver(WikiPayload.ID, (payload, context) -> {
            // Wiki text is handled on the client thread. WikiCursorHud.register then installs its
            // own hooks.
            context.client().execute(() -> net.telnolix.hud.overlay.WikiCursorHud.handleMessage(payload.text()));
        });
        WikiCursorHud.register();

        // Character stage: only switches the stage flag and the camera.
        ClientPlayNetworking.registerGlobalReceiver(CharacterStagePayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                try {
                    JsonObject root = JsonParser.parseString(payload.json()).getAsJsonObject();
                    // A missing active key counts as leaving the stage. Entering switches to first
                    // person and leaving switches to third person behind the player.
                    boolean entering = root.has("active") && root.get("active").getAsBoolean();
                    setInCharacterStage(entering);
                    if (entering) {
                        if (context.client().options != null)
                            context.client().options.setCameraType(CameraType.FIRST_PERSON);
                    } else if (context.client().options != null) {
                        context.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
                    }
                } catch (Exception e) {
                    LOGGER.error("[KNGLCraft HUD] Error handling CharacterStagePayload", e);
                }
            });
        });

        // "uimode"/"menuler"/"paneller" typed as a command or chat line opens the quick menu locally.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            // Commands arrive without the slash. Only an exact match of one of the three words,
            // after trim and lowercase, is taken over. Example: "uimode x" goes to the server
            // unchanged.
            String normalized = command.trim().toLowerCase();
            if (!normalized.equals("uimode") && !normalized.equals("menuler") && !normalized.equals("paneller")) {
                return true;
            }
            Minecraft client = Minecraft.getInstance();
            client.execute(() -> client.gui.setScreen(new QuickMenuScreen()));
            // Returning false stops the command from being sent, so the server never sees it.
            return false;
        });
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            String normalized = message.trim().toLowerCase();
            // The chat check also accepts the three words with a leading slash. Returning false
            // below keeps the line out of chat.
            if (!normalized.equals("uimode") && !normalized.equals("menuler") && !normalized.equals("paneller")
                    && !normalized.equals("/uimode") && !normalized.equals("/menuler") && !normalized.equals("/paneller")) {
                return true;
            }
            Minecraft client = Minecraft.getInstance();
            client.execute(() -> client.gui.setScreen(new QuickMenuScreen()));
            return false;
        });

        // Runs after every client tick. Waypoint, skill bar and wing ticks come first, then
        // tutorial suppression, the queued screen, and then key clicks.
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            WaypointNavigator.tick(minecraft);
            SkillBarController.tick(minecraft);
            net.telnolix.hud.overlay.WingManager.tick(minecraft);
            // Keep the vanilla tutorial hints off
            if (minecraft.getTutorial() != null) {
                // The tutorial is forced back to NONE every tick, both on the live tutorial and in
                // the saved options.
                minecraft.getTutorial().setStep(TutorialSteps.NONE);
            }
            if (minecraft.options != null && minecraft.options.tutorialStep != TutorialSteps.NONE) {
                minecraft.options.tutorialStep = TutorialSteps.NONE;
            }
            // The field is read into a local and cleared before running, so a request stored while
            // the factory runs is kept for the next tick.
            if (pendingScreenOpen != null) {
                Runnable pending = pendingScreenOpen;
                pendingScreenOpen = null;
                minecraft.execute(pending);
            }
            if (mapKey != null) {
                // The loop drains every click queued since the last tick. Clicks made while a
                // screen is open, or before the player exists, are consumed and dropped.
                while (mapKey.consumeClick()) {
                    if (minecraft.gui.screen() == null && minecraft.player != null) {
                        minecraft.gui.setScreen(new WorldMapScreen());
                    }
                }
            }
            if (autoWalkKey != null) {
                while (autoWalkKey.consumeClick()) {
                    if (minecraft.gui.screen() == null && minecraft.player != null) {
                        // Auto-walk toggles once per drained click, so two clicks in one tick
                        // toggle it twice and end in the original state.
                        WaypointNavigator.toggleAutoWalk();
                    }
                }
            }
            if (fairyKey != null) {
                while (fairyKey.consumeClick()) {
                    if (minecraft.gui.screen() == null && minecraft.player != null) {
                        // No screen opens locally; the key only sends an open action to the
                        // server.
                        ClientPlayNetworking.send(new FairyActionPayload("{\"action\":\"open\"}"));
                    }
                }
            }
            if (quickMenuKey != null) {
                // now is read once per tick. Within that tick only the first click can pass the
                // 200 ms check. Example: last toggle at 1000 and now 1150 gives 150, which is
                // ignored; now 1250 toggles.
                long now = System.currentTimeMillis();
                while (quickMenuKey.consumeClick()) {
                    if (now - lastAltToggleTime > 200L) {
                        lastAltToggleTime = now;
                        // The key opens the menu when no screen is showing and closes it when the
                        // menu is showing; any other screen is left alone.
                        if (minecraft.gui.screen() == null) {
                            minecraft.gui.setScreen(new QuickMenuScreen());
                        } else if (minecraft.gui.screen() instanceof QuickMenuScreen) {
                            minecraft.gui.setScreen(null);
                        }
                    }
                }
            }
            // While riding: sneak + inventory key fires the flame cone skill.
            if (minecraft.player != null && minecraft.player.getVehicle() != null) {
                long now = System.currentTimeMillis();
                if ((minecraft.player.isShiftKeyDown()
                        || (minecraft.options != null && minecraft.options.keyShift.isDown()))
                        && minecraft.options != null
                        && (minecraft.options.keyInventory.consumeClick() || minecraft.options.keyInventory.isDown())
                        && now - lastFlameConeKeyTime > 500L) {
                    lastFlameConeKeyTime = now;
                    // If the inventory key has already opened the player or horse inventory, that
                    // screen is closed before the skill is sent.
                    if (minecraft.gui.screen() instanceof InventoryScreen
                            || minecraft.gui.screen() instanceof HorseInventoryScreen) {
                        minecraft.gui.setScreen(null);
                    }
                    ClientPlayNetworking.send(new MountActionPayload("{\"action\":\"skill_flame_cone\"}"));
                }
            }
        });

        // The HUD layer is added last among HUD elements. Each part draws over the ones before it,
        // and nothing at all draws during the character stage.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("knglcraft", "hud"), (extractor, tracker) -> {
            if (inCharacterStage) {
                return;
            }
            CrosshairRenderer.render(extractor);
            CastBarHud.renderCastBar(extractor);
            // currentData may be null here, before the first HudUpdatePayload of a session.
            HudRenderer.render(extractor, currentData);
            net.telnolix.hud.overlay.LevelHud.render(extractor, clientTargetData);
            net.telnolix.hud.overlay.PartyHudRenderer.render(extractor, clientPartyData);
            net.telnolix.hud.overlay.FairyHudRenderer.render(extractor);
            WalletHud.render(extractor);
            BossHudRenderer.render(extractor);
            StatusEffectHud.renderEffects(extractor);
            // The pointer is free over the HUD only while chat is open, as for the wallet: the hovered
            // effect box shows its tooltip over the boxes just drawn.
            Minecraft client = Minecraft.getInstance();
            // The tooltip draws only while chat is open, with the mouse position converted to
            // scaled GUI coordinates and cut to int.
            if (client.gui.screen() instanceof ChatScreen) {
                StatusEffectHud.renderEffectTooltip(extractor, (int) client.mouseHandler.getScaledXPos(client.getWindow()),
                        (int) client.mouseHandler.getScaledYPos(client.getWindow()));
            }
            // SkillBarController can hide the combo banner; otherwise it draws last, over
            // everything else.
            if (!SkillBarController.isComboBannerHidden()) {
                ComboBannerRenderer.render(extractor, Minecraft.getInstance().font, clientComboData);
            }
        });

        // On join, every state is reset first. Then the fairy and settings hello packets are sent,
        // HudSettings and Localization are reset, and the camera is set to first person.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, minecraft) -> {
            resetAllClientStates();
            PoseSync.clear();
            RigManager.clearInstances();
            HudPanelRenderer.clearCaches();
            sender.sendPacket(new FairyActionPayload("{\"action\":\"hello\"}"));
            HudSettings.reset();
            Localization.reset();
            sender.sendPacket(new SettingsPayload(HudSettings.HELLO));
            if (minecraft.options != null) {
                minecraft.options.setCameraType(CameraType.FIRST_PERSON);
            }
        });
        // Disconnect clears the same session state, but leaves HudSettings, Localization and the
        // panel caches for the next JOIN to reset.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, minecraft) -> {
            resetAllClientStates();
            PoseSync.clear();
            RigManager.clearInstances();
        });

        LOGGER.info("[KNGLCraft HUD v2.0.0] Action TPS Camera, Custom Crosshair & MMORPG HUD v2.0.0 initialized successfully!");
    }

    // ==================== DATA RESET ====================

    /**
     * Clears all client-side session state; called on both JOIN and DISCONNECT
     * so nothing survives from a previous session.
     */
    public static void resetAllClientStates() {
        // Snapshots are replaced with fresh objects rather than emptied, so any code still holding
        // an old reference keeps the old object.
        LOGGER.info("[KNGLCraft HUD] Resetting all client HUD and session states on connection state change...");
        inCharacterStage = false;
        net.telnolix.hud.overlay.WikiCursorHud.setOpen(false);
        PauseMenuRenderer.clearInfoLines();
        // The weapon state goes back to null rather than to a new object, so HudRenderer again
        // receives null until the next update.
        currentData = null;
        clientStats = new PlayerCharacter();
        clientBattlePassData = new BattlePassData();
        clientMarketData = new MarketState();
        net.telnolix.hud.overlay.TradeScreen.reset();
        clientPartyData = new net.telnolix.hud.overlay.PartyState();
        clientClanData = new net.telnolix.hud.overlay.ClanData();
        clientTargetData = new TargetHealthView();
        clientLootData = new ItemNotificationFeed();
        clientComboData = new ComboState();
        clientDailyRewardData = new net.telnolix.hud.overlay.DailyRewardInfo();
        clientTitleData = new net.telnolix.hud.overlay.TitleState();
        // A screen queued in the old session is dropped so it cannot open after the connection
        // changes.
        pendingScreenOpen = null;
        net.telnolix.hud.overlay.FishingMinigameHud.INSTANCE.reset();
        net.telnolix.hud.overlay.SkinConfig.clear();
        net.telnolix.hud.overlay.ArmorLook.clear();
        net.telnolix.hud.overlay.WingManager.clear();
        net.telnolix.hud.overlay.WaypointNavigator.clearWaypoint();
        TelegraphRenderer.ACTIVE_TELEGRAPHS.clear();
        MarkerState.reset();
        net.telnolix.hud.overlay.ChatState.getInstance().reset();
        // The failstack is set back to 0; the next EnhancementDataPayload with a failstack
        // replaces it.
        net.telnolix.hud.overlay.ReforgeScreen.setGlobalFailstack(0);
        net.telnolix.hud.overlay.WalletHud.reset();
        BossHudNetwork.reset();
        SkillBarController.reset();
        CastBarHud.reset();
        net.telnolix.hud.overlay.FishermanScreen.clearView();
        net.telnolix.hud.overlay.FairyScreen.clearAll();
        net.telnolix.hud.overlay.BlacksmithScreen.clearView();
        net.telnolix.hud.overlay.WebshopScreen.clearView();
        net.telnolix.hud.overlay.EquipmentShopScreen.clearView();
        net.telnolix.hud.overlay.VendorScreen.clearView();
        SkillTreeScreen.resetMasteryData();
        net.telnolix.hud.overlay.ScrollCombineScreen.clearSheet();
        LairNetworking.clear();
    }

    // ==================== ACCESSORS ====================

    public static WeaponState getCurrentData() {
        // May return null, both before the first HudUpdatePayload and after a reset.
        return currentData;
    }

    /**
     * Returns the current stats object and creates an empty one if the field is null. A reference
     * kept across a StatsUpdatePayload still points to the replaced object.
     */
    public static PlayerCharacter getClientStats() {
        if (clientStats == null) {
            clientStats = new PlayerCharacter();
        }
        return clientStats;
    }

    /**
     * Same lazy creation. A reference kept across a BattlePass update points to the replaced
     * snapshot.
     */
    public static BattlePassData getClientBattlePassData() {
        if (clientBattlePassData == null) {
            clientBattlePassData = new BattlePassData();
        }
        return clientBattlePassData;
    }

    /**
     * Same lazy creation for the market snapshot.
     */
    public static MarketState getClientMarketData() {
        if (clientMarketData == null) {
            clientMarketData = new MarketState();
        }
        return clientMarketData;
    }

    /**
     * Same lazy creation for the party snapshot.
     */
    public static net.telnolix.hud.overlay.PartyState getClientPartyData() {
        if (clientPartyData == null) {
            clientPartyData = new net.telnolix.hud.overlay.PartyState();
        }
        return clientPartyData;
    }

    /**
     * Same lazy creation for the clan snapshot.
     */
    public static net.telnolix.hud.overlay.ClanData getClientClanData() {
        if (clientClanData == null) {
            clientClanData = new net.telnolix.hud.overlay.ClanData();
        }
        return clientClanData;
    }

    /**
     * Same lazy creation. The receiver for target HP uses this getter, so updates always reach a
     * non-null object.
     */
    public static TargetHealthView getClientTargetData() {
        if (clientTargetData == null) {
            clientTargetData = new TargetHealthView();
        }
        return clientTargetData;
    }

    /**
     * Same lazy creation. The loot receiver appends through this getter.
     */
    public static ItemNotificationFeed getClientLootData() {
        if (clientLootData == null) {
            clientLootData = new ItemNotificationFeed();
        }
        return clientLootData;
    }

    /**
     * Same lazy creation for the daily reward snapshot.
     */
    public static net.telnolix.hud.overlay.DailyRewardInfo getClientDailyRewardData() {
        if (clientDailyRewardData == null) {
            clientDailyRewardData = new net.telnolix.hud.overlay.DailyRewardInfo();
        }
        return clientDailyRewardData;
    }

    /**
     * Same lazy creation. The TitlePayload receiver loads through this getter.
     */
    public static net.telnolix.hud.overlay.TitleState getClientTitleData() {
        if (clientTitleData == null) {
            clientTitleData = new net.telnolix.hud.overlay.TitleState();
        }
        return clientTitleData;
    }

    // ==================== BLOCK-BEHIND RAYTRACE HELPERS ====================

    /**
     * Finds the nearest live, pickable entity hit by the player's view ray within the given range.
     * Blocks along the ray are ignored, so targets behind leaves or other blocks are still found.
     */
    public static net.minecraft.world.entity.Entity raycastEntityBehindFoliage(
            net.minecraft.client.Minecraft client, double range) {
        // Returns null when there is no player or level.
        if (client.player == null || client.level == null) return null;

        net.minecraft.world.phys.Vec3 eyePos = client.player.getEyePosition(1.0f);
        net.minecraft.world.phys.Vec3 lookDir = client.player.getViewVector(1.0f);
        // The end point is range blocks along the view vector from the eyes. Example: eye
        // (0,64,0), view (1,0,0) and range 4.5 give (4.5,64,0).
        net.minecraft.world.phys.Vec3 endPos = eyePos.add(lookDir.x * range, lookDir.y * range, lookDir.z * range);

        // Select entities within a bounding box of the view ray range
        net.minecraft.world.phys.AABB box = client.player.getBoundingBox()
                .expandTowards(lookDir.scale(range))
                .inflate(1.0, 1.0, 1.0);

        double closestDist = range;
        net.minecraft.world.entity.Entity targetEntity = null;

        // getEntities leaves out the player, and the filter keeps only living, non-spectator,
        // pickable entities.
        for (net.minecraft.world.entity.Entity entity : client.level.getEntities(client.player, box, e ->
                e.isAlive() && !e.isSpectator() && e.isPickable())) {

            // Each box is grown by the entity's pick radius and clipped against the eye-to-end
            // segment. No block test is made, so blocks in between never stop the hit.
            Optional<net.minecraft.world.phys.Vec3> optionalHit = entity.getBoundingBox()
                    .inflate(entity.getPickRadius())
                    .clip(eyePos, endPos);

            if (optionalHit.isPresent()) {
                net.minecraft.world.phys.Vec3 hitPos = optionalHit.get();
                double dist = eyePos.distanceTo(hitPos);
                // Only a strictly closer hit replaces the current one, so the first entity found
                // wins a tie. Because closestDist starts at range, a hit exactly at range is not
                // taken.
                if (dist < closestDist) {
                    closestDist = dist;
                    targetEntity = entity;
                }
            }
        }
        return targetEntity;
    }
}
