/*
 * Holds a version number together with the JSON file that contains that version, both fixed at
 * construction and only read back through the getters.
 */
package com.zensalio.kitchenapp.base.network;

import java.io.File;

/**
 * A downloaded version file and the version it holds.
 */
public class FileToSync {

    private final int versionNumber;
    private final File fileJSON;

    public FileToSync(int versionNumber, File fileJSON) {
        this.versionNumber = versionNumber;
        this.fileJSON = fileJSON;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public File getFileJSON() {
        return fileJSON;
    }
}
