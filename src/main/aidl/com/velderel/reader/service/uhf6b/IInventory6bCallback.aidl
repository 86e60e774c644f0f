package com.velderel.reader.service.uhf6b;

interface IInventory6bCallback {
}
