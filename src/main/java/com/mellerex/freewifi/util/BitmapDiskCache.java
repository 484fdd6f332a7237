/*
 * Keeps downloaded bitmaps as files in a freewifi folder on external storage, one file per URL,
 * named from the URL's last path segment plus .cache. Reads and writes go through the static
 * loadBitmap and saveBitmap, which need no instance. Creating the single instance through
 * getInstance only runs trimCache, which deletes the least recently used files when the folder
 * passes 80 MB or free space falls under 100 MB. loadBitmap refreshes a file's modification time
 * on each hit, and trimCache sorts on that time, so images that are read often survive trimming
 * longest.
 */
package com.mellerex.freewifi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class BitmapDiskCache
{

    /**
     * Set on the first getInstance call, so the trim in the constructor runs at most once through
     * getInstance.
     */
    private static BitmapDiskCache instance = null;

    /**
     * The folder is trimmed on construction; the boolean result of trimCache is discarded, so a
     * failed trim is silent.
     */
    public BitmapDiskCache()
    {
        trimCache(getCacheDir());
    }

    /**
     * 根据URL地址判断本地对应地址是否有缓存文件，如果有则翻译成bitmap返回，没有返回null
     * @param url 网络地址
     */
    public static Bitmap loadBitmap(String url)
    {
        // 指定目录
        String path = getCacheDir() + "/" + toCacheFileName(url);

        // 创建文件管理
        File file = new File(path);
        // Only an existing file is decoded; a missing file falls through to return null.
        boolean isExist = file.exists();

        try
        {
            if (isExist)
            {
                FileInputStream inputStream = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // A file that exists but does not decode as an image is deleted, so the next
                // request does not retry it. On success the modification time is reset to now,
                // which moves the file to the newest end of trimCache's oldest-first order.
                if (bitmap == null)
                {
                    file.delete();
                }
                else
                {
                    // 修改文件最后修改日期
                    new File(path).setLastModified(System.currentTimeMillis());
                    return bitmap;
                }
            }
            return null;
        }
        catch (Exception e)
        {
            // Any failure while opening or decoding is reported as a cache miss rather than
            // thrown, so callers only need a null check.
            return null;
        }
    }

    /**
     * 获取实例
     * @return图片缓存实例
     */
    public static BitmapDiskCache getInstance()
    {
        // Double-checked locking: the outer test skips the class lock once the instance exists,
        // and the inner test stops two threads that both saw null from each constructing, and so
        // each trimming, separately.
        if (instance == null)
        {
            synchronized (BitmapDiskCache.class)
            {
                if (instance == null)
                {
                    instance = new BitmapDiskCache();
                }
            }
        }
        return instance;

    }

    /**
     * 指定缓存文件保存路径
     */
    public static void saveBitmap(Bitmap bitmap, String fileName)
    {
        // A null bitmap is ignored, so no empty file is created.
        if (bitmap == null)
        {
            return;
        }

        // 判断sdcard上的空间
        if (100 > getFreeSpaceMb())
        {
            // Nothing is written when free external space is below 100 MB; with 99 MB free, for
            // example, the call returns before the folder is even created.
            return;
        }

        // 创建缓存文件目录路径
        String name = toCacheFileName(fileName);
        String path = getCacheDir();
        File dir = new File(path);
        // The cache folder is created on the first save; mkdirs also creates any missing parent.
        if (!dir.exists())
        {
            dir.mkdirs();
        }

        // 创建文件管理
        File file = new File(path + "/" + name);
        FileOutputStream outputStream = null;
        try
        {
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            
            // name is already a single path segment, so the substring keeps the whole name. For
            // logo.png the name is logo.png.cache, its upper case contains PNG, and the image is
            // stored lossless as PNG; a name without PNG anywhere is written as JPEG at quality
            // 100.
            String fileSurffix = name.substring(name.lastIndexOf("/") + 1);
            
            if (fileSurffix.toUpperCase().contains("PNG"))
            { // PNG图片,无损压缩模式,压缩比(0-100),0质量最差,100最好
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            else
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            }
            
            // 流文件写入
            outputStream.flush();
            outputStream.close();
        }
        catch (IOException e)
        {
            // Write failures are only logged, and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * 获取sd卡缓存文件住哪里
     */
    private static String getCacheDir()
    {
        File sdDir = null;

        // 判断sd卡是否存在
        boolean mounted = Environment.getExternalStorageState().endsWith(Environment.MEDIA_MOUNTED);

        if (mounted)
        {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }

        if (sdDir == null)
        {
            // When no root directory was taken the path is /freewifi at the file-system root;
            // otherwise it is the external root plus /freewifi, for example /sdcard/freewifi.
            return "/freewifi";
        }

        return sdDir.toString() + "/freewifi";
    }

    /**
     * 将URL地址转换成可创建的文件名
     */
    private static String toCacheFileName(String url)
    {
        String segments[] = url.split("/");
        return segments[segments.length - 1] + ".cache";
    }

    /**
     * get sdcard SDROM free space
     *
     * @return int MB
     */
    private static int getFreeSpaceMb()
    {
        File external = Environment.getExternalStorageDirectory();
        String path = external.getPath();
        StatFs stat = new StatFs(path);
        // The block count is widened to double before multiplying, so the byte product cannot
        // overflow int. For example, 25600 available blocks of 4096 bytes give 104857600 bytes,
        // which is 100 MB, and the cast to int drops any fraction.
        double size = (double) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576.;
        return (int) size;
    }

    /**
     * save directory cache size must smaller than 80M,and will clean older file
     *
     * @param directory
     */
    private boolean trimCache(String directory)
    {
        boolean hasSpace = false;
        boolean isSuccess = true;
        File[] files = new File(directory).listFiles();
        // A folder that cannot be listed or is empty counts as success, without checking mounting
        // or free space.
        if (files == null || files.length <= 0)
        {
            return isSuccess;
        }

        boolean mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        int cacheBytes = 0;
        String fileName;
        if (mounted)
        {
            for (int i = 0; i < files.length; i++)
            {
                fileName = files[i].getName();
                if (fileName.contains(".cache"))
                {
                    // Only files whose names contain .cache count toward the 80 MB limit.
                    cacheBytes += files[i].length();
                }
            }

            // Trimming starts when the counted cache bytes exceed 83886080 (80 MB) or free space
            // is below 100 MB.
            if (cacheBytes > 80 * 1024 * 1024 || 100 > getFreeSpaceMb())
            {
                // delete old file
                int removeFactor = (int) (0.4 * files.length + 1);
                // Sorting with FileModifiedComparator puts the oldest modification time first, so
                // the loop below removes the files least recently written or read.
                Arrays.sort(files, new FileModifiedComparator(this));
                // removeFactor is 40 percent of all entries plus one, truncated: 10 entries give
                // (int) 5.0 = 5, so the five oldest are considered. Entries without .cache in
                // their name use up a slot but are kept.
                for (int i = 0; i < removeFactor; i++)
                {
                    fileName = files[i].getName();
                    if (fileName.contains(".cache"))
                    {
                        files[i].delete();
                    }
                }
            }

            // The result is true only when external storage is mounted and more than 80 MB remain
            // free after trimming.
            if (getFreeSpaceMb() > 80)
            {
                hasSpace = true;
            }

            if (hasSpace == false)
            {
                isSuccess = false;
            }
        }
        else
        {
            isSuccess = false;
        }

        return isSuccess;
    }
}
