package com.velderel.reader.service;

interface IDataReceptionCompletedCallback {
    void response(byte status);
}
