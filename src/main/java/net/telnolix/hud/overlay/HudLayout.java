package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * 확장 HUD 슬롯 배치 계산 — 결정적·부작용 없음.
 */
public final class HudLayout {

    private HudLayout() {}

    /** 슬롯 한 칸의 크기(px). */
    public static final int SLOT = 20;
    /** 슬롯 사이 틈. */
    public static final int GAP = 2;
    /** 슬롯 가로 피치(칸 + 틈). */
    public static final int PITCH = SLOT + GAP;
    /** 셀 아래로 내려오는 캡 높이. */
    public static final int CAP_HANG = 3;
    /** 행 피치(칸 + 틈 + 캡). */
    public static final int ROW_PITCH = SLOT + GAP + CAP_HANG;
    /** 화면 가장자리 최소 여백. */
    static final int MARGIN = 1;
    /** vanilla 핫바 폭/높이. */
    public static final int HOTBAR_W = 182;
    public static final int HOTBAR_H = 22;
    /** 핫바와 기본 배치 사이 여백. */
    public static final int HOTBAR_GAP = 6;
    /** 스냅 대상이 되는 화면 가장자리 여백. */
    public static final int EDGE = 6;
    /** 스냅 범위 px — 이보다 가까우면 대상에 당겨진다. */
    public static final int SNAP = 4;
    /** shoulder 분할에서 핫바와 양쪽 줄 사이 여백. */
    public static final int SIDE_GAP = 32;
    /** 핫바 폭의 절반. */
    public static final int HALF_HOTBAR = HOTBAR_W / 2;
    /** shoulder 분할 셀 아래 최소 여백. */
    public static final int SPLIT_BOTTOM = 4;

    /** 한 행에 놓이는 슬롯 수. */
    public static int slotsAcross(String orient, int count) {
        int c = Math.max(1, count);
        // A null orient counts as "h", and unknown values get a single row.
        return switch (orient == null ? "h" : orient) {
            case "v" -> 1;
            // g makes two rows; count 5 gives 3 across and 2 rows.
            case "g" -> (c + 1) / 2;
            default -> c;
        };
    }

    /** 방향별 행 수. */
    public static int rowCount(String orient, int count) {
        int c = Math.max(1, count), across = slotsAcross(orient, c);
        // Ceiling division; count 5 with 3 across gives 2 rows.
        return (c + across - 1) / across;
    }

    /** 배치 본체의 px 폭 — 마지막 틈 제외. */
    public static int lineWidth(String orient, int count) {
        // For example, 4 slots in a row give 4 * 22 - 2 = 86 px. One row is 25 - 2 - 3 = 20 px
        // high.
        return slotsAcross(orient, count) * PITCH - GAP;
    }

    /** 배치 본체의 px 높이 — 마지막 행의 틈과 캡 제외. */
    public static int lineHeight(String orient, int count) {
        return rowCount(orient, count) * ROW_PITCH - GAP - CAP_HANG;
    }

    /** 슬롯 인덱스의 셀 x 오프셋(본체 기준). */
    public static int columnOffset(String orient, int count, int index) {
        return (index % slotsAcross(orient, count)) * (SLOT + GAP);
    }

    /** 슬롯 인덱스의 셀 y 오프셋(본체 기준). */
    public static int rowOffset(String orient, int count, int index) {
        return (index / slotsAcross(orient, count)) * ROW_PITCH;
    }

    /** 설정된 배치의 BOX — 스케일 적용, 화면 안으로 클램프. */
    public static Frame boxFor(SkillBarSettings settings, int count, int screenW, int screenH) {
        float s = settings.getScaleFactor();
        float w = (float) lineWidth(settings.orient, count) * s;
        float h = (float) lineHeight(settings.orient, count) * s;
        float x, y;
        if (settings.isUnpositioned()) { // 기본: 핫바 바로 위 중앙
            x = (screenW - w) / 2f;
            y = edgeLimit(screenH, h);
        } else { // 저장된 정규화 중심
            x = (float) (settings.x * screenW - w / 2.0);
            y = (float) (settings.y * screenH - h / 2.0);
        }
        // x and y are rounded before clamping, while w and h stay fractional.
        return clampBox(Math.round(x), Math.round(y), w, h, s, screenW, screenH);
    }

    /** 박스를 핫바와 HOTBAR_GAP 위에 올리는 y. */
    public static float edgeLimit(int screenH, float boxH) {
        return screenH - HOTBAR_H - EDGE - boxH;
    }

    /** 박스를 화면 안에 가둔다(MARGIN 여백, 아래는 캡 포함). */
    public static Frame clampBox(int x, int y, float w, float h, float scale, int screenW, int screenH) {
        int maxX = (int) Math.floor(screenW - w - MARGIN);
        // The box bottom leaves room for the scaled cap below it. If the box is larger than the
        // screen, max(MARGIN, ...) wins and the box sits at MARGIN.
        int maxY = (int) Math.floor(screenH - h - CAP_HANG * scale - MARGIN);
        x = Math.max(MARGIN, Math.min(maxX, x));
        y = Math.max(MARGIN, Math.min(maxY, y));
        return new Frame(x, y, w, h, scale);
    }

    // --- 패널 이동 (centre 모델) -----------------------------------------

    /** 박스의 정규화 중심 [0,1] — 패널 드롭이 저장하는 것. */
    public static double[] normalizedCenter(int x, int y, float w, float h, int screenW, int screenH) {
        // Math.max(1, ...) avoids dividing by zero on a zero-size screen. Values are clamped to
        // [0,1] and kept to 4 decimals, e.g. 0.123456 becomes 0.1235.
        double cx = (x + w / 2.0) / Math.max(1, screenW), cy = (y + h / 2.0) / Math.max(1, screenH);
        return new double[] { round4(Math.max(0, Math.min(1, cx))), round4(Math.max(0, Math.min(1, cy))) };
    }

    private static double round4(double v) { return Math.round(v * 10000.0) / 10000.0; }

    // --- 배치 엔진 (Shoulder + Arrange) -------------------------------------

    /** 방향에 따라 그룹 배치를 만든다: s = shoulder 분할, f = free, 나머지는 그리드. */
    public static Layout buildLayout(SkillBarSettings settings, List<String> keys, int screenW, int screenH) {
        int n = keys.size();
        // No keys gives an empty layout with a null box; Layout.scale() then reports 1.
        if (n == 0) return new Layout(settings.orient, List.of(), null, List.of());
        return switch (settings.orient == null ? "h" : settings.orient) {
            case "s" -> splitLayout(n, settings.getScaleFactor(), screenW, screenH);
            case "f" -> freeLayout(settings, keys, screenW, screenH);
            // Any orient other than s or f, including null or unknown values, becomes a grid.
            default -> makeCells(boxFor(settings, n, screenW, screenH), settings.orient, n);
        };
    }

    /** 스케일 적용된 슬롯 셀 한 칸. */
    public record Cell(float x, float y, float scale, Chip chip) {
        public float size() { return SLOT * scale; }
        public int left() { return (int) Math.floor(x); }
        public int top() { return (int) Math.floor(y); }
        public int right() { return (int) Math.ceil(x + size()); }
        public int bottom() { return (int) Math.ceil(y + size()); }
        /** 캡을 포함한 셀 바닥. */
        public int capBottom() { return (int) Math.ceil(y + size() + CAP_HANG * scale); }

        public boolean contains(double mx, double my, int padPx) {
            return mx >= x - padPx && mx < x + size() + padPx && my >= y - padPx && my < y + size() + padPx;
        }

        /** [left, top, right, capBottom) 사각형 — 충돌/겹침 검사용. */
        public int[] rect() { return new int[] { left(), top(), right(), capBottom() }; }
    }

    /** 셀 이름표 칩 위치: 셀 위, 셀 아래, 셀 옆. */
    public enum Chip { ABOVE, BELOW, BESIDE }

    /** 배치 BOX — 정수 위치와 스케일 적용된 크기. */
    public record Frame(int x, int y, float w, float h, float scale) {
        public int right() { return (int) Math.ceil(x + w); }
        public int bottom() { return (int) Math.ceil(y + h); }

        public boolean contains(double mx, double my, int padPx) {
            return mx >= x - padPx && mx < x + w + padPx && my >= y - padPx && my < y + h + padPx;
        }

        /** 아래 캡까지 포함한 겹침 검사. */
        public boolean intersects(int l, int t, int r, int b) {
            // The box's bottom is extended by the rounded scaled cap. Edges that only touch do not
            // count as overlap.
            return l < right() && r > x && t < bottom() + Math.round(CAP_HANG * scale) && b > y;
        }
    }

    /**
     * 완성된 그룹 배치.
     * @param orient 배치 방향.
     * @param cells 스케일 적용된 셀, 슬롯 순서.
     * @param box 그리드 배치의 BOX, 그 밖의 배치는 null.
     * @param rects 배치가 차지하는 사각형들.
     */
    public record Layout(String orient, List<Cell> cells, Frame box, List<int[]> rects) {
        public boolean isEmpty() { return cells.isEmpty(); }

        /** 포인터 (mx,my) 를 덮은 셀의 인덱스, 없으면 -1(뒤 인덱스 우선 = 위에 그린 셀이 이김). */
        public int cellAt(double mx, double my, int padPx) {
            // Later cells are drawn on top, so the search runs backwards.
            for (int i = cells.size() - 1; i >= 0; i--) if (cells.get(i).contains(mx, my, padPx)) return i;
            return -1;
        }

        /** 그룹 스케일 — 첫 셀의 스케일, 비어 있으면 1. */
        public float scale() { return cells.isEmpty() ? 1f : cells.get(0).scale(); }
    }

    /** 드래그 가이드 한 개. {@code full()} 이면 전체 화면을 가로지르고, 아니면 해당 span 만큼만. */
    public record Guide(boolean vertical, int at, int from, int to) {
        /**
         * from = to = -1 marks a guide that spans the whole screen.
         */
        public Guide(boolean vertical, int at) { this(vertical, at, -1, -1); }
        public boolean full() { return from < 0 && to < 0; }
    }

    /** 스냅 결과: 위치, 가이드, 기본 위치 여부. */
    public record Result(int x, int y, List<Guide> guides, boolean defaultPlace) {}

    /** 스냅 후보: 맞출 값, 가이드 위치, 기준 셀(화면 기준이면 null). */
    record Snap(int value, int at, Cell other) {}

    /** free 배치의 기본 자리 — 핫바 위에 가로로 늘어선 위치(앵커 7 = 하단 중앙). */
    public static SkillBarSettings.FreePos anchorFor(int index, int count, float scale) {
        // For example, with count 3 at scale 1, lineWidth is 64, so index 0..2 gives dx = -32,
        // -10, 12, which centres the row on anchor 7.
        int dx = Math.round(-lineWidth("h", count) * scale / 2f + index * PITCH * scale);
        // Puts the cell top SLOT * scale above the line HOTBAR_H + EDGE up from the bottom.
        int dy = -(HOTBAR_H + EDGE) - Math.round(SLOT * scale);
        return new SkillBarSettings.FreePos(7, dx, dy);
    }

    /** 앵커(0..8)의 화면 기준점: 열 {@code {0, w/2, w}}, 행 {@code {0, h/2, h}}. */
    public static int gridX(int anchor, int w) { return w * Math.floorMod(anchor, 3) / 2; }
    /**
     * The row is clamped to 0..2 and floorMod keeps the column in 0..2. For example, anchor 7 is
     * column 1, row 2, i.e. (w/2, h).
     */
    public static int gridY(int anchor, int h) { return h * Math.max(0, Math.min(2, anchor / 3)) / 2; }

    /** 주어진 점에 가장 가까운 앵커. */
    public static int nearestAnchor(double posX, double posY, int w, int h) {
        int best = 0;
        double bd = Double.MAX_VALUE;
        for (int a = 0; a < 9; a++) {
            double ax = posX - gridX(a, w), ay = posY - gridY(a, h);
            double d = ax * ax + ay * ay;
            // The small tolerance keeps the lower anchor index on exact or near ties, so
            // equidistant points resolve the same way each time.
            if (d < bd - 1e-9) { bd = d; best = a; }
        }
        return best;
    }

    /** 픽셀 위치를 가장 가까운 앵커와 그 앵커 기준 오프셋으로 바꾼다. */
    public static SkillBarSettings.FreePos anchorOf(int posX, int posY, float size, int screenW, int screenH) {
        // The offset is taken from the anchor found here, so gridX(a) + dx gives posX back unless
        // clampOffset changes it.
        int a = nearestAnchor(posX + size / 2.0, posY + size / 2.0, screenW, screenH);
        return new SkillBarSettings.FreePos(a,
                SkillBarSettings.clampOffset(posX - gridX(a, screenW)),
                SkillBarSettings.clampOffset(posY - gridY(a, screenH)));
    }

    /** 셀 위치를 화면 안에 가둔다: {@code max(MARGIN, min(screen - scale*20 - MARGIN, pos))}, 아래는 캡 포함. */
    public static int[] fitInside(int posX, int posY, float scale, int screenW, int screenH) {
        float sz = SLOT * scale;
        int maxX = (int) Math.floor(screenW - sz - MARGIN);
        int maxY = (int) Math.floor(screenH - sz - CAP_HANG * scale - MARGIN);
        return new int[] { Math.max(MARGIN, Math.min(maxX, posX)), Math.max(MARGIN, Math.min(maxY, posY)) };
    }

    /** free 배치: 각 셀을 저장된 앵커 위치(없으면 기본 자리)에 두고 화면 안에 가둔다. */
    static Layout freeLayout(SkillBarSettings settings, List<String> keys, int screenW, int screenH) {
        int n = keys.size();
        float s = settings.getScaleFactor();
        List<Cell> cells = new ArrayList<>(n);
        List<int[]> rects = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            SkillBarSettings.FreePos p = settings.free.get(keys.get(i));
            // With no saved position the cell takes its default slot by index, so that spot
            // depends on the order of keys.
            if (p == null) p = anchorFor(i, n, s);
            int[] xy = fitInside(gridX(p.anchor(), screenW) + p.dx(), gridY(p.anchor(), screenH) + p.dy(),
                    s, screenW, screenH);
            // Top-row anchors (0..2) and the centre anchor (4) put the label below the cell; all
            // others put it above.
            Chip chip = p.anchor() <= 2 || p.anchor() == 4 ? Chip.BELOW : Chip.ABOVE;
            HudLayout.Cell cell = new HudLayout.Cell(xy[0], xy[1], s, chip);
            cells.add(cell);
            rects.add(cell.rect());
        }
        return new Layout("f", cells, null, rects);
    }

    /** 배치 BOX 를 화면 중앙·가장자리·핫바 위에 스냅하고 가이드를 만든다. */
    public static Result snapGuides(int x, int y, float w, float h, float scale, int screenW, int screenH) {
        List<Guide> guides = new ArrayList<>();
        int[][] xs = {
                { Math.round((screenW - w) / 2.0F), screenW / 2 },
                { EDGE, EDGE },
                { Math.round(screenW - EDGE - w), screenW - EDGE } };
        int[][] ys = {
                { Math.round(edgeLimit(screenH, h)), screenH - HOTBAR_H - CAP_HANG },
                { Math.round((screenH - h) / 2.0F), screenH / 2 },
                { EDGE, EDGE },
                { Math.round(screenH - EDGE - h), screenH - EDGE } };
        int bestX = -1, bestY = -1;
        // Starting at SNAP + 1 means only candidates at most SNAP px away win. Because the test is
        // strict, ties keep the earlier entry, so the centre beats the edges on x and the hotbar
        // line beats the rest on y.
        int distX = SNAP + 1, distY = SNAP + 1;
        for (int i = 0; i < xs.length; i++) {
            int d = Math.abs(x - xs[i][0]);
            if (d < distX) { distX = d; bestX = i; }
        }
        for (int i = 0; i < ys.length; i++) {
            int d = Math.abs(y - ys[i][0]);
            if (d < distY) { distY = d; bestY = i; }
        }
        int sx = x, sy = y;
        if (bestX >= 0) {
            sx = xs[bestX][0];
            guides.add(new Guide(true, xs[bestX][1]));
        }
        if (bestY >= 0) {
            sy = ys[bestY][0];
            guides.add(new Guide(false, ys[bestY][1]));
        }
        Frame box = clampBox(sx, sy, w, h, scale, screenW, screenH);
        // 클램프로 밀려난 축의 가이드는 버린다
        if (box.x() != sx) guides.removeIf(Guide::vertical);
        if (box.y() != sy) guides.removeIf(g -> !g.vertical());
        return new Result(box.x(), box.y(), guides,
                bestX == 0 && bestY == 0 && box.x() == sx && box.y() == sy);
    }

    /** free 셀 하나를 화면 기준선과 다른 셀들에 스냅하고 가이드를 만든다. */
    public static Result snapCell(int x, int y, float scale, List<Cell> others, int screenW, int screenH) {
        float size = SLOT * scale;
        int sizePx = Math.round(size);
        int gapPx = Math.round(GAP * scale);
        int pitchPx = Math.round(ROW_PITCH * scale);
        List<Snap> xs = new ArrayList<>();
        List<Snap> ys = new ArrayList<>();
        xs.add(new Snap(Math.round((screenW - size) / 2.0F), screenW / 2, null));
        xs.add(new Snap(EDGE, EDGE, null));
        xs.add(new Snap(Math.round(screenW - EDGE - size), screenW - EDGE, null));
        ys.add(new Snap(Math.round(edgeLimit(screenH, size)), screenH - HOTBAR_H - CAP_HANG, null));
        ys.add(new Snap(Math.round((screenH - size) / 2.0F), screenH / 2, null));
        ys.add(new Snap(EDGE, EDGE, null));
        ys.add(new Snap(Math.round(screenH - EDGE - size), screenH - EDGE, null));
        for (Cell cell : others) {
            int left = cell.left();
            int top = cell.top();
            // These edges are rounded, not ceiled like right()/bottom(), so a snapped cell lines
            // up with the rounded position.
            int right = Math.round(cell.x() + cell.size());
            int bottom = Math.round(cell.y() + cell.size());
            int midX = Math.round(cell.x() + cell.size() / 2.0F);
            int midY = Math.round(cell.y() + cell.size() / 2.0F);
            xs.add(new Snap(left, left, cell));
            xs.add(new Snap(right - sizePx, right, cell));
            xs.add(new Snap(Math.round(midX - size / 2.0F), midX, cell));
            ys.add(new Snap(top, top, cell));
            ys.add(new Snap(bottom - sizePx, bottom, cell));
            ys.add(new Snap(Math.round(midY - size / 2.0F), midY, cell));
            // 같은 행 근처면 옆에 붙이고, 같은 열 근처면 위아래로 붙인다
            if (Math.abs(y - top) < size) {
                xs.add(new Snap(right + gapPx, right, cell));
                xs.add(new Snap(left - gapPx - sizePx, left, cell));
            }
            if (Math.abs(x - left) < size) {
                // Stacking uses ROW_PITCH so gap and cap fit between the cells; at scale 1,
                // pitchPx = 25.
                ys.add(new Snap(top + pitchPx, bottom, cell));
                ys.add(new Snap(top - pitchPx, top, cell));
            }
        }
        Snap snapX = nearestSnap(xs, x);
        Snap snapY = nearestSnap(ys, y);
        int tx = snapX == null ? x : snapX.value();
        int ty = snapY == null ? y : snapY.value();
        int[] pos = fitInside(tx, ty, scale, screenW, screenH);
        List<Guide> guides = new ArrayList<>(2);
        // Span of the dragged cell including its cap, so a cell-to-cell guide covers both full
        // cells.
        int tall = Math.round((SLOT + CAP_HANG) * scale);
        // A guide is drawn only if fitInside left that axis at the snapped value.
        if (snapX != null && pos[0] == tx) {
            guides.add(snapX.other() == null ? new Guide(true, snapX.at())
                    : new Guide(true, snapX.at(), Math.min(pos[1], snapX.other().top()) - GAP,
                    Math.max(pos[1] + tall, snapX.other().capBottom()) + GAP));
        }
        if (snapY != null && pos[1] == ty) {
            guides.add(snapY.other() == null ? new Guide(false, snapY.at())
                    : new Guide(false, snapY.at(), Math.min(pos[0], snapY.other().left()) - GAP,
                    Math.max(pos[0] + sizePx, snapY.other().right()) + GAP));
        }
        return new Result(pos[0], pos[1], guides, false);
    }

    /** SNAP 범위 안에서 가장 가까운 후보, 없으면 null. */
    private static Snap nearestSnap(List<Snap> snaps, int pos) {
        Snap best = null;
        int bestDist = SNAP + 1;
        for (Snap snap : snaps) {
            int d = Math.abs(pos - snap.value());
            if (d < bestDist) {
                bestDist = d;
                best = snap;
            }
        }
        return best;
    }

    /** 셀 기준 이름표 오프셋(스케일 전 px) — 칩 위치를 따르되 화면 밖으로 나가면 안으로 민다. */
    public static int[] chipOffset(Cell cell, int w, int h, int screenW, int screenH) {
        float scale = cell.scale();
        float x = cell.x();
        float y = cell.y();
        int dx;
        int dy;
        if (cell.chip() == Chip.BESIDE) {
            dx = 24;
            dy = (SLOT - h) / 2;
            // A BESIDE label sits 24 px (SLOT + 4) right of the cell and flips to the left side
            // when it would pass screenW - 1.
            if (x + (dx + w) * scale > screenW - 1) {
                dx = -4 - w;
            }
        } else {
            dx = -2;
            boolean below = cell.chip() == Chip.BELOW;
            // The value 25 equals ROW_PITCH at scale 1, so a label below clears the cell, the gap
            // and the cap. A label above that would cross y = 1 moves below instead.
            dy = below ? 25 : -2 - h;
            if (!below && y + dy * scale < 1.0F) {
                dy = 25;
            }
            if (below && y + (dy + h) * scale > screenH - 1) {
                dy = -2 - h;
            }
        }
        float left = x + dx * scale;
        float right = x + (dx + w) * scale;
        // The flip rules run first and this push runs after them. Only one side is corrected, so a
        // label wider than the screen stays pushed off the left edge.
        if (left < 1.0F) {
            // Offsets are in unscaled units, so the overshoot in screen px is divided by the scale
            // and rounded up. For example, left = -3 at scale 2 gives dx += 2, which puts the
            // label 1 px in from the edge.
            dx += (int) Math.ceil((1.0F - left) / scale);
        } else if (right > screenW - 1) {
            dx -= (int) Math.ceil((right - (screenW - 1)) / scale);
        }
        float top = y + dy * scale;
        float bottom = y + (dy + h) * scale;
        if (top < 1.0F) {
            dy += (int) Math.ceil((1.0F - top) / scale);
        } else if (bottom > screenH - 1) {
            dy -= (int) Math.ceil((bottom - (screenH - 1)) / scale);
        }
        return new int[] { dx, dy };
    }

    /** 그리드 배치의 index 번째 셀 이름표 오프셋 — BOX 기준. */
    public static int[] chipOffsetInBox(Frame box, String orient, int count, int index,
                                        int w, int h, int screenW, int screenH) {
        // Builds the whole grid just to read one cell. index must be below count, or get() throws.
        int[] off = chipOffset(makeCells(box, orient, count).cells().get(index), w, h, screenW, screenH);
        // Adds the cell's own unscaled offset so the result is relative to the BOX origin rather
        // than the cell.
        return new int[] { off[0] + columnOffset(orient, count, index), off[1] + rowOffset(orient, count, index) };
    }

    /** BOX 안에 그리드 방향대로 셀을 편다. */
    public static Layout makeCells(Frame box, String orient, int n) {
        List<Cell> cells = new ArrayList<>(n);
        float s = box.scale;
        for (int i = 0; i < n; i++) {
            int dx = columnOffset(orient, n, i), dy = rowOffset(orient, n, i);
            // v puts labels beside the cells, the second g row puts them below, and everything
            // else puts them above.
            Chip chip = "v".equals(orient) ? Chip.BESIDE
                    : "g".equals(orient) && dy > 0 ? Chip.BELOW : Chip.ABOVE;
            cells.add(new Cell(box.x + dx * s, box.y + dy * s, s, chip));
        }
        // The rect includes the cap hanging below the box.
        int cbot = box.bottom() + Math.round(CAP_HANG * s);
        return new Layout(orient, cells, box, List.of(new int[] { box.x, box.y, box.right(), cbot }));
    }

    // --- shoulder 분할 -------------------------------------------------

    /** 왼쪽 줄 슬롯 수(⌈n/2⌉). */
    public static int ceilHalf(int n) { return (n + 1) / 2; }

    /** 핫바 옆 한쪽 줄에 쓸 수 있는 최대 폭. */
    public static int sideStart(int screenW) {
        // For example, screenW 480 gives 240 - 91 - 32 - 1 = 116 px.
        return screenW / 2 - HOTBAR_W / 2 - SIDE_GAP - MARGIN;
    }

    /** shoulder 분할이 차례로 시도하는 스케일. */
    static final float[] SPLIT_SCALES = { 1.5f, 1.25f, 1f, 0.75f, 0.5f };

    /**
     * 왼쪽 줄이 핫바 옆에 들어가는 스케일 — 요청 스케일이 맞으면 그대로, 아니면 SPLIT_SCALES 중
     * 더 작고 맞는 첫 값, 그래도 없으면 가장 작은 값.
     */
    public static float fitScale(int n, float scale, int screenW) {
        // The left row holds ceilHalf(n) slots, the wider side; n = 5 gives 3 slots, 64 px.
        float widestRow = lineWidth("h", ceilHalf(Math.max(1, n)));
        int maxBox = sideStart(screenW);
        if (widestRow * scale <= maxBox) return scale;
        // Only scales below the requested one are tried. The list is descending, so the first that
        // fits is the largest. The fallback returns 0.5 whether or not it fits.
        for (float c : SPLIT_SCALES) if (c < scale && widestRow * c <= maxBox) return c;
        return SPLIT_SCALES[SPLIT_SCALES.length - 1];
    }

    /**
     * shoulder 분할(orient s): 슬롯을 핫바 양옆에 나누어 두고 남는 하나는 왼쪽에 둔다.
     * 두 줄 모두 화면 아래에 맞춘다.
     */
    static Layout splitLayout(int n, float scale, int screenW, int screenH) {
        scale = fitScale(n, scale, screenW);
        int first = ceilHalf(n), second = n - first;
        int cx = screenW / 2;
        float s = scale;
        float step = PITCH * s, size = SLOT * s;
        // The left row ends SIDE_GAP left of the hotbar; it is floored and held at MARGIN or more.
        float leftX = Math.max(MARGIN, (float) Math.floor(cx - HALF_HOTBAR - SIDE_GAP - lineWidth("h", first) * s));
        float rightX = cx + HALF_HOTBAR + SIDE_GAP;
        // Bottom clearance is the larger of SPLIT_BOTTOM and the scaled cap; at scale 1.5 the cap
        // of 4.5 wins.
        float y = (float) Math.floor(screenH - size - Math.max(SPLIT_BOTTOM, CAP_HANG * s));

        List<Cell> cells = new ArrayList<>(n);
        for (int i = 0; i < first; i++) {
            cells.add(new Cell(leftX + i * step, y, s, Chip.ABOVE));
        }
        for (int c = 0; c < second; c++) {
            cells.add(new Cell(rightX + c * step, y, s, Chip.ABOVE));
        }
        List<int[]> rects = new ArrayList<>(2);
        rects.add(boundsOf(cells.subList(0, first)));
        // With n = 1 the right row is empty, so only one rect is added.
        if (second > 0) {
            rects.add(boundsOf(cells.subList(first, n)));
        }
        return new Layout("s", cells, null, rects);
    }

    private static int[] boundsOf(List<Cell> cells) {
        // Needs a non-empty list. Cells in a row share y and run left to right, so the first and
        // last give the bounds.
        Cell a = cells.get(0), b = cells.get(cells.size() - 1);
        return new int[] { a.left(), a.top(), b.right(), b.capBottom() };
    }

}
