/*
 * Reads a machine-information text to its end, taking the serial number and the type/model from
 * the lines that carry those labels. It then sets the management-controller kind from the first
 * four characters of the model. A labelled line that does not fit the expected pattern aborts
 * construction with an InvokerException.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Copyright
public class InfoSpec extends RootSpec {
	private static final String PROPID_MACHINE_TYPE = "Mach type/model:";
	private static final String PROPID_MACHINE_SERIAL = "Mach serial number:";
	
	public enum ManagementControllerType { IMMv2 , FSP, UNKNOWN };

	private String machineModel = "";
	private String machineSerial = "";
	/**
	 * Stays UNKNOWN when no model was read or its prefix is not among those checked below.
	 */
	private ManagementControllerType type = ManagementControllerType.UNKNOWN;

	private InfoSpec(FlexCompType type, int bayNumber, String name, String machineModel, String machineSerial) {
		super(type, bayNumber, name);
		this.machineModel = machineModel;
		this.machineSerial = machineSerial;
	}
	
	
	public InfoSpec(FlexCompType type, int bayNumber, String name, BufferedReader reader) throws InvokerException {
		super(type, bayNumber, name);
		try {
			String line;
			// Every remaining line is read; when a label appears more than once, the last matching
			// line wins.
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// find the machine serial number and type
				if (line.indexOf(PROPID_MACHINE_SERIAL) >= 0) {
					// matches() needs the whole trimmed line to start with the label and a space.
					// "Mach serial number:" with nothing after it, or a line with text before the
					// label, fails and throws.
					String patternToMatch = "Mach serial number: (.*)";
					Pattern serial = Pattern.compile(patternToMatch);
					Matcher matcher = serial.matcher(line);
					if(matcher.matches()) {
						machineSerial = matcher.group(1).trim();
					} else {
						throw new InvokerException("no match on pattern \""+patternToMatch+"\"");
					}
				} else if (line.indexOf(PROPID_MACHINE_TYPE) >= 0) {
					String patternToMatch = "Mach type/model: (.*)";
					Pattern serial = Pattern.compile(patternToMatch);
					Matcher matcher = serial.matcher(line);
					if(matcher.matches()) {
						machineModel = matcher.group(1).trim();
					} else {
						throw new InvokerException("no match on pattern \""+patternToMatch+"\"");
					}
				}
			}
		} catch (IOException e) {
			throw new InvokerException("*** Error occurred when reading from BufferedReader ***", e);
		}
		
		// Each listed prefix is four characters and all are different, so at most one branch
		// applies. For example "7917AC1" gives IMMv2 and "1457xyz" gives FSP.
		if(machineModel != null && !machineModel.isEmpty()) {
			if(machineModel.startsWith("7895")) {
				this.type = ManagementControllerType.FSP;
			} else if(machineModel.startsWith("7917")) {
				this.type = ManagementControllerType.IMMv2;
			} else if(machineModel.startsWith("8737")) {
				this.type = ManagementControllerType.IMMv2;
			} else if(machineModel.startsWith("7863")) {
				this.type = ManagementControllerType.IMMv2;
			} else if(machineModel.startsWith("8731")) {
				this.type = ManagementControllerType.IMMv2;
			} else if(machineModel.startsWith("7955")) {
				this.type = ManagementControllerType.IMMv2;
			} else if(machineModel.startsWith("7906")) {
				this.type = ManagementControllerType.IMMv2;
			} else if(machineModel.startsWith("1457")) {
				this.type = ManagementControllerType.FSP;
			}

		}

	}

	public String getMachineModel() {
		return this.machineModel;
	}

	public String getMachineSerial() {
		return this.machineSerial;
	}
	
	public ManagementControllerType getServiceProcessorType() {
		return this.type;
	}
}
