package com.ibm.ddf.invokers.rest;

import com.ibm.ddf.DDFCLI;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/** DDF - DOCUMENT - BEGIN
 * 
 * = REST invoker =
 * 
 * == Overview ==
 * 
 * DDFRESTClient invokes GET, POST and DELETE HTTP calls on the DS REST service.
 * This central component is responsible to use authentication and SSL for the 
 * REST connection. All calls use the user name and password given to the client
 * (basic authentication). The SSL setup uses the hostname verifier and trust managers
 * of the RESTTrustSecurity class.
 * 
 * Technical Details
 * -----------------
 * DDFRESTClient implements the low level client for REST HTTP requests and DSRESTInvoker
 * implements the invoker that parses the DS data obtained from DDFRESTClient.
 * 
 * = REST properties =
 * 
 * the following properties are used for REST connection:
 * 
 * "ds.port" - the port to access the DS REST application
 * "ds.username" - DS credentials username
 * "ds.password" - DS credentials password
 * "ds.hostname" - the DS hostname or IP address
 *
 * = Technical Details =
 * 
 * the DDFRESTClient is the REST client that deals with the HTTP/REST
 * communication:
 * 
 * - constructor - construct the connection.
 *  Takes the user name, password, port and DS server.
 *  The constructor validates the connectivity by invoking a REST call and checking
 *  that we get the expected HTTP code (404 means credentials are good. in this call, we
 *  use DDFCache.getRestIsAliveTimeout() as connect timeout).
 *  Constructor also supports simulation.
 * 
 * - isAlive - check connectivity in the constructor. if the REST call is successful
 *  the HTTP code should be 404 which means connectivity is ok but there is no resource 
 *  to get (the call only checks that a connection can be made).
 *  if the call fails, we report the reason from the HTTP error code.
 * 
 * - execute - invoke an HTTP request (GET/POST/DELETE) and return the response body as string.
 * 
 * - postDiscoverTask - Invokes a REST query representing posting of a discovery task 
 * and returns a discovery ID associated with that task.
 * 
 * DOCUMENT - END */
public class DDFRESTClient {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * HTTP method: GET
	 */
	public static final String HTTP_GET = "GET";

	/**
	 * HTTP method: POST
	 */
	public static final String HTTP_POST = "POST";

	/**
	 * HTTP method: DELETE
	 */
	public static final String HTTP_DELETE = "DELETE";

	/**
	 * HTTP content type
	 */
	private static final String REST_CONTENT_TYPE = "content-type";

	/**
	 * SSL protocol type 
	 */
	private static final String REST_SSL = "SSL";

	/**
	 * DS REST application root 
	 */
	private static final String DS_REST_URL = "/ibm/director/rest";

	private String serverName = "";
	private int port;
	private String contentType = "";

	/** DDF - DOCUMENT - BEGIN
	 * the userID (and userPassword) are the DS credentials used for basic authentication of the REST calls
	 * DOCUMENT - END */
	private String userID = "";
	private String userPassword;

	/** DDF CLI - BEGIN
	 * the client is initiated with the DS credentials
	 * @param serverName
	 * @param port
	 * @param userID
	 * @param userPassword
	 * @param contentType
	 * 
	 * DDF CLI - END */
	public DDFRESTClient(String serverName, String port, String userID,
			String userPassword, String contentType) throws InvokerException, IllegalArgumentException, NumberFormatException {
		// the content TYPE is needed for the HTTP request
		this.contentType = contentType;
		/** DDF - DOCUMENT - BEGIN
		 * if DDF simulation is requested, we set the DS fields to be SIMULATED 
		 * DOCUMENT - END */
		if (DDFCLI.isSupressParamsValidation())
		{
			this.serverName = "SIMULATED";
			this.port = 9999;
			return;
		}

		/** DDF CLI - BEGIN
		 * after we validate we don't have null or empty parameters we set the user/password for further REST invocation.
		 * the constructor of DDFRESTClient throws an exception in the case is_alive failed.
		 * DDF CLI - END */
		if (null == serverName || serverName.equals("") || null == port
				|| port.equals("") || null == userID || userID.equals("")
				|| null == userPassword || userPassword.equals("")) {
			DDFLogUtils.printAndLog(Level.SEVERE,
					DDFCache.getMri().getString("DDF1036_REST_MISSING"));
			throw new IllegalArgumentException("Missing one or more REST properties");
		}
		else
		{
			this.port = Integer.parseInt(port);
			
			this.serverName = serverName;
			this.userID = userID;
			this.userPassword = userPassword;
			
			if (!isAlive()) {
                throw new InvokerException("REST isalive failed");
            }
		}
	}

	/** DDF CLI - BEGIN
	 * Trying to connect to the REST service on DS to check REST calls can be invoked.
	 * DDF CLI - END */
	private boolean isAlive() {
		HttpsURLConnection conn = null;

		String queryURL = getConnectionContextURI();
		
		queryURL += "/resources/Server/0";

		try {
			conn = processRequest(queryURL, DDFRESTClient.HTTP_GET, null);
			conn.setConnectTimeout(DDFCache.getRestIsAliveTimeout() * 1000);
			conn.connect();

			int responseCode = conn.getResponseCode();
			MYLOGGER.log(Level.INFO, "Issued REST query: " + queryURL
					+ " and got return code: " + responseCode);

			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				return true;
			} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				DDFLogUtils.printAndLog(Level.SEVERE,
						DDFCache.getMri()
								.getString("DDF1036_REST_FAILED_DS_CREDS"));
			} else {
				DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri()
						.getString("DDF1036_REST_NO_CONNECTION"));
				MYLOGGER.log(Level.WARNING,
						"HTTP responce for REST connection: "
								+ conn.getResponseMessage());
			}
		} catch (Exception e) {
			DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri()
					.getString("DDF1036_REST_NO_CONNECTION"));
			MYLOGGER.log(Level.WARNING, "Failed connecting to REST service", e);
		} finally {
			if (null != conn) {
				conn.disconnect();
			}
		}

		return false;
	}

	/** DDF CLI - BEGIN
	 * The execute method invokes an HTTP command and returns the response body
	 * as string. The HTTP response code of the invocation is checked against
	 * the expected codes.
	 *
	 * The read timeout is set according to the given timeout.
	 * 
	 * @param pURL The REST query. Has to start with https://
	 * @param timeout Time out in seconds
	 * @param pMethod The method of HTTP request (GET/POST/DELETE)
	 * @param requestBody in case of POST the body of the request.
	 * @return result if status is 200, 201, 202, 204 or 304
	 * @throws InvokerException if the status is not one of those mentioned
	 * or if exception occurred, or time out reached. 
	 * DDF CLI - END */
	public String execute(String pURL, int timeout, String pMethod,
			String requestBody) throws InvokerException {
		HttpsURLConnection conn = null;
		BufferedReader rd = null;
		try {
			conn = processRequest(pURL, pMethod, requestBody);
			conn.setReadTimeout(timeout * 1000);
			conn.connect();

			// Get the response
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			String line = null;
			StringBuilder sb = new StringBuilder();

			while ((line = rd.readLine()) != null) {
				sb.append(line);
			}

			int responseCode = conn.getResponseCode();

			switch (responseCode) {
			case HttpURLConnection.HTTP_CREATED:
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_ACCEPTED:
			case HttpURLConnection.HTTP_NO_CONTENT:
			case HttpURLConnection.HTTP_NOT_MODIFIED:
				return sb.toString();
			default:
				/** DDF - DOCUMENT - BEGIN
				 * only the expected response codes are accepted. any other response code throws InvokerException.
				 * DOCUMENT - END*/
				throw new InvokerException("*** unknown REST response code "
						+ responseCode + " ***");
			}

		}
		catch (Exception e) {
			if (e instanceof SocketTimeoutException) {
				throw new InvokerException("*** Timeout (" + timeout
						+ " seconds) reached on command \"" + pURL + "\" ***", e);
			}

			throw new InvokerException(e);
		} finally {
			if (null != conn) {
				conn.disconnect();
			}

			try {
				if (null != rd) {
					rd.close();
				}
			} catch (IOException e) {
				MYLOGGER.log(Level.FINEST, null, e);
			}
		}
	}

	/** DDF CLI - BEGIN
	 * postDiscoverTask executes REST queries intended for posting discovery tasks and returns a DDF discovery ID
	 * associated with a discovery task.
	 * <p>
	 */
	public String postDiscoverTask(String pURL, String discoveryPayload) throws InvokerException {
		HttpsURLConnection conn = null;
		try {
			conn = processRequest(pURL, DDFRESTClient.HTTP_POST, discoveryPayload);
			conn.setReadTimeout(DDFCache.getShortTimeout() * 1000);
			conn.connect();

			String discoveryID = null;
			String location = conn.getHeaderField("Location");
			if(null != location && !location.equals("")) {
                MYLOGGER.log(Level.FINEST, "header 'Location'=" + location);
			    int index = location.indexOf("Discovery**");
			    if (index != -1) {
                    discoveryID = location.substring(index);
                }
			}

			int responseCode = conn.getResponseCode();
			if(HttpURLConnection.HTTP_CREATED != responseCode) {
			    throw new InvokerException("*** unknown REST response code " + responseCode + " ***");
			}

			return discoveryID;        
		}
		catch (Exception e) {
			if (e instanceof SocketTimeoutException) {
				throw new InvokerException("*** Timeout (" + DDFCache.getShortTimeout() 
						+ " seconds) reached on command \"" + pURL
						+ "\" ***", e);
			}
			throw new InvokerException(e);
		}
		finally {
			if (null != conn) { conn.disconnect(); }    
		}
	}

	/** DDF CLI - BEGIN
	 * processRequest method encapsulates all necessary boilerplate for making REST queries using the SSL trust options of
	 * RESTTrustSecurity and basic authentication with the client credentials for establishing an HttpsURLConnection.
	 * 
	 * @param resourceUri - The full URL of the REST query, e.g. https://x.y.z/ibm/director/rest
	 * @param method - The HTTP method of the query, e.g. GET, POST or DELETE
	 * @param requestBody - The request string, e.g. in case of POST
	 * @return An HttpsURLConnection with the security settings applied
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 * <p>
	 * DDF CLI - END */
	private HttpsURLConnection processRequest(String resourceUri, String method, String requestBody)
	throws IOException, NoSuchAlgorithmException, KeyManagementException {
		HttpsURLConnection secureConnection = null;
		HttpsURLConnection.setDefaultHostnameVerifier(RESTTrustSecurity.HOSTNAME_VERIFIER);
		// Set SSLContext parameters
		SSLContext sslContext = SSLContext.getInstance(REST_SSL);
		sslContext.init(null, RESTTrustSecurity.TRUST_ALL_CERTS, new SecureRandom());
		// Set https socket factory parameters
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		URL url = new URL(resourceUri);
		// Open the connection with the requested method
		secureConnection = (HttpsURLConnection)url.openConnection();
		secureConnection.setRequestMethod(method);
		if (!contentType.equals("")) {
		    secureConnection.setRequestProperty(REST_CONTENT_TYPE, contentType);
        }
		secureConnection.setDoInput(true);
		if (requestBody != null) {
			secureConnection.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(secureConnection.getOutputStream());
			out.write(requestBody);
			out.close();
		}
		Authenticator.setDefault(new Authenticator() {
			// Change PasswordAuthentication of client credentials
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(userID, userPassword.toCharArray());
			}
		});
		return secureConnection;
	}

	public String getConnectionContextURI() {
		return "https://" + serverName + ":" + port + DS_REST_URL;
	}



}
