package com.velderel.reader.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in part of the Android host: Robolectric's Bluetooth adapter, which also keeps the server
 * socket it last opened for listening, so the stand-in reader can connect in to the service.
 */
@Implements(BluetoothAdapter.class)
public class RecordingBluetoothAdapterShadow extends ShadowBluetoothAdapter {
    volatile BluetoothServerSocket serverSocket;

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        return serverSocket;
    }
}
