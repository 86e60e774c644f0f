package com.velderel.reader.service.uhf;

interface IGetFrequencyRegionCallback {
    void defaultFrequency(byte frequencyRegion, byte maxFre, byte minFre);
    void customFrequency(byte maxFre, byte minFre, in byte[] freBase);
}
