/*
 * Runs one remote-management operation chosen by key=value command-line arguments, and reports the
 * outcome as a "remoteexec_RC=..." line on standard output, with progress and errors on standard
 * error. processArguments fills the static fields; main then checks them, builds an SSH or Windows
 * IExecClient unless the operation is one of the four handled locally, and dispatches. The local
 * helpers are a TCP connect test, an SLP datagram probe, an SSH host fingerprint fetch, and
 * extraction of a local zip file through unzip and resolveEntry. All state is static, so
 * processArguments must run before anything reads these fields.
 */
package com.ibm.ddf.exec;

import static com.ibm.ddf.exec.ExecConstants.*;
import static com.ibm.ddf.exec.ExecUtils.ReadLong64;

import com.ibm.ddf.exec.slp.ServiceRequest;
import com.ibm.ddf.exec.ssh.DDFSSHCLient;
import com.ibm.ddf.exec.windows.DDFWindowsClient;
import com.ibm.net.ssh.AuthNone;
import com.ibm.net.ssh.SecureSession;
import com.ibm.sysmgmt.utils.Copyright;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The purpose of this class is to run a command or script on a remote system.
 */
@Copyright(value=
	"\n\n" + 
    "Licensed Materials - Property of IBM\n\n" +
    "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "IBM Corp.\n\n\n")
public class RemoteExecutor {

    /**
     * Parsed argument values shared by main and the helpers; an argument that is not passed leaves
     * its initial value, so port stays 22 and protocol stays ssh, even for the Windows client or
     * check_conn.
     */
    private static String ipaddress;
    private static int port = 22;
    private static String user;
    private static String password;
    private static PROTOCOL protocol = PROTOCOL.ssh;
    private static OPERATION operation;
    private static String command_args;
    private static String script;
    private static String source_path;
    private static String target_path;

    /**
     * Chunk size in bytes for both the read buffer and the BufferedOutputStream that unzip uses
     * for each file entry.
     */
    private static final int BUFFER = 2048;

    public static void main(String[] args) {
        // Arguments are parsed first; an IP address is required for every operation except unzip,
        // which works only on local paths.
        if (!processArguments(args) || (ipaddress == null && operation != OPERATION.unzip)) {
            System.err.println("Wrong arguments");
            System.out.println("remoteexec_RC=fail");
            return;
        }
        ExecResult result = null;
        IExecClient execClient = null;
        try {
            // These four operations open their own connections or touch only local files, so
            // execClient stays null; every case below that dereferences it lies outside this
            // group.
            if (operation == OPERATION.check_conn ||
                    operation == OPERATION.get_fingerprint ||  operation == OPERATION.check_slp_udp_conn
                    || operation == OPERATION.unzip
                   ) {
                //Do nothing
            } else {
                // The SSH client takes the port as a string while the Windows client takes it as
                // an int.
                switch (protocol) {
                case ssh:
                    execClient = new DDFSSHCLient(ipaddress, user, password,
                            String.valueOf(port));
                    break;
                case windows:
                    execClient = new DDFWindowsClient(ipaddress, user,
                            password, port);
                    break;
                default:
                    throw new ExecException("Illegal value of protocol: "
                            + protocol);
                }
            }
            // With no operation argument, this switch throws NullPointerException, which the
            // general catch reports as remoteexec_RC=fail.
            switch (operation) {
            case copy: {
                // On SSH the target directory is created first with mkdir -p, which also creates
                // missing parents and succeeds if the directory exists, so the copy has a
                // destination; the mkdir result is discarded.
                if (protocol == PROTOCOL.ssh) {
                    //execute mkdir command to create folder target_path
                    execClient.invokeCommand(UNIX_MKDIR_CMD +" -p " + target_path);
                }
                execClient.copyScript(script, source_path, target_path);
                break;
            }
            case remove:
                //TODO: implement this
                break;
            case exec: {
                // The full result goes to standard error; its return code and stdout are also
                // folded into the status line printed after the try.
                result = execClient.invokeCommand(command_args);
                System.err.println(result);
                break;
            }
            case read_registry: {
                result = new ExecResult();
                // Here source_path names the registry file on the remote side. The first eight
                // bytes are read as a little-endian long: bytes 2A 00 00 00 00 00 00 00 give 42,
                // printed as twg_uid=2a. Null bytes and a zero value both give twg_uid=notfound,
                // while fewer than eight bytes makes ReadLong64 throw, which ends as a fail line.
                byte[] uidBytes = execClient.getRegistry(source_path);
                if(uidBytes != null){
                    long uniqueId = ReadLong64(uidBytes, 0);
                    if (uniqueId != 0){
                        result.setStdout("result=success,twg_uid=" +
                                Long.toHexString(uniqueId));
                    } else {
                        result.setStdout("result=success,twg_uid=notfound");
                    }
                } else {
                    result.setStdout("result=success,twg_uid=notfound");
                }
                System.err.println(result);
                break;
            }
            case check_conn: {
                // An unreachable port is reported inside the result as result=fail, so the status
                // line still begins remoteexec_RC=success and callers must read the result field.
                result = isReachable(ipaddress, port);
                break;
            }
            case check_slp_udp_conn: {
                result = isSLPDaemonReachable(ipaddress);
                break;
            }
            case get_fingerprint: {
                result = getFingerprint(ipaddress, port);
                break;
            }
            case unzip: {
                //SET VERBOSE mode, redirect info messages to system.err
                boolean res = unzip(source_path,target_path);
                // unzip returns from main directly, so it skips the final status print. An
                // IOException from it, including an entry rejected by resolveEntry, falls to the
                // general catch.
                if(res == true){
                    System.out.println("remoteexec_RC=success");
                    return;
                } else {
                    System.out.println("remoteexec_RC=fail");
                    return;
                }
            }
            default:
                System.err.println("Wrong arguments");
                System.out.println("remoteexec_RC=fail");
                return;
            }
        } catch (IllegalArgumentException e) {
            // Each exception path prints its stack trace to standard error and a fail line to
            // standard output, so a thrown error still yields a status line.
            e.printStackTrace();
            System.out.println("remoteexec_RC=fail");
            return;
        } catch (ExecException e) {
            e.printStackTrace();
            System.out.println("remoteexec_RC=fail");
            return;
        }  catch (Exception e) {
            //Catch general exception so that StdOut still reports the failure.
            e.printStackTrace();
            System.out.println("remoteexec_RC=fail");
            return;
        }
        if (result != null) {
            // Stdout is appended after a comma only when it is non-empty. Example: check_conn to a
            // closed port prints remoteexec_RC=success,command_RC=, then whatever return code the
            // ExecResult holds, then ,result=fail.
            String command_return_data = (result.getStdout() != null && result.getStdout().length()   > 0) ? "," + result.getStdout() : "";
            System.out.println("remoteexec_RC=success,command_RC=" + result.getReturnCode() + command_return_data );
        } else {
            // Reached when no result was set, as for copy and remove.
            System.out.println("remoteexec_RC=success");
        }

    }

    /**
     * Retrieve ssh fingerprint of the remote endpoint
     *
     * @param ipaddress IP Address
     * @param port SSH port
     * @return ExecResult : with fingerprint, or "result=notfound" if not found
     * @throws ExecException
     */
    private static ExecResult getFingerprint(String ipaddress, int port)
            throws ExecException {
        // Declared outside the try so that finally can disconnect whether connect succeeds,
        // returns a code that is not accepted, or throws.
        SecureSession sshSession = null;
        try {
            ExecResult result = new ExecResult();
            InetSocketAddress inetSocketAddress = new InetSocketAddress(
                    ipaddress, port);
            sshSession = new SecureSession();
            ///Connect
            String fingerptint = "";
            // Connects with AuthNone for the ADMIN user name, so neither the user nor the password
            // from the arguments is used; only the host fingerprint is read afterwards.
            AuthNone authNone = new AuthNone(ADMIN);
            int returnCode = sshSession.connect(inetSocketAddress, SESSION_TIMEOUT, authNone,
                            Locale.US);
            // return codes 5 and 1 are both accepted as a completed connect
            if(returnCode!= 5 && returnCode!= 1)
                throw new ExecException("SSH protocol connect failure: " + returnCode);
            // A null fingerprint is not an error: the result carries result=notfound and main
            // still reports remoteexec_RC=success.
            if ( sshSession.getFingerprint() != null) {
                fingerptint = sshSession.getFingerprint().toString();
                result.setStdout("result=success,ssh_fingerprint=" + fingerptint);
            } else {
                result.setStdout("result=notfound");
            }
            return result;
        } catch (IllegalArgumentException e) {
            // Only these two runtime exceptions are wrapped here; the ExecException for an
            // unaccepted connect code passes through unchanged, after finally has disconnected.
            System.err.println("IllegalArgumentException when attempting to retrieve ssh fingerprint:" +
                    e.getLocalizedMessage() + " ***");
            throw new  ExecException(e);
        } catch (SecurityException e) {
            System.err.println("SecurityException when attempting to retrieve ssh fingerprint:" +
                    e.getLocalizedMessage() + " ***");
            throw new  ExecException(e);
        }
        finally {
            if (sshSession != null) {
                sshSession.disconnect();
            }
        }

    }

    /**
     * Check reachability of the given port on remote endpoint
     *
     * @param ip IP Address
     * @param port Port
     * @return ExecResult with "result=success" if the connect was successful, "result=fail" otherwise
     */
    private static ExecResult isReachable(String ip, int port) {
        // Never throws for network problems: lookup, connect and security failures are logged and
        // collapse to result=fail.
        ExecResult result = new ExecResult();
        boolean reachable = false;
        InetAddress inetAddr = null;
        try {
            //fail, if inetAddr is null
            inetAddr = InetAddress.getByName(ip);
            if (inetAddr != null) {
                // This constructor connects immediately without an explicit timeout, so an
                // unresponsive host blocks for the platform's default TCP connect time; the socket
                // is closed at once because only a completed connect matters.
                Socket s = new Socket(inetAddr, port);
                s.close();
                reachable = true;
            }
        } catch (UnknownHostException e) {
            System.err.println("*** Could not validate IP address " + inetAddr + " and port \"" +
                    port  + "\":" + e.getLocalizedMessage() + " ***");

        } catch (IOException e) {
            System.err.println("*** Could not to connect to " + inetAddr + " and port \"" +
                    port  + "\":" + e.getLocalizedMessage() + " ***");

        } catch (SecurityException e) {
            System.err.println("*** Could not verify connectivity to " + inetAddr + " and port \"" +
                    port + "\" Security Exception occured:"  + e.getLocalizedMessage() + " ***");
        }

        if (reachable) {
            result.setStdout("result=success");
        } else {
            result.setStdout("result=fail");
        }
        return result;

    }

    /**
     * Sends an SLP service request for SLP_DUMMY_SRV to UDP port SLP_PORT on the host, and treats
     * any reply within SLP_DATAGRAM_SOCKET_TIMEOUT milliseconds as proof that the agent answers. A
     * timeout returns result=fail; other socket, lookup, security and I/O errors are rethrown as
     * ExecException.
     */
    private static ExecResult isSLPDaemonReachable(String ipaddress) throws ExecException {
        ExecResult result = new ExecResult();
        DatagramSocket ds  = null ;
        try {
            // Bound to any free local port chosen by the system; the reply is expected back on
            // that port.
            ds = new DatagramSocket();
            ds.setSoTimeout(SLP_DATAGRAM_SOCKET_TIMEOUT);

            ServiceRequest request = new ServiceRequest(SLP_DUMMY_SRV, null, null, null) ;

            byte[] byteArray = request.toByteArray();
            DatagramPacket sendPacket = new DatagramPacket(byteArray,byteArray.length,
                    InetAddress.getByName(ipaddress),SLP_PORT) ;
            ds.send(sendPacket);

            // MTU_SIZE caps the receive buffer, so a longer reply is truncated; this does not
            // matter because its content is never examined.
            DatagramPacket rcvPacket = new DatagramPacket(new byte[MTU_SIZE], MTU_SIZE) ;
            ds.receive(rcvPacket);
            //The packet received from the SLP DA has been ignored intentionally.
            result.setStdout("result=success") ;
        }catch (SocketException e){
            System.err.println("*** Could not open datagram socket:" + e.getLocalizedMessage() + " ***");
            throw new ExecException(e) ;
        } catch (UnknownHostException e) {
            System.err.println("*** Could not validate IP address " + ipaddress + " and port \"" +
                    port  + "\":" + e.getLocalizedMessage() + " ***");
            throw new ExecException(e) ;
        } catch (SecurityException e) {
            System.err.println("*** Failed to pass security manager:" + e.getLocalizedMessage() + " ***");
            throw new ExecException(e) ;
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException must be caught before IOException, its superclass, or a
            // timeout would be thrown as an error instead of reported as result=fail;
            // SocketException and UnknownHostException are also IOException subclasses caught
            // ahead of it.
            System.err.println("*** Timeout occurred: " + e.getLocalizedMessage() + " ***");
            result.setStdout("result=fail") ;
            return result ;
        } catch (IOException e){
            System.err.println("*** I/O error occurred: " + e.getLocalizedMessage() + " ***");
            throw new ExecException(e) ;
        }
        catch (Exception e){
            System.err.println("*** Exception occurred: " + e.getLocalizedMessage() + " ***");
            throw new ExecException(e) ;
        }
        finally {
            // disconnect does nothing on an unconnected socket; close releases the local port on
            // every exit, including the timeout return.
            if (ds != null) {
                ds.disconnect();
                ds.close();
            }
        }

        return result ;
    }

    /**
     * Unzip the downloaded zip file to target folder
     *  @param zipFileName  String fileName a valid zip file.
     *  @param destinationFolder String outputFolder target folder.
     *  @return true if no directory failed to be created
     */
    @SuppressWarnings("null")
    static boolean unzip(String zipFileName,
            String destinationFolder) throws IOException {
        // Normalizes the destination into a prefix ending in a separator, so that entry names can
        // be concatenated to it. Null becomes the file-system root, out becomes out/ on Unix, and
        // a value already ending in / or \ is only trimmed.
        String outputDir = null;
        if(destinationFolder==null){
            outputDir = java.io.File.separator;
        }
        else {
            if (!(destinationFolder.trim().endsWith("\\") || destinationFolder.trim().endsWith("/")))
                outputDir = destinationFolder.trim() + java.io.File.separator;
            else
                outputDir = destinationFolder.trim();

        }
        BufferedInputStream is = null;
        java.io.BufferedOutputStream dest = null;
        boolean hasErrors = false;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(zipFileName);

            // Entries are handled in the archive's own order; a file entry that comes before its
            // directory entry still gets its parent directories created below.
            Enumeration e = zipfile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                System.err.println("Extracting: " +outputDir + entry);
                //Check if entry is a directory
                if(entry.isDirectory()){
                    // A failure to create a directory is recorded in hasErrors, but extraction
                    // continues, so later entries are still written and the method returns false
                    // at the end.
                    File dir = resolveEntry(outputDir, entry);
                    if (!dir.exists()) {
                        boolean success = dir.mkdirs();
                        if (!success) {
                            System.err.println("failed to create dir '" + outputDir + entry + "'");
                            hasErrors = true;
                        }
                    }
                } else {
                    is = new BufferedInputStream(zipfile.getInputStream(entry));
                    int count;
                    byte data[] = new byte[BUFFER];

                    // File entries are also checked by resolveEntry, so a path outside outputDir
                    // throws IOException and aborts the whole extraction instead of being skipped.
                    File file = resolveEntry(outputDir, entry);
                    // The mkdirs result is ignored here; if the parent cannot be created, the
                    // FileOutputStream constructor throws and ends the extraction.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    dest = new BufferedOutputStream(fos, BUFFER);
                    // Copies in BUFFER-sized chunks until read returns -1 at the end of the
                    // entry's data.
                    while ((count = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    is.close();
                }
            }
        } catch (IOException e) {
            // On failure the most recently opened streams are closed before the exception is
            // rethrown to the caller; the ZipFile itself is closed in finally on both paths.
            if(dest!=null){
                try {
                    dest.close();
                } catch (IOException e1) {
                    System.err.println(e.getMessage());
                }
            }
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e1) {
                    System.err.println(e.getMessage());
                }
            }
            throw e;
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e1) {
                    System.err.println(e1.getMessage());
                }
            }
        }

        // True means every directory entry either existed or was created; file-write failures
        // never get here because they throw.
        return !hasErrors;

    }

    /**
     * Resolve a zip entry against the output folder, making sure it stays inside it
     */
    private static File resolveEntry(String outputDir, ZipEntry entry) throws IOException {
        // Both paths are canonicalized, resolving . and .. segments, and symbolic links where the
        // platform does so, before they are compared. Example: outputDir /tmp/out/ and entry
        // ../etc/x give /tmp/etc/x, which fails the prefix test below and throws IOException.
        File base = new File(outputDir).getCanonicalFile();
        File target = new File(outputDir + entry.getName()).getCanonicalFile();
        String basePath = base.getPath();
        // The separator is appended so the prefix test matches a whole directory name: without it,
        // base /tmp/out would accept the sibling /tmp/outer/a. A root path such as / already ends
        // with one and is left as is.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // The base folder itself is accepted, as for an entry that resolves to the output folder.
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
        }
        return target;
    }

    /**
     * Check if arguments are valid and populate fields
     *
     * @param args
     * @return true if arguments are valid
     */

    private static boolean processArguments(String[] args) {
        // Scanning continues after an invalid argument so that every argument is still logged, and
        // false is returned if any argument failed; an empty argument list is invalid outright.
        boolean isValid = true;
        if (args.length == 0) {
            isValid = false;
        } else {
            for (int i = 0; i < args.length; i++) {
                // Quotes are stripped in place in the caller's array before logging and parsing.
                args[i] = args[i].replace("\"", "");
                // Any argument that contains password= is logged masked, whatever key it starts
                // with.
                if (args[i].contains(ARG_PASSWORD + ARG_DELIMETER)) {
                    System.err.println("Processing args[" + i + "]=" +
                          "\"password=XXXX\"");
                } else {
                    System.err.println("Processing args[" + i + "]=" +
                        "\"" + args[i] + "\"");
                }
                // Arguments that were empty, or held only quotes, are skipped rather than
                // rejected.
                if ("".equals(args[i]))
                    continue;
                // Keys are matched by prefix, in this order, and the first branch that matches
                // wins; an argument matching no prefix makes the whole list invalid.
                if ((args[i].startsWith(ARG_IPADDRESS))) {
                    // split drops trailing empty strings, so exactly two tokens means one = and a
                    // non-empty value: ipaddress=host1 is accepted, while ipaddress= and
                    // ipaddress=a=b are rejected.
                    String[] tokens = args[i].split(ARG_DELIMETER);
                    if ((tokens != null) && (tokens.length == 2)) {
                        ipaddress = tokens[1];
                    } else {
                        isValid = false;
                    }
                } else if ((args[i].startsWith(ARG_PORT))) {
                    String[] tokens = args[i].split(ARG_DELIMETER);
                    if ((tokens != null) && (tokens.length == 2)) {
                        try {
                            // Any parseable integer is accepted here without a range check.
                            port = Integer.parseInt(tokens[1]);
                        } catch (NumberFormatException e) {
                            System.err.println("*** port argument is not a valid integer ***");
                            isValid = false;
                        }
                    } else {
                        isValid = false;
                    }
                } else if ((args[i].startsWith(ARG_USER))) {
                    String[] tokens = args[i].split(ARG_DELIMETER);
                    if ((tokens != null) && (tokens.length == 2)) {
                        user = tokens[1];
                    } else {
                        isValid = false;
                    }
                } else if ((args[i].startsWith(ARG_PASSWORD))) {
                    String[] tokens = args[i].split(ARG_DELIMETER);
                    if ((tokens != null) && (tokens.length == 2)) {
                        password = tokens[1];
                    } else {
                        isValid = false;
                    }
                } else if ((args[i].startsWith(ARG_OPERATION))) {
                    String[] tokens = args[i].split(ARG_DELIMETER);
                    if ((tokens != null) && (tokens.length == 2)) {
                        try {
                            // The lookup is case-sensitive and must match a constant name exactly,
                            // such as check_conn.
                            operation = OPERATION.valueOf(tokens[1]);
                        } catch (IllegalArgumentException e) {
                            System.err.println("*** operation argument is not valid ***");
                            isValid = false;
                        }
                    } else {
                        isValid = false;
                    }
                } else if ((args[i].startsWith(ARG_PROTOCOL))) {
                    String[] tokens = args[i].split(ARG_DELIMETER);
                    if ((tokens != null) && (tokens.length == 2)) {
                        try {
                            protocol = PROTOCOL.valueOf(tokens[1]);
                        } catch (IllegalArgumentException e) {
                            System.err.println("*** protocol argument is not valid ***");
                            isValid = false;
                        }
                    } else {
                        isValid = false;
                    }
                } else if ((args[i].startsWith(ARG_SCRIPT))) {
                    String[] tokens = args[i].split(ARG_DELIMETER);
                    if ((tokens != null) && (tokens.length == 2)) {
                        script = tokens[1];
                    } else {
                        isValid = false;
                    }
                } else if ((args[i].startsWith(ARG_SOURCE_PATH))) {
                    String[] tokens = args[i].split(ARG_DELIMETER);
                    if ((tokens != null) && (tokens.length == 2)) {
                        source_path = tokens[1].replace("\"", "");
                    } else {
                        isValid = false;
                    }
                } else if ((args[i].startsWith(ARG_TARGET_PATH))) {
                    String[] tokens = args[i].split(ARG_DELIMETER);
                    if ((tokens != null) && (tokens.length == 2)) {
                        target_path = tokens[1].replace("\"", "");
                    } else {
                        isValid = false;
                    }
                } else if ((args[i].startsWith(ARG_COMMAND_ARGS))) {
                    // Unlike the other keys, only the first = separates key from value, so the
                    // command may itself contain = signs or be empty. Example: command_args=echo
                    // a=b yields echo a=b.
                    int location = args[i].indexOf("=");
                    if (location==-1){
                        isValid = false;
                    } else {
                        command_args = args[i].substring(args[i].indexOf("=")+1).replace("\"", "");
                    }
                } else {
                    isValid = false;
                }

            }
            return isValid;
        }

        return isValid;
    }

}
