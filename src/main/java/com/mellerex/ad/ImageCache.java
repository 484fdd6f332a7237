/*
 * Two-level cache for downloaded images. A process-wide LRU keyed by URL sits in memory, backed by
 * JPEG files in a wififree folder on external storage, each named after the URL's last path
 * segment. Lookups check memory first, then decode the disk file, refresh its modification time
 * and promote it to memory. Stores always go to memory, and to disk only when enough space is
 * free. Building the singleton first trims the disk folder, oldest files first.
 */
package com.mellerex.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class ImageCache {
	
    private LruCache<String, Bitmap> memoryCache;
	
    private static ImageCache instance = null;
    
    public ImageCache() {
    	trimDiskCache(getCacheDirectory());
		memoryCache = new BitmapLruCache(this);
    }
    
    public static ImageCache getInstance() {
    	if (instance == null) { 
    		synchronized (ImageCache.class) { 
				if (instance == null) { 
					instance = new ImageCache(); 
				} 
			} 
    	}
		return instance;
    }
    
    private static String getCacheDirectory() {
    	File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().endsWith(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
		if(sdCardExist)   
		{                               
			sdDir = Environment.getExternalStorageDirectory();
		}
		// When external storage is not mounted, the path becomes /wififree at the filesystem root.
		return (sdDir!=null ? sdDir.toString() : "") + "/wififree";
    }
    
    private static String getCacheFileName(String url) {
    	//下载图片，以地址尾部字符串为缓存文件名称
    	String[] splits = url.split("/");
    	// URLs that end in the same segment share one file. For example, a/x/logo.png and
    	// b/logo.png both map to logo.png.cache.
    	return splits[splits.length - 1] + ".cache";
    }
    
    private static int getFreeSpaceMb() {
    	File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径   
    	StatFs stat = new StatFs(path.getPath());   
    	double blockSize = stat.getBlockSize();   
    	double availaBlock = stat.getAvailableBlocks();   
    	// Free external space in whole megabytes. For example, 25,600 available blocks of 4096
    	// bytes give 100.
    	return (int) ((availaBlock * blockSize) / (1024 * 1024));
    }
    
    private boolean trimDiskCache(String dirName) {
    	File file = new File(dirName);
    	File[] filesArr = file.listFiles();
    	if (filesArr == null || filesArr.length <= 0) {
    		return true;
    	}
    	
    	boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
    	if (!sdCardExist) {
    		return false;
    	}
    	
    	int fileLen = 0;
    	for (int i = 0; i < filesArr.length; i++) {
    		if (filesArr[i].getName().contains(".cache")) {
    			fileLen += filesArr[i].length();
    		}
    	}
    	//缓存空间超过80 或空闲存储空间低于100M
    	int maxSizeBytes = 80 * 1024 * 1024;
    	if(fileLen > maxSizeBytes || 100 > getFreeSpaceMb()) {
    		// About 40% of all directory entries plus one are removed, oldest first; 10 files give
    		// a delLen of 5. Entries without .cache in their name count toward delLen but are not
    		// deleted.
    		int delLen = (int) (filesArr.length * 0.4 + 1);
    		Arrays.sort(filesArr, new LastModifiedComparator(this));
    		for (int j = 0; j < delLen; j++) {
    			if (filesArr[j].getName().contains(".cache")) {
    				filesArr[j].delete();
    			}
    		}
    	}
    	return getFreeSpaceMb() > 80; //清理后的空闲空间大于80M返回true, 否则返回false
    }
    
    public Bitmap getBitmap(String url) {
		String sdcardPath = getCacheDirectory();
		String fileName = getCacheFileName(url);
		
		String filePath = sdcardPath + "/" + fileName;
		// The memory cache is keyed by the full URL, while the disk file uses only the last path
		// segment.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			File file = new File(filePath);
			if(file.exists()) {
				try {
					FileInputStream in = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A file that no longer decodes is deleted, so later calls do not try to
					// decode it again.
					if(bitmap == null) {
						file.delete();
						bitmap = null;
					} else {
						// Touching the file marks it as recently used, so the oldest-first sort in
						// trimDiskCache keeps it longer.
						new File(filePath).setLastModified(System.currentTimeMillis());
						memoryCache.put(url, bitmap);
					}
				} catch (Exception ex) {
					bitmap = null;
				}
			}
		}
		return bitmap;
    }
    
    public void putBitmap(Bitmap bm, String url) {
   		if (bm != null) {
   			memoryCache.put(url, bm);
   			
   			// Disk writes are skipped when less than 100 MB is free, the same threshold at which
   			// trimming starts.
   			if (100 <= getFreeSpaceMb()) {   			
	   			String fileName = getCacheFileName(url);
	        	String path = getCacheDirectory();
	            File dirFile = new File(path);
	            if (!dirFile.exists()) {
	                dirFile.mkdirs();
	            }
	            
	            File tempFile = new File(path + "/" + fileName);
	            try {
					tempFile.createNewFile();
					OutputStream out = new FileOutputStream(tempFile);
					// Every image is saved as JPEG at quality 100 whatever its source format, so
					// any transparency is lost.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
   			}
   		}
    }

}
