/*
 * Checks OSC encoding: a message's bytes decoded back field by field, an empty text rejected, and
 * strings padded to four-byte blocks.
 */
package osc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

import app.Main;

class OSCTest {

    @Test
    void encodesPaddedAddressTagsAndArguments() throws Exception {
	Main.bpm = 120;
	byte[] bytes = new OSCMessage("/abc ,xybfis 1.5 7 hi", 9, 3).getBytes();
	// The total is eight bytes for /abc and its terminator, eight for the seven-character tag
	// string and its terminator, five 4-byte numbers, and four for hi. In the decoded message x
	// becomes 3, y becomes 9 and b becomes the bpm.
	assertEquals(8 + 8 + 5 * 4 + 4, bytes.length);
	OSCInputStream in = new OSCInputStream(new ByteArrayInputStream(bytes));
	assertEquals("/abc", in.readString());
	assertEquals(",iiifis", in.readString());
	assertEquals(3, in.readInt());
	assertEquals(9, in.readInt());
	assertEquals(120, in.readInt());
	assertEquals(1.5f, in.readFloat());
	assertEquals(7, in.readInt());
	assertEquals("hi", in.readString());
	assertEquals(-1, in.read());
    }

    @Test
    void malformedMessageThrows() {
	assertThrows(OSCFormatException.class, () -> new OSCMessage(""));
    }

    @Test
    void streamsPadStringsToFourBytesAndReadThemBack() throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	OSCOutputStream out = new OSCOutputStream(bytes);
	String[] texts = {"", "a", "ab", "abc", "abcd", "abcde"};
	for (String s : texts) out.writeString(s);
	// Every string gets at least one terminating zero, so the empty string takes 4 bytes and abcd
	// takes 8.
	assertEquals(4 + 4 + 4 + 4 + 8 + 8, bytes.size());
	OSCInputStream in = new OSCInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	for (String s : texts) assertEquals(s, in.readString());
    }
}
