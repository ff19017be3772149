package standin.ds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the REST service of the Systems Director server, on loopback HTTPS, for running DDF on a machine
 * without the server. It is a plain stand-in, not the server: it asks for HTTP basic authentication with the user and
 * password of {@code stubs/ds/smcli.properties} and answers from the data beside that file ({@code data/<type>.tsv},
 * {@code data/relationships.tsv}, which {@code bin/smcli} reads too) the managed endpoints (resources with an OID):
 * {@code GET /resources/<type>[?Props=p,...]}, {@code GET /resources/<type>/<OID>} and the related-system query
 * {@code GET /resources/<target type>?Query=<source type>_<relationship>.OID IS NOT NULL}, in JSON. Anything else, such
 * as {@code /resources/Server/0}, the address DDF checks the service with, is 404. Its certificate is made at start
 * with the JDK's keytool.
 *
 * Start: {@code java -cp target/classes standin.ds.DirectorREST <port> [settings file]}.
 */
public class DirectorREST {

	public static final String CONTEXT = "/ibm/director/rest";

	public static HttpsServer start(int port, File settingsFile) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(settingsFile)) {
			settings.load(in);
		}
		String user = settings.getProperty("user");
		String password = settings.getProperty("password");

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		File data = new File(settingsFile.getAbsoluteFile().getParentFile(), "data");
		HttpContext context = server.createContext(CONTEXT, exchange -> {
			try {
				String answer = answer(data, exchange);
				byte[] body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				}
			} catch (JSONException e) {
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		context.setAuthenticator(new BasicAuthenticator("Systems Director") {
			@Override
			public boolean checkCredentials(String u, String p) {
				return u.equals(user) && p.equals(password);
			}
		});
		server.start();
		return server;
	}

	private static final Pattern RELATED = Pattern.compile("(\\w+)_(\\w+)\\.OID IS NOT NULL");

	/** The JSON answer to a GET, or null for 404. */
	private static String answer(File data, HttpExchange exchange) throws IOException, JSONException {
		String[] path = exchange.getRequestURI().getPath().substring(CONTEXT.length()).split("/");
		if (!"GET".equals(exchange.getRequestMethod()) || path.length < 3 || path.length > 4 || !"resources".equals(path[1])) {
			return null;
		}
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String type = path[2];
		List<Map<String, String>> endpoints = endpoints(data, type);
		if (path.length == 4) { // one endpoint by OID
			for (Map<String, String> r : endpoints) {
				if (r.get("OID").equals(path[3])) {
					return resource(type, r, query.get("Props")).toString();
				}
			}
			return null;
		}
		JSONArray resources = new JSONArray();
		Matcher related = RELATED.matcher(query.getOrDefault("Query", ""));
		if (related.matches()) { // targets of the relationship, each with the OID of a source
			Map<String, String> srcOids = oidsByGuid(endpoints(data, related.group(1)));
			Map<String, String> tgtOids = oidsByGuid(endpoints);
			for (String[] rel : rows(new File(data, "relationships.tsv"))) {
				if (rel[0].equals(related.group(2)) && srcOids.containsKey(rel[1]) && tgtOids.containsKey(rel[2])) {
					resources.add(new JSONObject().put("OID", tgtOids.get(rel[2])).put("RelatedSystemOID", srcOids.get(rel[1])));
				}
			}
		} else {
			for (Map<String, String> r : endpoints) {
				resources.add(resource(type, r, query.get("Props")));
			}
		}
		return new JSONObject().put("resources", resources).toString();
	}

	private static JSONObject resource(String type, Map<String, String> r, String props) throws JSONException {
		JSONObject properties = new JSONObject();
		for (String p : props == null ? r.keySet() : Arrays.asList(props.split(","))) {
			if (r.containsKey(p) && !r.get(p).isEmpty()) {
				properties.put(p, r.get(p));
			}
		}
		return new JSONObject().put("Name", r.get("Name")).put("ObjectType", type).put("OID", r.get("OID"))
				.put("Properties", properties);
	}

	private static Map<String, String> oidsByGuid(List<Map<String, String>> endpoints) {
		Map<String, String> oids = new HashMap<String, String>();
		for (Map<String, String> r : endpoints) {
			oids.put(r.get("Guid"), r.get("OID"));
		}
		return oids;
	}

	/** The resources of a type that have an OID, each as property name to value (the header names the columns). */
	private static List<Map<String, String>> endpoints(File data, String type) throws IOException {
		List<Map<String, String>> endpoints = new ArrayList<Map<String, String>>();
		List<String[]> rows = rows(new File(data, type.replaceAll("\\W", "") + ".tsv"));
		for (String[] row : rows.subList(Math.min(1, rows.size()), rows.size())) {
			Map<String, String> r = new LinkedHashMap<String, String>();
			for (int i = 0; i < row.length; i++) {
				r.put(rows.get(0)[i].split(":")[0], row[i]);
			}
			if (r.get("OID") != null && !r.get("OID").isEmpty()) {
				endpoints.add(r);
			}
		}
		return endpoints;
	}

	/** The tab-separated lines of a data file, without comments; none when the file does not exist. */
	private static List<String[]> rows(File file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\t", -1));
				}
			}
		}
		return rows;
	}

	/** A TLS context with a self-signed certificate made by keytool (the CMM CIM stand-in uses it too). */
	public static SSLContext sslContext() throws Exception {
		File dir = Files.createTempDirectory("ds-rest").toFile();
		File store = new File(dir, "server.p12");
		char[] pass = "standin".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(pass))
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not make the certificate");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, pass);
		}
		store.delete();
		dir.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	public static void main(String[] args) throws Exception {
		File settings = new File(args.length > 1 ? args[1] : "stubs/ds/smcli.properties");
		start(Integer.parseInt(args[0]), settings);
		System.out.println("Systems Director REST stand-in on https://127.0.0.1:" + args[0] + CONTEXT);
	}
}
