// Stand-in for the Eclipse runtime's Platform (OSGi): the install location is the product root.
package org.eclipse.core.runtime;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import com.gx.obe.common.file.enumeration.FileConstants;

/**
 * 运行平台信息。安装位置即产品根目录 {@link FileConstants#PRODUCT_ROOT}。
 */
public final class Platform {

	private Platform() {
	}

	/** 安装位置 */
	public static Location getInstallLocation() {
		return new Location(new File(FileConstants.PRODUCT_ROOT));
	}

	/** 一个目录位置 */
	public static final class Location {
		private final File folder;

		Location(File folder) {
			this.folder = folder;
		}

		/** 目录的 file: 地址；和 Eclipse 一样不做百分号编码，getPath() 即目录路径 */
		public URL getURL() {
			try {
				String path = folder.getAbsolutePath().replace(File.separatorChar, '/');
				return new URL("file", null, path.endsWith("/") ? path : path + "/");
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
