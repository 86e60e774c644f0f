/*
 * Checks the connection life cycle through the bound service: the events and Bluetooth states that
 * a connect, a failed connect, a connect in from the reader, a disconnect and a dropped link
 * produce, and that commands reach the reader only while connected. Every test starts from the
 * fixture's bound service with the reader not yet started; the fixture's connect() starts it,
 * waits for the connected event and clears the events.
 */
package com.velderel.reader;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.velderel.reader.serviceimp.command.CommandUtil;
import com.velderel.reader.stubs.ReaderHost;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BluetoothConnectionTest extends ReaderFixture {
    /**
     * The line the fixture's recording proxy writes for onDeviceDisconnected with this reader's
     * name and address.
     */
    static final String DISCONNECTED = "onDeviceDisconnected " + NAME + " " + ADDRESS;

    @Test
    public void connectReportsConnectingThenTheReaderThenConnected() throws Exception {
        reader.start();
        api.connect(ADDRESS);
        await("onServiceStateChanged 3");
        // The exact list matters: state 2 comes before the connected event and state 3 after it,
        // with nothing else between them.
        assertEquals(Arrays.asList("onServiceStateChanged 2", CONNECTED, "onServiceStateChanged 3"), events);
        assertEquals(3, api.getBluetoothState());
    }

    @Test
    public void connectWithBluetoothOffEnablesItAndTheNextConnectSucceeds() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off, the first connect is only expected to switch it on; the reader is
        // started and connected afterwards by the fixture's connect().
        shadowOf(adapter).setEnabled(false);
        api.connect(ADDRESS);
        assertTrue(adapter.isEnabled());
        connect();
    }

    @Test
    public void aReaderOutOfReachFailsThenConnectsInWhileTheServiceListens() throws Exception {
        // Closing the socket the service would connect with makes its connect fail; the service is
        // then expected in state 1 and to accept the reader connecting in through the server
        // socket it opened.
        reader.outOfReach();
        api.connect(ADDRESS);
        await("onDeviceConnectionFailed " + NAME + " " + ADDRESS);
        assertEquals(1, api.getBluetoothState());
        reader.connectIn();
        await(CONNECTED);
        assertEquals(3, api.getBluetoothState());
    }

    @Test
    public void disconnectFromABinderThreadReportsTheReaderAndStopsForGoodOnceThePostedStopRan() throws Exception {
        connect();
        // Once the reader has recorded the heartbeat, its threads are known to be attached to the
        // link that is cut later.
        api.ReaderCtrlHeart();
        assertTrue(ReaderHost.waitFor(() -> reader.received().size() == 1, 5000));
        // disconnect runs on a new thread, as a binder call would, and get waits for it and
        // rethrows anything it threw, wrapped.
        FutureTask<Void> disconnect = new FutureTask<>(() -> {
            api.disconnect();
            return null;
        });
        new Thread(disconnect).start();
        disconnect.get();
        await(DISCONNECTED);
        // Half a second of virtual time lets the stop that disconnect posted run; only after it is
        // state 0 expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, api.getBluetoothState());
        // the cancelled link's read fails once the reader drops it too; that starts nothing
        events.clear();
        reader.dropLink();
        // The wait is expected to time out, so this test takes at least five seconds.
        assertFalse(ReaderHost.waitFor(() -> !events.isEmpty(), 5000));
        assertEquals(0, api.getBluetoothState());
    }

    @Test
    public void aConnectWithinHalfASecondOfDisconnectOutlastsThePostedStop() throws Exception {
        // A disconnect before any connect also posts the stop; the connect right after must still
        // be in state 3 once that stop had its half second.
        api.disconnect();
        connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, api.getBluetoothState());
    }

    @Test
    public void aDroppedLinkReportsTheReaderAndTheServiceListensAgain() throws Exception {
        connect();
        api.ReaderCtrlHeart();
        assertTrue(ReaderHost.waitFor(() -> reader.received().size() == 1, 5000));
        reader.dropLink();
        await(DISCONNECTED);
        // Unlike an explicit disconnect, a link the reader drops leaves the service in state 1,
        // the same state as after a failed connect.
        assertEquals(1, api.getBluetoothState());
    }

    @Test
    public void heartbeatAndExpansionReachTheReaderOnlyWhileConnected() throws Exception {
        byte[] custom = bytes("FF0300090002A1B2C3D4");
        // Sent before connect, these two calls must reach nothing, or the wait for exactly two
        // received frames below would not end at two.
        api.ReaderCtrlHeart();
        api.expansion(custom);
        connect();
        api.ReaderCtrlHeart();
        api.expansion(custom);
        assertTrue(ReaderHost.waitFor(() -> reader.received().size() == 2, 5000));
        // The heartbeat is compared as hex text with the bytes the service is expected to write.
        assertEquals("FF0000010000012D", CommandUtil.bytesToHexUpper(reader.received().get(0)));
        assertArrayEquals(custom, reader.received().get(1));
    }
}
