/*
 * Extracts every entry of a zip archive into the directory that holds the archive, writing over
 * files with the same name. One 8 KB buffer is reused for all entries.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtil {

	/** 把 zip 解压到它所在的目录 */
	public static void unZip(String zipPath) throws Exception {
		File dir = new File(zipPath).getParentFile();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent directories are made here because an archive may list a file before its
				// directory entry, or without one.
				out.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream os = new FileOutputStream(out);
				int n;
				while ((n = in.read(buf)) > 0) {
					os.write(buf, 0, n);
				}
				os.close();
				in.close();
			}
		} finally {
			// The archive is closed even when an entry fails. Files written before the failure
			// stay on disk.
			zip.close();
		}
	}
}
