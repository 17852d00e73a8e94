/*
 * Plane geometry on x/z vertex lists, used to edit and check polygonal areas. Points are immutable
 * records and can be converted to and from flat coordinate lists. Area, containment, segment
 * intersection, self-intersection and overlap tests build on a private cross product, with a 1e-9
 * tolerance for collinear cases. The nearest-edge and nearest-vertex pickers return indices for
 * editing, and validate combines the tests into localized warning strings plus an error count. The
 * class holds no state.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Alan geometri yardımcıları.
 * Köşeler düz {@code x,z} düzlemindedir (y yok).
 */
public final class PolygonMath {
    public record Point(double x, double z) {
    }

    private PolygonMath() {
    }

    /** Noktayı tam koordinata yuvarlar. */
    public static Point roundedPoint(final double x, final double z) {
        // Math.round returns a long, which is widened back to double, and halves round upward: 2.5
        // becomes 3.0 and -2.5 becomes -2.0.
        return new Point(Math.round(x), Math.round(z));
    }

    /** Noktayı blok merkezine oturtur ({@code floor + 0.5}). */
    public static Point centeredPoint(final double x, final double z) {
        // Floor makes negative coordinates land in the correct block: -0.3 becomes -1 + 0.5 =
        // -0.5.
        return new Point(Math.floor(x) + 0.5D, Math.floor(z) + 0.5D);
    }

    /** Mutlak shoelace alanı. */
    public static double polygonArea(final List<Point> points) {
        if (points == null || points.size() < 3) {
            return 0.0D;
        }
        double sum = 0.0D;
        final int count = points.size();
        for (int i = 0; i < count; i++) {
            final Point current = points.get(i);
            final Point next = points.get((i + 1) % count);
            // Shoelace term. For the square (0,0),(2,0),(2,2),(0,2) the terms are 0, 4, 4 and 0,
            // giving a sum of 8 and an area of 4. The absolute value makes the winding direction
            // irrelevant.
            sum += current.x() * next.z() - next.x() * current.z();
        }
        return Math.abs(sum) / 2.0D;
    }

    /** Ray-casting ile nokta alanın içinde mi. */
    public static boolean containsPoint(final List<Point> points, final double x, final double z) {
        if (points == null || points.size() < 3) {
            return false;
        }
        boolean inside = false;
        int j = points.size() - 1;
        // j trails i, starting at the last vertex, so the closing edge from the last vertex back
        // to vertex 0 is tested too.
        for (int i = 0; i < points.size(); j = i++) {
            final Point a = points.get(i);
            final Point b = points.get(j);
            // The strict comparisons skip edges of equal z, so the division below never has a zero
            // denominator. A point lying exactly on an edge may be counted either inside or
            // outside.
            final boolean crossesRay = a.z() > z != b.z() > z
                    && x < (b.x() - a.x()) * (z - a.z()) / (b.z() - a.z()) + a.x();
            if (crossesRay) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** (p1->p2) ile (p1->p3) vektörlerinin çapraz çarpımı. Sıfır: üç nokta doğrusal (eş-doğrusal). */
    private static double crossProduct(final Point p1, final Point p2, final Point p3) {
        // The sign gives the turn direction from p1->p2 toward p3, and the magnitude is twice the
        // triangle's area.
        return (p2.x() - p1.x()) * (p3.z() - p1.z()) - (p2.z() - p1.z()) * (p3.x() - p1.x());
    }

    /** {@code p} (eş-doğrusal varsayımıyla) [a,b] doğru parçasının üstünde mi. */
    private static boolean isOnSegment(final Point p, final Point a, final Point b) {
        // A bounding-box test with 1e-9 slack. It only means "on the segment" when collinearity
        // has already been established.
        return Math.min(a.x(), b.x()) - 1e-9D <= p.x() && p.x() <= Math.max(a.x(), b.x()) + 1e-9D
                && Math.min(a.z(), b.z()) - 1e-9D <= p.z() && p.z() <= Math.max(a.z(), b.z()) + 1e-9D;
    }

    /**
     * İki doğru parçası kesişiyor mu: tam geçiş (iki çapraz çarpımın ters işaretleri) +
     * eş-doğrusalda uç-üstte-segment ayrı ayrı kontrol.
     */
    public static boolean segmentsIntersect(final Point a, final Point b, final Point c, final Point d) {
        final double aCd = crossProduct(c, d, a);
        final double bCd = crossProduct(c, d, b);
        final double cAb = crossProduct(a, b, c);
        final double dAb = crossProduct(a, b, d);
        // Strictly opposite signs on both segments mean a proper crossing. A zero value falls
        // through to the touching checks below.
        if ((aCd > 0.0D && bCd < 0.0D || aCd < 0.0D && bCd > 0.0D)
                && (cAb > 0.0D && dAb < 0.0D || cAb < 0.0D && dAb > 0.0D)) {
            return true;
        }
        // Touching case. With a=(1,0), c=(0,0), d=(2,0), aCd is 0 and a lies inside the box of c
        // and d, so the result is true wherever b is.
        if (Math.abs(aCd) < 1e-9D && isOnSegment(a, c, d)) {
            return true;
        }
        if (Math.abs(bCd) < 1e-9D && isOnSegment(b, c, d)) {
            return true;
        }
        if (Math.abs(cAb) < 1e-9D && isOnSegment(c, a, b)) {
            return true;
        }
        return Math.abs(dAb) < 1e-9D && isOnSegment(d, a, b);
    }

    /**
     * Alan kendini kesiyor mu: üst üste köşeler, geri dönen kenarlar ve komşu olmayan
     * kenarların kesişimi.
     */
    public static boolean isSelfIntersecting(final List<Point> points) {
        if (points == null) {
            return false;
        }
        final int count = points.size();
        // İki köşe üst üste.
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                // Uses exact equality with no tolerance, and checks every pair, not only
                // neighbours.
                if (points.get(i).x() == points.get(j).x() && points.get(i).z() == points.get(j).z()) {
                    return true;
                }
            }
        }
        // With duplicates ruled out, one or two distinct points cannot cross themselves.
        if (count < 3) {
            return false;
        }
        // Art arda üç köşenin eş-doğrusal olup kenarın geri döndüğü "spike".
        for (int k = 0; k < count; k++) {
            final Point prev = points.get(k);
            final Point mid = points.get((k + 1) % count);
            final Point next = points.get((k + 2) % count);
            if (Math.abs(crossProduct(prev, mid, next)) < 1e-9D
                    && (next.x() - mid.x()) * (prev.x() - mid.x()) + (next.z() - mid.z()) * (prev.z() - mid.z()) > 0.0D) {
                return true;
            }
        }
        for (int i = 0; i < count; i++) {
            final Point a = points.get(i);
            final Point b = points.get((i + 1) % count);
            // Starting at i+2 skips edge i+1, which shares vertex b with edge i.
            for (int j = i + 2; j < count; j++) {
                // Köşede buluşan son kenarla ilk kenar komşu sayılır.
                if (i == 0 && j == count - 1) {
                    continue;
                }
                if (segmentsIntersect(a, b, points.get(j), points.get((j + 1) % count))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** {@code (x,z)} noktasının [a,b] doğru parçasına uzaklığının karesi (plan düzleminde). */
    public static double distanceSqToSegment(final double x, final double z, final Point a, final Point b) {
        final double dx = b.x() - a.x();
        final double dz = b.z() - a.z();
        final double lenSq = dx * dx + dz * dz;
        // Projection parameter clamped to [0,1], so the nearest point stays on the segment. A
        // zero-length segment measures to a. For a(0,0), b(4,0) and the point (6,3), t=24/16=1.5
        // is clamped to 1, giving the foot (4,0) and a distance of 4+9=13.
        final double t = lenSq == 0.0D
                ? 0.0D
                : Math.max(0.0D, Math.min(1.0D, ((x - a.x()) * dx + (z - a.z()) * dz) / lenSq));
        final double px = a.x() + t * dx;
        final double pz = a.z() + t * dz;
        return (x - px) * (x - px) + (z - pz) * (z - pz);
    }

    /**
     * {@code (x,z)}'ye {@code edgeRange} içinde en yakın kenarın bitiş köşesinin indeksi
     * (yeni köşenin ekleneceği yer), yoksa -1. Eşit mesafede sonraki kenar kazanır.
     */
    public static int nearestVertexIndex(final List<Point> points, final double x, final double z,
            final double edgeRange) {
        if (points == null || points.size() < 2) {
            return -1;
        }
        final int count = points.size();
        int bestIndex = -1;
        // Starting at the squared range means only edges within range qualify. The <= lets an edge
        // exactly at range count and lets a later edge win a tie.
        double best = edgeRange * edgeRange;
        // İki köşeli alanda yalnız tek kenar vardır.
        final int edgeCount = count == 2 ? 1 : count;
        for (int i = 0; i < edgeCount; i++) {
            final double dist = distanceSqToSegment(x, z, points.get(i), points.get((i + 1) % count));
            if (dist <= best) {
                best = dist;
                // The end vertex index is the insertion position. For the closing edge of an
                // n-vertex area it returns n, which appends at the end.
                bestIndex = i + 1;
            }
        }
        return bestIndex;
    }

    /**
     * İki poligon çakışıyor mu: kenar kesişimi (değme dahil) ya da biri diğerinin içinde.
     */
    public static boolean polygonsOverlap(final List<Point> a, final List<Point> b) {
        if (a == null || b == null || a.size() < 3 || b.size() < 3) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            final Point a1 = a.get(i);
            final Point a2 = a.get((i + 1) % a.size());
            for (int j = 0; j < b.size(); j++) {
                final Point b1 = b.get(j);
                final Point b2 = b.get((j + 1) % b.size());
                // segmentsIntersect also reports touching or collinear contact, so shared borders
                // count as overlap.
                if (segmentsIntersect(a1, a2, b1, b2)) {
                    return true;
                }
            }
        }
        // With no edge contact the areas are either disjoint or one lies entirely inside the
        // other, so testing one vertex of each is enough.
        return containsPoint(a, b.get(0).x(), b.get(0).z())
                || containsPoint(b, a.get(0).x(), a.get(0).z());
    }

    /** {@code (x,z)}'ye EN YAKIN köşenin indeksi, {@code range} içindeyse (yoksa -1). */
    public static int nearestPointIndex(final List<Point> points, final double x, final double z, final double range) {
        int best = -1;
        // Like nearestVertexIndex, ties go to the later index, and a vertex exactly at range
        // qualifies.
        double bestDist = range * range;
        for (int i = 0; i < points.size(); i++) {
            final double d = (points.get(i).x() - x) * (points.get(i).x() - x)
                    + (points.get(i).z() - z) * (points.get(i).z() - z);
            if (d <= bestDist) {
                bestDist = d;
                best = i;
            }
        }
        return best;
    }

    /** Düz {@code [x,z,x,z,...]} listesini köşe listesine çevirir. */
    public static List<Point> toPoints(final List<Double> flat) {
        final List<Point> out = new ArrayList<>();
        if (flat == null) {
            return out;
        }
        // A trailing unpaired value is dropped: [1,2,3] gives the single point (1,2).
        for (int i = 0; i + 1 < flat.size(); i += 2) {
            out.add(new Point(flat.get(i), flat.get(i + 1)));
        }
        return out;
    }

    /** Köşe listesini düz {@code [x,z,...]} listesine çevirir. */
    public static List<Double> toFlatCoords(final List<Point> points) {
        final List<Double> out = new ArrayList<>();
        for (Point point : points) {
            out.add(point.x());
            out.add(point.z());
        }
        return out;
    }

    /**
     * Kaydetme denetimi: alanın köşeleri için uyarı metinlerini döndürür. Köşe sayısı, kendini
     * kesme ve genişlik sorunlarının sayısı {@code errorCount[0]}'a yazılır; diğer alanlarla
     * çakışma, merkezin dışarıda kalması ve boş alan bildirimi bu sayıya girmez.
     */
    public static List<String> validate(final List<Point> points, final int maxPoints, final boolean allowEmpty,
            final Point center, final List<List<Point>> otherAreas, final List<String> otherNames,
            final int[] errorCount) {
        final List<String> warnings = new ArrayList<>();
        int errors = 0;
        // points must be non-null. When there are 3 or more vertices, otherAreas and otherNames
        // must be non-null and index-aligned.
        final int count = points.size();
        if (count == 0 && !allowEmpty) {
            warnings.add(Localization.translate("Alan\u0131n k\u00f6\u015fesi yok: en az 3 k\u00f6\u015fe gerekli."));
            errors++;
        }
        if (count > 0 && count < 3) {
            warnings.add(Localization.translate("En az 3 k\u00f6\u015fe gerekli (\u015fu an {0}).", count));
            errors++;
        }
        // Checked independently of the minimum, so an area can collect both a too-few or too-many
        // error and a geometry error.
        if (count > maxPoints) {
            warnings.add(Localization.translate("En fazla {0} k\u00f6\u015fe olabilir (\u015fu an {1}).", maxPoints, count));
            errors++;
        }
        // The zero-area check runs only when no self-intersection was found, so each area reports
        // at most one geometry error.
        if (count >= 2 && isSelfIntersecting(points)) {
            warnings.add(Localization.translate("Alan kendini kesiyor ya da iki k\u00f6\u015fe \u00fcst \u00fcste."));
            errors++;
        } else if (count >= 3 && polygonArea(points) <= 0.0D) {
            warnings.add(Localization.translate("Alan\u0131n geni\u015fli\u011fi yok: k\u00f6\u015feler tek \u00e7izgide."));
            errors++;
        }
        if (errorCount != null && errorCount.length > 0) {
            // Written before the overlap, centre and empty-area warnings, which is why those never
            // raise the count.
            errorCount[0] = errors;
        }
        // Overlap and centre tests need a real polygon, so they are skipped below 3 vertices.
        if (count >= 3) {
            for (int i = 0; i < otherAreas.size(); i++) {
                if (polygonsOverlap(points, otherAreas.get(i))) {
                    warnings.add(Localization.translate("Ba\u015fka bir paketle \u00e7ak\u0131\u015f\u0131yor: {0}.", otherNames.get(i)));
                }
            }
            if (center != null && !containsPoint(points, center.x(), center.z())) {
                warnings.add(Localization.translate("Merkez alan\u0131n d\u0131\u015f\u0131nda: moblar alan d\u0131\u015f\u0131nda toplan\u0131r."));
            }
        }
        if (count == 0 && allowEmpty) {
            warnings.add(Localization.translate("K\u00f6\u015fe yok: kaydedilirse paket merkezinin etraf\u0131ndaki kare alana d\u00f6ner."));
        }
        return warnings;
    }
}
