/*
 * Builds an InfoSpec for blade 3, named node03, straight from answer text and checks what it
 * parses: the model and serial from their labelled lines, trimmed of surrounding spaces, and the
 * service processor type chosen from the model.
 */
package com.ibm.ddf.ngp.invokers;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

import com.ibm.ddf.ngp.invokers.InfoSpec.ManagementControllerType;
import com.ibm.ddf.ngp.invokers.RootSpec.FlexCompType;

/** The CMM "info" answer for a blade, read as the CMMInfo step reads it. */
public class InfoSpecTest {

	private static InfoSpec parse(String output) throws Exception {
		return new InfoSpec(FlexCompType.BLADE, 3, "node03", new BufferedReader(new StringReader(output)));
	}

	@Test
	public void readsModelSerialAndControllerType() throws Exception {
		InfoSpec fsp = parse("UUID: 1234\n  Mach type/model: 7895AC1 \nMach serial number: 06ABCDE\n");
		assertEquals("7895AC1", fsp.getMachineModel());
		assertEquals("06ABCDE", fsp.getMachineSerial());
		assertEquals(ManagementControllerType.FSP, fsp.getServiceProcessorType());
		// Model 7895AC1 gives FSP, 8737AC1 gives IMMv2, and a model not among those gives UNKNOWN.
		assertEquals(ManagementControllerType.IMMv2, parse("Mach type/model: 8737AC1\n").getServiceProcessorType());
		assertEquals(ManagementControllerType.UNKNOWN, parse("Mach type/model: 9999\n").getServiceProcessorType());
	}
}
