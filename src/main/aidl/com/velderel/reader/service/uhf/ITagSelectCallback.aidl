package com.velderel.reader.service.uhf;

interface ITagSelectCallback {
    void response(byte status);
}
