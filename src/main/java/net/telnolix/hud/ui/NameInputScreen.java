/*
 * Collects a name in an EditBox and passes it to onSave only when at least MIN characters remain
 * after removing <, > and backslash and trimming. init creates the borderless field seeded with
 * the current value. Each draw call moves and resizes that field from the kit's design coordinates
 * to screen coordinates, so it stays aligned however the kit scales. save is reached from the
 * KAYDET button or from key(). It does nothing while the name is too short; otherwise it plays a
 * click, hands over the cleaned text and closes.
 */
package net.telnolix.hud.ui;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** İsim giriş ekranı: 3..16 karakter; geçersiz isimde KAYDET soluk, gerekçe alt
 * satırda. ESC/✕ = vazgeç; Enter = kaydet. */
@Environment(EnvType.CLIENT)
public class NameInputScreen extends ParchScreen {
	static final int MIN = 3, MAX = 16;
	static final int FIELD_H = 18;

	private final String title, label, current;
	private final Consumer<String> onSave;
	private EditBox field;

	public NameInputScreen(String title, String label, String current, Consumer<String> onSave) {
		super(title);
		this.title = title;
		this.label = label;
		// A null current becomes "" so init always seeds the field with a string.
		this.current = current == null ? "" : current;
		this.onSave = onSave;
	}

	@Override protected void init() {
		super.init();
		field = addRenderableWidget(new EditBox(font, 0, 0, 10, 10, Component.literal("İsim")));
		field.setBordered(false); // kitin kendi çerçevesi
		// Raw input is capped at 16 and the cleaning in typed() can only shorten it, so the
		// counter never shows more than 16 / 16.
		field.setMaxLength(MAX);
		field.setValue(current);
		field.setHint(Component.literal(label));
		setInitialFocus(field);
	}

	@Override protected int prefW() { return 320; }
	@Override protected int prefH() { return 150; }
	@Override protected int minW() { return 300; }
	@Override protected int minH() { return 140; }

	private String typed() {
		// < > ve \ karakterleri ayıklanır
		return field == null ? "" : field.getValue().replaceAll("[<>\\\\]", "").trim();
	}

	private void save() {
		// typed() is recomputed here, so "  a<b " becomes "ab", length 2, and nothing is saved.
		if (typed().length() < MIN) return; // geçersizde kaydet = hiçbir şey (buton zaten soluk)
		clickSound();
		onSave.accept(typed());
		onClose();
	}

	@Override protected void draw(ParchKit kit) {
		kit.close(this::onClose);
		kit.header(title, null);
		int x = 20, iw = kit.w() - 40;
		int y = 40;
		kit.text(x, y, label, BronzeKit.MUTED, false);
		int n = typed().length();
		boolean valid = n >= MIN;
		// The counter is dim for 0, BAD for 1 or 2 and GOOD from 3 on.
		kit.right(x + iw, y, n + " / " + MAX, n == 0 ? BronzeKit.DIM : valid ? BronzeKit.GOOD : BronzeKit.BAD, false);
		y += 12;

		// odakta çerçeve yumuşakça belirir
		boolean focused = field != null && field.isFocused();
		float k = kit.anim("focus", focused ? 1f : 0f, 10f);
		// The outline alpha is 80·k in the top byte, so a fully faded-in focus ring is gold at
		// alpha 0x50.
		if (k > 0.01f) kit.outline(x - 1, y - 1, iw + 2, FIELD_H + 2, ((int) (80f * k) << 24) | 0xF0C766);
		kit.field(x, y, iw, FIELD_H, focused);
		// uzunluk barı: sınıra göre doluluk
		kit.bar("len", x + 1, y + FIELD_H - 2, iw - 2, 1, n / (double) MAX,
				valid ? 0x9BCB6B : 0xE0715A);
		if (field != null) { // EditBox'u tasarım koordinatlarından ekran koordinatlarına taşı
			field.setX(kit.screenX(x + 5));
			field.setY(kit.screenY(y + 5));
			// The floors of 10 and 8 keep the box from collapsing at small scales; for example iw
			// 280 at scale 0.5 gives a width of 135.
			field.setWidth(Math.max(10, Math.round((iw - 10) * kit.scale())));
			field.setHeight(Math.max(8, Math.round(9f * kit.scale())));
		}
		y += 24;

		for (String l : kit.wrap("İsim 3-16 karakter olmalı.", iw, false)) {
			kit.text(x, y, l, valid || n == 0 ? BronzeKit.DIM : BronzeKit.BAD, false);
			y += 10;
		}

		// KAYDET soluk kalır ama ASLA kaybolmaz (geçersiz isim ekranı zıplatmasın)
		int bh = 18, by = kit.h() - 14 - bh;
		int cw2 = Math.max(90, kit.width("VAZGEÇ", false) + 24);
		int sw = Math.max(90, kit.width("KAYDET", true) + 24);
		kit.button("cancel", x + iw - cw2, by, cw2, bh, "VAZGEÇ", BronzeKit.NORMAL, false, this::onClose);
		kit.tooltip(x + iw - cw2, by, cw2, bh, "Vazgeç (Esc)");
		// When the name is invalid the button is OFF with a null action, so the kit registers no
		// click for it.
		kit.button("save", x + iw - cw2 - 6 - sw, by, sw, bh, "KAYDET",
				valid ? BronzeKit.PRIMARY : BronzeKit.OFF, valid, valid ? this::save : null);
		kit.tooltip(x + iw - cw2 - 6 - sw, by, sw, bh, valid ? "İsmi kaydet (Enter)" : "İsim en az 3 karakter olmalı");
	}

	@Override protected boolean key(int key, int scan) {
		if (key == 257 || key == 335) { save(); return true; } // Enter/KP-Enter
		return false;
	}
}
