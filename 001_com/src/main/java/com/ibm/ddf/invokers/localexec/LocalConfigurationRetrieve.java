/*
 * Answers configuration questions about the local Systems Director installation. The version file
 * and base path come from the ds.path entry of the cached user preferences. The global-HMS flag
 * and the plug-in version come from running dircli through DDFLocalClient with the short timeout.
 * Both dircli calls need exactly four credential strings and a known dircli location before the
 * command is built. The address and plug-in version fall back to fixed defaults on failure, while
 * the other lookups throw InvokerException or report false.
 */
package com.ibm.ddf.invokers.localexec;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSConfigurationRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalConfigurationRetrieve implements IDSConfigurationRetrieve
{
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    public LocalConfigurationRetrieve ()
    {

    }//LocalConfigurationRetrieve constructor

    @Override
    public String getSystemsDirectorIPAddress () throws InvokerException
    {
        // This value is returned when the local host cannot be resolved; the failure is logged,
        // not thrown.
        String ipAddress = "Unknown";
        try
        {
            InetAddress localmachine = InetAddress.getLocalHost ();
            ipAddress = localmachine.getHostAddress ();
        }
        catch (UnknownHostException e)
        {
            MYLOGGER.log (Level.WARNING, "*** Unable to retrieve local hostname ***", e);
        }

        return ipAddress;
    }//getSystemsDirectorIPAddress

    @Override
    public String getSystemsDirectorVersion () throws InvokerException
    {
        String versionFile = null;

        // The version file is version.srv directly under ds.path. If ds.path is unset, the
        // concatenation starts with the text null, and opening the file then fails with
        // InvokerException.
        versionFile = (String) DDFCache.getUserPrefsProps ().get ("ds.path") +
                File.separatorChar + "version.srv";
        return getSystemsDirectorVersion (new File (versionFile));
    }//getSystemsDirectorVersion

    @Override
    public boolean isDSGlobal () throws InvokerException
    {
        //Call dircli and confighms -s to retrieve the data
        String dircli = DDFUtilities.getDirCliLocation ();
        String [] creds = DDFUtilities.getDirCliCredentials ();

        // The credentials fill fixed positions 1 to 4 of the command, so anything but exactly four
        // entries is rejected before use.
        if (creds.length != 4)
        {
            throw new InvokerException ("*** Unable to determine dircli credentials ***");
        }
        if (dircli == null)
        {
            throw new InvokerException ("*** Unable to determine dircli location ***");
        }


        String [] picmd = { dircli, creds[0], creds[1], creds[2], creds[3], "confighms", "-s" };

        DDFLocalClient client = new DDFLocalClient ();
        // invokeCommand throws on a non-zero exit or a timeout, so parseHMSResult only sees the
        // stdout of a successful run.
        DDFResult result = client.invokeCommand (picmd, DDFCache.getShortTimeout ());
        return DDFUtilities.parseHMSResult (result.getStdout ());
    }//isDSGlobal

    public static String getSystemsDirectorVersion (File versionFile) throws InvokerException
    {
        // Returns the value after '=' on the first line naming the version info file,
        // or null when no such line exists

        Scanner scanner = null;
        String version = null;
        FileInputStream fis = null;

        try
        {
            try
            {
                fis = new FileInputStream (versionFile);
            }
            catch (Exception ex)
            {
                // Any failure to open the file, including a missing file, becomes an
                // InvokerException that names the file.
                throw new InvokerException ("Cannot read the director's version file " + versionFile, ex);
            }
            scanner = new Scanner (fis, "UTF-8");
            while (true)
            {
                if (!scanner.hasNextLine ())
                {
                    return null;
                }
                String line = scanner.nextLine ();
                if (line.contains (DDFConstants.DS_VERSION_INFO_FILE))
                {
                    // Takes the text after the first '=' and trims it, so a matching line key =
                    // 1.2 yields 1.2. With no '=', indexOf gives -1, so the whole trimmed line is
                    // returned.
                    version = line.substring (line.indexOf ('=') + 1, line.length ()).trim ();
                    break;
                }
            }
            return version;
        }
        finally
        {
            // Runs on every exit path, including the null return; on an open failure both scanner
            // and fis are still null.
            if (null != scanner)
            {
                scanner.close ();
            }
            if (fis != null)
            {
                try
                {
                    fis.close ();
                }
                catch (IOException ex)
                {
                    MYLOGGER.log (Level.FINEST, null, ex);
                }
            }

        }
    }//getSystemsDirectorVersion

    @Override
    public String getDDFPluginVersion ()
    {
        // This value is returned when dircli cannot be located, the credentials are incomplete, or
        // the ddf_lsver call fails or times out; errors are logged, never thrown.
        String ddfVersion = "0.0";

        try
        {
            //Call dircli and ddf_lsver to retrieve the data
            String dircli = DDFUtilities.getDirCliLocation ();
            String [] creds = DDFUtilities.getDirCliCredentials ();

            if (creds.length != 4)
            {
                throw new InvokerException ("*** Unable to determine dircli credentials ***");
            }
            if (dircli == null)
            {
                throw new InvokerException ("*** Unable to determine dircli location ***");
            }


            String [] ddfverscmd = { dircli, creds[0], creds[1], creds[2], creds[3], "ddf_lsver" };

            DDFLocalClient client = new DDFLocalClient ();
            DDFResult result = client.invokeCommand (ddfverscmd, DDFCache.getShortTimeout ());
            // The raw stdout is returned without trimming, so any trailing line break printed by
            // ddf_lsver is kept.
            ddfVersion = result.getStdout ();
        }
        catch (InvokerException ex)
        {
            MYLOGGER.log (Level.WARNING, "*** Unable to retrieve DDF plug-in version ***", ex);
        }
        return ddfVersion;
    }//getDDFPluginVersion



    @Override
    public boolean validateSystemsDirectorBasePath () throws InvokerException
    {
        // getProperty yields null when ds.path is absent, and that null is passed to
        // validatePropertyFilePath as it is.
        return validateBasePath (DDFCache.getUserPrefsProps ().getProperty ("ds.path"));
    }//validateSystemsDirectorBasePath

    @Override
    public boolean validateBasePath (String dirPath) throws InvokerException
    {
        boolean isValid = true;
        String msg = null;
        int returnCode = DDFUtilities.validatePropertyFilePath (dirPath, "directory");
        // Codes -1 and 1 mark the path invalid; any other code, such as 0, is accepted.
        if (returnCode == -1 || returnCode == 1)
        {
            // Path missing or not found
            msg = ("IBM Systems Director directory was either missing or could not be found, " + dirPath);
            isValid = false;
        }

        if (isValid == false)
        {
            MYLOGGER.severe (msg);
            return false;
        }
        else
        {
            return true;
        }
    }//validateBasePath
}
