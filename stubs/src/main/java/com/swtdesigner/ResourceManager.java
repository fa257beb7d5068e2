// Stands in for WindowBuilder's com.swtdesigner.ResourceManager: plug-in images looked up on the class path.
// The icon plug-ins are not part of this project, so a missing image gives a cached blank placeholder, never null.
package com.swtdesigner;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public class ResourceManager extends SWTResourceManager {

	private static final Map<String, Image> IMAGES = new HashMap<>();
	private static Image placeholder;

	/**
	 * 插件图片：先在类路径上找 /bundleId/path，再找 /path；都没有时返回缓存的透明占位图。
	 */
	public static synchronized Image getPluginImage(String bundleId, String path) {
		String key = bundleId + '/' + path;
		Image image = IMAGES.get(key);
		if (image == null) {
			image = load('/' + bundleId + '/' + path);
			if (image == null) {
				image = load('/' + path);
			}
			if (image == null) {
				image = placeholder();
			}
			IMAGES.put(key, image);
		}
		return image;
	}

	private static Image load(String resource) {
		try (InputStream in = ResourceManager.class.getResourceAsStream(resource)) {
			return in == null ? null : new Image(Display.getDefault(), in);
		} catch (Exception e) {
			return null;
		}
	}

	/** 16x16 全透明图片，所有找不到的路径共用 */
	private static Image placeholder() {
		if (placeholder == null || placeholder.isDisposed()) {
			ImageData data = new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			data.alphaData = new byte[16 * 16];
			placeholder = new Image(Display.getDefault(), data);
		}
		return placeholder;
	}
}
