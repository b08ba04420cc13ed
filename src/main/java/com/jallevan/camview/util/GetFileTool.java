package com.jallevan.camview.util;

import java.io.File;
import java.util.ArrayList;

public class GetFileTool {

	/** Names of the entries in dir, empty when dir is missing. */
	public ArrayList<String> getFileName(String dir) {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				names.add(f.getName());
			}
		}
		return names;
	}

	/** Deletes the folder at path with everything in it. */
	public void DeleteFolder(String path) {
		delete(new File(path));
	}

	private void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				delete(c);
			}
		}
		f.delete();
	}
}
