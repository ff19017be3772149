package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.DDFCIMResult;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import org.sentrysoftware.wbem.javax.cim.CIMInstance;
import org.sentrysoftware.wbem.javax.cim.CIMObjectPath;
import javax.security.auth.Subject;
import org.sentrysoftware.wbem.javax.wbem.CloseableIterator;
import org.sentrysoftware.wbem.javax.wbem.WBEMException;
import org.sentrysoftware.wbem.javax.wbem.client.PasswordCredential;
import org.sentrysoftware.wbem.javax.wbem.client.UserPrincipal;
import org.sentrysoftware.wbem.javax.wbem.client.WBEMClient;
import org.sentrysoftware.wbem.javax.wbem.client.WBEMClientFactory;

/**
 * This class is used to connect with a remote ibm server using the CIM
 * protocol. The interface includes CIM protocol operations like
 * enumerateInstanceNames, enumerateInstances and associatorInstances.
 */
@Copyright
public class DDFCimClient {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	private final static String CIM_PROTOCOL = "CIM-XML";
	private final static String CIM_NAMESPACE = "/root/cimv2";

	private final String cimomAccessInfo; // format protocol://IPaddr:port/
	private final String username;
	private final String password;
	/**
	 * Created only inside a query and closed and cleared by close() when that query ends, so every
	 * query opens and initializes a new connection.
	 */
	private WBEMClient client;

	/**
	 * Constructs an DDFCimClient object with params.
	 * 
	 */
	public DDFCimClient(String hostip, String portumber, String username,
			String password) throws WBEMException {
		// Verify the inputs a bit.
		if (hostip == null || hostip.isEmpty()) {
			// Checks run in the order host, port, username, password, and the first empty or null
			// value stops construction.
			throw new WBEMException("*** Missing value for ipaddress ***");
		} else {
			if (portumber == null || portumber.isEmpty()) {
				throw new WBEMException("*** Missing value for port ***");
			}
			try {
				// Only checks that the port parses as an int, so any integer passes, including 0
				// or a negative value.
				Integer.valueOf(portumber);
			} catch (NumberFormatException e) {
				throw new WBEMException("*** Missing value for port "
						+ portumber + " ***");
			}
			if (username == null || username.isEmpty()) {
				throw new WBEMException("*** Missing value for username ***");
			}
			if (password == null || password.isEmpty()) {
				throw new WBEMException("*** Missing value for password ***");
			}
		}

		this.cimomAccessInfo = "https://" + hostip + ":" + portumber + "/";
		this.username = username;
		this.password = password;
	}

	/**
	 * queries the destination CIM server for associator instances using the path
	 * passed in and given association.
	 * 
	 * @param path
	 *            A CIMObjectPath that includes the CIM Class name and namespace
	 *            that the associated objects will be retrieved for.
	 * @param assocClass
	 *            The CIM Class name of the Association to retrieve.
	 * @param resultClass The CIM Class name of the result of the association retrieval
	 * @param propNames The properties to gather for the association class
	 * @param timeout The timeout in seconds to use
	 * @return An iterator of associator CIMInstances of the requested
	 *         association
	 * @throws InvokerException
	 *             If an error occurs.
	 */
	public CloseableIterator<CIMInstance> getAssociatorInstances(CIMObjectPath path, String assocClass, String resultClass, String[] propNames,int timeout)
			throws InvokerException {
		CloseableIterator<CIMInstance> it = null;
		try {
			// setTimeout does nothing while client is null, so it must come after getClient and
			// before initialize. A timeout of 10 seconds becomes 10000 ms.
			if (client == null) {
				client = WBEMClientFactory.getClient(CIM_PROTOCOL);
				// timeout is given in seconds
				setTimeout(timeout * 1000);
				Locale[] loc = new Locale[] { Locale.getDefault() };
				client.initialize(new CIMObjectPath(cimomAccessInfo),
						createSubjectForAuth(username, password), loc);
				MYLOGGER.info("Successfully initialized CIM client to: "
						+ cimomAccessInfo);
			}

			// The null role and result role leave both unrestricted, and true includes class
			// origin. A null propNames asks for all properties.
			it = client.associatorInstances(path, assocClass, resultClass, null,
					null, true, propNames);

			}catch (WBEMException e) {
			// WBEM errors keep the server message and ID in a DDFCIMResult. An
			// IllegalStateException is wrapped without one.
			throw new InvokerException(
					"*** Failed to get associator names for object path: " + path
							+ " association: " + assocClass + " ***", e,
							new DDFCIMResult(e.getMessage(), e.getID()));
		} catch (IllegalStateException e) {
			throw new InvokerException(
					"*** Failed to get associator names for object path: " + path
							+ " association: " + assocClass + " ***", e);
		} finally {
			// Runs on success and on failure, so the client is closed and set to null before the
			// iterator is returned.
			close();
		}
		return it;
	}
	
	/**
	 * queries the destination CIM server for instance names for the given  namespace and
	 * resource type
	 * 
	 * @param namespace
	 *            The namespace (e.g. root/cimv2) under which to look for instances
	 * @param objectName
	 *            The resource type.
	 * @param timeout The timeout in seconds to use
	 * @return An iterator of CIMObjectPaths
	 * @throws InvokerException
	 *             If an error occurs.
	 */
	public CloseableIterator<CIMObjectPath> enumerateInstanceNames(String namespace, String objectName, int timeout)
			throws InvokerException {
		CloseableIterator<CIMObjectPath> it = null;
		try {
			// For example, namespace root/cimv2 and class IBMSD_ComputerSystem give
			// root/cimv2:IBMSD_ComputerSystem.
			String cimClassPath = namespace + ":" + objectName;
			CIMObjectPath path = new CIMObjectPath(cimClassPath);

			if (client == null) {
				client = WBEMClientFactory.getClient(CIM_PROTOCOL);
				// timeout is given in seconds
				setTimeout(timeout * 1000);
				Locale[] loc = new Locale[] { Locale.getDefault() };
				client.initialize(new CIMObjectPath(cimomAccessInfo),
						createSubjectForAuth(username, password), loc);
				MYLOGGER.info("Successfully initialized CIM client to: "
						+ cimomAccessInfo);
			}

			it = client.enumerateInstanceNames(path);
		} catch (WBEMException e) {
			throw new InvokerException(
					"*** Failed to enumerate instance names for class: "
							+ objectName + " ***", e,
							new DDFCIMResult(e.getMessage(), e.getID()));
		} catch (IllegalStateException e) {
			throw new InvokerException(
					"*** Failed to enumerate instance names for class: "
							+ objectName + " ***", e);
		} finally {
			close();
		}
		return it;
	}

	/**
	 * Gets the enumeration of ibm instances for a specific class name
	 * @param objectName The CIM Class name
	 * @param propNames The CIM Properties to get
	 * @param timeout The timeout in seconds to use
	 * @return An iterator of CIMInstances
	 * @throws InvokerException If an error occurs
	 */
	public CloseableIterator<CIMInstance> enumerateInstances(String objectName, String[] propNames, int timeout) throws InvokerException {
		
		CloseableIterator<CIMInstance> it = null;
		
		// The namespace is fixed here, unlike in enumerateInstanceNames. This gives, for example,
		// /root/cimv2:IBMSD_ComputerSystem.
		String cimClassPath = CIM_NAMESPACE + ":" + objectName;
		// Built outside the try, so errors from this constructor are not wrapped in
		// InvokerException.
		CIMObjectPath path = new CIMObjectPath(cimClassPath);
		
		try {
			if (client == null) {
				client = WBEMClientFactory.getClient(CIM_PROTOCOL);
				// timeout is given in seconds
				setTimeout(timeout * 1000);
				Locale[] loc = new Locale[] { Locale.getDefault() };
				client.initialize(new CIMObjectPath(cimomAccessInfo),
						createSubjectForAuth(username, password), loc);
				MYLOGGER.info("Successfully initialized CIM client to: "
						+ cimomAccessInfo);
			}

			// The arguments are deep=false, propagated=false and includeClassOrigin=true. A null
			// propNames requests all properties.
			it = client.enumerateInstances(path, false, false, true, propNames);
		} catch (WBEMException e) {
			throw new InvokerException(
					"*** Failed to enumerate instances over class: " + objectName + " ***", e,
					new DDFCIMResult(e.getMessage(), e.getID()));
		} catch (IllegalStateException e) {
			throw new InvokerException(
					"*** Failed to enumerate instances over class: " + objectName + " ***", e);
		}finally {
			close();
		}
		return it;
	}
	
	/**
	 * Sets the timeout property for the client
	 * @param timeout The timeout in milliseconds for the client
	 */
	private void setTimeout(int timeout) {
		// Has no effect until getClient has set the field.
		if (client != null) {
			// Set in milliseconds as a decimal string, for example "10000".
			client.setProperty("sblim.wbem.httpTimeout", String.valueOf(timeout));
			// The connect timeout is turned on only for a positive value. With 0 or less, only
			// httpTimeout is set.
			if (timeout > 0)
				client.setProperty("sblim.wbem.socketConnectWithTimeout", "true");
		}
	}
	
	/**
	 * The user name is the principal, the password is the only private credential and the public
	 * credentials are empty. The first argument true makes the Subject read-only.
	 */
	private Subject createSubjectForAuth(String user, String pw) {
        // public and private credentials
        final HashSet<UserPrincipal> userCredentials = new HashSet<UserPrincipal>(1);
        userCredentials.add(new UserPrincipal(user));
        final HashSet<?> publicCredentials = new HashSet<Object>(0);
        final HashSet<PasswordCredential> passwordCredentials = new HashSet<PasswordCredential>(1);
        passwordCredentials.add(new PasswordCredential(pw));

        // create subject
        final Subject subject = new Subject(true, userCredentials, publicCredentials, passwordCredentials);
        return subject;
    }

	/**
	 * Closes the client.
	 * 
	 */
	private void close() {
		// Clearing the field makes the next query create and initialize a new client.
		if (client != null) {
			client.close();
			client = null;
		}

	}

	/*
	 * static main for testing only.
	 */
	public static void main(String[] args) throws Exception {
		try {
			// Arguments are host, port, username and password in that order. Fewer than four throw
			// ArrayIndexOutOfBoundsException.
			DDFCimClient client = new DDFCimClient(args[0], args[1], args[2],
					args[3]);

			// Uses a 10 second timeout, and the returned iterator is discarded.
			client
					.enumerateInstances(
							"IBMSD_ComputerSystem", new String[] {"Name"},10);

		} catch (InvokerException e) {
			throw new Exception("Error invoking CIM operations", e);
		}
	}

}
