package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * XOR-encoded string table and runtime-hash helpers. The strings are decoded
 * only at the call site.
 */
public final class AuthStrings {
    private AuthStrings() {
    }

    private static final byte KEY = 0x5A;

    // Encoded byte arrays (XOR with an index-dependent key).
    public static final byte[] S_KNGLCRAFT = {0x31, 0x35, 0x3B, 0x31, 0x3D, 0x2D, 0x01, 0x3C, 0x2F};
    public static final byte[] S_AUTH_CHALLENGE = {0x3B, 0x2E, 0x28, 0x35, 0x01, 0x3C, 0x08, 0x3B, 0x37, 0x30, 0x38, 0x30, 0x38, 0x05};
    public static final byte[] S_AUTH_RESPONSE = {0x3B, 0x2E, 0x28, 0x35, 0x01, 0x2D, 0x05, 0x29, 0x2B, 0x33, 0x33, 0x2D, 0x3A};
    public static final byte[] S_NONCE = {0x34, 0x34, 0x32, 0x3E, 0x3B};
    public static final byte[] S_SESSION = {0x29, 0x3E, 0x2F, 0x2E, 0x37, 0x30, 0x0E};
    public static final byte[] S_KNGLCRAFT_SESSION = {0x31, 0x35, 0x3B, 0x31, 0x3D, 0x2D, 0x01, 0x3C, 0x2F, 0x72,
            0x2E, 0x3B, 0x2C, 0x13, 0x33, 0x34, 0x32};
    public static final byte[] S_MODS = {0x37, 0x34, 0x38, 0x2E};
    public static final byte[] S_HASH = {0x32, 0x3A, 0x2F, 0x35};
    public static final byte[] S_SIG = {0x29, 0x32, 0x3B};

    /**
     * XOR is its own inverse, so this one routine also produces the tables. The key byte cycles
     * with period 7: index 0 uses 0x5A, index 6 uses 0x60, and index 7 starts again at 0x5A.
     */
    public static String decode(byte[] enc) {
        byte[] out = new byte[enc.length];
        for (int i = 0; i < enc.length; i++) {
            // KEY + 6 is at most 0x60, so the mask never removes bits. It only keeps the int
            // expression within byte range.
            out[i] = (byte) (enc[i] ^ ((KEY + (i % 7)) & 0xFF));
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    /**
     * SHA-256 of the running mod jar, lowercase hex. Returns "development" when
     * the code source is not a regular file (e.g. a classes directory) or
     * hashing fails.
     */
    public static String jarSha256() {
        try {
            // A missing code source or a location that is not a file URI throws here, and the
            // catch below returns "development".
            Path p = Paths.get(AuthStrings.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI());
            if (!Files.isRegularFile(p)) {
                return "development";
            }
            // The whole jar is read into memory in one go.
            byte[] bytes = Files.readAllBytes(p);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte always gives two hex digits, so the result is 64 characters for
                // SHA-256.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "development";
        }
    }

    /**
     * HMAC-SHA256(key, message) as lowercase hex, or an empty string on failure.
     */
    public static String hmacSha256Hex(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key and message are both encoded as UTF-8, so the other side must hash the same
            // bytes to get a matching hex string.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
