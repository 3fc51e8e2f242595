// Stand-in for the EAM SOAP web service that the app signs in and syncs with:
// POST <server>/axis/services/EWSConnector. JDK only (com.sun.net.httpserver and DOM). It listens on
// 127.0.0.1 and computes every reply from the request and its data folder:
//   java stubs/eam-server/EamServer.java <port> <data folder>
//
// Data folder (text files, UTF-8):
//   users.tsv     tab-separated, column names then rows: usr_code, password and the columns BCLOGIN
//                 returns (all but password; usr_time is the server's clock). A user may have a row per
//                 organisation. Every request's security header must name a user and its password.
//   devices.txt   device ids licensed to use the server, one a line (# starts a comment). A call made
//                 under the device licence from another device is refused with reason code 5.
//   grids/<GRID>.tsv  one file a grid (MP0118/MP0117 requests; BCTERM gives version and build): column
//                 names, then rows; an empty cell is null. A column headed "name=parameter.x" answers
//                 the LOV parameter parameter.x: its cell must equal the value, or be on or after it for
//                 a DATE/DATETIME parameter (an empty cell passes). MADDON_FILTERs test the named columns.
//                 BCCNFG_IPAD also holds the configurations the app sent (records/DAOConfigsettings.xml);
//                 WCJACK_IPAD gives a work order activity's items of WCATCP_IPAD (param.workordernum,
//                 param.activitytrade).
//   keys.tsv      per store: its key fields; a field marked + is numbered by the server on add.
//   defaults/<Request>.xml  replies of the Get... requests that are no model get: <records> holding
//                 records whose fields equal the request's fields they share. A date whose YEAR is
//                 empty is the server's clock.
//   records/<Store>.xml     records of Get/Add/Sync/Delete<Store> and of any other request, as sent.
//   files/<name>  documents: stored by the multipart MP6281 upload (envelope, then the file's bytes) and
//                 served by DownloadAttachment in chunks (STARTOFFSET from 1), each a multipart reply
//                 of the envelope and the chunk. AddDocumentAssociation needs the R5DOCUMENTS record.
// Reason codes of faults: 1 sign-in refused, 2 request not answered, 3 licence refused (AddPrinter
// always is), 5 device not licensed.
package eamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class EamServer implements HttpHandler {

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String BOUNDARY = "eam-stand-in-part";
	static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" };

	/** A SOAP fault with the reason code the app reads (1 sign-in, 2 request, 3 licence refused, 5 device unknown). */
	static class Fault extends Exception {
		final String code;

		Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	final File data;

	EamServer(File data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("EAM server stand-in on http://127.0.0.1:" + args[0] + " with data " + args[1]);
	}

	/** Serves the data folder on 127.0.0.1:port until closed; requests are answered one at a time. */
	public static Closeable start(int port, File dataDir) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/axis/services/EWSConnector", new EamServer(dataDir));
		server.start();
		return new Closeable() {
			public void close() {
				server.stop(0);
			}
		};
	}

	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		// a multipart request carries the envelope and a file; file[0] is then the file, and after
		// the answer the file chunk that goes with the reply
		byte[][] file = { readAll(exchange.getRequestBody()), null };
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		try {
			file = type.startsWith("multipart/") ? parts(file[0], type) : file;
			byte[] request = file[0];
			file[0] = file[1];
			reply = answer(request, file);
		} catch (Exception e) {
			Fault f = e instanceof Fault ? (Fault) e : new Fault("2", String.valueOf(e));
			status = 500;
			reply = envelope("", "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + esc(f.getMessage())
					+ "</faultstring><detail xmlns:ns1=\"urn:eam-stand-in:MP_functions\"><ns1:Exception name=\"ExceptionInfo\">"
					+ "<ns1:ExceptionInfo><ns1:Message>" + esc(f.getMessage()) + "</ns1:Message><ns1:ReasonCode>" + f.code
					+ "</ns1:ReasonCode></ns1:ExceptionInfo></ns1:Exception></detail></soapenv:Fault>");
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		if (status == 200 && file[0] != null) {
			String b = "--" + BOUNDARY + "\r\n";
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write((b + "Content-Type: text/xml; charset=utf-8\r\n\r\n" + reply + "\r\n" + b
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			bos.write(file[0]);
			bos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
			bytes = bos.toByteArray();
			exchange.getResponseHeaders().set("Content-Type", "multipart/related; type=\"text/xml\"; boundary=\"" + BOUNDARY + "\"");
		}
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** The answer to the request envelope; file[0] is a file that came with it, then the chunk that goes with the reply. */
	synchronized String answer(byte[] request, byte[][] file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		Element header = child(doc.getDocumentElement(), "Header");
		Element op = first(child(doc.getDocumentElement(), "Body"));
		if (op != null && op.getLocalName().equals("echoElements"))
			op = next(op);
		if (op == null)
			throw new Fault("2", "The request has no body");
		String name = op.getLocalName();
		Element grid = name.startsWith("MP011") ? find(op, "GRID") : null;
		String gridName = grid == null ? null : grid.getAttribute("GRID_NAME");

		// The security header: user and password, and the device licence of the call
		String user = text(find(header, "Username"));
		String[] userRow = findUser(user, text(find(header, "Password")));
		// a call without the device licence (the key token instead) is answered for BCTERM and AddPrinter only
		String device = text(find(header, "UsageIdentification"));
		if (device != null ? !lines("devices.txt").contains(device) : !"BCTERM".equals(gridName) && !"AddPrinter".equals(name))
			throw new Fault("5", "This device is not licensed to use the server.");
		if (grid != null) {
			String session = text(find(header, "SessionId"));
			if (session == null || session.length() == 0)
				session = UUID.randomUUID().toString();
			return envelope("<soapenv:Header><sessionId>" + esc(session) + "</sessionId></soapenv:Header>",
					"<" + name + "_Result>" + grid(op, grid, gridName, userRow) + "</" + name + "_Result>");
		}
		List<Element> records;
		String store = name;
		Matcher model = Pattern.compile("(Get|Add|Sync|Delete)(R5\\w+)").matcher(name);
		if (model.matches()) {
			// get, add, sync and delete of a model's records; the record is the element named after it
			store = model.group(2);
			Element record = child(op, store) == null ? op : child(op, store);
			if (model.group(1).equals("Get"))
				records = query(records(load("records", store)), op);
			else if (model.group(1).equals("Add"))
				records = add(store, record);
			else if (model.group(1).equals("Sync"))
				records = sync(store, record);
			else
				records = delete(store, record);
			if (records.isEmpty())
				throw new Fault("2", "No " + store + " record matches the request.");
		} else if (name.equals("MP0123_ConnectorRequest_001")) {
			// the connector request of configuration settings and location data: data fields into one record
			store = text(find(op, "daoClass"));
			Element record = doc.createElementNS(null, store);
			for (Node n = find(op, "data").getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element)
					record.appendChild(doc.createElementNS(null, text(find(n, "name")))).setTextContent(text(find(n, "value")));
			}
			records = sync(store, record);
		} else if (name.equals("MP6281_UploadAttachment_001")) {
			// the document's bytes under its (url-encoded) name; the reply's CHUNKSIZE tells how many came
			File f = file(URLDecoder.decode(text(find(op, "FILE")), "UTF-8"));
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), file[0] == null ? new byte[0] : file[0]);
			find(op, "CHUNKSIZE").setTextContent(String.valueOf(f.length()));
			file[0] = null;
			records = add(name, op);
		} else if (name.equals("DownloadAttachment")) {
			// the chunk from STARTOFFSET (1 is the first byte) goes with the reply; ENDOFFILE tells if it is the last
			File f = file(text(find(op, "FILE")));
			if (!f.exists())
				throw new Fault("2", "The server has no file " + f.getName() + ".");
			byte[] bytes = Files.readAllBytes(f.toPath());
			int start = Math.min(bytes.length, Math.max(0, Integer.parseInt(text(find(op, "STARTOFFSET"))) - 1));
			int end = Math.min(bytes.length, start + Integer.parseInt(text(find(op, "CHUNKSIZE"))));
			file[0] = Arrays.copyOfRange(bytes, start, end);
			op.appendChild(doc.createElementNS(null, "ENDOFFILE")).setTextContent(String.valueOf(end == bytes.length));
			records = Arrays.asList(op);
		} else if (name.startsWith("Get")) {
			records = query(records(load("defaults", name)), op);
			if (records.isEmpty())
				throw new Fault("2", "The server has no " + name + " reply for this request.");
			// a date left empty (YEAR with no value) is the server's clock
			Calendar now = Calendar.getInstance();
			for (Element e : all(records.get(0), "YEAR")) {
				if (text(e).isEmpty()) {
					int[] fields = { now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
							now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND) };
					Element f = e;
					for (int i = 0; i < fields.length && f != null; i++, f = next(f))
						f.setTextContent(String.valueOf(fields[i]));
				}
			}
		} else {
			if (name.equals("AddDocumentAssociation")) {
				Element key = doc.createElementNS(null, "R5DOCUMENTS");
				key.appendChild(doc.createElementNS(null, "DOC_CODE")).setTextContent(text(find(op, "DOCUMENTENTITY_DOCUMENTENTITYID_DOCUMENT")));
				if (byKey(records(load("records", "R5DOCUMENTS")), key, keys("R5DOCUMENTS", false)).isEmpty())
					throw new Fault("2", "Document " + value(child(key, "DOC_CODE")) + " does not exist.");
			}
			if ((name.equals("CompleteOperatorChecklist") || name.equals("CancelOperatorChecklist"))
					&& byKey(records(load("records", "R5OPERATORCHECKLISTS")), op, keys("R5OPERATORCHECKLISTS", false)).isEmpty())
				throw new Fault("2", "Checklist " + text(find(op, "OCK_CODE")) + " does not exist.");
			records = add(name, op);
			if (name.equals("AddPrinter"))
				throw new Fault("3", "A device licence cannot be given from here: the administrator must license this device.");
		}
		StringBuilder sb = new StringBuilder("<" + name + "_Result>");
		for (Element record : records)
			xml(sb, record, store);
		return envelope("", sb.append("</").append(name).append("_Result>").toString());
	}

	/** The first row of the user named in the header (code, or code@tenant) whose password matches. */
	String[] findUser(String user, String password) throws Exception {
		List<String[]> users = table("users.tsv");
		if (user != null && user.lastIndexOf('@') > 0)
			user = user.substring(0, user.lastIndexOf('@'));
		for (String[] row : users.subList(1, users.size())) {
			if (row[col(users.get(0), "usr_code")].equalsIgnoreCase(String.valueOf(user))
					&& row[col(users.get(0), "password")].equals(password))
				return row;
		}
		throw new Fault("1", "Invalid user name or password.");
	}

	/** The grid's rows that pass the LOV parameters and filters of the request, one page of them. */
	String grid(Element op, Element grid, String gridName, String[] userRow) throws Exception {
		List<String[]> table;
		if ("BCLOGIN".equals(gridName)) {
			List<String[]> users = table("users.tsv");
			table = new ArrayList<String[]>();
			table.add(users.get(0));
			String org = null;
			for (Element p : all(op, "LOV_PARAMETER")) {
				if (p.getAttribute("ALIAS_NAME").equals("parameter.org"))
					org = p.getAttribute("VALUE");
			}
			String[] names = users.get(0);
			for (String[] row : users) {
				if (row != names && row[col(names, "usr_code")].equals(userRow[col(names, "usr_code")])
						&& (org == null || org.length() == 0 || row[col(names, "usr_org")].equals(org)))
					table.add(row);
			}
			if (table.size() == 1)
				throw new Fault("1", "The user has no access to organization " + org + ".");
			// the password stays here; usr_time is the server's clock
			table = project(table, "password", "usr_time", new SimpleDateFormat(DATE_FORMATS[0]).format(new Date()));
		} else {
			// a work order activity's checklist items (WCJACK_IPAD) are the items the sync sends (WCATCP_IPAD)
			boolean items = "WCJACK_IPAD".equals(gridName);
			table = gridName.matches("\\w+") ? table("grids/" + (items ? "WCATCP_IPAD" : gridName) + ".tsv") : null;
			if (table == null)
				throw new Fault("2", "The server has no grid " + gridName + ".");
			if (items) {
				table.get(0)[col(table.get(0), "ack_event")] = "ack_event=param.workordernum";
				table.get(0)[col(table.get(0), "ack_act")] = "ack_act=param.activitytrade";
			}
			// the configurations that the app sent back are served with the others
			if (gridName.equals("BCCNFG_IPAD"))
				table = withRecords(table, "DAOConfigsettings");
		}
		String[] header = table.get(0);
		String[] names = new String[header.length];
		for (int i = 0; i < header.length; i++)
			names[i] = header[i].split("=")[0];
		List<String[]> rows = new ArrayList<String[]>();
		List<Element> filters = all(op, "MADDON_FILTER");
		for (String[] row : table.subList(1, table.size())) {
			if (lovMatches(header, row, all(op, "LOV_PARAMETER")) && (filters.isEmpty() || filtersMatch(filters, names, row)))
				rows.add(row);
		}
		int start = Math.max(Integer.parseInt(grid.getAttribute("CURSOR_POSITION")), 1);
		int end = Math.min(rows.size(), start - 1 + Integer.parseInt(grid.getAttribute("NUMBER_OF_ROWS_FIRST_RETURNED")));
		StringBuilder sb = new StringBuilder("<GRIDRESULT><GRID><METADATA><CURRENTCURSORPOSITION>");
		sb.append(Math.max(end, start - 1)).append("</CURRENTCURSORPOSITION><MORERECORDPRESENT>").append(end < rows.size() ? "+" : "-");
		sb.append("</MORERECORDPRESENT></METADATA><FIELDS>");
		for (String n : names)
			sb.append("<FIELD name=\"").append(esc(n)).append("\"/>");
		sb.append("</FIELDS><DATA>");
		for (String[] row : rows.subList(Math.min(start - 1, end), end)) {
			sb.append("<R>");
			for (String cell : row)
				sb.append(cell.length() == 0 ? "<D/>" : "<D>" + esc(cell) + "</D>");
			sb.append("</R>");
		}
		return sb.append("</DATA></GRID></GRIDRESULT>").toString();
	}

	/** The table with a row for each record of the store, in place of the rows of the same key. */
	List<String[]> withRecords(List<String[]> table, String store) throws Exception {
		String[] names = table.get(0);
		List<String> keys = keys(store, false);
		for (Element record : records(load("records", store))) {
			String[] row = new String[names.length];
			for (int i = 0; i < names.length; i++)
				row[i] = value(child(record, names[i].split("=")[0]));
			for (int r = table.size() - 1; r > 0; r--) {
				boolean same = true;
				for (String key : keys)
					same &= table.get(r)[col(names, key)].equals(row[col(names, key)]);
				if (same)
					table.remove(r);
			}
			table.add(row);
		}
		return table;
	}

	/**
	 * A column headed "name=parameter.x" answers LOV parameter parameter.x: its cell must equal the
	 * value, or for a DATE/DATETIME parameter be on or after it. Empty cells and unbound parameters pass.
	 */
	static boolean lovMatches(String[] header, String[] row, List<Element> params) {
		for (Element p : params) {
			for (int i = 0; i < header.length; i++) {
				String cell = row[i];
				if (header[i].endsWith("=" + p.getAttribute("ALIAS_NAME")) && cell.length() > 0) {
					String value = p.getAttribute("VALUE");
					if (p.getAttribute("TYPE").toUpperCase().startsWith("DATE") ? compare(cell, value) < 0 : !cell.equals(value))
						return false;
				}
			}
		}
		return true;
	}

	/** The filters in order as one condition: (, the filter, ) and the joiner to the next; AND binds before OR. */
	static boolean filtersMatch(List<Element> filters, String[] names, String[] row) throws Fault {
		List<Object> tokens = new ArrayList<Object>();
		for (int i = 0; i < filters.size(); i++) {
			Element f = filters.get(i);
			int c = col(names, f.getAttribute("ALIAS_NAME"));
			if (c < 0)
				throw new Fault("2", "Unknown filter field " + f.getAttribute("ALIAS_NAME"));
			if (f.getAttribute("LPAREN").equals("true"))
				tokens.add("(");
			tokens.add(test(row[c], f.getAttribute("OPERATOR"), f.getAttribute("VALUE")));
			if (f.getAttribute("RPAREN").equals("true"))
				tokens.add(")");
			if (i < filters.size() - 1)
				tokens.add(f.getAttribute("JOINER").equals("OR") ? "OR" : "AND");
		}
		return or(tokens, new int[1]);
	}

	static boolean or(List<Object> tokens, int[] pos) {
		boolean value = and(tokens, pos);
		while (pos[0] < tokens.size() && "OR".equals(tokens.get(pos[0]))) {
			pos[0]++;
			value = and(tokens, pos) | value;
		}
		return value;
	}

	static boolean and(List<Object> tokens, int[] pos) {
		boolean value = factor(tokens, pos);
		while (pos[0] < tokens.size() && "AND".equals(tokens.get(pos[0]))) {
			pos[0]++;
			value = factor(tokens, pos) & value;
		}
		return value;
	}

	static boolean factor(List<Object> tokens, int[] pos) {
		Object token = tokens.get(pos[0]++);
		if (!"(".equals(token))
			return (Boolean) token;
		boolean value = or(tokens, pos);
		if (pos[0] < tokens.size() && ")".equals(tokens.get(pos[0])))
			pos[0]++;
		return value;
	}

	static boolean test(String cell, String op, String value) throws Fault {
		String c = cell.toLowerCase(), v = value.toLowerCase();
		if (op.equals("="))
			return cell.equals(value);
		if (op.equals("!="))
			return !cell.equals(value);
		if (op.equals("IN"))
			return Arrays.asList(value.replace("'", "").split("\\s*,\\s*")).contains(cell);
		if (op.equals("CONTAINS"))
			return c.contains(v);
		if (op.equals("BEGINS"))
			return c.startsWith(v);
		if (op.equals("END"))
			return c.endsWith(v);
		if (op.equals("<=") || op.equals("&lt;="))
			return compare(cell, value) <= 0;
		if (op.equals(">="))
			return compare(cell, value) >= 0;
		if (op.equals("IS EMPTY") || op.equals("NOT EMPTY"))
			return cell.isEmpty() == op.equals("IS EMPTY");
		throw new Fault("2", "Unknown filter operator " + op);
	}

	/** Compares as numbers, else as dates, else as text. */
	static int compare(String a, String b) {
		try {
			return new BigDecimal(a).compareTo(new BigDecimal(b));
		} catch (NumberFormatException e) {
			Date da = date(a), db = date(b);
			return da != null && db != null ? da.compareTo(db) : a.compareTo(b);
		}
	}

	static Date date(String s) {
		for (String format : DATE_FORMATS) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
				f.setLenient(false);
				return f.parse(s);
			} catch (ParseException e) {
				// next format
			}
		}
		return null;
	}

	// Records: one XML file per store, records/<store>.xml, <records> holding one element per record.

	/** The records holding, for every non-empty field of the criteria that they hold too, the same value. */
	static List<Element> query(List<Element> records, Element criteria) {
		List<Element> found = new ArrayList<Element>();
		for (Element record : records) {
			boolean ok = true;
			for (Element c = first(criteria); c != null; c = next(c)) {
				Element field = child(record, c.getLocalName());
				ok &= value(c).length() == 0 || field == null || same(value(field), value(c));
			}
			if (ok)
				found.add(record);
		}
		return found;
	}

	/** The records with the same values in the key fields as the record (none when there are no keys). */
	static List<Element> byKey(List<Element> records, Element record, List<String> keys) {
		List<Element> found = new ArrayList<Element>();
		for (Element r : records) {
			boolean ok = !keys.isEmpty();
			for (String key : keys)
				ok &= same(value(child(r, key)), value(child(record, key)));
			if (ok)
				found.add(r);
		}
		return found;
	}

	/** Stores the record under new numbers for its "+" key fields; a record with the same key is refused. */
	List<Element> add(String store, Element record) throws Exception {
		Document doc = load("records", store);
		number(store, record, records(doc), false);
		if (!byKey(records(doc), record, keys(store, false)).isEmpty())
			throw new Fault("2", "A " + store + " record with this key exists already.");
		Element stored = (Element) doc.getDocumentElement().appendChild(doc.importNode(record, true));
		save(store, doc);
		return Arrays.asList(stored);
	}

	/** Sets the fields sent in the stored record of the same key, or stores the record when there is none. */
	List<Element> sync(String store, Element record) throws Exception {
		Document doc = load("records", store);
		List<Element> found = byKey(records(doc), record, keys(store, false));
		if (found.isEmpty()) {
			number(store, record, records(doc), true);
			found = Arrays.asList((Element) doc.getDocumentElement().appendChild(doc.importNode(record, true)));
		} else {
			Element stored = found.get(0);
			for (Element f = first(record); f != null; f = next(f)) {
				Element old = child(stored, f.getLocalName());
				Node copy = doc.importNode(f, true);
				if (old != null)
					stored.replaceChild(copy, old);
				else
					stored.appendChild(copy);
			}
		}
		save(store, doc);
		return found;
	}

	/** Removes the records of the same key (of the same fields when the store has no keys). */
	List<Element> delete(String store, Element record) throws Exception {
		Document doc = load("records", store);
		List<String> keys = keys(store, false);
		List<Element> found = keys.isEmpty() ? query(records(doc), record) : byKey(records(doc), record, keys);
		for (Element e : found)
			doc.getDocumentElement().removeChild(e);
		save(store, doc);
		return found;
	}

	/** Gives each "+" key field of the record the number after the highest one in the store and in the grids' columns of that name. */
	void number(String store, Element record, List<Element> records, boolean blankOnly) throws IOException {
		for (String field : keys(store, true)) {
			Element e = child(record, field);
			if (blankOnly && value(e).length() > 0)
				continue;
			List<String> values = new ArrayList<String>();
			for (Element r : records)
				values.add(value(child(r, field)));
			File[] grids = new File(data, "grids").listFiles();
			for (File g : grids == null ? new File[0] : grids) {
				List<String[]> t = table("grids/" + g.getName());
				int i = t.isEmpty() ? -1 : col(t.get(0), field);
				for (String[] row : i < 0 ? new ArrayList<String[]>() : t.subList(1, t.size()))
					values.add(row[i]);
			}
			BigDecimal max = BigDecimal.ZERO;
			for (String v : values) {
				if (v.matches("\\d+"))
					max = max.max(new BigDecimal(v));
			}
			String next = max.add(BigDecimal.ONE).toString();
			if (e == null)
				e = (Element) record.appendChild(record.getOwnerDocument().createElementNS(null, field));
			if (child(e, "VALUE") != null) {
				child(e, "VALUE").setTextContent(next);
				child(e, "NUMOFDEC").setTextContent("0");
				child(e, "SIGN").setTextContent("+");
			} else
				e.setTextContent(next);
		}
	}

	/** Key fields of the store from keys.tsv; when numbered, only those marked "+". */
	List<String> keys(String store, boolean numbered) throws IOException {
		List<String> keys = new ArrayList<String>();
		for (String line : lines("keys.tsv")) {
			String[] cells = line.split("\t");
			for (int i = 1; i < cells.length && cells[0].equals(store); i++) {
				if (!numbered || cells[i].endsWith("+"))
					keys.add(cells[i].replace("+", ""));
			}
		}
		return keys;
	}

	/** The document of that name in files/ (a plain name, no folders). */
	File file(String name) throws Fault {
		if (name == null || name.startsWith(".") || !new File(name).getName().equals(name))
			throw new Fault("2", "Invalid file name " + name);
		return new File(data, "files/" + name);
	}

	/** The store's file folder/<store>.xml: a <records> element holding one element per record. */
	Document load(String folder, String store) throws Exception {
		if (!store.matches("\\w+"))
			throw new Fault("2", "Invalid name " + store);
		File file = new File(data, folder + "/" + store + ".xml");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		if (file.exists())
			return factory.newDocumentBuilder().parse(file);
		Document doc = factory.newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElementNS(null, "records"));
		return doc;
	}

	static List<Element> records(Document doc) {
		List<Element> records = new ArrayList<Element>();
		for (Element e = first(doc.getDocumentElement()); e != null; e = next(e))
			records.add(e);
		return records;
	}

	void save(String store, Document doc) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<records>\n");
		for (Element record : records(doc))
			xml(sb.append('\t'), record, store).append('\n');
		File file = new File(data, "records/" + store + ".xml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), sb.append("</records>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	// XML and text helpers

	/** Writes the element without namespaces or whitespace between elements, renamed when name is given. */
	static StringBuilder xml(StringBuilder sb, Element e, String name) {
		String tag = name != null ? name : e.getLocalName() != null ? e.getLocalName() : e.getTagName();
		sb.append('<').append(tag);
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			if (!a.getNodeName().startsWith("xmlns"))
				sb.append(' ').append(a.getLocalName() != null ? a.getLocalName() : a.getNodeName()).append("=\"").append(esc(a.getNodeValue())).append('"');
		}
		sb.append('>');
		if (first(e) == null)
			sb.append(esc(e.getTextContent()));
		for (Element c = first(e); c != null; c = next(c))
			xml(sb, c, null);
		return sb.append("</").append(tag).append('>');
	}

	/** Value of a field: a number (VALUE, NUMOFDEC, SIGN) as plain decimal, a date (YEAR...) as yyyy-MM-dd HH:mm:ss, else its text. */
	static String value(Element e) {
		if (e == null)
			return "";
		if (child(e, "VALUE") != null && child(e, "NUMOFDEC") != null) {
			BigDecimal v = new BigDecimal(text(child(e, "VALUE"))).movePointLeft(Integer.parseInt(text(child(e, "NUMOFDEC"))));
			return ("-".equals(text(child(e, "SIGN"))) ? v.negate() : v).stripTrailingZeros().toPlainString();
		}
		if (child(e, "YEAR") != null)
			return String.format("%s-%02d-%02d %02d:%02d:%02d", text(child(e, "YEAR")), Integer.parseInt(text(child(e, "MONTH"))),
					Integer.parseInt(text(child(e, "DAY"))), Integer.parseInt(text(child(e, "HOUR"))), Integer.parseInt(text(child(e, "MINUTE"))),
					Integer.parseInt(text(child(e, "SECOND"))));
		return e.getTextContent().trim();
	}

	static boolean same(String a, String b) {
		if (a.equals(b))
			return true;
		try {
			return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static Element first(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				return (Element) n;
		}
		return null;
	}

	static Element next(Element e) {
		for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element)
				return (Element) n;
		}
		return null;
	}

	static Element child(Node parent, String name) {
		for (Element c = first(parent); c != null; c = next(c)) {
			if (name.equals(c.getLocalName()))
				return c;
		}
		return null;
	}

	/** The first element of that local name below the node, at any depth. */
	static Element find(Node parent, String name) {
		List<Element> found = all(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	static List<Element> all(Node parent, String name) {
		List<Element> found = new ArrayList<Element>();
		if (parent instanceof Element) {
			org.w3c.dom.NodeList list = ((Element) parent).getElementsByTagNameNS("*", name);
			for (int i = 0; i < list.getLength(); i++)
				found.add((Element) list.item(i));
		}
		return found;
	}

	static String text(Node n) {
		return n == null ? null : n.getTextContent().trim();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String envelope(String header, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV + "\">" + header
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
	}

	static int col(String[] header, String name) {
		for (int i = 0; i < header.length; i++) {
			if (header[i].split("=")[0].equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	/** The table without one column and with another set to a value (added when absent). */
	static List<String[]> project(List<String[]> table, String drop, String set, String value) {
		List<String[]> result = new ArrayList<String[]>();
		for (String[] row : table) {
			List<String> cells = new ArrayList<String>(Arrays.asList(row));
			int s = col(table.get(0), set);
			if (s < 0)
				cells.add(row == table.get(0) ? set : value);
			else if (row != table.get(0))
				cells.set(s, value);
			cells.remove(col(table.get(0), drop));
			result.add(cells.toArray(new String[cells.size()]));
		}
		return result;
	}

	/** A tab-separated file: column names, then rows (padded with empty cells to the header's width); null when absent. */
	List<String[]> table(String path) throws IOException {
		File file = new File(data, path);
		if (!file.exists())
			return null;
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] cells = line.split("\t", -1);
			if (line.length() > 0)
				rows.add(rows.isEmpty() ? cells : Arrays.copyOf(cells, rows.get(0).length));
		}
		for (String[] row : rows)
			Collections.replaceAll(Arrays.asList(row), null, "");
		return rows;
	}

	/** The non-empty lines of a data file, without the ones starting with #. */
	List<String> lines(String path) throws IOException {
		List<String> lines = new ArrayList<String>();
		File file = new File(data, path);
		for (String line : file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
			if (line.trim().length() > 0 && !line.startsWith("#"))
				lines.add(line.trim());
		}
		return lines;
	}

	/** The bodies of the first two parts of a multipart body (the second may be null). */
	static byte[][] parts(byte[] body, String contentType) throws Fault {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		byte[] delimiter = ("--" + (m.find() ? m.group(1) : "")).getBytes(StandardCharsets.UTF_8);
		byte[][] parts = new byte[2][];
		int pos = indexOf(body, delimiter, 0);
		for (int i = 0; i < 2 && pos >= 0; i++) {
			int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), pos);
			int next = indexOf(body, delimiter, pos + delimiter.length);
			if (start < 0 || next < start)
				break;
			// the CRLF before a delimiter belongs to the delimiter
			parts[i] = Arrays.copyOfRange(body, start + 4, Math.max(start + 4, next - 2));
			pos = next;
		}
		if (parts[0] == null)
			throw new Fault("2", "The multipart request has no parts");
		return parts;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bos.write(buffer, 0, n);
		return bos.toByteArray();
	}
}
