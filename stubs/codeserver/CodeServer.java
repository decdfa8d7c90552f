/*
 * Stand-in for the code server at www.codeserver.example (stubs/hosts maps that name to this
 * machine): a small HTTP server on port 80 of the loopback address that answers the app's three
 * pages from two data files in one folder, read on every request:
 *   codes  one code a line:  id|code|premium|date
 *   users  one user a line:  id|codeDate|totalpoints|dubble   (codeDate in epoch seconds)
 * /mobile/crimecity/codes.php                        the codes as <results count="N"><result>...
 * /mobile/crimecity/date.php?id=X                    |now|codeDate|totalpoints|dubble|
 * /mobile/crimecity/insert.php?double=1&points=N&id=X  records that X has doubled its points
 */
package codeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeServer {
	private static final String PATH = "/mobile/crimecity/";

	public static HttpServer start(File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext(PATH, exchange -> answer(exchange, dataDir));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args.length > 0 ? args[0] : "stubs/codeserver"));
	}

	private static synchronized void answer(HttpExchange exchange, File dataDir) throws IOException {
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		File users = new File(dataDir, "users");
		String page = exchange.getRequestURI().getPath().substring(PATH.length());
		int status = 200;
		StringBuilder body = new StringBuilder();
		if (page.equals("codes.php")) {
			List<String[]> codes = rows(new File(dataDir, "codes"));
			body.append("<results count=\"").append(codes.size()).append("\">");
			for (String[] code : codes) {
				body.append("<result><id>").append(code[0]).append("</id><code>").append(code[1])
						.append("</code><premium>").append(code[2]).append("</premium><date>").append(code[3])
						.append("</date></result>");
			}
			body.append("</results>");
		} else if (page.equals("date.php")) {
			String[] user = { query.get("id"), "0", "0", "0" };
			for (String[] row : rows(users)) {
				if (row[0].equals(query.get("id"))) {
					user = row;
				}
			}
			body.append('|').append(System.currentTimeMillis() / 1000).append('|').append(user[1]).append('|')
					.append(user[2]).append('|').append(user[3]).append('|');
		} else if (page.equals("insert.php") && "1".equals(query.get("double")) && query.get("id") != null) {
			List<String> lines = new ArrayList<>();
			String[] user = { query.get("id"), "0", "0", "1" };
			for (String[] row : rows(users)) {
				if (row[0].equals(user[0])) {
					user = new String[] { row[0], row[1], row[2], "1" };
				} else {
					lines.add(String.join("|", row));
				}
			}
			lines.add(String.join("|", user));
			Files.write(users.toPath(), lines);
			body.append("1");
		} else {
			status = 404;
			body.append("Not found");
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static List<String[]> rows(File file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath())) {
				if (!line.isBlank()) {
					rows.add(line.trim().split("\\|", -1));
				}
			}
		}
		return rows;
	}
}
