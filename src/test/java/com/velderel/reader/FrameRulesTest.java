/*
 * Feeds replies built by hand through the reader's socket to check how the service cuts its input
 * into frames: a reply split over two reads, two replies in one read, a reply with a bad CRC,
 * failure statuses, and malformed A0 payloads inside frames whose CRC is good. The setup connects,
 * registers recording callbacks and asks for the reader power once, so later replies have
 * callbacks to reach; the frames sent afterwards have no matching request, and the service is
 * expected to hand each to the callback registered for its reply.
 */
package com.velderel.reader;

import com.velderel.reader.service.IDataReceptionCompletedCallback;
import com.velderel.reader.service.scan.IScanCallback;
import com.velderel.reader.service.uhf.IGetAccessEpcMatchCallback;
import com.velderel.reader.service.uhf.IInventoryCallback;
import com.velderel.reader.service.uhf.IReadCallback;
import com.velderel.reader.service.uhf.IReaderPowerCallback;
import com.velderel.reader.service.uhf.ITagSelectCallback;
import com.velderel.reader.stubs.StandInReader;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Replies crafted as the reader would frame them, fed through its socket. */
public class FrameRulesTest extends ReaderFixture {
    static final byte[] POWER_57 = StandInReader.frame((byte) 0, 0x1005, 0, new byte[]{0x57});

    @Before
    public void connectToTheReader() throws Exception {
        connect();
        api.SetInventoryCallback(record(IInventoryCallback.class));
        api.setScanCallback(record(IScanCallback.class));
        api.getReaderPower(record(IReaderPowerCallback.class));
        await("response 57");
        events.clear();
    }

    /**
     * Lets two frames go out in one write of the feeding thread, so the service gets them in one
     * read.
     */
    static byte[] join(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    static byte[] tagFrame(int command, int status, byte[] payload) {
        return StandInReader.frame((byte) 1, command, status, payload);
    }

    @Test
    public void aReplySplitAcrossTwoReadsIsJoined() throws Exception {
        // After the first five bytes alone, awaitMessage makes sure the service's handler got
        // something, and no event may come of the partial frame.
        reader.send(Arrays.copyOf(POWER_57, 5));
        awaitMessage();
        assertEquals(Collections.emptyList(), events);
        reader.send(Arrays.copyOfRange(POWER_57, 5, POWER_57.length));
        await("response 57");
    }

    @Test
    public void twoRepliesInOneReadAreBothHandled() throws Exception {
        byte[] typeReply = StandInReader.frame((byte) 0, 0x1006, 0, new byte[]{0});
        api.DataReceptionCompleted(record(IDataReceptionCompletedCallback.class));
        await("response 00");
        events.clear();
        // Both frames arrive in one write, and each must reach its own callback, in order.
        reader.send(join(POWER_57, typeReply));
        await("response 00");
        assertEquals(Arrays.asList("response 57", "response 00"), events);
    }

    @Test
    public void aReplyWithABadCrcIsDroppedAndTheNextStillArrives() {
        byte[] bad = StandInReader.frame((byte) 0, 0x1005, 0, new byte[]{0x11});
        // Flipping the lowest bit of the last byte breaks only the CRC, so the length still parses
        // and the good frame after it must be found; the payload 0x11 would show as response 11 if
        // the bad frame were taken.
        bad[bad.length - 1] ^= 1;
        reader.send(join(bad, POWER_57));
        await("response 57");
        assertEquals(Collections.singletonList("response 57"), events);
    }

    @Test
    public void failureStatusesReachTheirCallbacks() {
        // Status 6 on 0x1102 is expected to reach the inventory callback as failed 01, a byte
        // argument printed as two hex digits.
        reader.send(tagFrame(0x1102, 6, new byte[0]));
        await("failed 01");
        // Status 3 on 0x112C, the reply to the TID inventory request 0x012C, with PC 3000 and EPC1
        // as payload, is expected as tagResponseTID with a null TID.
        reader.send(tagFrame(0x112C, 3, bytes("3000" + EPC1)));
        await("tagResponseTID 3000 " + EPC1 + " null");
        // Statuses 4 and 5 on 0x1401, the reply to the scan request 0x0401, come as failed -1 and
        // failed 1; printed in plain decimal, these arrive through an argument that is not a byte.
        reader.send(StandInReader.frame((byte) 2, 0x1401, 4, new byte[0]));
        await("failed -1");
        reader.send(StandInReader.frame((byte) 2, 0x1401, 5, new byte[0]));
        await("failed 1");
    }

    @Test
    public void badA0FramesAndErrorFramesReportTheirCodes() throws Exception {
        api.Read(record(IReadCallback.class), (byte) 2, new byte[2], (byte) 4, new byte[4]);
        api.SetTagSelected(record(ITagSelectCallback.class), bytes(EPC1));
        api.GetAccessEpcMatch(record(IGetAccessEpcMatchCallback.class));
        // nothing is matched yet
        await("failed 01");
        events.clear();
        // A well-formed A0 read reply, corrupted three ways below: its header byte, one extra byte
        // past its length byte, and a flipped checksum bit.
        byte[] read = StandInReader.a0((byte) 1, (byte) 0x87, (byte) 0);
        byte[] badHeader = read.clone();
        badHeader[0] = (byte) 0xA1;
        byte[] badLength = Arrays.copyOf(read, read.length + 1);
        byte[] badChecksum = read.clone();
        badChecksum[badChecksum.length - 1] ^= 1;
        // Every frame here has a good CRC, so only the A0 checks can reject the payload; the
        // expected list pairs each send with one event in order, ending with the real no-tag
        // status.
        reader.send(tagFrame(0x1105, 0, badChecksum));
        reader.send(tagFrame(0x110F, 0, badHeader));
        reader.send(tagFrame(0x110A, 0, badLength));
        reader.send(tagFrame(0x1105, 0, StandInReader.a0((byte) 1, (byte) 0x87, StandInReader.NO_TAG)));
        // NO_TAG is 0x36, so this waits for failed 36.
        await("failed " + String.format("%02X", StandInReader.NO_TAG));
        assertEquals(Arrays.asList("failed FF", "response FF", "failed FF", "failed 36"), events);
    }
}
