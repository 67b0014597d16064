/*
 * Tests ImageFiles. A name counts as an image by its last extension, in any case, and a bare "png"
 * with no dot does not count. nonImageValue returns "" for image names and returns the given value
 * for others.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ImageFilesTest {
	@Test
	void tellsImageFilesByExtensionInEitherCase() {
		assertTrue(ImageFiles.isImageFile("icons/logo.png"));
		assertTrue(ImageFiles.isImageFile("photo.v2.JPEG"));
		assertFalse(ImageFiles.isImageFile("notes.txt"));
		assertFalse(ImageFiles.isImageFile("png"));

		assertEquals("", ImageFiles.nonImageValue("logo.Gif", "value"));
		assertEquals("value", ImageFiles.nonImageValue("notes.txt", "value"));
	}
}
