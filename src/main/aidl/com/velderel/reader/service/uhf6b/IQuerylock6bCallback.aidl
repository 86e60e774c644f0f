package com.velderel.reader.service.uhf6b;

interface IQuerylock6bCallback {
}
