// Stands in for the vendor toolkit's org.eclipse.swt.core.ImageResolver: loads and scales images and
// disposes, in disposite(), the images it created itself (images from ResourceManager are shared and kept).
package org.eclipse.swt.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

import com.swtdesigner.ResourceManager;

public class ImageResolver {

	/** 共享实例，从不释放 */
	public static final ImageResolver RESOLVER_INSTANCE = new ImageResolver();

	/** 本实例创建、由 disposite() 释放的图片 */
	private final List<Image> images = new ArrayList<>();

	/** 插件图片：与 ResourceManager.getPluginImage 相同的查找和缓存，不归本实例所有，从不为 null */
	public Image loadImage(String bundleId, String path) {
		return ResourceManager.getPluginImage(bundleId, path);
	}

	/** 读取本地图片文件（jpg、bmp、png）；读不了时返回占位图 */
	public Image loadImage(File file) {
		try {
			return own(new Image(Display.getDefault(), file.getAbsolutePath()));
		} catch (Exception e) {
			return placeholder();
		}
	}

	/** 按比例缩放到不超过 maxWidth x maxHeight 的副本 */
	public Image getZoomImage(Image image, int maxWidth, int maxHeight) {
		if (image == null) {
			return null;
		}
		Rectangle b = image.getBounds();
		double scale = Math.min((double) maxWidth / b.width, (double) maxHeight / b.height);
		int w = Math.max(1, (int) Math.round(b.width * scale));
		int h = Math.max(1, (int) Math.round(b.height * scale));
		return own(new Image(Display.getDefault(), image.getImageData().scaledTo(w, h)));
	}

	/** 拉伸到 width x height 的副本（用作背景条） */
	public Image getImage(Image image, int width, int height) {
		if (image == null || width <= 0 || height <= 0) {
			return null;
		}
		return own(new Image(Display.getDefault(), image.getImageData().scaledTo(width, height)));
	}

	/** 解码图片字节（如头像）；数据为空或无法解码时返回 null */
	public Image getImage(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		try {
			return own(new Image(Display.getDefault(), new ByteArrayInputStream(bytes)));
		} catch (Exception e) {
			return null;
		}
	}

	/** 文件类型的系统图标 */
	public Image getSysIcon(File file) {
		return getSysIcon(file, -1);
	}

	/** 文件类型的系统图标，缩放到 size x size；系统没有时返回占位图 */
	public Image getSysIcon(File file, int size) {
		String name = file == null ? "" : file.getName();
		int dot = name.lastIndexOf('.');
		Program program = dot < 0 ? null : Program.findProgram(name.substring(dot));
		ImageData data = program == null ? null : program.getImageData();
		if (data == null) {
			return placeholder();
		}
		if (size > 0 && (data.width != size || data.height != size)) {
			data = data.scaledTo(size, size);
		}
		return own(new Image(Display.getDefault(), data));
	}

	/** 释放本实例创建的所有图片 */
	public void disposite() {
		for (Image image : images) {
			if (!image.isDisposed()) {
				image.dispose();
			}
		}
		images.clear();
	}

	private Image own(Image image) {
		images.add(image);
		return image;
	}

	private static Image placeholder() {
		return ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/file.png");
	}
}
