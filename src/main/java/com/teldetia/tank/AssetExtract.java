package com.teldetia.tank;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AssetExtract {

	Context mCtx;
	AssetManager mAM;

	public AssetExtract(Context ctx) {
		mCtx = ctx;
		mAM = ctx.getAssets();
	}

	/**
	 * Copies every non-directory zip entry whose name starts with "assets" out of the APK into the
	 * app directory named apkName. Returns the assets path, or null after an IOException, which
	 * also deletes the partly extracted directory. Extraction runs only while the assets directory
	 * is absent, so an existing directory is returned as is.
	 */
	public String Extract(String apkPath, String apkName) {
		File targetDir = mCtx.getDir(apkName, Context.MODE_WORLD_READABLE);
		String targetPath = targetDir.getAbsolutePath();
		String assetPath = targetPath + "/assets";
		File assetDir = new File(assetPath);
		if (!assetDir.exists()) {
			ZipFile zipFile = null;
			try {
				assetDir.mkdir();
				zipFile = new ZipFile(apkPath);
				Enumeration<?> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					String ename = entry.getName();
					if (!ename.startsWith("assets")) {
						continue;
					}
					if (entry.isDirectory()) {
						continue;
					}
					// Entry names keep their "assets/" prefix, so files land under
					// targetPath/assets.
					File destFile = new File(targetDir + "/" + ename);
					// 文件的父目录不存在，创建.
					destFile.getParentFile().mkdirs();
					int BUFFER = 2048;
					byte data[] = new byte[BUFFER];
					try (BufferedInputStream is = new BufferedInputStream(
							zipFile.getInputStream(entry));
							FileOutputStream fos = new FileOutputStream(destFile);
							BufferedOutputStream dest = new BufferedOutputStream(fos,
									BUFFER)) {
						int currentByte;
						while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, currentByte);
						}
						dest.flush();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				delete(assetDir);
				assetPath = null;
			} finally {
				if (zipFile != null) {
					try {
						zipFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return assetPath;
	}

	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
