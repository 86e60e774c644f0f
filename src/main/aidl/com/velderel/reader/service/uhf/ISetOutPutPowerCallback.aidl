package com.velderel.reader.service.uhf;

interface ISetOutPutPowerCallback {
    void success(byte status);
    void failed(byte errorCode);
}
