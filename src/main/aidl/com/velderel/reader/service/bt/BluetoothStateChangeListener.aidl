package com.velderel.reader.service.bt;

interface BluetoothStateChangeListener {
    void onServiceStateChanged(int state);
}
