package com.velderel.reader.service.uhf;

interface IReaderPowerCallback {
    void response(byte power);
}
