// Stand-in for NetEase live-streaming SDK com.netease.LSMediaCapture.util.storage.StorageType: kinds of files
// and the folder each is kept in.
package com.netease.LSMediaCapture.util.storage;

public enum StorageType {
    TYPE_LOG("log/");

    final String folder;

    StorageType(String folder) {
        this.folder = folder;
    }
}
