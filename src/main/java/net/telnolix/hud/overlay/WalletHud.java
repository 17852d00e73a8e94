package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

/**
 * Cüzdan bilgisini (altın, cron, crow gold) ikon + sayı olarak ekranın sağ alt köşesinde gösterir.
 * Veri sunucudan {@link WalletPayload} ile gelir. Yer yetmezse gruplar üst üste dizilir.
 */
@Environment(EnvType.CLIENT)
public final class WalletHud {

	private WalletHud() {
	}

	// Cüzdan ikonları (16x16), textures/font/wallet/ altında.
	static final Identifier GOLD = Identifier.withDefaultNamespace("textures/font/wallet/gold.png");
	static final Identifier CRON = Identifier.withDefaultNamespace("textures/font/wallet/cron.png");
	static final Identifier CROW_GOLD = Identifier.withDefaultNamespace("textures/font/wallet/crow_gold.png");

	// ARGB metin renkleri.
	static final int GOLD_TEXT = 0xFFFFE49A;    // #FFE49A
	static final int CRON_TEXT = 0xFFB8F5DC;    // #B8F5DC — açık nane yeşili
	static final int CG_TEXT = 0xFFFFFFFF;      // #FFFFFF — beyaz

	/** Ikon kutusu (vanilla item boyutu) + ikonla sayı arasındaki boşluk + gruplar arası boşluk. */
	static final int ICON = 16, ICON_GAP = 2, GROUP_GAP = 6;
	/** Değer metninin ikonun üst kenarına göre dikey kaydırması. */
	static final int TEXT_DY = 4;
	/** Üst üste dizilmişken (yetersiz yatay alan) gruplar arası dikey aralık. */
	static final int STACK_PITCH = 18;
	/** Ekran kenarlarından ve sıcak çubuktan bırakılan boşluk. */
	static final int MARGIN = 4;
	/** Cüzdan ile sıcak çubuk arasındaki boşluk. */
	static final int HOTBAR_GAP = 4;
	/** Sohbet ekranındayken alt taraftaki sohbet-metin-kutusu yüksekliği. */
	static final int CHAT_INPUT_H = 14;
	/** Son sunucu verisi; çizim sırasında okunur. */
	private static volatile long gold;
	private static volatile long cron;
	private static volatile long crowGold;
	private static volatile boolean show;

	/** İstemci tarafında cüzdan payload tipini kaydeder. */
	public static void registerPayloadType() {
		PayloadTypeRegistry.clientboundPlay().register(WalletPayload.ID, WalletPayload.CODEC);
	}

	/** Gelen cüzdan paketlerini {@link #applyJson} ile işler. */
	public static void registerReceiver() {
		ClientPlayNetworking.registerGlobalReceiver(WalletPayload.ID, (payload, context) -> applyJson(payload.json()));
	}

	/** Cüzdan verisini sıfırlar ve gizler. */
	public static void reset() {
		show = false;
		crowGold = cron = gold = 0L;
	}

	/**
	 * Keys are read in order, and each assignment takes effect at once. If a later key fails to
	 * parse, earlier fields keep their new values and the rest keep their old ones. A missing key
	 * sets its amount to 0 and hides the wallet.
	 */
	static void applyJson(String raw) {
		try {
			JsonObject j = JsonParser.parseString(raw).getAsJsonObject();
			gold = j.has("gold") ? j.get("gold").getAsLong() : 0L;
			cron = j.has("cron") ? j.get("cron").getAsLong() : 0L;
			crowGold = j.has("cg") ? j.get("cg").getAsLong() : 0L;
			show = j.has("show") && j.get("show").getAsBoolean();
		} catch (RuntimeException ignored) {
			// Bozuk paket yok sayılır
		}
	}

	private static boolean shouldShow() {
		Minecraft mc = Minecraft.getInstance();
		// Hidden when the server has not enabled it, when there is no player, or when the HUD is
		// hidden.
		if (!show || mc.player == null || mc.gui.hud.isHidden()) return false;
		// Karakter seçim sahnesinde ve diğer kaplamalar açıkken cüzdan çizilmez.
		if (KnglCraftHudMod.isInCharacterStage() || WikiCursorHud.isOpen()) return false;
		Screen screen = mc.gui.screen();
		// Any screen other than chat hides the wallet.
		return screen == null || screen instanceof ChatScreen;
	}

	/**
	 * Cüzdanın üst kenarı; cüzdan gösterilmiyorsa {@code guiHeight}.
	 */
	public static int getWalletTop(int guiWidth, int guiHeight) {
		// When hidden this returns the screen bottom, so anything placed above the wallet sits at
		// the bottom edge.
		if (!shouldShow()) return guiHeight;
		return buildLayout(Minecraft.getInstance().font, guiWidth, guiHeight).top();
	}

	/** Sıcak çubuğun (yanındaki off-hand yuvası ve saldırı göstergesi dahil) sağ kenarının x koordinatı. */
	static int getHotbarTop(int guiWidth) {
		Minecraft mc = Minecraft.getInstance();
		// 91 is half the 182 px vanilla hotbar. With width 320 the right edge is 251.
		int top = guiWidth / 2 + 91; // sıcak çubuğun sağ kenarı
		Player player = mc.player;
		if (player == null) return top;
		// Sağdaki off-hand yuvası doluysa onun genişliği de eklenir.
		HumanoidArm arm = player.getMainArm().getOpposite();
		// The off-hand slot (+29) is on the right only when the main arm is left. The hotbar
		// attack indicator (+24) is on the right only when the main arm is right.
		if (arm == HumanoidArm.RIGHT && !player.getOffhandItem().isEmpty())
			top = Math.max(top, guiWidth / 2 + 91 + 29);
		// Saldırı göstergesi sıcak çubuk modunda sağda çizilir.
		if (arm == HumanoidArm.LEFT && mc.options.attackIndicator().get() == AttackIndicatorStatus.HOTBAR)
			top = Math.max(top, guiWidth / 2 + 91 + 6 + 18);
		return top;
	}

	private static Layout buildLayout(Font font, int guiWidth, int guiHeight) {
		// Only gold goes through formatAmount, which abbreviates from 10K. Cron and crow gold
		// abbreviate from 100K.
		CoinEntry[] groups = new CoinEntry[]{
			createGroup(font, GOLD, NumberFormatter.formatAmount((double) gold), GOLD_TEXT, "Altın", gold),
			createGroup(font, CRON, NumberFormatter.formatCoins(cron), CRON_TEXT, "Cron Taşı", cron),
			createGroup(font, CROW_GOLD, NumberFormatter.formatCoins(crowGold), CG_TEXT, "Crow Gold", crowGold)
		};
		// There are n-1 gaps between n groups.
		int totalW = GROUP_GAP * (groups.length - 1);
		for (CoinEntry g : groups) totalW += g.width();
		int[] xs = new int[groups.length];
		int[] ys = new int[groups.length];
		// Alt kenar; sohbet açıkken sohbet-girdi şeridinin üstü.
		int baseY = guiHeight - MARGIN - (Minecraft.getInstance().gui.screen() instanceof ChatScreen ? CHAT_INPUT_H : 0);
		// Sıcak çubuğun sağında yatay alan yetmezse gruplar üst üste dizilir.
		if (guiWidth - MARGIN - totalW < getHotbarTop(guiWidth) + MARGIN) {
			// This branch runs when a right-aligned row would start within MARGIN of the hotbar
			// edge. With width 320 and edge 251, any row wider than 61 px stacks.
			for (int i = 0; i < groups.length; i++) {
				xs[i] = guiWidth - MARGIN - groups[i].width();
				// The last group sits lowest and each earlier group is 18 px higher, so ys[0] is
				// the top.
				ys[i] = baseY - ICON - (groups.length - 1 - i) * STACK_PITCH;
			}
			return new Layout(groups, xs, ys, ys[0]);
		}
		// The row is right-aligned to the margin and shares one y.
		int x = guiWidth - MARGIN - totalW;
		for (int i = 0; i < groups.length; i++) {
			xs[i] = x;
			ys[i] = baseY - ICON;
			x += groups[i].width() + GROUP_GAP;
		}
		return new Layout(groups, xs, ys, baseY - ICON);
	}

	private static CoinEntry createGroup(Font font, Identifier icon, String value, int color, String name, long full) {
		return new CoinEntry(icon, value, color, font.width(value), name, full);
	}

	public static void render(GuiGraphicsExtractor extractor) {
		if (!shouldShow()) return;
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;
		Layout layout = buildLayout(font, extractor.guiWidth(), extractor.guiHeight());
		// Fare yalnızca sohbet açıkken takip edilir.
		boolean chat = mc.gui.screen() instanceof ChatScreen;
		// With chat closed the coordinates are -1, but hover is only tested when chat is true.
		int mx = chat ? (int) mc.mouseHandler.getScaledXPos(mc.getWindow()) : -1;
		int my = chat ? (int) mc.mouseHandler.getScaledYPos(mc.getWindow()) : -1;
		CoinEntry hovered = null;
		for (int i = 0; i < layout.groups().length; i++) {
			CoinEntry g = layout.groups()[i];
			int x = layout.x()[i];
			int y = layout.y()[i];
			extractor.blit(RenderPipelines.GUI_TEXTURED, g.icon(), x, y, 0, 0, ICON, ICON, ICON, ICON);
			extractor.text(font, g.text(), x + ICON + ICON_GAP, y + TEXT_DY, g.color(), true);
			// The hit box is padded by 1 px left, above and below, and by 2 px right.
			if (chat && mx >= x - 1 && mx < x + g.width() + 2 && my >= y - 1 && my < y + ICON + 1) {
				hovered = g;
				// Üzerine gelinen grubun altına kendi renginde bir çizgi.
				extractor.fill(x, y + ICON + 1, x + g.width(), y + ICON + 2, g.color());
			}
		}
		if (hovered != null) {
			// Tooltip: ad + tam değer, altında açıklama.
			String lore = switch (hovered.name()) {
				case "Altın" -> "Oyun parası (karakterlerin ortak hesabı)";
				case "Cron Taşı" -> "Yükseltme koruması ve binek uyanışı için; takas edilemez";
				default -> "crowmc.com'dan yüklenir; hesabına aittir";
			};
			// The mask drops the alpha byte and keeps RGB for withColor.
			extractor.setComponentTooltipForNextFrame(font, List.<Component>of(
				Component.literal(Localization.translate(hovered.name()) + ": " + NumberFormatter.groupDigits(hovered.full()))
					.withColor(hovered.color() & 0xFFFFFF),
				Component.literal(Localization.translate(lore)).withColor(0xA8957A)), mx, my);
		}
	}

	record CoinEntry(Identifier icon, String text, int color, int textW, String name, long full) {
		/**
		 * Grup genişliği = ikon + ikonla sayı boşluğu + sayı genişliği (son 1px düşülerek).
		 */
		int width() {
			// With a text width of 25 the group is 16+2+24=42. The max keeps empty text from going
			// negative.
			return ICON + ICON_GAP + Math.max(0, textW - 1);
		}
	}

	/** Grupların ve konumlarının hesaplanmış yerleşimi. */
	record Layout(CoinEntry[] groups, int[] x, int[] y, int top) {
	}
}
