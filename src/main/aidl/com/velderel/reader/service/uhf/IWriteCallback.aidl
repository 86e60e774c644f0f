package com.velderel.reader.service.uhf;

interface IWriteCallback {
    void success(in byte[] pc, in byte[] epc, byte rssi);
    void failed(byte errorCode);
}
