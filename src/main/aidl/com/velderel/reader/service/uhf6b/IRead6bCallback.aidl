package com.velderel.reader.service.uhf6b;

interface IRead6bCallback {
}
