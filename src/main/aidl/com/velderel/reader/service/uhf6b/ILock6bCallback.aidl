package com.velderel.reader.service.uhf6b;

interface ILock6bCallback {
}
