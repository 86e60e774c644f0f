package com.velderel.reader.service.uhf;

interface IFirmwareVersionCallback {
    void response(byte major, byte minor);
}
