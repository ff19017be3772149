package standin.ds;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.stream.Stream;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.ibm.director.ddf.server.ConsistencyCLI;
import com.ibm.director.ddf.server.ErrorInjectionCLI;
import com.ibm.director.ddf.server.plugin.Activator;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

/**
 * Stand-in for the Systems Director server's plug-in host, which runs the server-side ddf_* commands of the DDF
 * plug-in (015_server) for bin/smcli. As the server does it: it starts an OSGi framework (Equinox), registers the
 * resource cache, managed element and local-system services (standin.ds.DataSet over the data set, and this
 * machine's addresses), starts the plug-in's Activator, then calls the command's method on ConsistencyCLI or
 * ErrorInjectionCLI with {@code (Locale, args, fileBuffers, out, err, stdin)} and exits with what it returns (1 for a
 * command neither has).
 *
 * Start: {@code java -cp <classpath> standin.ds.ServerHost <data folder> <command> [args...]}.
 */
public class ServerHost {

	private static final Class<?>[] COMMAND = { Locale.class, String[].class, String[].class, Writer.class,
			Writer.class, Reader.class };

	public static int run(File data, String[] command, Writer out, Writer err, Reader stdin) throws Exception {
		Path storage = Files.createTempDirectory("ds-host");
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		try {
			BundleContext context = framework.getBundleContext();
			DataSet dataSet = new DataSet(data);
			context.registerService(ResourceCachingService.class.getName(), dataSet, null);
			context.registerService(IManageableElementService.class.getName(), dataSet.elements(), null);
			context.registerService(ILocalSystemService.class.getName(), (ILocalSystemService) ServerHost::localAddresses, null);
			Activator plugin = new Activator();
			plugin.start(context);
			try {
				for (Object cli : new Object[] { new ConsistencyCLI(), new ErrorInjectionCLI() }) {
					Method m;
					try {
						m = cli.getClass().getMethod(command[0], COMMAND);
					} catch (NoSuchMethodException e) {
						continue;
					}
					try {
						return (Integer) m.invoke(cli, Locale.getDefault(), Arrays.copyOfRange(command, 1, command.length),
								new String[0], out, err, stdin);
					} catch (InvocationTargetException e) {
						throw (Exception) e.getCause();
					}
				}
				err.write(command[0] + ": command not found\n");
				return 1;
			} finally {
				out.flush();
				err.flush();
				plugin.stop(context);
			}
		} finally {
			framework.stop();
			framework.waitForStop(10000);
			try (Stream<Path> files = Files.walk(storage)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** The IPv4 and IPv6 addresses of this machine's interfaces. */
	static List<String> localAddresses() {
		List<String> addresses = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					addresses.add(a.getHostAddress());
				}
			}
		} catch (SocketException e) {
			// no interfaces to tell: no address is local
		}
		return addresses;
	}

	public static void main(String[] args) throws IOException {
		Writer out = new OutputStreamWriter(System.out), err = new OutputStreamWriter(System.err);
		int rc;
		try {
			rc = run(new File(args[0]), Arrays.copyOfRange(args, 1, args.length), out, err, new InputStreamReader(System.in));
		} catch (Exception e) {
			e.printStackTrace();
			rc = 125;
		}
		out.flush();
		err.flush();
		System.exit(rc);
	}
}
