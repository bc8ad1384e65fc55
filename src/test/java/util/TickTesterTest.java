/*
 * Runs TickTester's main with System.out captured and checks the tail of what it prints.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TickTesterTest {

    @Test
    void printsTheMessagesAndTheFirstAtTick21() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush and the restore in finally keep later output on the real console even if main
        // throws. Carriage returns are stripped before the compare, so line endings do not matter.
        System.setOut(new PrintStream(printed, true));
        try {
            TickTester.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String lines = printed.toString().replace("\r", "");
        assertTrue(lines.endsWith("/one ,i 1\n/two ,i 2\n/three ,i 3\nfirst element at tick 21: /three ,i 3\ndone\n"), lines);
    }
}
