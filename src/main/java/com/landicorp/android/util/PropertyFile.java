/*
 * Wraps a Properties map backed by a file in the app's private storage. The file is read once,
 * when the object is constructed. Changes stay in memory until saveToFile or commit writes the
 * whole map back.
 */
package com.landicorp.android.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 属性文件
 * 
 */
public class PropertyFile {
	private Properties properties = new Properties();
	private Context context;
	private String fileName;
	private boolean fileExisted;
	private boolean loaded;

	public PropertyFile(Context context, String fileName) {
		this.fileName = fileName;
		this.context = context;
		// Records whether the file was present at construction time, before load runs.
		this.fileExisted = context.getFileStreamPath(fileName).exists();
		load();
	}

	private void load() {
		if (loaded) {
			return;
		}
		try {
			// A missing file leaves the map empty. Other I/O errors are printed, and loaded is
			// still set.
			properties.load(context.openFileInput(getFileName()));
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		loaded = true;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isFileExisted() {
		return fileExisted;
	}

	public boolean isEmpty() {
		return properties.isEmpty();
	}

	public boolean hasKey(String key) {
		return properties.containsKey(key);
	}

	public void setValue(String key, String value) {
		// A null value removes the key, because Properties does not accept null values.
		if (value == null)
			remove(key);
		else
			properties.setProperty(key, value);
	}

	public String getValue(String key) {
		return properties.getProperty(key);
	}

	public void remove(String key) {
		properties.remove(key);
	}

	public void clear() {
		properties.clear();
	}

	public void saveToFile() {
		try {
			// MODE_PRIVATE replaces the file's previous contents rather than appending to them.
			FileOutputStream file = context.openFileOutput(getFileName(),
					Context.MODE_PRIVATE);
			properties.save(file, "");
			fileExisted = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	public void commit() {
		saveToFile();
	}
}
