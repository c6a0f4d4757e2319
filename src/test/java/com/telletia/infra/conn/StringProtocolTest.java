/*
 * Checks that StringProtocol escapes values into pipe-separated key=value text and restores them,
 * that parse refuses malformed text, and that the typed getters read values. It also checks that
 * Protector encrypts and decrypts back to the same text.
 */
package com.telletia.infra.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.utils.Protector;

/** The message format the client and the server speak, and the encryption of what it sends. */
@RunWith(RobolectricTestRunner.class)
public class StringProtocolTest {

	@Test
	public void reservedCharactersSurviveTheRoundTrip() throws Exception {
		StringProtocol sp = new StringProtocol();
		sp.put("~Type", "NewConversationMessage");
		sp.put("MessageText", "50% <of> a=b|c\nd");
		String text = sp.toString();
		// The '%', '<', '>', '=', '|' and newline characters are percent-escaped, so a value
		// cannot split a pair or a message; the space stays as it is.
		assertTrue(text, text.contains("MessageText=50%25 %3Cof%3E a%3Db%7Cc%0Ad"));
		assertEquals("50% <of> a=b|c\nd", StringProtocol.parse(text).getKeyString("MessageText", true));
		// A hand-written backslash-n in the text also parses to a newline.
		assertEquals("line1\nline2", StringProtocol.parse("Text=line1\\nline2").getKeyString("Text", true));
	}

	@Test
	public void malformedMessagesAreRefused() throws Exception {
		assertThrows(ProtocolException.class, () -> StringProtocol.parse("~Type=Pong|NoValue"));
		// A repeated Balance is refused, while the repeated MUId below keeps its last value, so
		// duplicates are handled per key.
		assertThrows(ProtocolException.class, () -> StringProtocol.parse("Balance=1|Balance=2"));
		assertEquals("2", StringProtocol.parse("MUId=1|MUId=2").getKeyString("MUId", true));
		StringProtocol sp = StringProtocol.parse("IsNew=True|Open=true|Count=7");
		assertTrue(sp.getKeyBoolean("IsNew", true));
		assertEquals(false, sp.getKeyBoolean("Open", true));
		assertEquals(7, sp.getKeyInt("Count", true));
		assertThrows(ProtocolException.class, () -> sp.getKeyString("Missing", true));
	}

	@Test
	public void protectorRoundTripHasNoWhiteSpace() throws Exception {
		String plain = "farmer@example.com|p=ss word\n";
		String cipher = Protector.encrypt(plain, "ENCRYPTION_KEY_PLACEHOLDER");
		// The cipher must be non-empty and hold no whitespace, even though the plain text has a
		// space and a newline.
		assertTrue(cipher, cipher.matches("\\S+"));
		assertNotEquals(plain, cipher);
		assertEquals(plain, Protector.decrypt(cipher, "ENCRYPTION_KEY_PLACEHOLDER"));
	}
}
