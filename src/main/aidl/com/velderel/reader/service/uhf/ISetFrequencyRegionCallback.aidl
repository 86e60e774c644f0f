package com.velderel.reader.service.uhf;

interface ISetFrequencyRegionCallback {
    void response(byte status);
}
