// Stand-in for the outside document-viewer library's load callback.
package com.gx.tools.ole;

/**
 * 文档载入完成的通知。
 */
public interface LoadFileListener {
	/** 文档已在查看器中载入 */
	void fileLoaded(DocumentLoader loader);
}
