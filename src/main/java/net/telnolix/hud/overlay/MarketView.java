package net.telnolix.hud.overlay;

import java.util.List;

/**
 * 마켓 화면 뷰 데이터.
 */
public record MarketView(
        String title,
        String balance,
        int tab,
        String view,
        String search,          // 검색창 문구
        String sort,            // 정렬 버튼 라벨
        int page,               // 현재 페이지
        int pages,              // 총 페이지 수
        List<MarketCategory> categories,
        List<MarketRow> rows,
        MarketHeader header,        // 레벨 패널 머리글
        List<MarketRow> levels,     // 레벨 하위 아이템 행
        int levelPage,
        int levelPages,
        List<MarketTier> tiers,  // 가격 티어 줄
        int tierOffset,
        int tierTotal,
        List<String> info,       // 안내 문구 줄
        MarketGraph graph,       // 가격 추이 그래프
        MarketPanel panel,       // 거래 화면의 선택 패널
        MarketSellEntry sell,    // 판매 화면의 선택 항목
        MarketStatus status,     // 상태 화면
        MarketCard card,         // 요약 카드
        String lang,             // 표시 언어
        String tipEpoch) {

    /** 상위 탭 이름 */
    public static final String[] TABS = {"SATIN AL", "SAT", "DURUM"};

    /** 상태 화면 하위 탭 */
    public static final String[] STATUS_TABS = {"SATIŞTA", "ÖN SİPARİŞ", "GEÇMİŞ"};

    /** 아이템 가격 티어 수 */
    public static final int ITEM_TIERS = 5;

    /** 판매 화면 가격 티어 수 */
    public static final int SELL_TIERS = 4;

    /** 추이 그래프 영역의 높이(픽셀) */
    public static final int GRAPH_H = 48;

    /** 카탈로그 분류 탭 하나. */
    public record MarketCategory(String key, String label, boolean on) {
    }

    /** 목록의 아이템 행 하나. */
    public record MarketRow(
            String icon,             // 아이템 아이콘
            String name,             // 아이템 이름
            int nameColor,           // 이름 색
            String c1,
            String c2,
            String c3,
            String button,           // 버튼 라벨
            int buttonKind,
            String action,
            String arg,
            String tooltip,
            boolean selected,
            String about,
            String badge,
            MarketButton alt) {
    }

    /** 행에 붙는 보조 버튼. */
    public record MarketButton(String label, int kind, String action, String arg, String tooltip) {
    }

    /** 레벨 패널 머리글. */
    public record MarketHeader(String icon, String title,
                               String side, String sideAction, String about) {
    }

    /** 티어 줄 하나. */
    public record MarketTier(String price, int sell, int buy, boolean selected, boolean base,
                             String tooltip) {
    }

    /** 가격 추이: 꼭짓점의 y값, 최고/최저, 캡션. */
    public record MarketGraph(List<Integer> ys, String high, String low, String caption) {
    }

    /** 거래 패널. */
    public record MarketPanel(String qty, String total, String button, int buttonKind,
                              boolean enabled, String tooltip, String note) {
    }

    /** 판매 화면에서 고른 항목의 요약. */
    public record MarketSellEntry(String name, String range, String price, boolean commodity,
                                   String note, String slots, String lock) {
    }

    /** 상태 화면: 정산 금액, 수령 가능 여부, 하위 탭. */
    public record MarketStatus(String income, boolean canClaimFunds,
                                boolean canClaimItems, int sub, String feature) {
    }

    /** 아이템 요약 카드. */
    public record MarketCard(String name, int nameColor,
                              String sub, List<String> lore, List<String[]> summary,
                              boolean stackable, boolean afterOk) {
    }
}
