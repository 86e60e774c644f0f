package com.velderel.reader.service.bt;

interface BluetoothConnectionListener {
    void onDeviceConnected(String name, String address);
    void onDeviceConnectionFailed(String name, String address);
    void onDeviceDisconnected(String name, String address);
}
