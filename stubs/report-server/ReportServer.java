// Stand-in for the report server that the work order report is asked of (r5install IORURL): it takes
// the form POST (reportPath, userName, userPassword, tenant, selparameters) on any path and returns a
// small HTML page built from the posted parameters. JDK only; it listens on 127.0.0.1:
//   java stubs/report-server/ReportServer.java <port>
// and the app reaches it with IORURL = http://127.0.0.1:<port>/report
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer implements HttpHandler {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Report server stand-in on http://127.0.0.1:" + args[0] + "/report");
	}

	/** Serves reports on 127.0.0.1:port until closed. */
	public static Closeable start(int port) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new ReportServer());
		server.start();
		return new Closeable() {
			public void close() {
				server.stop(0);
			}
		};
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bos.write(buffer, 0, n);
		for (String pair : bos.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		int status = 200;
		String page;
		Matcher report = Pattern.compile("report\\[@name='([^']*)'\\]").matcher(String.valueOf(form.get("reportPath")));
		if (!"POST".equals(exchange.getRequestMethod()) || !report.find() || isBlank(form.get("userName")) || isBlank(form.get("userPassword"))) {
			status = 400;
			page = "<html><body><h1>Report not run</h1><p>A form POST with reportPath, userName and userPassword is needed.</p></body></html>";
		} else {
			// selparameters: "NAME | value NAME | value ..."
			Map<String, String> sel = new LinkedHashMap<String, String>();
			Matcher m = Pattern.compile("(\\S+) \\| (\\S*)").matcher(String.valueOf(form.get("selparameters")));
			while (m.find())
				sel.put(m.group(1), m.group(2));
			page = "<html><head><title>" + esc(report.group(1)) + "</title></head><body><h1>Work Order " + esc(sel.get("SEL_JOB"))
					+ "</h1><p>Report " + esc(report.group(1)) + ", organization " + esc(sel.get("R5_ORG")) + ", run by "
					+ esc(form.get("userName")) + "</p></body></html>";
		}
		byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
