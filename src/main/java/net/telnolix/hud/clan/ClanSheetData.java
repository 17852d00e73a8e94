package net.telnolix.hud.clan;

import java.util.List;

/**
 * Klan ekranının istemci tarafı veri modeli.
 *
 * @param inClan        oyuncu bir klandaysa {@code true}
 * @param create        klan oluşturma formunun metinleri
 * @param overview      genel sekmesi verisi
 * @param members       klan üyeleri
 * @param canInvite     oyuncu davet edebilme
 * @param allies        ittifaklar
 * @param enemies       düşmanlar
 * @param canRelations  ittifakları / düşmanları düzenleyebilme
 * @param quests        görevler
 * @param skillsLine    beceriler özet satırı
 * @param skills        beceri kartları
 * @param logoHex       mevcut logo hex
 * @param canLogo       logoyu değiştirebilme
 */
public record ClanSheetData(
	boolean inClan,
	String title,
	String clanLine,
	int role,
	String roleDisplay,
	ClanSheetData.Create create,
	ClanSheetData.Overview overview,
	List<ClanSheetData.Member> members,
	boolean canInvite,
	List<ClanSheetData.Rel> allies,
	List<ClanSheetData.Rel> enemies,
	boolean canRelations,
	List<ClanSheetData.Quest> quests,
	String skillsLine,
	List<ClanSheetData.Skill> skills,
	String logoHex,
	boolean canLogo
) {

	/**
	 * Array order defines the tab indexes used by the screen; six entries.
	 */
	public static final String[] TABS = {"GENEL", "ÜYELER", "İLİŞKİLER", "GÖREVLER", "BECERİLER", "LOGO"};
	/**
	 * Three quest-size tabs; the minutes exist only in the label text.
	 */
	public static final String[] QUEST_TABS = {"KÜÇÜK · 30 dk", "ORTA · 45 dk", "BÜYÜK · 60 dk"};

	/** Üye listesinde sayfa başına üye sayısı. */
	public static final int MEMBERS_PER_PAGE = 5;

	/**
	 * Ceiling division with a floor of one page, so an empty list still has one page. 0→1, 5→1,
	 * 6→2, 11→3 members→pages. Throws if members is null.
	 */
	public int memberPages() {
		return Math.max(1, (members.size() + MEMBERS_PER_PAGE - 1) / MEMBERS_PER_PAGE);
	}

	/** Klan oluşturma formunun metinleri. */
	public record Create(String headline, String fee, String invite) {
	}

	/**
	 * Genel sekmesi verisi.
	 *
	 * @param stats         istatistik satırları
	 * @param expFraction   EXP çubuğu doluluğu
	 * @param announcement  duyuru satırları
	 * @param questTitle    görev özeti başlığı
	 * @param questTime     görev süresi metni
	 * @param questFraction görev çubuğu doluluğu
	 * @param questIdle     görev yokken gösterilen satırlar
	 */
	public record Overview(
		List<String> stats,
		double expFraction,
		List<String> announcement,
		String questTitle,
		String questTime,
		double questFraction,
		List<String> questIdle
	) {
	}

	/**
	 * Bir üye satırındaki eylem düğmesi.
	 */
	public record Act(String key, String label, String tooltip, boolean confirm) {
	}

	/**
	 * role here is display text, while rank is numeric; self marks the viewing player's own row.
	 */
	public record Member(String name, boolean online, String character, String role,
		String seen, String tooltip, List<Act> actions, int rank, boolean self) {
	}

	/** Başka bir klanla ilişki (etiket ve ad). */
	public record Rel(String tag, String name) {
	}

	/**
	 * Bir klan görevi kartı.
	 *
	 * @param button    düğme etiketi
	 * @param action    düğmenin gönderdiği görev eylemi
	 */
	public record Quest(
		String id,
		int size,
		String title,
		String min,
		boolean minOk,
		String description,
		String reward,
		String button,
		int kind,
		String action,
		String tooltip,
		String progress,
		double fraction
	) {
	}

	/**
	 * Bir klan becerisi kartı.
	 *
	 * @param name   beceri adı
	 * @param effect etki satırı
	 * @param status durum satırı
	 */
	public record Skill(
		String id,
		String name,
		String effect,
		String status,
		int state,
		String button,
		String action,
		String tooltip
	) {
	}

}
