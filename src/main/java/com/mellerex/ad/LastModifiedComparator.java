/*
 * Orders files from oldest to newest modification time. Sorting with it therefore puts the first
 * deletion candidates at the front in ImageCache.trimDiskCache.
 */
package com.mellerex.ad;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator
    implements Comparator<File>
{

    @Override
    public final int compare(File first, File second)
    {
        if(first.lastModified() > second.lastModified())
            return 1;
        return first.lastModified() != second.lastModified() ? -1 : 0;
    }

    LastModifiedComparator(ImageCache imagecache)
    {
        cache = imagecache;
    }

    final ImageCache cache;
}
