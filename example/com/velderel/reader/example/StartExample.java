package com.velderel.reader.example;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.velderel.reader.service.IReaderCtrlService;
import com.velderel.reader.service.bt.BluetoothConnectionListener;
import com.velderel.reader.service.bt.BluetoothStateChangeListener;
import com.velderel.reader.service.uhf.IInventoryCallback;
import com.velderel.reader.serviceimp.command.CommandUtil;
import com.velderel.reader.stubs.ReaderHost;
import com.velderel.reader.stubs.StandInReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: ReaderCtrlService hosted as Android would host it, here by Robolectric, and a client
 * that binds it, connects to the stand-in reader, runs one inventory and disconnects.
 * Run it with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // The reader's constructor and the service's connect both go through the default adapter,
        // so it is enabled before either of them runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInReader reader = new StandInReader("UHF Reader", "00:11:22:AA:BB:CC");
        // Each tag gets an EPC, a TID and eight zero bytes of user memory; hex turns the text into
        // raw bytes.
        reader.tags.add(new StandInReader.Tag(hex("E2000017221101441890ABCD"), hex("E2801105200041A1"), new byte[8]));
        reader.tags.add(new StandInReader.Tag(hex("300833B2DDD9014000000001"), hex("E2801105200041A2"), new byte[8]));
        // start attaches the reader's reading and feeding threads to the socket the service
        // connects with, so it has to run before connect.
        reader.start();

        // Holds short markers rather than full messages, so the waits below can test for
        // connected, inventory or disconnected with contains.
        List<String> heard = new ArrayList<>();
        IReaderCtrlService service = ReaderHost.bind();
        service.setBluetoothStateChangeListener(new BluetoothStateChangeListener.Stub() {
            @Override
            public void onServiceStateChanged(int state) {
                System.out.println("state " + state);
            }
        });
        service.setBluetoothConnectionListener(new BluetoothConnectionListener.Stub() {
            @Override
            public void onDeviceConnected(String name, String address) {
                heard.add("connected");
                System.out.println("connected to " + name + " at " + address);
            }

            @Override
            public void onDeviceConnectionFailed(String name, String address) {
                heard.add("failed");
                System.out.println("connection to " + name + " at " + address + " failed");
            }

            @Override
            public void onDeviceDisconnected(String name, String address) {
                heard.add("disconnected");
                System.out.println("disconnected from " + name + " at " + address);
            }
        });
        // success and failed add the same marker, so the wait after Inventory ends on either
        // outcome.
        service.SetInventoryCallback(new IInventoryCallback.Stub() {
            @Override
            public void success(byte[] data) {
                heard.add("inventory");
                System.out.println("inventory done, tags read: " + CommandUtil.bytesToHexUpper(data));
            }

            @Override
            public void failed(byte errorCode) {
                heard.add("inventory");
                System.out.println("inventory failed: " + errorCode);
            }

            @Override
            public void tagResponse(byte[] antPower, byte[] epc, byte rssi) {
                // The first array is printed as the PC, whatever its parameter name says;
                // ReaderCommandsTest expects 3000 in that place.
                System.out.println("tag " + CommandUtil.bytesToHexUpper(epc) + " PC " + CommandUtil.bytesToHexUpper(antPower) + " RSSI " + rssi);
            }

            // Left empty: this run uses Inventory(0), and ReaderCommandsTest sees tagResponseTID
            // only for Inventory(2).
            @Override
            public void tagResponseTID(byte[] pc, byte[] epc, byte[] tid) {
            }
        });

        service.connect(reader.address);
        // Any connection event ends this wait, a failure included, so an unreachable reader skips
        // the inventory instead of waiting out a second timeout; the result of waitFor is ignored,
        // so no event at all only costs five seconds.
        ReaderHost.waitFor(() -> !heard.isEmpty(), 5000);
        if (heard.contains("connected")) {
            service.Inventory(0);
            ReaderHost.waitFor(() -> heard.contains("inventory"), 5000);
        }
        // disconnect runs whether or not the connect worked; again the wait's result is ignored,
        // so a missing disconnected event only adds five seconds.
        service.disconnect();
        ReaderHost.waitFor(() -> heard.contains("disconnected"), 5000);
        // Half a second of virtual time lets work that disconnect posted with a delay run before
        // the test ends, the same half second BluetoothConnectionTest gives the posted stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The same conversion as ReaderFixture.bytes, kept here because this class does not extend the
     * fixture.
     */
    static byte[] hex(String hex) {
        return CommandUtil.toByteArray(CommandUtil.hexToBytes(hex));
    }
}
