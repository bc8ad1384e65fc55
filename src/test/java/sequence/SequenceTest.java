/*
 * Checks Sequence as a doubly linked list kept in tick order, and checks Sequencer playback
 * through a recording dispatcher. The playback tests cover loop wrapping, ticks skipped by a fast
 * clock, and a restart that must not leave a second sending thread.
 */
package sequence;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import osc.OSCDispatcher;
import osc.OSCMessage;
import util.MessageNode;

class SequenceTest {

    /**
     * Walks from head along the next links, asserts each back link on the way, and returns the
     * message texts separated by spaces.
     */
    private static String order(Sequence s) {
        StringBuilder b = new StringBuilder();
        for (MessageNode n = s.head; n != null; n = n.getNext()) {
            if (n.getNext() != null) assertSame(n, n.getNext().getPrevious());
            b.append(n.getData()).append(' ');
        }
        return b.toString().trim();
    }

    private static OSCDispatcher recording(List<String> sent) {
        return new OSCDispatcher() {
                // Messages are added from the sequencer's sending thread, so the tests pass in a
                // CopyOnWriteArrayList.
                public void send(OSCMessage[] m, int length) {
                    for (int i = 0; i < length; i++) sent.add(m[i].getString());
                }
            };
    }

    @Test
    void keepsTickOrderFindsAndRemoves() throws Exception {
        Sequence s = new Sequence();
        OSCMessage a = new OSCMessage("/a", 20, 1);
        OSCMessage b = new OSCMessage("/b", 10, 1);
        OSCMessage c = new OSCMessage("/c", 20, 2);
        s.add(a);
        s.add(b);
        s.add(c);
        s.add(new OSCMessage("/d", 30, 1));
        // The list is sorted by tick. Of the two messages at tick 20, /c was added after /a but
        // sits before it.
        assertEquals("/b /c /a /d", order(s));

        assertSame(a, s.find(20, 1));
        assertNull(s.find(20, 3));
        // The first node after tick 11 is /c at tick 20, and no node lies after tick 31.
        assertSame(c, s.getFirstAt(11).getData());
        assertNull(s.getFirstAt(31));

        s.remove(c);
        s.remove(b);
        // A new message with the same text and cell removes /a, so removal matches by value, not
        // by identity.
        s.remove(new OSCMessage("/a", 20, 1));
        assertEquals("/a /d", order(s));
        assertNull(s.head.getPrevious());
    }

    @Test
    void sequencerWrapsFromLoopEndToLoopStart() throws Exception {
        List<String> sent = new CopyOnWriteArrayList<>();
        Sequence s = new Sequence();
        s.add(new OSCMessage("/out", 0, 0));
        s.add(new OSCMessage("/in", 3, 0));
        Sequencer seq = new Sequencer(s, recording(sent));
        seq.loopStart(2);
        seq.loopEnd(4);
        seq.play();
        for (int i = 0; i < 100 && sent.size() < 2; i++) Thread.sleep(20);
        seq.stop();
        // The loop covers ticks 2 to 4, so /in at tick 3 repeats and /out at tick 0 is never sent.
        assertEquals(List.of("/in", "/in"), sent.subList(0, 2));
        assertFalse(sent.contains("/out"));
    }

    @Test
    void sequencerPlaysAndWrapsPastSkippedTicks() throws Exception {
        List<String> sent = new CopyOnWriteArrayList<>();
        Sequence s = new Sequence();
        s.add(new OSCMessage("/one", 1, 0));
        s.add(new OSCMessage("/two", 2, 0));
        Sequencer seq = new Sequencer(s, recording(sent));
        seq.setBPM(3750); // a 1 ms tick, so each 7 ms pass skips ticks
        seq.loopEnd(3);
        seq.play();
        for (int i = 0; i < 100 && sent.size() < 4; i++) Thread.sleep(20);
        seq.stop();
        // Each pass skips ticks, yet both messages still arrive in order on each of the first two
        // loops.
        assertEquals(List.of("/one", "/two", "/one", "/two"), sent.subList(0, 4));
    }

    @Test
    void sequencerRestartedAtOnceKeepsOnePlayer() throws Exception {
        List<Thread> senders = new CopyOnWriteArrayList<>();
        Sequence s = new Sequence();
        s.add(new OSCMessage("/a", 0, 0));
        Sequencer seq = new Sequencer(s, new OSCDispatcher() {
                public void send(OSCMessage[] m, int length) {
                    senders.add(Thread.currentThread());
                }
            });
        seq.loopEnd(1);
        seq.play();
        Thread.sleep(50);
        // Stopping and replaying at once, then clearing the sends from the first run, must leave
        // exactly one sending thread.
        seq.stop();
        seq.play();
        Thread.sleep(20);
        senders.clear();
        Thread.sleep(200);
        seq.stop();
        assertFalse(senders.isEmpty());
        assertEquals(1, senders.stream().distinct().count());
    }
}
