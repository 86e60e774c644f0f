package com.velderel.reader.service.uhf;

interface IResetCallback {
    void failed(byte errorCode);
}
