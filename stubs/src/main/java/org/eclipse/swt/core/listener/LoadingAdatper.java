// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.LoadingAdatper (sic): the adapter a
// progress dialog calls when its work ends. finish may be called off the UI thread.
package org.eclipse.swt.core.listener;

public class LoadingAdatper {

	/** 工作结束；success 为是否成功 */
	public void finish(boolean success) {
	}
}
