package com.velderel.reader.service.uhf;

interface IKillCallback {
    void success(in byte[] pc, in byte[] epc, byte rssi);
    void failed(byte errorCode);
}
