package org.gc.ar;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.gc.ar.activity.ArActivity;
import org.gc.ar.drawer.ArState;
import org.gc.ar.drawer.DownloadManager;
import org.gc.near.util.Variables;

/**
 * The state that the AR view's activity, drawers and download thread share.
 */
public class ArShared {

	public ArActivity ctx;

	public ArState state = new ArState();

	public DownloadManager downloadManager;

	public Location curLoc;

	/** Magnetic declination at curLoc, in degrees. */
	public float declination;

	/** The 4x4 rotation matrix of the camera. */
	public float[] R;

	/** Smoothed orientation, in degrees. */
	public float azimuthRotation;
	public float pitchRotation;
	public float rollRotation;

	/** Size of the HUD, swapped when it is drawn sideways. */
	public int width;
	public int height;
	public boolean vertical;

	public ArShared(ArActivity ctx) {
		this.ctx = ctx;
	}

	public Context getCtx() {
		return ctx;
	}

	/**
	 * The data URI of the intent that started the view, or "" when it has none.
	 */
	public String getStartUrl() {
		Uri data = ctx.getIntent().getData();
		return data == null ? "" : data.toString();
	}

	public InputStream getHttpGETInputStream(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Variables.CONNECTION_TIMEOUT);
		conn.setReadTimeout(Variables.SOCKET_TIMEOUT);
		return conn.getInputStream();
	}

	public String getHttpInputString(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public void returnHttpInputStream(InputStream is) throws Exception {
		if (is != null) {
			is.close();
		}
	}

	/**
	 * Replaces the HTML entities from index from on with their characters: &amp;amp; &amp;lt;
	 * &amp;gt; &amp;quot; &amp;apos; &amp;nbsp; and numeric ones such as &amp;#233; or
	 * &amp;#xE9;. Unknown entities stay as they are.
	 */
	public String unescapeHTML(String source, int from) {
		StringBuilder sb = new StringBuilder(source.substring(0, from));
		int i = from;
		while (i < source.length()) {
			char c = source.charAt(i);
			int end = c == '&' ? source.indexOf(';', i) : -1;
			String entity = end > i ? source.substring(i + 1, end) : "";
			String value = null;
			if (entity.equals("amp")) {
				value = "&";
			} else if (entity.equals("lt")) {
				value = "<";
			} else if (entity.equals("gt")) {
				value = ">";
			} else if (entity.equals("quot")) {
				value = "\"";
			} else if (entity.equals("apos")) {
				value = "'";
			} else if (entity.equals("nbsp")) {
				value = " ";
			} else if (entity.matches("#[0-9]+")) {
				value = new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			} else if (entity.matches("#[xX][0-9a-fA-F]+")) {
				value = new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			}
			if (value != null) {
				sb.append(value);
				i = end + 1;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	/**
	 * Shows the page and marks the details view, so that back then closes the AR view.
	 */
	public void loadWebPage(String url) throws Exception {
		state.detailsView = true;
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
