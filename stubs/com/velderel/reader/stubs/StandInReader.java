package com.velderel.reader.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.velderel.reader.serviceimp.command.CommandUtil;

import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the handheld UHF RFID and barcode reader, a device that is not rebuilt here. It
 * plays one reader at one Bluetooth address on Robolectric's Bluetooth shadows: it reads the
 * frames the service writes to its SPP socket, records them, and answers each from what it holds
 * (tags, a barcode, firmware version, temperature, supply level and the settings it was given).
 * Passwords are not checked.
 */
public class StandInReader {
    public static final byte NO_TAG = 0x36;
    public static final byte MEMORY_LOCKED = 0x41;
    public static final byte MEMORY_OVERRUN = 0x42;
    private static final byte[] END = new byte[0];

    /** A tag in the field; its banks are numbered as the mem byte of Read and Write. */
    public static class Tag {
        final byte[][] banks;
        final boolean[] locked = new boolean[4];
        boolean killed;

        public Tag(byte[] epc, byte[] tid, byte[] user) {
            byte[] epcBank = new byte[4 + epc.length];
            // PC word: the EPC length in words, in its top five bits
            epcBank[2] = (byte) (epc.length / 2 << 3);
            System.arraycopy(epc, 0, epcBank, 4, epc.length);
            banks = new byte[][]{new byte[8], epcBank, tid.clone(), user.clone()};
            updateCrc();
        }

        public byte[] epc() {
            return Arrays.copyOfRange(banks[1], 4, banks[1].length);
        }

        /** The EPC bank's stored CRC-16 over PC and EPC, as a tag computes it. */
        void updateCrc() {
            int crc = 0xFFFF;
            for (int i = 2; i < banks[1].length; i++) {
                crc ^= (banks[1][i] & 0xFF) << 8;
                for (int bit = 0; bit < 8; bit++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
            }
            banks[1][0] = (byte) (~crc >> 8);
            banks[1][1] = (byte) ~crc;
        }

        /** PC, EPC and CRC, the block a tag reply carries. */
        byte[] block() {
            byte[] epcBank = banks[1];
            byte[] block = Arrays.copyOfRange(epcBank, 2, epcBank.length + 2);
            block[epcBank.length - 2] = epcBank[0];
            block[epcBank.length - 1] = epcBank[1];
            return block;
        }
    }

    public final String address;
    public final BluetoothDevice device;
    public final List<Tag> tags = Collections.synchronizedList(new ArrayList<Tag>());
    public String barcode;
    public byte firmwareMajor = 1;
    public byte firmwareMinor = 2;
    public byte temperatureSign = 1;
    public byte temperature = 28;
    public byte supplyLevel = 87;
    public byte readerType;
    public byte outputPower = 30;
    /** As 0118 gave it: region, max and min; or 04, spacing, quantity and the frequencies. */
    public byte[] frequencyRegion = {1, 0x07, 0x3B};
    public byte[] accessEpcMatch;
    private byte[] selectionMask;
    private int selectionByte;

    private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    private final BlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();

    public StandInReader(String name, String address) {
        this.address = address;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    /** In reach: answers on the socket the service connects with. */
    public void start() throws IOException {
        attach(sharedSocket());
    }

    /** Out of reach: the service's connect to this reader fails. */
    public void outOfReach() throws IOException {
        sharedSocket().close();
    }

    /** Connects in to the service while it listens. */
    public void connectIn() throws InterruptedException {
        RecordingBluetoothAdapterShadow adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        long deadline = System.currentTimeMillis() + 5000;
        while (adapter.serverSocket == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        BluetoothServerSocket serverSocket = adapter.serverSocket;
        attach(shadowOf(serverSocket).deviceConnected(device));
    }

    /** Drops the link: the feeding thread ends once what it holds is sent. */
    public void dropLink() {
        outbox.add(END);
    }

    /** Sends bytes to the service as they are. */
    public void send(byte[] bytes) {
        outbox.add(bytes);
    }

    /** The frames received so far, in order. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** A reply frame: FF, type, command, status, length, payload, CRC. */
    public static byte[] frame(byte type, int command, int status, byte[] payload) {
        byte[] frame = new byte[10 + payload.length];
        frame[0] = (byte) 0xFF;
        frame[1] = type;
        frame[2] = (byte) (command >> 8);
        frame[3] = (byte) command;
        frame[4] = (byte) (status >> 8);
        frame[5] = (byte) status;
        frame[6] = (byte) (payload.length >> 8);
        frame[7] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 8, payload.length);
        byte[] crc = CommandUtil.crcBytesOf(Arrays.copyOf(frame, frame.length - 2));
        frame[frame.length - 2] = crc[0];
        frame[frame.length - 1] = crc[1];
        return frame;
    }

    /** An A0 frame: A0, length, address, code, data, checksum. */
    public static byte[] a0(byte address, byte code, byte... data) {
        List<Byte> bytes = new ArrayList<>();
        bytes.add((byte) 0xA0);
        bytes.add((byte) (data.length + 3));
        bytes.add(address);
        bytes.add(code);
        for (byte b : data) {
            bytes.add(b);
        }
        bytes.add(CommandUtil.computeChecksum(bytes));
        return CommandUtil.toByteArray(bytes);
    }

    private BluetoothSocket sharedSocket() throws IOException {
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    private void attach(BluetoothSocket socket) {
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        final OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        Thread reading = new Thread(() -> {
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    pending.write(buffer, 0, n);
                    byte[] bytes = pending.toByteArray();
                    int used = takeFrames(bytes);
                    pending.reset();
                    pending.write(bytes, used, bytes.length - used);
                }
            } catch (IOException e) {
                // the service's side of the link is gone
            }
        }, "StandInReader-read");
        Thread feeding = new Thread(() -> {
            try {
                for (byte[] bytes; (bytes = outbox.take()) != END; ) {
                    feeder.write(bytes);
                    feeder.flush();
                }
            } catch (InterruptedException | IOException e) {
                // the link is dropped
            }
        }, "StandInReader-feed");
        reading.setDaemon(true);
        feeding.setDaemon(true);
        reading.start();
        feeding.start();
    }

    /**
     * Answers each whole request in bytes (FF, type, command, length, payload, CRC) and returns
     * how many bytes they used.
     */
    private int takeFrames(byte[] bytes) {
        int at = 0;
        while (bytes.length - at >= 8) {
            if (bytes[at] != (byte) 0xFF) {
                at++;
                continue;
            }
            int length = 8 + CommandUtil.bytesToInt(new byte[]{bytes[at + 4], bytes[at + 5]});
            if (bytes.length - at < length) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(bytes, at, at + length);
            byte[] crc = CommandUtil.crcBytesOf(Arrays.copyOf(frame, length - 2));
            try {
                if (crc[0] == frame[length - 2] && crc[1] == frame[length - 1]) {
                    answer(frame);
                }
            } catch (RuntimeException e) {
                // a request this reader cannot take goes unanswered
            }
            received.add(frame);
            at += length;
        }
        return at;
    }

    private void answer(byte[] request) {
        int command = CommandUtil.bytesToInt(new byte[]{request[2], request[3]});
        byte[] payload = Arrays.copyOfRange(request, 6, request.length - 2);
        switch (command) {
            case 0x0001:
                reply(request, 0, new byte[0]);
                return;
            case 0x0004:
                readerType = payload[0];
                reply(request, 0, new byte[]{readerType});
                return;
            case 0x0005:
                reply(request, 0, new byte[]{supplyLevel});
                return;
            case 0x0006:
                reply(request, 0, new byte[]{0});
                return;
            case 0x0401:
                if (barcode == null) {
                    reply(request, 4, new byte[0]);
                } else {
                    reply(request, 0, barcode.getBytes(StandardCharsets.UTF_8));
                }
                return;
            case 0x012C:
                inventoryTids(request);
                return;
            default:
                // an A0 frame whose length byte does not count the bytes after it goes unanswered
                if (request[1] == 0x01 && payload.length > 4 && payload[0] == (byte) 0xA0
                        && (payload[1] & 0xFF) == payload.length - 2) {
                    answerUhf(request, payload);
                }
        }
    }

    private void answerUhf(byte[] request, byte[] p) {
        byte code = p[3];
        switch (code) {
            case 0x70:
                uhfReply(request, p, 0);
                break;
            case 0x72:
                uhfReply(request, p, firmwareMajor, firmwareMinor);
                break;
            case 0x76:
                outputPower = p[4];
                uhfReply(request, p, 0);
                break;
            case 0x77:
                uhfReply(request, p, outputPower);
                break;
            case 0x78:
                frequencyRegion = Arrays.copyOfRange(p, 4, p.length - 1);
                uhfReply(request, p, 0);
                break;
            case 0x79:
                if (frequencyRegion[0] == 0x04) {
                    uhfReply(request, p, Arrays.copyOf(frequencyRegion, 6));
                } else {
                    uhfReply(request, p, Arrays.copyOf(frequencyRegion, 3));
                }
                break;
            case 0x7B:
                uhfReply(request, p, temperatureSign, temperature);
                break;
            case (byte) 0x89:
            case (byte) 0x8B:
                inventory(request, p);
                break;
            case (byte) 0x98:
                if (p[1] == 0x04) {
                    selectionMask = null;
                } else {
                    selectionByte = (p[8] & 0xFF) / 8;
                    selectionMask = Arrays.copyOfRange(p, 10, 10 + (p[9] & 0xFF) / 8);
                }
                uhfReply(request, p, 0);
                break;
            case (byte) 0x85:
                accessEpcMatch = Arrays.copyOfRange(p, 6, 6 + p[5]);
                uhfReply(request, p, 0);
                break;
            case (byte) 0x86:
                if (accessEpcMatch == null) {
                    uhfReply(request, p, 1);
                } else {
                    byte[] data = new byte[2 + accessEpcMatch.length];
                    data[1] = (byte) accessEpcMatch.length;
                    System.arraycopy(accessEpcMatch, 0, data, 2, accessEpcMatch.length);
                    uhfReply(request, p, data);
                }
                break;
            case (byte) 0x87:
            case (byte) 0x88:
            case (byte) 0x83:
            case (byte) 0x84:
                access(request, p);
                break;
            default:
                break;
        }
    }

    /** Read (87), write (88), lock (83) and kill (84) of the tag the selection or match names. */
    private void access(byte[] request, byte[] p) {
        Tag tag = target();
        if (tag == null) {
            uhfReply(request, p, NO_TAG);
            return;
        }
        byte[] data = new byte[0];
        switch (p[3]) {
            case (byte) 0x87: {
                byte[] bank = tag.banks[p[4]];
                int from = CommandUtil.bytesToInt(new byte[]{p[5], p[6]}) * 2;
                if (from + p[7] * 2 > bank.length) {
                    uhfReply(request, p, MEMORY_OVERRUN);
                    return;
                }
                data = Arrays.copyOfRange(bank, from, from + p[7] * 2);
                break;
            }
            case (byte) 0x88: {
                byte[] bank = tag.banks[p[8]];
                int from = CommandUtil.bytesToInt(new byte[]{p[9], p[10]}) * 2;
                if (tag.locked[p[8]]) {
                    uhfReply(request, p, MEMORY_LOCKED);
                    return;
                }
                if (from + p[11] * 2 > bank.length) {
                    uhfReply(request, p, MEMORY_OVERRUN);
                    return;
                }
                System.arraycopy(p, 12, bank, from, p[11] * 2);
                tag.updateCrc();
                break;
            }
            case (byte) 0x83:
                tag.locked[p[8]] = p[9] != 0;
                break;
            default:
                tag.killed = true;
                break;
        }
        // the words read, their length (for a write, lock or kill: none, and error code 0),
        // antenna, count
        uhfReply(request, p, tagData(tag, data, (byte) 1, (byte) 1));
    }

    /**
     * Tag count, the length of PC, EPC, CRC and data, those bytes, the data's length, then the two
     * bytes given.
     */
    private static byte[] tagData(Tag tag, byte[] data, byte first, byte second) {
        byte[] block = tag.block();
        byte[] tagData = new byte[3 + block.length + data.length + 3];
        tagData[1] = 1;
        tagData[2] = (byte) (block.length + data.length);
        System.arraycopy(block, 0, tagData, 3, block.length);
        System.arraycopy(data, 0, tagData, 3 + block.length, data.length);
        tagData[3 + block.length + data.length] = (byte) data.length;
        tagData[tagData.length - 2] = first;
        tagData[tagData.length - 1] = second;
        return tagData;
    }

    private Tag target() {
        for (Tag tag : field()) {
            boolean named = selectionMask != null
                    ? Arrays.equals(Arrays.copyOfRange(tag.banks[1], selectionByte, selectionByte + selectionMask.length), selectionMask)
                    : accessEpcMatch == null || Arrays.equals(tag.epc(), accessEpcMatch);
            if (named) {
                return tag;
            }
        }
        return null;
    }

    private List<Tag> field() {
        List<Tag> field = new ArrayList<>();
        synchronized (tags) {
            for (Tag tag : tags) {
                if (!tag.killed) {
                    field.add(tag);
                }
            }
        }
        return field;
    }

    private void inventory(byte[] request, byte[] p) {
        List<Tag> field = field();
        if (field.isEmpty()) {
            uhfReply(request, p, NO_TAG);
            return;
        }
        for (Tag tag : field) {
            byte[] epcBank = tag.banks[1];
            // antenna, PC, EPC, RSSI
            byte[] data = Arrays.copyOfRange(epcBank, 1, epcBank.length + 1);
            data[0] = 1;
            data[data.length - 1] = (byte) 0x4E;
            uhfReply(request, p, data);
        }
        uhfReply(request, p, endOfInventory(field.size()));
    }

    /** Antenna, read rate and the count of tags read. */
    private static byte[] endOfInventory(int count) {
        return new byte[]{1, (byte) (count >> 8), (byte) count, 0, 0, (byte) (count >> 8), (byte) count};
    }

    private void inventoryTids(byte[] request) {
        List<Tag> field = field();
        for (Tag tag : field) {
            // the TID, its length, RSSI, state
            reply(request, 0, a0((byte) 1, (byte) 0x81, tagData(tag, tag.banks[2], (byte) 0x4E, (byte) 0)));
        }
        reply(request, 0, a0((byte) 1, (byte) 0x8B, endOfInventory(field.size())));
    }

    private void uhfReply(byte[] request, byte[] p, int status) {
        uhfReply(request, p, new byte[]{(byte) status});
    }

    private void uhfReply(byte[] request, byte[] p, byte... data) {
        reply(request, 0, a0(p[2], p[3], data));
    }

    private void reply(byte[] request, int status, byte[] payload) {
        int command = CommandUtil.bytesToInt(new byte[]{request[2], request[3]}) + 0x1000;
        outbox.add(frame(request[1], command, status, payload));
    }
}
