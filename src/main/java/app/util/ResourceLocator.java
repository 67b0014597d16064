/*
 * Finds where a class was loaded from: it asks the class loader for the class file's URL and cuts
 * the class's resource path off the end. toClassPathRoot turns this into a class-path entry,
 * either a directory URL or the jar file's own URL. toResourceRoot keeps the URL's scheme, so a
 * jar yields the root inside the jar. Both return null when the resource is missing, the URL does
 * not end in the path, or building the result fails; only that last case is logged, at debug
 * level.
 */
package app.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceLocator {
	private static final Logger logger = LoggerFactory.getLogger(ResourceLocator.class);

	private ResourceLocator() {}

	public static URL getClassRootUrl(Class<?> c) {
		return toClassPathRoot(c.getClassLoader(), toResourcePath(c));
	}

	public static URL toClassPathRoot(ClassLoader loader, String resourcePath) {
		URL resource = loader.getResource(resourcePath);
		if (resource == null) {
			return null;
		}

		try {
			if ("file".equalsIgnoreCase(resource.getProtocol())) {
				// file:/opt/app/classes/app/util/Casts.class with path app/util/Casts.class leaves
				// /opt/app/classes/ and gives file:/opt/app/classes/.
				String schemeSpecificPart = resource.toURI().getSchemeSpecificPart();
				int rootLength = schemeSpecificPart.length() - resourcePath.length();
				// The path must follow a slash and end the URL, otherwise the remainder is not the
				// directory that holds the package tree.
				if (rootLength <= 0
						|| schemeSpecificPart.charAt(rootLength - 1) != '/'
						|| !schemeSpecificPart.endsWith(resourcePath)) {
					return null;
				}

				String rootPath = schemeSpecificPart.substring(0, rootLength);
				return new URI(resource.getProtocol(), null, rootPath, null).toURL();
			}
			else if ("jar".equalsIgnoreCase(resource.getProtocol())) {
				// For jar:file:/lib/app.jar!/app/util/Casts.class, getFile() is
				// file:/lib/app.jar!/app/util/Casts.class, and the text before !/ is the jar's own
				// URL.
				String file = resource.getFile();
				int separatorIndex = file.indexOf("!/");
				if (separatorIndex < 0) {
					return null;
				}
				return new URL(file.substring(0, separatorIndex));
			}
			else {
				// Protocols other than file and jar give no class-path root.
				return null;
			}
		}
		catch (URISyntaxException | MalformedURLException e) {
			logger.debug("Failed to get Class-Path entry for '" + resourcePath + "'", e);
			return null;
		}
	}

	public static URL getClassResourceRoot(Class<?> c) {
		return toResourceRoot(c.getClassLoader(), toResourcePath(c));
	}

	public static URL toResourceRoot(ClassLoader loader, String resourcePath) {
		URL resource = loader.getResource(resourcePath);
		if (resource == null) {
			return null;
		}

		try {
			// Applies to any protocol: in the jar example the cut leaves file:/lib/app.jar!/, and
			// the result is jar:file:/lib/app.jar!/.
			String schemeSpecificPart = resource.toURI().getSchemeSpecificPart();
			int rootLength = schemeSpecificPart.length() - resourcePath.length();
			if (rootLength <= 0
					|| schemeSpecificPart.charAt(rootLength - 1) != '/'
					|| !schemeSpecificPart.endsWith(resourcePath)) {
				return null;
			}

			String rootPath = schemeSpecificPart.substring(0, rootLength);
			return new URI(resource.getProtocol(), rootPath, null).toURL();
		}
		catch (URISyntaxException | MalformedURLException e) {
			logger.debug("Failed to get Class-Path resource for '" + resourcePath + "'", e);
			return null;
		}
	}

	static String toResourcePath(Class<?> c) {
		// Nested classes keep their $, so a.B$C becomes a/B$C.class.
		return c.getName().replace('.', '/').concat(".class");
	}
}
