package com.velderel.reader.service.uhf;

interface IGetOutPutPowerCallback {
    void response(byte power);
}
