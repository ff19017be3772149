/*
 * Parses "info" command output into a machine model and serial, then chooses a management
 * controller type. It matches the model against the key prefixes of the blade types properties
 * from DDFCache. Lines are scanned in order, and a later matching line overwrites an earlier
 * value. Model and serial default to empty and the controller type to UNKNOWN.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the bean of "info" command return
 * 
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class InfoSpec extends RootSpec {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	private final static String PROPID_MACHINE_TYPE = "Mach type/model:";
	private final static String PROPID_MACHINE_SERIAL = "Mach serial number:";

	public enum ManagementControllerType {
		IMMv2, FSP, UNKNOWN
	}

	private String machineModel = "";
	private String machineSerial = "";
	/**
	 * This is the management controller type, separate from the component type passed to the
	 * superclass; getServiceProcessorType returns it.
	 */
	private ManagementControllerType type = ManagementControllerType.UNKNOWN;

	/**
	 * Builds an instance from known values without reading any output, so the controller type
	 * stays UNKNOWN.
	 */
	private InfoSpec(FlexCompType type, int bayNumber, String name,
			String machineModel, String machineSerial) {
		super(type, bayNumber, name);
		this.machineModel = machineModel;
		this.machineSerial = machineSerial;
	}

	public InfoSpec(FlexCompType type, int bayNumber, String name,
			BufferedReader reader) throws InvokerException {
		super(type, bayNumber, name);

		String line;

		try {
			while ((line = reader.readLine()) != null) {
				line = line.trim();

				// The serial label is tested first, so a line containing both labels sets only the
				// serial. A parse failure leaves the previous value in place.
				if (line.indexOf(PROPID_MACHINE_SERIAL) >= 0) {
					try {
						machineSerial = RootSpec.parseString(line,
								PROPID_MACHINE_SERIAL, " (.*)");
					} catch (InvokerException e) {
						// Do nothing, ignore
					}
				} else if (line.indexOf(PROPID_MACHINE_TYPE) >= 0) {
					try {
						machineModel = RootSpec.parseString(line,
								PROPID_MACHINE_TYPE, " (.*)");
					} catch (InvokerException e) {
						// Do nothing, ignore
					}
				}
			}
		} catch (IOException e1) {
			throw new InvokerException(
					"*** Error occurred when reading from BufferedReader ***",
					e1);
		}

		// the first blade type prefix matching the machine model decides the
		// management controller type
		if ((machineModel != null) && !machineModel.isEmpty()) {
			String t;

			// stringPropertyNames returns a Set with no defined order, so when several keys are
			// prefixes of the model, which one is chosen is not fixed.
			for (String typeModel : DDFCache.getBladeTypesProps()
					.stringPropertyNames()) {
				if (machineModel.startsWith(typeModel)) {
					t = DDFCache.getBladeTypesProps().getProperty(typeModel,
							ManagementControllerType.UNKNOWN.toString());

					try {
						// valueOf needs the exact, case-sensitive constant name. Any other
						// property value is logged, leaves the type UNKNOWN, and the loop still
						// stops.
						this.type = ManagementControllerType.valueOf(t);
					} catch (IllegalArgumentException e) {
						MYLOGGER.log(Level.SEVERE,
								"*** Unknown management controller type ***", e);
					}

					break;
				}
			}
		}
	}

	public String getMachineModel() {
		return machineModel;
	}

	public String getMachineSerial() {
		return machineSerial;
	}

	public ManagementControllerType getServiceProcessorType() {
		return type;
	}
}
