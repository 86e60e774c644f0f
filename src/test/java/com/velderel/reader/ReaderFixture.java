package com.velderel.reader;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.velderel.reader.service.IReaderCtrlService;
import com.velderel.reader.service.bt.BluetoothConnectionListener;
import com.velderel.reader.service.bt.BluetoothStateChangeListener;
import com.velderel.reader.serviceimp.command.CommandUtil;
import com.velderel.reader.stubs.ReaderHost;
import com.velderel.reader.stubs.StandInReader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A client bound to the service, the stand-in reader with two tags, and the callbacks heard. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReaderFixture {
    static final String NAME = "UHF Reader";
    static final String ADDRESS = "00:11:22:AA:BB:CC";
    static final String EPC1 = "E2000017221101441890ABCD";
    static final String EPC2 = "300833B2DDD9014000000001";
    static final String TID1 = "E2801105200041A1";
    static final String TID2 = "E2801105200041A2";
    static final String CONNECTED = "onDeviceConnected " + NAME + " " + ADDRESS;

    /**
     * Shared by every proxy that record makes, listeners and command callbacks alike, so a single
     * list gives the order of everything heard.
     */
    final List<String> events = new ArrayList<>();
    StandInReader reader;
    IReaderCtrlService api;

    @Before
    public void bind() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader = new StandInReader(NAME, ADDRESS);
        reader.tags.add(new StandInReader.Tag(bytes(EPC1), bytes(TID1), bytes("1122334455667788")));
        reader.tags.add(new StandInReader.Tag(bytes(EPC2), bytes(TID2), bytes("8877665544332211")));
        api = ReaderHost.bind();
        api.setBluetoothConnectionListener(record(BluetoothConnectionListener.class));
        api.setBluetoothStateChangeListener(record(BluetoothStateChangeListener.class));
    }

    void connect() throws Exception {
        reader.start();
        api.connect(ADDRESS);
        await(CONNECTED);
        // Cleared so the connect's own state and connected events do not count in the test that
        // follows.
        events.clear();
    }

    /** A callback that records each call as "method args", bytes in hex. */
    <T> T record(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are not recorded: equals is answered by identity and the others run
            // on the fixture itself.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
            }
            StringBuilder event = new StringBuilder(method.getName());
            // A call without arguments has null args and gives just the method name; tagResponse
            // with PC {0x30, 0x00}, an EPC and rssi 0x4E becomes tagResponse 3000, the EPC's hex
            // and 4E, while an int such as -1 is written as -1.
            for (Object arg : args == null ? new Object[0] : args) {
                event.append(' ').append(arg instanceof byte[] ? CommandUtil.bytesToHexUpper((byte[]) arg)
                        : arg instanceof Byte ? String.format("%02X", arg) : arg);
            }
            events.add(event.toString());
            return null;
        }));
    }

    void await(String event) {
        // Fails after five seconds with the events heard so far in the message.
        assertTrue("no " + event + " in " + events, ReaderHost.waitFor(() -> events.contains(event), 5000));
    }

    /** Runs the main looper until the service's handler got a message from its connection. */
    void awaitMessage() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // Sleeps while the main looper has nothing queued, so only a message sent from the
        // service's connection thread ends the wait early; after five seconds with the looper
        // still idle, the assertion fails.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertFalse("no message", shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hex text to raw bytes for tags, payloads and expected frames.
     */
    static byte[] bytes(String hex) {
        return CommandUtil.toByteArray(CommandUtil.hexToBytes(hex));
    }
}
