package com.velderel.reader.service.uhf;

interface IInventoryCallback {
    void success(in byte[] data);
    void failed(byte errorCode);
    void tagResponse(in byte[] antPower, in byte[] epc, byte rssi);
    void tagResponseTID(in byte[] pc, in byte[] epc, in byte[] tid);
}
