/*
 * Accepts only file names ending in ".v264" when listing a directory.
 */
package com.jallevan.camview;

import java.io.File;
import java.io.FilenameFilter;

class V264FileFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String filename) {

		return filename.endsWith(".v264");
	}

}
