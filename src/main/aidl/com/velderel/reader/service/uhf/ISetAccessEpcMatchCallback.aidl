package com.velderel.reader.service.uhf;

interface ISetAccessEpcMatchCallback {
    void response(byte status);
}
