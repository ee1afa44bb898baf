/*
 * Replacement for the POI service (m.poi-service.example, m.poiserver.example) and the geocoder
 * (maps.google.com), which can't be had here. stubs/hosts sends those names to this machine; this
 * server answers on 127.0.0.1:80 from the rows of stubs/data.tsv, computing each answer from the
 * query:
 *   /poi_metro.php?radius&citta&lat&lng  the stations of citta within radius metres, nearest first,
 *                                        with distanza; with all=true and no position, every one
 *   /poi_metro_ar.php, /nord.poi          the points within radius metres, under "results"
 *   /poi?lat&lng&radius&maxRows           the same with radius in km, under "geonames"
 *   /maps/api/geocode/json?latlng=LAT,LNG the nearest street within 1 km, or no result
 */
package poiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiServer implements HttpHandler {

	/**
	 * In metres: the geocoder answers only with a street row at most this far from the query
	 * point.
	 */
	private static final double STREET_RANGE = 1000;

	/**
	 * One array per data line, split on tabs. Column 0 names the kind of row: station, point or
	 * street.
	 */
	private final List<String[]> rows = new ArrayList<String[]>();

	/**
	 * Starts the server once for this JVM; later calls, from any class loader, do nothing.
	 */
	public static synchronized void start() throws IOException {
		// The flag is a system property rather than a static field because Robolectric loads
		// classes through its own class loader. Each loader would see its own static, but system
		// properties are shared by the whole JVM.
		if (System.getProperty("poiserver.started") != null) {
			return;
		}
		PoiServer handler = new PoiServer();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("poiserver.data",
				"stubs/data.tsv")), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				// The limit of -1 keeps trailing empty columns, so indexes such as r[7] exist even
				// when the fields are blank.
				handler.rows.add(line.split("\t", -1));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", handler);
		server.start();
		System.setProperty("poiserver.started", "true");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		JSONObject answer = new JSONObject();
		try {
			if (path.equals("/poi_metro.php")) {
				answer.put("results", stations(q));
			} else if (path.equals("/poi_metro_ar.php") || path.equals("/nord.poi")) {
				// Both AR paths take radius in metres; unit 1 leaves it unchanged and there is no
				// row limit.
				answer.put("results", points(q, 1, Integer.MAX_VALUE));
			} else if (path.equals("/poi")) {
				// This path takes radius in kilometres, hence the factor 1000. maxRows caps the
				// answer, and a missing maxRows throws, which ends as a 404.
				answer.put("geonames", points(q, 1000, Integer.parseInt(q.get("maxRows"))));
			} else if (path.equals("/maps/api/geocode/json")) {
				answer = geocode(q.get("latlng").split(","));
			} else {
				answer = null;
			}
		} catch (Exception e) {
			// Any failure while building the answer, such as a missing parameter or a number that
			// does not parse, gives the same 404 as an unknown path.
			answer = null;
		}
		byte[] body = (answer == null ? "not found" : answer.toString())
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONArray stations(Map<String, String> q) throws Exception {
		// The all mode needs all=true and no lat parameter. Radius is then not read, and no
		// distance is computed.
		boolean all = "true".equals(q.get("all")) && !q.containsKey("lat");
		double radius = all ? 0 : Double.parseDouble(q.get("radius"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String[] r : rows("station")) {
			// City is column 4, compared case-insensitively. Without a citta parameter no row
			// matches, so the list is empty.
			if (!r[4].equalsIgnoreCase(q.get("citta"))) {
				continue;
			}
			JSONObject s = fields(r, "ID", "categoria", "descrizione", "citta", "lat", "lng");
			if (!all) {
				// A station with an empty latitude has no distance, so it is left out of located
				// queries. The all mode still includes it.
				if (r[5].isEmpty()) {
					continue;
				}
				double d = distance(q.get("lat"), q.get("lng"), r[5], r[6]);
				if (d > radius) {
					continue;
				}
				// The distance is sent as a rounded string, so 1234.6 m becomes "1235".
				s.put("distanza", String.valueOf(Math.round(d)));
			}
			found.add(s);
		}
		// In all mode no entry has distanza, so each sorts as 0. List.sort is stable, so the file
		// order is kept.
		return sorted(found, "distanza", Integer.MAX_VALUE);
	}

	private JSONArray points(Map<String, String> q, double unit, int max) throws Exception {
		double radius = Double.parseDouble(q.get("radius")) * unit;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String[] r : rows("point")) {
			double d = distance(q.get("lat"), q.get("lng"), r[4], r[5]);
			if (d <= radius) {
				// Columns 4 to 7 are latitude, longitude, elevation and web page. They are
				// converted below rather than copied as text.
				JSONObject p = fields(r, "id", "title", "text");
				p.put("lat", Double.parseDouble(r[4]));
				p.put("lng", Double.parseDouble(r[5]));
				p.put("elevation", Double.parseDouble(r[6]));
				// has_detail_page is 1 exactly when the web page column is filled.
				p.put("has_detail_page", r[7].isEmpty() ? 0 : 1);
				p.put("webpage", URLEncoder.encode(r[7], "UTF-8"));
				p.put("id_tipologia", 1);
				p.put("image", "");
				// Stored only for sorting, nearest first, and removed again before the answer is
				// sent.
				p.put("distance", d);
				found.add(p);
			}
		}
		JSONArray sorted = sorted(found, "distance", max);
		for (int i = 0; i < sorted.length(); i++) {
			sorted.getJSONObject(i).remove("distance");
		}
		return sorted;
	}

	private JSONObject geocode(String[] latlng) throws Exception {
		String[] nearest = null;
		double best = STREET_RANGE;
		for (String[] r : rows("street")) {
			double d = distance(latlng[0], latlng[1], r[3], r[4]);
			// The search starts at 1000 m and uses <=, so a street exactly 1 km away still counts.
			// On equal distances the later row wins.
			if (d <= best) {
				best = d;
				nearest = r;
			}
		}
		JSONArray results = new JSONArray();
		if (nearest != null) {
			JSONArray components = new JSONArray();
			// A street row with an empty name gives only a locality component. DataRetriver shows
			// that case as the street-not-available text.
			if (!nearest[1].isEmpty()) {
				components.put(component(nearest[1], "route"));
			}
			components.put(component(nearest[2], "locality"));
			results.put(new JSONObject().put("address_components", components));
		}
		// Google-style status: ZERO_RESULTS with an empty results array when no street is in
		// range.
		return new JSONObject().put("results", results).put("status",
				nearest == null ? "ZERO_RESULTS" : "OK");
	}

	private static JSONObject component(String name, String type) throws Exception {
		return new JSONObject().put("long_name", name).put("short_name", name)
				.put("types", new JSONArray().put(type).put("political"));
	}

	private List<String[]> rows(String kind) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] r : rows) {
			if (r[0].equals(kind)) {
				list.add(r);
			}
		}
		return list;
	}

	/** The row's non-empty fields, from column 1 on, under the given names. */
	private static JSONObject fields(String[] row, String... names) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < names.length; i++) {
			// Maps names[i] to column i+1. Empty columns are skipped, so the key is absent rather
			// than an empty string.
			if (!row[i + 1].isEmpty()) {
				o.put(names[i], row[i + 1]);
			}
		}
		return o;
	}

	private static JSONArray sorted(List<JSONObject> list, final String key, int max) {
		// Ascending order, and an entry missing the key counts as 0, so it sorts first. Only the
		// first max entries are copied.
		list.sort(Comparator.comparingDouble((JSONObject o) -> o.optDouble(key, 0)));
		JSONArray array = new JSONArray();
		for (int i = 0; i < list.size() && i < max; i++) {
			array.put(list.get(i));
		}
		return array;
	}

	/** Great-circle distance in metres. */
	static double distance(String lat1, String lng1, String lat2, String lng2) {
		double p1 = Math.toRadians(Double.parseDouble(lat1));
		double p2 = Math.toRadians(Double.parseDouble(lat2));
		double dp = p2 - p1;
		double dl = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
		// Haversine formula with the mean Earth radius in metres. For example, two points 0.002
		// degrees of latitude apart give about 222.4 m.
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs without '=' or with an empty name are dropped. A repeated name keeps its
				// last value. URLDecoder also turns '+' into a space.
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}
}
