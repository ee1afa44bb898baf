/*
 * Outcome of processRequest: the loaded parser, or the error message and the failed request.
 */
package org.gc.ar.drawer;

class DownloadResult {
	Object obj;
	int format;
	boolean error;
	String errorMsg;
	DownloadRequest errorRequest;
}
