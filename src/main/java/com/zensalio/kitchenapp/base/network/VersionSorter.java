/*
 * Sorts FileToSync entries by version number in ascending order, returning -1, 0 or +1. Entries
 * with equal versions compare as 0, so a stable sort keeps them in their input order.
 */
package com.zensalio.kitchenapp.base.network;

import java.util.Comparator;

class VersionSorter implements Comparator<FileToSync> {

    @Override
    public int compare(FileToSync lhs, FileToSync rhs) {
        int result = 0;
        if (lhs.getVersionNumber() < rhs.getVersionNumber()) {
            result = -1;
        } else if (lhs.getVersionNumber() > rhs.getVersionNumber()) {
            result = +1;
        } else {
            if (lhs.getVersionNumber() < rhs.getVersionNumber()) {
                result = -1;
            } else if (lhs.getVersionNumber() > rhs.getVersionNumber()) {
                result = +1;
            }
        }
        return result;
    }
}
