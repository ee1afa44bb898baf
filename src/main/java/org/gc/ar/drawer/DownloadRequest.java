/*
 * Carries the request URL and format from createRequest into processRequest.
 */
package org.gc.ar.drawer;

class DownloadRequest {

	String url;
	int format;
	String params;

}
