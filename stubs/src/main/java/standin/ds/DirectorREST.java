package standin.ds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the REST service of the Systems Director server, on loopback HTTPS, for running DDF on a machine
 * without the server. It is a plain stand-in, not the server: it asks for HTTP basic authentication with the user and
 * password of {@code stubs/ds/smcli.properties} and answers every resource it does not hold with 404, as the server
 * does for {@code /resources/Server/0}, the address DDF checks the service with. Its certificate is made at start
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
		HttpContext context = server.createContext(CONTEXT, exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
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

	private static SSLContext sslContext() throws Exception {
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
