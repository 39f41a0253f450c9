/*
 * Disk cache that keeps the total size of its files under a limit by deleting the least recently
 * used file. Map d records each file's last use time and b holds the running total; the
 * constructor starts a background thread that scans files already in the directory and adds their
 * sizes. Storing a file evicts through c() until it fits, then counts it; looking up a file
 * refreshes its time so it is evicted later; clearing resets both before the base class clears.
 * Subclasses define how a file's size is measured through a(File).
 */
package com.nostra13.universalimageloader.a.a;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class c extends a_2
{
	/**
	 * Last use time per file, kept equal to the timestamp written with setLastModified; eviction
	 * picks the smallest value.
	 */
	private final Map<File, Long> d = Collections.synchronizedMap(new HashMap<File, Long>());
	private final AtomicInteger b;
	/**
	 * Size limit, in the same units that a(File) returns.
	 */
	private final int c_3;

	public c(File cacheDir, com.nostra13.universalimageloader.a.a.b.a_2 fileNameGenerator, int sizeLimit)
	{
		super(cacheDir, fileNameGenerator);
		this.c_3 = sizeLimit;
		this.b = new AtomicInteger();
		b();
	}

	// Sums up the sizes of the files already in the cache directory in the background
	private void b()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int size = 0;
				// The scanned total is added to b once this scan finishes.
				File[] cachedFiles = c.this.a.listFiles();
				if (cachedFiles != null)
				{
					for (File cachedFile : cachedFiles)
					{
						size += c.this.a(cachedFile);
						c.this.d.put(cachedFile, cachedFile.lastModified());
					}
					c.this.b.addAndGet(size);
				}
			}
		})
		.start();
	}

	@Override
	public void a(String imageUri, File imageFile)
	{
		int valueSize = a(imageFile);
		int curCacheSize = b.get();
		// Evicts until the new file fits or nothing is left; with limit 100, total 90 and a new
		// file of 20, files are removed until the total is at most 80.
		while (curCacheSize + valueSize > c_3)
		{
			int freedSize = c();
			if (freedSize == -1)
			{
				// With nothing tracked the loop stops and the file is still counted, so the total
				// can go above the limit.
				break;
			}
			curCacheSize = b.addAndGet(-freedSize);
		}
		b.addAndGet(valueSize);

		Long currentTime = Long.valueOf(System.currentTimeMillis());
		imageFile.setLastModified(currentTime.longValue());
		d.put(imageFile, currentTime);
	}

	@Override
	public File a(String key)
	{
		// Each lookup stamps the file with the current time, so recently read files are kept
		// during eviction.
		File file = super.a(key);
		Long currentTime = Long.valueOf(System.currentTimeMillis());
		file.setLastModified(currentTime.longValue());
		d.put(file, currentTime);

		return file;
	}

	@Override
	public void a()
	{
		// Tracking is reset before the base class clears the files.
		d.clear();
		b.set(0);
		super.a();
	}

	// Removes the least recently used file; returns the size freed (0 if it could not be deleted),
	// or -1 when nothing is tracked
	private int c()
	{
		if (d.isEmpty())
		{
			return -1;
		}

		Set<Map.Entry<File, Long>> entries = d.entrySet();
		File leastRecentlyUsedFile = null;
		Long leastRecentlyUsedFileTime = null;
		// Iterating a synchronizedMap's entry set needs a manual lock on the map itself, or
		// concurrent puts could break the iteration.
		synchronized (d)
		{
			for (Map.Entry<File, Long> entry : entries)
			{
				if (leastRecentlyUsedFile == null)
				{
					leastRecentlyUsedFile = entry.getKey();
					leastRecentlyUsedFileTime = entry.getValue();
				} else
				{
					Long fileTime = entry.getValue();
					if (fileTime.longValue() < leastRecentlyUsedFileTime.longValue())
					{
						leastRecentlyUsedFile = entry.getKey();
						leastRecentlyUsedFileTime = fileTime;
					}
				}
			}
		}

		int removedFileSize = 0;
		if (leastRecentlyUsedFile != null)
			if (leastRecentlyUsedFile.exists())
			{
				removedFileSize = a(leastRecentlyUsedFile);
				if (!leastRecentlyUsedFile.delete())
				{
					// When deletion fails nothing counts as freed, yet the entry is still dropped
					// so the eviction loop moves on to the next file.
					removedFileSize = 0;
				}
				d.remove(leastRecentlyUsedFile);
			} else
			{
				// A tracked file that no longer exists is dropped and frees 0.
				d.remove(leastRecentlyUsedFile);
			}

		return removedFileSize;
	}

	/**
	 * Size of one file, used both for the total and for the freed amount.
	 */
	protected abstract int a(File paramFile);
}
