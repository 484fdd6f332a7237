/*
 * Orders files by last modification time, oldest first, for the trimming sort in BitmapDiskCache.
 */
package com.mellerex.freewifi.util;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator
{
    final BitmapDiskCache owner;

    FileModifiedComparator(BitmapDiskCache cache)
    {
        owner = cache;
    }

    @Override
    public final int compare(Object first, Object second)
    {
        File file1 = (File) first;
        File file2 = (File) second;
        // Returns -1 when the first file is older, 0 for equal times and 1 when it is newer.
        return file1.lastModified() <= file2.lastModified() ? file1.lastModified() != file2
                .lastModified() ? -1 : 0 : 1;
    }
}
