/*
 * Answers a server challenge on the client. buildAuthResponse reads the challenge JSON, checks it
 * against an identity, and returns the reply JSON, or null to refuse. The identity holds a build
 * id, an HMAC secret and a server public key. It is read from an entry inside this mod's own
 * container, unmasked by xorWithSalt and parsed, and getIdentity caches it after the first call
 * even when loading failed. With an identity, the challenge must name the local player and carry a
 * valid signature, and the reply gets an HMAC proof over nonces, connection, player, build,
 * session and sorted mod ids. Without one, the reply carries build "dev" and an empty proof.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;

/**
 * Client side of the challenge-response verification.
 */
public final class ClientHandshake {
    /** Build id, HMAC secret and server verification key read from a protected entry of the mod jar. */
    record Identity(String build, byte[] secret, PublicKey serverKey) {}

    // Encoded string constants, decoded through AuthStrings.
    static final int VERSION = 2;
    /**
     * These arrays are only ever passed to AuthStrings.decode. By use, they are the two message
     * prefixes, the entry path, a system property name, the signature and key algorithm, the MAC
     * algorithm, the mod id and the digest algorithm.
     */
    private static final byte[] C_CHALLENGE    = {49,53,59,49,108,114,3,50,58,48,49,59,49,7,63,39};
    private static final byte[] C_PROOF        = {49,53,59,49,108,114,16,40,52,51,59,34};
    private static final byte[] C_ENTRY        = {23,30,8,28,115,22,46,28,116,55,51,57,51,78,62,58,40};
    // Encoded salt; supply the real value.
    private static final byte[] C_SALT         = {};
    private static final byte[] C_SESSION      = {49,53,59,49,61,45,1,60,47,114,46,59,44,19,51,52,50};
    private static final byte[] C_ED           = {31,63,110,104,107,110,89};
    private static final byte[] C_HMAC         = {18,54,61,62,13,23,33,104,110,106};
    private static final byte[] C_MODID        = {49,53,59,49,61,45,1,60,47,113,53,43,59};
    private static final byte[] C_SHA          = {9,19,29,112,108,106,86};

    /**
     * Both values are decoded once at class load. SALT is parsed as hex, so its decoded text must
     * be an even number of hex digits, or class initialization throws.
     */
    static final String JAR_ENTRY = AuthStrings.decode(C_ENTRY);
    static final byte[] SALT = HexFormat.of().parseHex(AuthStrings.decode(C_SALT));
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Both fields are volatile for the double-checked load in getIdentity. loaded is written after
     * identity, so a thread that sees loaded true also sees the stored identity, including a null
     * one.
     */
    private static volatile Identity identity;
    private static volatile boolean loaded;

    private ClientHandshake() {}

    /** Whether the 'v' field matches VERSION. */
    public static boolean isVersion2(JsonObject json) {
        // getAsInt throws if "v" is present but not a number, so such input raises an exception
        // instead of giving false.
        return json.has("v") && json.get("v").getAsInt() == VERSION;
    }

    /**
     * Returns the client → server JSON built from the challenge message; null = reject immediately.
     */
    public static JsonObject buildAuthResponse(JsonObject ch) {
        // s() turns missing or non-primitive fields into empty strings, so absent nonce, conn or
        // uuid values flow on as "". A missing ts becomes 0.
        String nonce = s(ch, "nonce");
        String conn = s(ch, "conn");
        String uuid = s(ch, "uuid");
        long ts = ch.has("ts") ? ch.get("ts").getAsLong() : 0L;
        UUID own = Minecraft.getInstance().getUser().getProfileId();

        Identity ident = getIdentity();
        String build = "dev", proof = "";
        if (ident != null) {
            // The challenge must name this player and carry a valid server signature.
            if (!uuid.equals(String.valueOf(own))) return null;
            // The signature is checked over the pipe-joined message rebuilt from the received
            // fields. A differing ts, a reordered field or a malformed base64 sig all make
            // verifySignature return false, and the method then returns null.
            if (!verifySignature(ident.serverKey(), buildChallengeMessage(nonce, conn, uuid, ts), s(ch, "sig"))) return null;
            build = ident.build();
        }

        // Two copies of the ids are kept. mods is sorted for the proof so the HMAC does not depend
        // on loader iteration order, while modsJson keeps loader order for the reply.
        List<String> mods = new ArrayList<>();
        JsonArray modsJson = new JsonArray();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            mods.add(mod.getMetadata().getId());
            modsJson.add(mod.getMetadata().getId());
        }
        Collections.sort(mods);
        // The session falls back to "none" when the property is unset. The same value goes into
        // both the proof and the reply, so the two stay consistent.
        String session = System.getProperty(AuthStrings.decode(C_SESSION), "none");
        // A fresh 16-byte client nonce, written as 32 lowercase hex characters, is drawn for every
        // reply, even when no proof is computed.
        byte[] cnonceBytes = new byte[16];
        RANDOM.nextBytes(cnonceBytes);
        String cnonce = HexFormat.of().formatHex(cnonceBytes);
        if (ident != null) {
            String msg = buildProofMessage(nonce, cnonce, conn, uuid, build, session, mods);
            proof = hmacHex(ident.secret(), msg);
        }

        // The reply echoes nonce, conn, build, session and the mod list alongside the new cnonce
        // and proof. uuid is not echoed.
        JsonObject out = new JsonObject();
        out.addProperty("v", VERSION);
        out.addProperty("nonce", nonce);
        out.addProperty("cnonce", cnonce);
        out.addProperty("conn", conn);
        out.addProperty("build", build);
        out.addProperty("session", session);
        out.addProperty("proof", proof);
        out.add("mods", modsJson);
        return out;
    }

    static String buildChallengeMessage(String nonce, String conn, String uuid, long ts) {
        // Example: nonce "ab", conn "c1", uuid "u" and ts 5 give the decoded prefix followed by
        // "ab|c1|u|5".
        return AuthStrings.decode(C_CHALLENGE) + nonce + "|" + conn + "|" + uuid + "|" + ts;
    }

    static String buildProofMessage(String nonce, String cnonce, String conn, String uuid, String build, String session, List<String> mods) {
        // Mod ids are comma-joined after the other pipe-separated fields. For example, sorted ids
        // a and b end the message with "|a,b", so callers must pass the already sorted list.
        return AuthStrings.decode(C_PROOF) + nonce + "|" + cnonce + "|" + conn + "|" + uuid + "|" + build + "|" + session + "|" + String.join(",", mods);
    }

    static boolean verifySignature(PublicKey key, String message, String sigBase64) {
        // Any failure is caught and reported as false rather than thrown: an unknown algorithm, an
        // unusable key, malformed base64 or a failed verify.
        try {
            Signature sig = Signature.getInstance(AuthStrings.decode(C_ED));
            sig.initVerify(key);
            sig.update(message.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(sigBase64));
        } catch (Exception e) {
            return false;
        }
    }

    static String hmacHex(byte[] key, String message) {
        // One decoded algorithm name serves both the Mac instance and the key spec. On any
        // exception the result is "", which buildAuthResponse sends as the proof unchanged.
        try {
            Mac mac = Mac.getInstance(AuthStrings.decode(C_HMAC));
            mac.init(new SecretKeySpec(key, AuthStrings.decode(C_HMAC)));
            return HexFormat.of().formatHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    static Identity getIdentity() {
        // The first caller loads under the class lock, and later callers return the cached value
        // without locking. A failed load is cached as null and never retried.
        if (loaded) return identity;
        synchronized (ClientHandshake.class) {
            if (!loaded) {
                identity = loadIdentity();
                loaded = true;
            }
        }
        return identity;
    }

    private static Identity loadIdentity() {
        try {
            // The entry is resolved inside this mod's own container. Its unmasked bytes must be
            // JSON with "pk" (a base64 X.509 public key), "id" (the build) and "s" (the base64
            // secret). Any missing piece or parse error yields null.
            ModContainer self = FabricLoader.getInstance().getModContainer(AuthStrings.decode(C_MODID)).orElse(null);
            Path jar = self == null ? null : self.findPath(JAR_ENTRY).orElse(null);
            if (jar == null || !Files.exists(jar)) return null;
            JsonObject json = JsonParser.parseString(new String(xorWithSalt(Files.readAllBytes(jar)), StandardCharsets.UTF_8)).getAsJsonObject();
            PublicKey pk = KeyFactory.getInstance(AuthStrings.decode(C_ED)).generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(json.get("pk").getAsString())));
            return new Identity(json.get("id").getAsString(), Base64.getDecoder().decode(json.get("s").getAsString()), pk);
        } catch (Exception e) {
            return null;
        }
    }

    /** XOR with a keystream of digest(SALT | block counter), one digest per 32-byte block. */
    static byte[] xorWithSalt(byte[] data) throws Exception {
        byte[] out = new byte[data.length];
        MessageDigest sha = MessageDigest.getInstance(AuthStrings.decode(C_SHA));
        byte[] key = new byte[0];
        for (int i = 0; i < data.length; i++) {
            // A new digest is computed at each multiple of 32, from SALT followed by the block
            // index as four big-endian bytes. For example, byte 70 is in block 2 and uses key[6].
            // key[i % 32] needs the digest to be at least 32 bytes long.
            if (i % 32 == 0) {
                sha.reset();
                sha.update(SALT);
                int block = i / 32;
                sha.update(new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
                key = sha.digest();
            }
            out[i] = (byte) (data[i] ^ key[i % 32]);
        }
        // XOR is its own inverse, so one call both masks and unmasks. Empty input returns an empty
        // array without computing any digest.
        return out;
    }

    private static String s(JsonObject o, String k) {
        // Returns "" for absent keys, JSON null, objects and arrays. Numbers and booleans come
        // back in string form.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

}
