/*
 * Classifies file names as images by the text after the last dot, matched against a fixed set of
 * lower-case extensions either as written or lower-cased. So "logo.PNG" matches, while a name with
 * no dot or ending in a dot never does.
 */
package app.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ImageFiles {
	static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList("png", "gif", "bmp", "ico", "jpg", "jpeg", "tif", "tiff"));

	/**
	 * Blanks the value for image names: ("icon.gif", v) gives an empty string and ("notes.txt", v)
	 * gives v.
	 */
	public static String nonImageValue(String name, String value) {
		int pos = name.lastIndexOf('.');
		if (pos != -1) {
			String ext = name.substring(pos + 1);
			if (IMAGE_EXTENSIONS.contains(ext) || IMAGE_EXTENSIONS.contains(ext.toLowerCase())) {
				return "";
			}
		}
		return value;
	}

	public static boolean isImageFile(String name) {
		int pos = name.lastIndexOf('.');
		if (pos != -1) {
			String ext = name.substring(pos + 1);
			if (IMAGE_EXTENSIONS.contains(ext) || IMAGE_EXTENSIONS.contains(ext.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
