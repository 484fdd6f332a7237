package com.mellerex.ad;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files oldest modification time first, with equal times comparing as 0. Only File
 * arguments are accepted; anything else throws ClassCastException.
 */
final class LastModifiedComparator
    implements Comparator
{

    @Override
    public final int compare(Object obj, Object obj1)
    {
        obj = (File)obj;
        obj1 = (File)obj1;
        if(((File) (obj)).lastModified() > ((File) (obj1)).lastModified())
            return 1;
        return ((File) (obj)).lastModified() != ((File) (obj1)).lastModified() ? -1 : 0;
    }

    LastModifiedComparator(ImageCache imagecache)
    {
        cache = imagecache;
    }

    final ImageCache cache;
}
