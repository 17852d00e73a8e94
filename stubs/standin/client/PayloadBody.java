// Stand-in client for this project: payload bodies as session lines write them. A body starting with { or [ is raw
// UTF-8; otherwise typed tokens in order: i: int, l: long, d: double, f: float, b: byte, z: boolean,
// s: int-length-prefixed UTF-8 (s:"..." may hold spaces), t: raw UTF-8 to the end of the line, x: hex bytes.
package standin.client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

final class PayloadBody {
    private PayloadBody() {
    }

    /** The bytes a body line stands for (big-endian, as on the wire). */
    static byte[] parse(String body) {
        if (body.startsWith("{") || body.startsWith("[")) return body.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        try {
            int i = 0;
            while (i < body.length()) {
                if (body.charAt(i) == ' ') {
                    i++;
                    continue;
                }
                if (body.startsWith("t:", i)) {
                    data.write(body.substring(i + 2).getBytes(StandardCharsets.UTF_8));
                    break;
                }
                int end;
                String value;
                if (body.startsWith("s:\"", i)) {
                    end = body.indexOf('"', i + 3);
                    if (end < 0) throw new IllegalArgumentException("unclosed s:\" in " + body);
                    value = body.substring(i + 3, end);
                    end++;
                } else {
                    end = body.indexOf(' ', i);
                    if (end < 0) end = body.length();
                    value = body.substring(i + 2, end);
                }
                String token = body.substring(i, end);
                if (token.length() < 2 || token.charAt(1) != ':') throw new IllegalArgumentException("not a typed token: " + token);
                switch (token.charAt(0)) {
                    case 'i' -> data.writeInt(Integer.parseInt(value));
                    case 'l' -> data.writeLong(Long.parseLong(value));
                    case 'd' -> data.writeDouble(Double.parseDouble(value));
                    case 'f' -> data.writeFloat(Float.parseFloat(value));
                    case 'b' -> data.writeByte(Integer.parseInt(value));
                    case 'z' -> data.writeBoolean(Boolean.parseBoolean(value));
                    case 's' -> {
                        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
                        data.writeInt(utf8.length);
                        data.write(utf8);
                    }
                    case 'x' -> data.write(HexFormat.of().parseHex(value));
                    default -> throw new IllegalArgumentException("unknown token type: " + token);
                }
                i = end;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * A sent body in the same notation: raw when it is UTF-8 text starting with { or [; s: when it is one
     * length-prefixed text; t: when it is other text; x: otherwise.
     */
    static String format(byte[] bytes) {
        String text = text(bytes, 0);
        if (text != null && (text.startsWith("{") || text.startsWith("["))) return text;
        if (bytes.length >= 4 && ByteBuffer.wrap(bytes).getInt() == bytes.length - 4) {
            String prefixed = text(bytes, 4);
            if (prefixed != null) return prefixed.contains(" ") ? "s:\"" + prefixed + "\"" : "s:" + prefixed;
        }
        if (text != null) return "t:" + text;
        return "x:" + HexFormat.of().formatHex(bytes);
    }

    /** The bytes from offset on as UTF-8 text without control characters, or null when they are not. */
    private static String text(byte[] bytes, int offset) {
        try {
            String s = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, offset, bytes.length - offset)).toString();
            return s.chars().anyMatch(Character::isISOControl) ? null : s;
        } catch (CharacterCodingException e) {
            return null;
        }
    }
}
