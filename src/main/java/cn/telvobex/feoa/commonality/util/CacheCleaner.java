/*
 * Deletes registered files and directory trees and counts how many entries were removed: addPath
 * collects paths, then deleteAll runs deleteRecursive on each and sums the counts.
 */
package cn.telvobex.feoa.commonality.util;

import java.io.File;
import java.util.ArrayList;

/** 删除指定路径下的文件，并统计删除数量 */
public class CacheCleaner {
	public ArrayList<String> paths = new ArrayList<String>();
	long totalBytes = 0;

	public void addPath(String path) {
		if (paths == null)
			paths = new ArrayList<String>();
		paths.add(path);
	}

	/**
	 * 递归删除
	 *
	 * @param filePath
	 * @return 删除文件数量
	 */
	public int deleteRecursive(String filePath) {
		int total = 0;
		File file = new File(filePath);
		if (file == null || !file.exists())
			return total;
		try {
			if (file.isFile()) {
				if (file.delete()) {
					total++;
				}
			} else {
				// For a directory, only its contents go; the directory named by filePath stays,
				// and emptied subdirectories count too. Example: one file plus a subdirectory
				// holding two files returns 2 + 1 + 1 = 4.
				File[] children = file.listFiles();
				for (File cFile : children) {
					if (cFile.isDirectory()) { // 如果是目录递归删除
						total += deleteRecursive(cFile.getPath());
					}
					if (cFile.delete()) { // 删除文件或已清空的目录
						total++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total;
	}

	/**
	 * 删除所有已添加路径下的文件
	 *
	 * @return 返回删除文件的数量
	 */
	public int deleteAll() {
		int total = 0;// 删除文件数量
		for (String str : paths) {
			total += deleteRecursive(str);
		}
		return total;
	}
}
