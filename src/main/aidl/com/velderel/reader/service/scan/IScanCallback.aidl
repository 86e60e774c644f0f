package com.velderel.reader.service.scan;

interface IScanCallback {
    void success(String data);
    void failed(int errorCode);
}
