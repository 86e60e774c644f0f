package com.velderel.reader.service.uhf6b;

interface IWrite6bCallback {
}
