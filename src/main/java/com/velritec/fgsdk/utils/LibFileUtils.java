/*
 * File helpers: copy one file's bytes to another, take the name from a path, create a file holding
 * a string only when it is absent, replace content by deleting and recreating, and decode an image
 * stream into a JPEG file. Every failure is printed and swallowed. Callers can only tell from the
 * file's state or a null bitmap.
 */
package com.velritec.fgsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LibFileUtils {

	public static void copyFile(File inputFile, File desFile) {
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		OutputStream outputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			inputStream = new FileInputStream(inputFile);
			bufferedInputStream = new BufferedInputStream(inputStream);

			outputStream = new FileOutputStream(desFile);
			bufferedOutputStream = new BufferedOutputStream(outputStream);

			int len = -1;
			// Copies in 5 KB chunks, and len is the count actually read, so a 12,000-byte file
			// writes 5120, 5120 and then only 1760 bytes.
			byte[] bb = new byte[5 * 1024];
			while ((len = bufferedInputStream.read(bb)) != -1) {
				bufferedOutputStream.write(bb, 0, len);
			}

			bufferedOutputStream.flush();

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(bufferedInputStream!=null) bufferedInputStream.close();
				if(bufferedOutputStream!=null) bufferedOutputStream.close();
				if(outputStream!=null) outputStream.close();
				if(inputStream!=null) inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String getFileName(String filePath) {
		// "a/b/c.txt" gives "c.txt"; with no '/' lastIndexOf is -1 so the whole path comes back,
		// and a path ending in '/' gives "".
		return filePath.substring(filePath.lastIndexOf("/") + 1);
	}
	
	/**
	 * Only acts on a file that already exists; the delete must come first because createFile
	 * writes nothing when the file is present.
	 */
	public static void updateFileContent(File file,String newContent) {
		if(file.exists()) {
			file.delete();
			createFile(file,newContent);
		}
	}
		
	public static void createFile(File file,String newContent) {
		// An existing file is left as it is: nothing is written or appended.
		if(!file.exists()) {
			try {
				file.createNewFile();
				try {
					FileOutputStream fout = new FileOutputStream(file);
					// getBytes uses the platform default charset, which on Android is UTF-8.
					byte[] bytes = newContent.getBytes();
					fout.write(bytes);
					fout.flush();
					fout.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void createFile(String path,String newContent) {
		// A null, empty or whitespace-only path is skipped through LibSysUtils.isEmpty; otherwise
		// the same create-only-if-absent rule applies.
		if (!LibSysUtils.isEmpty(path)) {
			File file = new File(path);
			if (!file.exists()) {
				try {
					file.createNewFile();
					try {
						FileOutputStream fout = new FileOutputStream(file);
						byte[] bytes = newContent.getBytes();
						fout.write(bytes);
						fout.flush();
						fout.close();

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the stream, writes it to path as JPEG at quality 90 and returns the bitmap. If
	 * decoding yields null, nothing is written and null is returned. The input stream is closed
	 * only when the write succeeds.
	 */
	public static Bitmap image2Temp(InputStream inputStream, String path) {
		Bitmap result = null;
		try {
			result = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		if (result == null) {
			return result;
		}

		try {
			File file = new File(path);
			if(!file.exists()) {
				file.createNewFile();
			}
			
			// FileOutputStream truncates an existing file, so an earlier image at this path is
			// overwritten.
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			result.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
}
