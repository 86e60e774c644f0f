package com.velderel.reader.service.uhf;

interface IReadCallback {
    void success(in byte[] pc, in byte[] epc, in byte[] data);
    void failed(byte errorCode);
}
