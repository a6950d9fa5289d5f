// Stand-in for the weather data, radar image and storm cell servers that the app's URLs name (no such
// server can be reached here). The hosts file beside this folder points their names at 127.0.0.1, where
// this server listens on port 80 and builds every answer from the request and the current time.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public final class WeatherServer {
	private static final Pattern WEATHER = Pattern.compile("/api/[^/]+/pws:([01])/(?:bestfct:1/)?(conditions|forecast10day|hourly)/q/(-?[0-9.]+),(-?[0-9.]+)\\.json");
	private static final String[] SKY = { "Clear", "Partly Cloudy", "Mostly Cloudy", "Chance of Rain", "Rain", "Thunderstorm" };
	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Stand-in weather server on 127.0.0.1:80");
	}

	/** Starts the server; one that already listens on the port is left to answer. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", WeatherServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		byte[] body;
		String type = "application/json";
		int status = 200;
		try {
			Matcher m = WEATHER.matcher(path);
			if (m.matches()) {
				// The pws flag changes only the station name. The coordinates and the hour alone
				// drive every value, so the same point always gets the same reading at the same
				// local hour, where a live weather service reports measured weather.
				body = weather(m.group(2), m.group(1).equals("1"), Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4))).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/cgi-bin/radar/WUNIDS_composite")) {
				body = radar(Integer.parseInt(query.get("width")), Integer.parseInt(query.get("height")), Integer.parseInt(query.get("num")));
				type = "image/gif";
			} else if (path.equals("/cgi-bin/wundermap_storm_bins")) {
				body = storms(num(query, "maxlat"), num(query, "minlat"), num(query, "maxlon"), num(query, "minlon")).getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static double num(Map<String, String> query, String key) {
		return Double.parseDouble(query.get(key));
	}

	/** A JSON text that goes into another one as it is. */
	private static final class Json {
		final String text;

		Json(String text) {
			this.text = text;
		}
	}

	private static Json obj(Object... keysAndValues) {
		StringBuilder s = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			s.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":");
			s.append(v instanceof Json ? ((Json) v).text : "\"" + String.valueOf(v).replace("\"", "\\\"") + "\"");
		}
		return new Json(s.append('}').toString());
	}

	private static Json arr(List<Json> items) {
		StringBuilder s = new StringBuilder("[");
		for (Json item : items)
			s.append(s.length() > 1 ? "," : "").append(item.text);
		return new Json(s.append(']').toString());
	}

	private static String f1(double value) {
		return String.format(Locale.US, "%.1f", value);
	}

	private static long f(double celsius) {
		return Math.round(celsius * 9 / 5 + 32);
	}

	/** Warmer towards the equator, warmest at 3 pm local time. */
	private static double celsius(double lat, int hour) {
		return 28 - 0.45 * Math.abs(lat) + 6 * Math.sin(2 * Math.PI * (hour - 9) / 24);
	}

	private static int humidity(double lat, double lon, int hour) {
		return 40 + (int) Math.abs(Math.round(30 * Math.sin(lat + lon + hour)));
	}

	private static String weather(String kind, boolean pws, double lat, double lon) {
		// Local time comes from longitude at 15 degrees an hour, not from any real time zone. For
		// example, longitude -97 gives Math.round(-6.47), which is -6, so the offset is UTC-0600.
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.ofHours((int) Math.round(lon / 15)));
		String place = f1(lat) + "," + f1(lon);
		if (kind.equals("conditions")) {
			double c = celsius(lat, now.getHour());
			int rh = humidity(lat, lon, now.getHour());
			double dew = c - (100 - rh) / 5.0;
			int wind = 3 + (int) Math.abs(Math.round(10 * Math.cos(lat * lon)));
			String sky = SKY[Math.floorMod((int) Math.round(lat * 3 + lon), SKY.length)];
			String station = (pws ? "PWS " : "Airport ") + place;
			String offset = now.format(DateTimeFormatter.ofPattern("xx"));
			String rfc822 = now.format(DateTimeFormatter.RFC_1123_DATE_TIME);
			Json location = obj("full", station, "city", "Point " + place, "state", "", "country", "US", "country_iso3166", "US",
					"latitude", f1(lat), "longitude", f1(lon), "elevation", "150 ft");
			Json display = obj("full", "Point " + place, "city", "Point " + place, "state", "", "state_name", "", "country", "US",
					"country_iso3166", "US", "zip", "00000", "latitude", String.valueOf(lat), "longitude", String.valueOf(lon), "elevation", "45.0");
			return obj("current_observation", obj("station_id", station, "observation_time", "Last Updated on " + rfc822,
					"observation_time_rfc822", rfc822, "observation_epoch", now.toEpochSecond(), "local_time_rfc822", rfc822,
					"local_epoch", now.toEpochSecond(), "local_tz_short", "UTC" + offset, "local_tz_long", "UTC" + offset, "local_tz_offset", offset,
					"weather", sky, "temperature_string", f(c) + " F (" + f1(c) + " C)", "temp_f", f1(c * 9 / 5 + 32), "temp_c", f1(c),
					"relative_humidity", rh + "%", "wind_string", "From the SW at " + wind + " MPH", "wind_dir", "SW", "wind_degrees", 225,
					"wind_mph", wind, "wind_gust_mph", wind + 5, "wind_kph", Math.round(wind * 1.609), "wind_gust_kph", Math.round((wind + 5) * 1.609),
					"pressure_mb", 1000 + rh / 4, "pressure_in", String.format(Locale.US, "%.2f", (1000 + rh / 4) * 0.02953), "pressure_trend", "0",
					"dewpoint_string", f(dew) + " F (" + f1(dew) + " C)", "dewpoint_f", f(dew), "dewpoint_c", Math.round(dew),
					"heat_index_string", "NA", "heat_index_f", "NA", "heat_index_c", "NA", "windchill_string", "NA", "windchill_f", "NA",
					"windchill_c", "NA", "feelslike_f", f1((c - wind / 10.0) * 9 / 5 + 32), "feelslike_c", f1(c - wind / 10.0),
					"visibility_mi", "10.0", "visibility_km", "16.1", "solarradiation", "--", "UV", Math.max(0, 12 - now.getHour() / 2),
					"precip_1hr_string", "0.00 in ( 0 mm)", "precip_1hr_in", "-9999.00", "precip_1hr_metric", " 0",
					"precip_today_string", "0.00 in (0 mm)", "precip_today_in", "0.00", "precip_today_metric", "0",
					"icon", sky.toLowerCase(Locale.US), "icon_url", "", "display_location", display, "observation_location", location)).text;
		}
		List<Json> items = new ArrayList<>();
		if (kind.equals("hourly")) {
			for (int i = 1; i <= 36; i++) {
				ZonedDateTime t = now.plusHours(i);
				double c = celsius(lat, t.getHour());
				int rh = humidity(lat, lon, t.getHour());
				String sky = SKY[Math.floorMod(t.getHour() / 4 + (int) lat, SKY.length)];
				items.add(obj("FCTTIME", obj("hour", t.getHour(), "civil", t.format(DateTimeFormatter.ofPattern("h:00 a", Locale.US)),
						"mon", t.getMonthValue(), "mday", t.getDayOfMonth()), "temp", obj("english", f(c), "metric", Math.round(c)),
						"dewpoint", obj("english", f(c - 5), "metric", Math.round(c - 5)), "condition", sky, "wx", sky,
						"uvi", Math.max(0, 6 - Math.abs(t.getHour() - 13)), "humidity", rh, "pop", 10 * Math.floorMod(t.getHour() + (int) lon, 10),
						"feelslike", obj("english", f(c - 1), "metric", Math.round(c - 1)), "mslp", obj("english", "29.92", "metric", "1013"),
						"wdir", obj("dir", "SW"), "wspd", obj("english", 5 + t.getHour() % 7, "metric", Math.round((5 + t.getHour() % 7) * 1.609)),
						"icon", sky.toLowerCase(Locale.US)));
			}
			return obj("hourly_forecast", arr(items)).text;
		}
		List<Json> texts = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			ZonedDateTime day = now.plusDays(i);
			// Highs and lows come from the same daily curve at hour 15 (its peak) and hour 3 (its
			// trough), lowered by a small step that depends on the day. They come from no forecast
			// model.
			double high = celsius(lat, 15) - i % 3, low = celsius(lat, 3) - i % 2;
			String sky = SKY[Math.floorMod(i + (int) lat, SKY.length)];
			items.add(obj("date", obj("weekday_short", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US), "month", day.getMonthValue(),
					"day", day.getDayOfMonth()), "high", obj("fahrenheit", f(high), "celsius", Math.round(high)),
					"low", obj("fahrenheit", f(low), "celsius", Math.round(low))));
			texts.add(obj("icon", sky.toLowerCase(Locale.US), "fcttext", sky + ". High " + f(high) + "F.", "fcttext_metric", sky + ". High " + Math.round(high) + "C."));
			texts.add(obj("icon", "clear", "fcttext", "Clear. Low " + f(low) + "F.", "fcttext_metric", "Clear. Low " + Math.round(low) + "C."));
		}
		return obj("forecast", obj("txt_forecast", obj("forecastday", arr(texts)), "simpleforecast", obj("forecastday", arr(items)))).text;
	}

	/** One cell of each kind inside the box: tornadic, severe hail, hail, rotating and plain. */
	private static String storms(double maxlat, double minlat, double maxlon, double minlon) {
		// A box less than 0.05 degrees tall or wide gets an empty object. Any other box always
		// gets exactly five cells, whatever the weather. They run from the south-west part of the
		// box towards the north-east, one of each kind below.
		if (maxlat - minlat < 0.05 || maxlon - minlon < 0.05)
			return "{\n}";
		String[][] kinds = { { "TVS", "MESO", "60", "90" }, { "NONE", "NONE", "55", "80" }, { "NONE", "NONE", "20", "70" }, { "NONE", "MESO", "10", "30" },
				{ "NONE", "NONE", "0", "10" } };
		List<Object> cells = new ArrayList<>();
		for (int i = 0; i < kinds.length; i++) {
			double lat = minlat + (maxlat - minlat) * (0.2 + 0.15 * i), lon = minlon + (maxlon - minlon) * (0.15 + 0.17 * i);
			String id = (char) ('A' + Math.floorMod((int) (lat * 10), 26)) + String.valueOf(i);
			cells.add("cell" + i);
			cells.add(obj("ID", id, "RADAR", "K" + (char) ('A' + Math.floorMod((int) lon, 26)) + "RX", "AZ", 40 * i, "RAN", 30 + 10 * i,
					"TVS", kinds[i][0], "MESO", kinds[i][1], "POSH", kinds[i][2], "POH", kinds[i][3], "MXSIZE", String.format(Locale.US, "%.2f", 0.25 * (5 - i)),
					"VIL", 20 + 10 * i, "DBZM", 45 + 3 * i, "HT", 15 + i, "TOP_VALUE", 30 + 3 * i, "TOP", 30 + 3 * i, "FCTDIR_VALUE", (200 + 30 * i) % 360,
					"FCTSPD", 10 + 5 * i, "slat", String.format(Locale.US, "%.4f", lat), "slon", String.format(Locale.US, "%.4f", lon),
					"radar_x", 100 + i, "radar_y", 200 + i, "u", 5 + i, "v", 7 - i, "STATE", "ST", "COUNTY", "County " + id, "CWA", "CWA",
					"COUNTRY", "US", "CITY", "City " + id));
		}
		return obj("STORMS", obj(cells.toArray())).text;
	}

	/** An animated GIF of a rain echo that moves from west to east, one frame per step. */
	private static byte[] radar(int width, int height, int frames) {
		if (width <= 0 || height <= 0 || frames <= 0)
			throw new IllegalArgumentException("empty image");
		IndexColorModel colors = new IndexColorModel(2, 4, new byte[] { 0, 0, 0, (byte) 240 }, new byte[] { 0, (byte) 200, (byte) 140, (byte) 220 },
				new byte[] { 0, 0, 0, 0 }, 0);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
			try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
				writer.setOutput(out);
				writer.prepareWriteSequence(null);
				int r = Math.max(2, Math.min(width, height) / 6);
				for (int i = 0; i < frames; i++) {
					BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, colors);
					Graphics2D g = image.createGraphics();
					// Every frame shows the same two-ring blob, moved east across the middle half
					// of the image; it is not a real echo. With 4 frames, its centre sits at 25,
					// 37.5, 50 and 62.5 percent of the width, always at half the height.
					int x = (int) (width * (0.25 + 0.5 * i / frames)), y = height / 2;
					g.setColor(new Color(0, 200, 0));
					g.fillOval(x - r, y - r, 2 * r, 2 * r);
					g.setColor(new Color(240, 220, 0));
					g.fillOval(x - r / 2, y - r / 2, r, r);
					g.dispose();
					IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
					String format = meta.getNativeMetadataFormatName();
					IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
					IIOMetadataNode control = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
					control.setAttribute("disposalMethod", "restoreToBackgroundColor");
					control.setAttribute("delayTime", "25");
					control.setAttribute("transparentColorFlag", "TRUE");
					control.setAttribute("transparentColorIndex", "0");
					IIOMetadataNode table = new IIOMetadataNode("LocalColorTable");
					table.setAttribute("sizeOfLocalColorTable", "4");
					table.setAttribute("sortFlag", "FALSE");
					for (int c = 0; c < 4; c++) {
						IIOMetadataNode entry = new IIOMetadataNode("ColorTableEntry");
						entry.setAttribute("index", String.valueOf(c));
						entry.setAttribute("red", String.valueOf(colors.getRed(c)));
						entry.setAttribute("green", String.valueOf(colors.getGreen(c)));
						entry.setAttribute("blue", String.valueOf(colors.getBlue(c)));
						table.appendChild(entry);
					}
					root.appendChild(table);
					meta.setFromTree(format, root);
					writer.writeToSequence(new IIOImage(image, null, meta), null);
				}
				writer.endWriteSequence();
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
