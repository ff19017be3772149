/*
 * Implements a set of console commands that print diagnostic listings of resources, either from
 * the resource caching service or from the manageable element service. Each public ddf_ command
 * has the same shape. It first checks the argument count through isValidMinimumNumberOfArgs, which
 * prints usage and makes the command return 8. It then fetches its service from
 * Activator.getDefault() and returns 125 with a message on err if that fails. Finally it queries
 * the service and writes plain text to out, returning 0. The logger, the class constant and the
 * line separator are the only shared state, and parsePropertiesToRetrieve turns trailing arguments
 * into an optional property-name filter.
 */
package com.ibm.director.ddf.server;

import com.ibm.director.ddf.server.plugin.Activator;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.cli.ICLI;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every command method takes the same six parameters and returns an int exit code: 0 for success
 * or "nothing found", 8 for too few arguments, and 125 for service, parsing or output failures.
 */
public class ConsistencyCLI implements ICLI {
    /**
     * Passed as the source class name in every log record and used to derive the logger name.
     */
    static final Class<ConsistencyCLI> CLASS = ConsistencyCLI.class;

    /**
     * The logger is keyed by the package name rather than the class name, so its level and
     * handlers are configured per package.
     */
    static Logger MYLOGGER = Logger.getLogger(CLASS.getPackage().getName());

    /**
     * Printed verbatim by ddf_lsver, with no trailing newline, in Major.Minor form.
     */
    private static final String DDF_CLI_VERSION = "1.1"; //VERSION Major.Minor
    
    /**
     * Used only in the usage text written by isValidMinimumNumberOfArgs; the resource listings
     * themselves hard-code "\n".
     */
    String mSeperator = System.getProperty("line.separator");

    /**
     * Needs no arguments and ignores any that are given; it always writes the version string, so
     * the only non-zero result comes from a write failure.
     */
    public int ddf_lsver(Locale locale, String[] args, String[] fileBuffers,
            Writer out, Writer err, Reader stdin) throws Exception {
        
        final String METHOD      = "ddf_lsver";
        
        try{
            out.write(DDF_CLI_VERSION);
            return 0;
            
        }catch(IOException ioe ){
            
            // A failed write is only logged; nothing is written to err on this path.
            MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
                    "*** Error: Failed to write to Writer object ***", ioe);
            
            return 125;
        }
    }
    
    /**
     * Looks up exactly one caching-service resource by GUID and prints it using the instance's own
     * toString form.
     */
    public int ddf_lsresource(Locale locale, String[] args, String[] fileBuffers,
            Writer out, Writer err, Reader stdin) throws Exception {
        
        final String METHOD      = "ddf_lsresource";
        
        try{
            
            // Only a missing GUID fails this check; any arguments after the first are ignored.
            if(! (this.isValidMinimumNumberOfArgs(args, 1, 
                                                "Lists DCM resource for a given GUID", 
                                                "ddf_lsresource <resourceId>", 
                                                "ddf_lsresource F8616A539872348C857BC0DFE37FBB76",
                                                out))){
                // 8 marks a usage error and differs from the 125 used for runtime failures, so
                // callers can tell the two apart.
                return 8;
            }
                
            
            // Guards against the activator not being started yet as well as against a service
            // field that is still null.
            ResourceCachingService rcs = Activator.getDefault() == null ? null:
                Activator.getDefault().rcs;
            
            if (rcs == null) {
                String msg = "Error: unable to get a handle to Resource Caching Service";
                MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, "*** " + msg + " ***");
                err.write(msg);
                return 125;
            }
            
            // The GUID is used exactly as typed, for example F8616A539872348C857BC0DFE37FBB76,
            // which produces the filter Guid='F8616A539872348C857BC0DFE37FBB76' below.
            String GUID = args[0];
            
            try {
                //retrieve resource by guid
                ResourceListCriteria rlc = new ResourceListCriteria(null, null, "Guid='" + GUID + "'");
                // The criteria passes null for its first two parameters and supplies only a filter
                // expression on the Guid property.
                ResourceInstance[] resources = rcs.getResources(rlc);
                
                // No match is reported as a warning with exit 0, while several matches for one
                // GUID are treated as an error and return 125.
                if(resources == null || resources.length == 0){
                    out.write("Warning: no DCM resource for GUID " + GUID + " found");
                    return 0;
                }else if(resources.length > 1){
                    String msg = "Error: found more then one DCM resource for GUID " + GUID;
                    MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
                    "*** " + msg + " ***");
                    err.write(msg);
                    return 125;
                }else{
                    //print resources
                    out.write("Instance  " + 1 +":");
                    
                    // Only the single match is printed, labelled as instance 1, followed by three
                    // blank-line newlines.
                    out.write(" " + resources[0] + "\n\n\n");
                }
                
            } catch (ResourceCachingException e) {
                // This inner catch exists so the message can name the GUID; an IOException raised
                // while writing that message still reaches the outer catch.
                String msg = "Error: a failure occurred during DCM resource retrieval for GUID: " + GUID;
                MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
                "*** " + msg + " ***" , e);
                err.write(msg);
                return 125;
            }
            
            return 0;
            
        }catch(IOException ioe ){
            // Covers write failures on both out and err, including writes made inside the inner
            // catch block.
            MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
                                "*** Error: Failed to write to Writer / Error objects ***", ioe);
            return 125;
            
        } 
    }
    
    /**
     * Looks up one manageable element by its numeric object ID and prints a summary line followed
     * by all of its properties.
     */
    public int ddf_lsmeresource(Locale locale, String[] args, String[] fileBuffers,
            Writer out, Writer err, Reader stdin) throws Exception {
        
        final String METHOD      = "ddf_lsmeresource";
        
        try{
            
            if(! (this.isValidMinimumNumberOfArgs(args, 1, 
                                                "Lists a single ME resource for a given OID", 
                                                "ddf_lsmeresource <OID>", 
                                                "ddf_lsmeresource 6567",
                                                out))){
                return 8;
            }
            
            IManageableElementService elementSrv = Activator.getDefault() == null ? null:
                                                Activator.getDefault().elementService;
            
            if(elementSrv == null){
                String msg = "Error: unable to get a handle to Element Service";
                MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, "*** " + msg + " ***");
                err.write(msg);
                return 125;
            }
                
            
            // The OID text is parsed into a Long in the next call; input such as "abc" throws
            // NumberFormatException, which the catch below turns into exit 125.
            String OID = args[0];
            
            //retrieve resource by OID
            IManageableElement element = elementSrv.getByID(new Long(OID));
            
            // A missing element is a warning rather than an error, so the command still returns 0.
            if(element == null){
                out.write("Warning: no ME resource for OID " + OID + " found");
                return 0;
            }
            // Unlike ddf_lsresource, this header is numbered 0 and is preceded by two newlines.
            out.write("\n\nInstance  " + 0 +": ");
            
            // The display name is read in the JVM default locale, not in the locale parameter, and
            // Exists is written as the constant TRUE because the element was found.
            String type = element.getResourceType();
            Property nameProp = element.getProperty("DisplayName", Locale.getDefault());
            String name = nameProp== null ? null : nameProp.getValue();
            String guid = element.getGUID();
            
            StringBuffer toString = new StringBuffer("Type: ").append(
                    type).append("  Name: ").append(name).append(
                    "  Id: ").append(guid).append("  Exists: ").append(
                    Boolean.TRUE);
            
            // Properties are fetched only when the element reports at least one property ID; the
            // ID list is then requested a second time for the getProperties call.
            List<String> idList = element.getPropertyIDList();
            if (idList != null && idList.size() > 0) {
                List<Property> properties = element.getProperties(element.
                        getPropertyIDList(), Locale.getDefault());
                
                if (properties != null) {
                    for (Property property : properties) {
                        toString.append("\n").append("").append(
                        "\tProperty:  ").append(property.toString());
                    }
                }
            }
            
            out.write(toString.toString());
                
            return 0;
            
        }catch(NumberFormatException nfe ){
            // Only the OID parse can produce this exception in the try block, so the message
            // speaks of the argument's number format.
            String msg = "Error: The parsed argument is not from the desired number format type";
            MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
                    "*** " + msg + " ***" , nfe);
            err.write(msg);
            return 125;
            
        }catch(IOException ioe ){
            MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
                                "*** Error: Failed to write to Writer / Error objects ***", ioe);
            return 125;
            
        } 
    }
    
    /**
     * Lists every caching-service resource of one type, optionally restricted to named properties,
     * with one numbered block per instance.
     */
    public int ddf_lsresources(Locale locale, String[] args, String[] fileBuffers,
            Writer out, Writer err, Reader stdin) throws Exception {
        
        final String METHOD      = "ddf_lsresources";
        
        try{
            if(! (this.isValidMinimumNumberOfArgs(args, 1, 
                    "Lists resources of the requested type along with the provided property IDs." +
                    " If property IDs are not provided then ALL properties are being retrieved." +
                    " Note: For a none-leaf resource type, all its descendants will be returned as well.",
                    "ddf_lsresources <resourceType> [PropID PropID ...]",
                    "ddf_lsresources OperatingSystem",
                    out))){
                return 8;
            }
            
            ResourceCachingService rcs = Activator.getDefault() == null ? null:
                                                Activator.getDefault().rcs;
                                                
            if(rcs == null){
                String msg = "Error: unable to get a handle to Resource Caching Service";
                MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, "*** " + msg + " ***");
                err.write(msg);
                return 125;
            }
            
            // The first argument is the resource type; any further arguments become the property
            // filter.
            String resourceType = args[0];
            
            // A null result means "print every property", because the filter test below
            // short-circuits on null.
            List<String> propertiesToRetrieve = parsePropertiesToRetrieve(args);
            
            //retrieve resources by resource type
            ResourceInstance[] instances = rcs.getResources(new ResourceListCriteria(resourceType));
            
            // An empty result is a warning with exit 0, and in that case the "All resources of
            // type" header is not written.
            if (instances == null || instances.length == 0) {
                out.write("Warning: no DCM resources of type " + resourceType + " found");
                return 0;
            }
            out.write("All resources of type " + resourceType + ":\n");
            // Instances are numbered from 1, so the third element of the array is printed as
            // "Instance  3".
            for(int j = 0; j < instances.length; j++){
                int index = j + 1;
                out.write("\n\nInstance  " + index +": ");
                
                // Unlike the ME listings, this summary reports the instance's real existence state
                // and whether it originated from the caching service.
                StringBuffer toString = new StringBuffer("Type: ").append(instances[j].getResourceType()).
                append("  Name: ").
                append(instances[j].getResourceName()).append("  Id: ").
                append(instances[j].getResourceId()).append(
                "  Exists: ").
                append(instances[j].getExistenceState()).
                append("  OriginatedFromRCS: ").
                append(instances[j].getOriginatedFromRCS());

                Property [] properties = instances[j].getProperties();
                if(properties != null){
                    for(Property property : properties){
                        // Property names are matched exactly with List.contains, so
                        // "ddf_lsresources OperatingSystem Name" prints only properties named
                        // Name, and "name" would match nothing.
                        if (propertiesToRetrieve == null || propertiesToRetrieve.contains(property.getName())){
                            toString.append("\n").append("").append("\tProperty:  ").append(property.toString());
                        }
                    }
                }
                
                out.write(toString.toString());
            }
            
            return 0;
            
        }catch(IOException ioe ){
            MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
                    "*** Error: Failed to write to Writer / Error objects ***", ioe);
            return 125;
            
        } catch (ResourceCachingException rce) {
            String msg = "Error: Failed retreive resources from Resource Caching Service";
            MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
                    "*** " + msg + " ***" , rce);
            err.write(msg);
            return 125;
        }
    }
    
    /**
     * Lists every manageable element of one type, with the same optional property filter as
     * ddf_lsresources, and always shows each element's OID and Guid.
     */
    public int ddf_lsmeresources(Locale locale, String[] args, String[] fileBuffers,
            Writer out, Writer err, Reader stdin) throws Exception {
        
        final String METHOD      = "ddf_lsmeresources";
        
        try{
            if(! (this.isValidMinimumNumberOfArgs(args, 1, 
                    "Lists ME resources of the requested type along with the provided property IDs." +
                    " If property IDs are not provided then ALL properties are being retrieved." +
                    " Note: For a none-leaf resource type, all its descendants will be returned as well.",
                    "ddf_lsmeresources <resourceType> [PropID PropID ...]",
                    "ddf_lsmeresources OperatingSystem",
                    out))){
                return 8;
            }
            
            IManageableElementService elementSrv = Activator.getDefault() == null ? null:
                                                Activator.getDefault().elementService;
                                                
            if(elementSrv == null){
                String msg = "Error: unable to get a handle to Element Service";
                MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, "*** " + msg + " ***");
                err.write(msg);
                return 125;
            }
            
            String resourceType = args[0];
            
            List<String> propertiesToRetrieve = parsePropertiesToRetrieve(args);
            
            // The element service takes a collection criteria, so the type-only list criteria is
            // wrapped in one with null for its other two parameters.
            ResourceCollectionCriteria rcc = new ResourceCollectionCriteria();
            ResourceListCriteria rlc = new ResourceListCriteria(resourceType, null, null);
            rcc.addResourceListCriteria(rlc);
            
            List<IManageableElement> meList = elementSrv.getByCriteria(rcc);
            
            // An empty or null list is a warning with exit 0.
            if (meList == null || meList.size() == 0) {
                out.write("Warning: no ME resources of type " + resourceType + " found");
                return 0;
            }
            out.write("All resources of type " + resourceType + ":\n");
            for(int j = 0; j < meList.size(); j++){
                int index = j + 1;
                out.write("\n\nInstance  " + index +": ");
                
                //print resources
                IManageableElement element = meList.get(j);
                String type = element.getResourceType();
                Property nameProp = element.getProperty("DisplayName", Locale.
                        getDefault());
                String name = nameProp == null ? null : nameProp.getValue();
                String guid = element.getGUID();
                // The object ID is read up front so that it can be printed below even when the
                // filter drops the OID property.
                long oid = element.getObjectID();
                
                StringBuffer toString = new StringBuffer("Type: ").append(
                        type).append("  Name: ").append(name).append(
                        "  Id: ").append(guid).append("  Exists: ").append(
                        Boolean.TRUE);
                
                // These flags record whether OID or Guid already passed the filter, so the forced
                // entries after the loop are not printed twice.
                boolean oidPrinted = false;
                boolean guidPrinted = false;
                
                List<String> idList = element.getPropertyIDList();
                
                if (idList != null && idList.size() > 0) {
                    List<Property> properties = element.getProperties(element.
                            getPropertyIDList(), Locale.getDefault());
                    
                    if (properties != null) {
                        for (Property property : properties) {
                            // A property is printed when there is no filter or when its exact name
                            // was requested; the OID and Guid flags are set only for properties
                            // that are actually printed.
                            if (propertiesToRetrieve == null || propertiesToRetrieve.contains(property.getName())) {
                                if(property.getName().equals("OID")){
                                    oidPrinted = true;
                                }
                                if(property.getName().equals("Guid")){
                                    guidPrinted = true;
                                }
                                toString.append("\n").append("").append(
                                        "\tProperty:  ").append(property.toString());
                            }
                        }
                    }
                }
                
                // OID and Guid are always shown, even when not requested
                if(!oidPrinted){
                    // The OID is synthesized from getObjectID when it was filtered out or missing,
                    // for example when only "Name" was requested.
                    toString.append("\n").append("").append(
                                "\tProperty:  ").append(new Property("OID", Long.valueOf(oid), 8).toString());
                }
                // The Guid entry is built in the same way from the getGUID value read earlier.
                if(!guidPrinted){
                    toString.append("\n").append("").append(
                                "\tProperty:  ").append(new Property("Guid", guid, 1).toString());
                }
                
                out.write(toString.toString());
            }
            
            return 0;
            
        }catch(IOException ioe ){
            MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
                    "*** Error: Failed to write to Writer / Error objects ***", ioe);
            return 125;
            
        } catch (MessageException e) {
            // Reported when the element query fails; the error text goes to err and the command
            // returns 125.
            String msg = "Error: Failed to retrieve ME resources from Manageable Element Service";
            MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
            		"*** " + msg + " ***", e);
            err.write(msg);
            return 125;
        } catch (ResourceCollectionException e) {
            // The error message attributes this exception to property creation; like the others it
            // is logged, written to err, and ends the command with 125.
            String msg = "Error: Failed to create property for ME resources";
            MYLOGGER.logp(Level.SEVERE, CLASS.getName(), METHOD, 
            		"*** " + msg + " ***", e);
            err.write(msg);
		    return 125;
		}
    }
    
    /**
     * Usage text goes to out rather than err. It is written in the order help, "Syntax: " and the
     * syntax, then "Sample syntax: " and the sample only when a sample is given, each followed by
     * the platform line separator.
     */
    private boolean isValidMinimumNumberOfArgs(String[] args, int minNumArgs, String help, String syntax, String sample, Writer out) throws IOException{
        if (args.length < minNumArgs) {
            out.write(help);
            out.write(mSeperator);
            out.write("Syntax: ");
            out.write(syntax);
            out.write(mSeperator);
            if (sample != null) {
                out.write("Sample syntax: ");
                out.write(sample);
                out.write(mSeperator);
            }
            return false;
        }
        
        return true;
    }
    
    /**
     * Copies every argument after the first, in order and keeping duplicates, for example turning
     * [OperatingSystem, Name, OID] into [Name, OID].
     */
    private List<String> parsePropertiesToRetrieve(String[] args){
        
        List<String> propertiesToRetrieve = null;
        
        //if args.length==1 -> only resource type is sent
        if(args.length > 1){
            propertiesToRetrieve = new ArrayList<String>();
            for(int i = 1; i < args.length; i++){
                propertiesToRetrieve.add(args[i]);
            }
        }
        
        // This is null rather than an empty list when only the type was given, and the callers
        // rely on that null to mean "no filter".
        return propertiesToRetrieve;
    }
}
