package com.velderel.reader.service.uhf;

interface IGetAccessEpcMatchCallback {
    void success(in byte[] epc);
    void failed(byte errorCode);
}
