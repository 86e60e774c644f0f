package com.velderel.reader.service.uhf;

interface IReaderTemperatureCallback {
    void success(byte sign, byte temperature);
    void failed(byte errorCode);
}
