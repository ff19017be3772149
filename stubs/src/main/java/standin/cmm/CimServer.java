/*
 * The constructor builds the model from the data file. A class line records a superclass, an
 * instance line opens an instance that the key and prop lines after it fill, and an assoc line
 * links two instances both ways, so it must come after both of them. start loads the user and
 * password from cmm.properties and serves every path over HTTPS behind basic authentication,
 * handing each request body to answer. answer parses the CIM-XML call and builds the reply from
 * that model; a namespace counts as known only when some instance lives in it.
 */
package standin.cmm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.ds.DirectorREST;

/**
 * Stand-in for the CIM server (CIMOM) of a Flex chassis management module, on loopback HTTPS, for running the chassis
 * product on a machine without the chassis. It is a plain stand-in, not a CIM server: it asks for HTTP basic
 * authentication with the user and password of {@code stubs/cmm/cmm.properties} and answers the CIM-XML intrinsic calls
 * DDF makes ({@code EnumerateInstances}, {@code EnumerateInstanceNames}, {@code Associators}, {@code GetInstance}) from
 * the instances and associations of {@code stubs/cmm/cim-instances.txt}. A class answers with its subclasses' instances
 * too; an unknown namespace or class is a CIM error. Each call is printed on stdout.
 *
 * Start: {@code java -cp target/classes standin.cmm.CimServer [host [port [data folder]]]} (127.0.0.5, 5989,
 * stubs/cmm).
 */
public class CimServer {

	/** One CIM instance of the data file. */
	static class Instance {
		String namespace;
		String className;
		Map<String, String[]> props = new LinkedHashMap<String, String[]>(); // name -> {type, value, "key"|""}
		List<String[]> assocs = new ArrayList<String[]>(); // {association class, other instance id}
	}

	private final Map<String, String> superClass = new HashMap<String, String>();
	private final Map<String, Instance> instances = new LinkedHashMap<String, Instance>();

	CimServer(File dataFile) throws IOException {
		Instance current = null;
		for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
			String[] w = line.trim().split(" +", 4);
			if (w[0].equals("class")) {
				superClass.put(w[1], w[2]);
			} else if (w[0].equals("instance")) {
				current = new Instance();
				current.namespace = w[2];
				current.className = w[3];
				instances.put(w[1], current);
			} else if (w[0].equals("key") || w[0].equals("prop")) {
				current.props.put(w[1], new String[] { w[2], w.length > 3 ? w[3] : "", w[0].equals("key") ? "key" : "" });
			} else if (w[0].equals("assoc")) {
				instances.get(w[2]).assocs.add(new String[] { w[1], w[3] });
				instances.get(w[3]).assocs.add(new String[] { w[1], w[2] });
			}
		}
	}

	public static HttpsServer start(String host, int port, File dataFolder) throws Exception {
		Properties settings = new Properties();
		try (InputStream in = Files.newInputStream(new File(dataFolder, "cmm.properties").toPath())) {
			settings.load(in);
		}
		CimServer cim = new CimServer(new File(dataFolder, "cim-instances.txt"));
		HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(DirectorREST.sslContext()));
		server.createContext("/", exchange -> {
			try {
				byte[] body = cim.answer(exchange).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=\"utf-8\"");
				exchange.getResponseHeaders().set("CIMOperation", "MethodResponse");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} catch (Exception e) {
				// A missing parameter also lands here as HTTP 400 with CIMError request-not-valid,
				// whereas a CIM server answers it with CIM error 4 (CIM_ERR_INVALID_PARAMETER)
				// inside a normal reply.
				exchange.getResponseHeaders().set("CIMError", "request-not-valid");
				exchange.sendResponseHeaders(400, -1);
			} finally {
				exchange.close();
			}
		}).setAuthenticator(new BasicAuthenticator("CMM") {
			@Override
			public boolean checkCredentials(String u, String p) {
				return u.equals(settings.getProperty("user")) && p.equals(settings.getProperty("password"));
			}
		});
		server.start();
		return server;
	}

	/** The CIM-XML answer to one intrinsic method call. */
	String answer(HttpExchange exchange) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
		Element call = first(request.getDocumentElement(), "IMETHODCALL");
		String method = call.getAttribute("NAME");
		StringBuilder path = new StringBuilder();
		NodeList parts = first(call, "LOCALNAMESPACEPATH").getElementsByTagName("NAMESPACE");
		for (int i = 0; i < parts.getLength(); i++) {
			String part = ((Element) parts.item(i)).getAttribute("NAME");
			path.append(path.length() > 0 && !part.isEmpty() ? "/" : "").append(part);
		}
		String namespace = path.toString();
		Map<String, Element> params = new HashMap<String, Element>();
		NodeList list = call.getElementsByTagName("IPARAMVALUE");
		for (int i = 0; i < list.getLength(); i++) {
			params.put(((Element) list.item(i)).getAttribute("NAME"), (Element) list.item(i));
		}
		List<String> propertyList = null;
		if (params.containsKey("PropertyList") && first(params.get("PropertyList"), "VALUE.ARRAY") != null) {
			propertyList = new ArrayList<String>();
			NodeList values = params.get("PropertyList").getElementsByTagName("VALUE");
			for (int i = 0; i < values.getLength(); i++) {
				propertyList.add(values.item(i).getTextContent().trim());
			}
		}
		StringBuilder out = new StringBuilder();
		int error = 0;
		int count = 0;
		String target = "";
		if (!namespaceKnown(namespace)) {
			error = 3; // CIM_ERR_INVALID_NAMESPACE
		} else if (method.equals("EnumerateInstances") || method.equals("EnumerateInstanceNames")) {
			target = first(params.get("ClassName"), "CLASSNAME").getAttribute("NAME");
			if (!classKnown(target)) {
				error = 5; // CIM_ERR_INVALID_CLASS
			}
			// DeepInheritance, LocalOnly and IncludeQualifiers are ignored here, so every matching
			// instance gives all its properties; a CIM server given DeepInheritance false leaves
			// out the properties that the named class does not define.
			for (Instance inst : instances.values()) {
				if (error == 0 && inst.namespace.equals(namespace) && isA(inst.className, target)) {
					count++;
					if (method.equals("EnumerateInstanceNames")) {
						instanceName(out, inst);
					} else {
						out.append("<VALUE.NAMEDINSTANCE>");
						instanceName(out, inst);
						instance(out, inst, propertyList);
						out.append("</VALUE.NAMEDINSTANCE>");
					}
				}
			}
		} else if (method.equals("Associators") || method.equals("GetInstance")) {
			Element name = first(params.get(method.equals("GetInstance") ? "InstanceName" : "ObjectName"), "INSTANCENAME");
			target = name.getAttribute("CLASSNAME");
			Instance source = find(namespace, name);
			if (source == null) {
				error = 6; // CIM_ERR_NOT_FOUND
			} else if (method.equals("GetInstance")) {
				count++;
				instance(out, source, propertyList);
			} else {
				// Role and ResultRole are ignored, unlike a CIM server, which also filters
				// associators by them.
				String assocClass = className(params.get("AssocClass"));
				String resultClass = className(params.get("ResultClass"));
				for (String[] assoc : source.assocs) {
					Instance other = instances.get(assoc[1]);
					if ((assocClass == null || isA(assoc[0], assocClass)) && (resultClass == null || isA(other.className, resultClass))) {
						count++;
						out.append("<VALUE.OBJECTWITHPATH><INSTANCEPATH><NAMESPACEPATH><HOST>")
								.append(xml(exchange.getLocalAddress().getHostString())).append("</HOST>");
						localNamespace(out, other.namespace);
						out.append("</NAMESPACEPATH>");
						instanceName(out, other);
						out.append("</INSTANCEPATH>");
						instance(out, other, propertyList);
						out.append("</VALUE.OBJECTWITHPATH>");
					}
				}
			}
		} else {
			// Other intrinsic methods, such as GetClass or References, get CIM error 7 here,
			// though a CIM server normally serves them.
			error = 7; // CIM_ERR_NOT_SUPPORTED
		}
		System.out.println(method + " " + namespace + ":" + target + (error != 0 ? " -> CIM error " + error : " -> " + count));
		String result = error != 0 ? "<ERROR CODE=\"" + error + "\"/>" : "<IRETURNVALUE>" + out + "</IRETURNVALUE>";
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\""
				+ first(request.getDocumentElement(), "MESSAGE").getAttribute("ID")
				+ "\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP><IMETHODRESPONSE NAME=\"" + method + "\">" + result
				+ "</IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>";
	}

	/** The instance named by an INSTANCENAME: its class and every key binding match. */
	private Instance find(String namespace, Element name) {
		for (Instance inst : instances.values()) {
			boolean match = inst.namespace.equals(namespace) && inst.className.equalsIgnoreCase(name.getAttribute("CLASSNAME"));
			NodeList keys = name.getElementsByTagName("KEYBINDING");
			for (int i = 0; match && i < keys.getLength(); i++) {
				Element key = (Element) keys.item(i);
				String[] prop = inst.props.get(key.getAttribute("NAME"));
				match = prop != null && prop[1].equals(key.getTextContent().trim());
			}
			if (match) {
				return inst;
			}
		}
		return null;
	}

	private boolean namespaceKnown(String namespace) {
		for (Instance inst : instances.values()) {
			if (inst.namespace.equals(namespace)) {
				return true;
			}
		}
		return false;
	}

	private boolean classKnown(String className) {
		if (superClass.containsKey(className) || superClass.containsValue(className)) {
			return true;
		}
		for (Instance inst : instances.values()) {
			if (inst.className.equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the class is the given one or one of its subclasses. */
	private boolean isA(String className, String ancestor) {
		for (String c = className; c != null; c = superClass.get(c)) {
			if (c.equalsIgnoreCase(ancestor)) {
				return true;
			}
		}
		return false;
	}

	private void instanceName(StringBuilder out, Instance inst) {
		out.append("<INSTANCENAME CLASSNAME=\"").append(inst.className).append("\">");
		for (Map.Entry<String, String[]> p : inst.props.entrySet()) {
			if (p.getValue()[2].equals("key")) {
				out.append("<KEYBINDING NAME=\"").append(p.getKey()).append("\"><KEYVALUE VALUETYPE=\"")
						.append(p.getValue()[0].equals("string") ? "string" : p.getValue()[0].equals("boolean") ? "boolean" : "numeric")
						.append("\">").append(xml(p.getValue()[1])).append("</KEYVALUE></KEYBINDING>");
			}
		}
		out.append("</INSTANCENAME>");
	}

	private void instance(StringBuilder out, Instance inst, Collection<String> propertyList) {
		out.append("<INSTANCE CLASSNAME=\"").append(inst.className).append("\">");
		for (Map.Entry<String, String[]> p : inst.props.entrySet()) {
			if (propertyList == null || propertyList.contains(p.getKey())) {
				out.append("<PROPERTY NAME=\"").append(p.getKey()).append("\" TYPE=\"").append(p.getValue()[0])
						.append("\"><VALUE>").append(xml(p.getValue()[1])).append("</VALUE></PROPERTY>");
			}
		}
		out.append("</INSTANCE>");
	}

	private static void localNamespace(StringBuilder out, String namespace) {
		out.append("<LOCALNAMESPACEPATH>");
		for (String part : namespace.split("/")) {
			out.append("<NAMESPACE NAME=\"").append(part).append("\"/>");
		}
		out.append("</LOCALNAMESPACEPATH>");
	}

	private static String className(Element param) {
		Element name = param == null ? null : first(param, "CLASSNAME");
		return name == null ? null : name.getAttribute("NAME");
	}

	private static Element first(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.5";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 5989;
		start(host, port, new File(args.length > 2 ? args[2] : "stubs/cmm"));
		System.out.println("CMM CIM stand-in on https://" + host + ":" + port + "/");
	}
}
