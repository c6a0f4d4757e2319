package standin;

import java.util.LinkedHashMap;

/**
 * One message of the game protocol as the client's StringProtocol reads and writes it: key=value
 * pairs joined by '|', the reserved chars %<>=|\n\0 of a value escaped as '%' and two uppercase hex
 * digits, and the text "\n" in a value read as a newline.
 */
final class Msg extends LinkedHashMap<String, String> {
	private static final String RESERVED = "%<>=|\n\0";

	Msg() {
	}

	Msg(String type) {
		put("~Type", type);
	}

	Msg p(String key, Object value) {
		put(key, value instanceof Boolean ? ((Boolean) value ? "True" : "False") : String.valueOf(value));
		return this;
	}

	int i(String key, int def) {
		String v = get(key);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
	}

	static Msg parse(String text) {
		Msg m = new Msg();
		for (String pair : text.split("\\|")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		return m;
	}

	private static String decode(String v) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '%' && i + 2 < v.length()) {
				c = (char) Integer.parseInt(v.substring(i + 1, i + 3), 16);
				i += 2;
			}
			sb.append(c);
		}
		return sb.toString().replace("\\n", "\n");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (var e : entrySet()) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(e.getKey()).append('=');
			for (char c : e.getValue().toCharArray()) {
				if (RESERVED.indexOf(c) >= 0) {
					sb.append(String.format("%%%02X", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
