/*
 * Copies or moves single files, deletes a folder tree and trims a folder down to a byte limit. The
 * isDelete flag, set through setDelete, turns copyTransferFile from a copy into a move: it tries a
 * rename first, and if that fails it streams the bytes through copyStream and then deletes the
 * source. deleteFileByCapacity sorts the folder's direct files with fileListBySortDate and deletes
 * them from the oldest, counting down from the size that getFolderSize reports.
 */
package com.rentatix.blackbox.util;

import com.rentatix.blackbox.common.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 파일 복사/이동, 폴더 삭제, 용량 정리
 */
public class FileCopyUtil {

	/** true 이면 복사 후 원본 삭제 (이동) */
	private boolean isDelete = false;

	public FileCopyUtil() {
	}

	public void setDelete(boolean deleteSource) {
		this.isDelete = deleteSource;
	}

	public void copyTransferFile(String srcPath, String dstPath) throws IOException {
		File src = new File(srcPath);
		File dst = new File(dstPath);
		// When moving, a rename avoids copying any bytes; if the rename fails, for example across
		// file systems, the code falls through to a byte copy.
		if (isDelete && src.renameTo(dst)) {
			return;
		}
		InputStream in = new FileInputStream(src);
		OutputStream out;
		try {
			out = new FileOutputStream(dst);
		} catch (IOException e) {
			// The input stream is already open here, so it is closed before rethrowing; on every
			// other path copyStream closes both streams.
			in.close();
			throw e;
		}
		copyStream(in, out);
		if (isDelete) {
			src.delete();
		}
	}

	/** in 을 끝까지 out 에 쓰고 둘 다 닫는다 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** 폴더와 그 안의 파일을 모두 지운다 */
	public void deleteFolder(String dirPath) {
		if (dirPath == null) {
			return;
		}
		deleteFolder(new File(dirPath));
	}

	private void deleteFolder(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFolder(file);
				} else {
					file.delete();
				}
			}
		}
		// Children are deleted first because File.delete removes a directory only when it is
		// empty.
		dir.delete();
	}

	/** 수정 날짜순 정렬 (오래된 파일이 앞) */
	public void fileListBySortDate(List<File> files) {
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				long t1 = f1.lastModified();
				long t2 = f2.lastModified();
				return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
			}
		});
	}

	public long getFolderSize(String dirPath) {
		return Util.getFolderSize(dirPath);
	}

	/** 폴더의 용량이 maxBytes 이하가 될 때까지 오래된 파일부터 지운다 */
	public void deleteFileByCapacity(String dirPath, long maxBytes) {
		if (dirPath == null) {
			return;
		}
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long folderSize = getFolderSize(dirPath);
		List<File> fileList = new ArrayList<File>();
		for (File file : files) {
			if (file.isFile()) {
				fileList.add(file);
			}
		}
		fileListBySortDate(fileList);
		for (File file : fileList) {
			// Example: 250 MB in total, a 100 MB limit and three oldest files of 60 MB each; the
			// total drops to 190, then 130, then 70, and the loop stops. A delete that fails
			// leaves the total unchanged.
			if (folderSize <= maxBytes) {
				break;
			}
			long length = file.length();
			if (file.delete()) {
				folderSize -= length;
			}
		}
	}
}
