package com.velderel.reader.service;

interface IReaderCurrentTypeCallback {
    void response(byte type);
}
