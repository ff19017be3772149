/*
 * Parses network spec text files into NetworkSpec objects and checks the parsed first interface.
 * Each test opens its file through a loader helper and builds a NetworkSpec with BLADE, 1, "foo"
 * and the reader. The first two tests assert IPv4, the IPv6 list, the link-local IPv6 address and
 * three enable flags. The third only prints the result.
 */
package test.ddf;

import com.ibm.ddf.ngp.invokers.NetworkIfaceSpec;
import com.ibm.ddf.ngp.invokers.NetworkSpec;
import com.ibm.ddf.ngp.invokers.RootSpec;
import com.ibm.ddf.console.utils.Copyright;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

import junit.framework.Assert;

/**
 * Network spec parsing tests.
 */
@Copyright("\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor.\n\n\n")
public class NGPSpecTests extends ConsistencyTestCase {
	
	/**
	 * Relative paths to the three input files, resolved against the working directory.
	 */
	private static final String TEST1 = "TestPackage/unit_tests/networkspec_test/test1";
	private static final String TEST2 = "TestPackage/unit_tests/networkspec_test/test2";
	private static final String TEST3 = "TestPackage/unit_tests/networkspec_test/test3";

	
	/**
	 * Expects the file to yield an IPv4 address, two IPv6 entries and a link-local address, with
	 * IPv4 enabled, IPv6 disabled and static IPv6 enabled.
	 */
	public void testNetworkSpec1()  throws Exception {
		BufferedReader br = loadTest1();
		NetworkSpec nws = new NetworkSpec(RootSpec.FlexCompType.BLADE,1,"foo",br);
		NetworkIfaceSpec nis = nws.getNetworkIfaces().get(0);
		Assert.assertTrue(nis.getIPv4().equals("192.168.93.151"));
		Assert.assertTrue(nis.getIPv6().size() == 2);
		Assert.assertTrue(nis.getIPv6().get(0).getIpaddress().equals("fd8c:215d:178e:c0de:5ef3:fcff:fe84:1ccb"));
		Assert.assertTrue(nis.getLLAIPv6().equals("fe80::5ef3:fcff:fe84:1ccb"));
		Assert.assertTrue(nis.isIpv4Enabled() == true);
		Assert.assertTrue(nis.isIpv6Enabled() == false);
		Assert.assertTrue(nis.isIpv6StaticEnabled() == true);
	}
	
	/**
	 * Same checks as the first test but with all three flags true; both IPv6 entries are expected
	 * to carry the same address, while the link-local address ends differently.
	 */
	public void testNetworkSpec2()  throws Exception {
		BufferedReader br = loadTest2();
		NetworkSpec nws = new NetworkSpec(RootSpec.FlexCompType.BLADE,1,"foo",br);
		NetworkIfaceSpec nis = nws.getNetworkIfaces().get(0);
		Assert.assertTrue(nis.getIPv4().equals("9.27.20.181"));
		Assert.assertTrue(nis.getIPv6().size() == 2);
		Assert.assertTrue(nis.getIPv6().get(0).getIpaddress().equals("fdf5:df6f:9d22:0:5ef3:fcff:fe84:b24"));
		Assert.assertTrue(nis.getIPv6().get(1).getIpaddress().equals("fdf5:df6f:9d22:0:5ef3:fcff:fe84:b24"));
		Assert.assertTrue(nis.getLLAIPv6().equals("fe80::5ef3:fcff:fe84:b23"));
		Assert.assertTrue(nis.isIpv4Enabled() == true);
		Assert.assertTrue(nis.isIpv6Enabled() == true);
		Assert.assertTrue(nis.isIpv6StaticEnabled() == true);
	}
	
	/**
	 * No assertions, so the test passes as long as parsing and printing do not throw.
	 */
	public void testNetworkSpec3()  throws Exception {
		BufferedReader br = loadTest3();
		NetworkSpec nws = new NetworkSpec(RootSpec.FlexCompType.BLADE,1,"foo",br);
		System.out.println(nws);
	}
	
	/**
	 * Turns a missing file into a plain Exception that names the path; the returned reader uses
	 * the platform default charset and stays open for the NetworkSpec constructor.
	 */
	private BufferedReader loadTest1() throws Exception{
		BufferedReader br;
		FileInputStream in = null;
		try {
			in = new FileInputStream(TEST1);
		 } catch (FileNotFoundException e) {
			 throw new Exception("*** Unable to open  " + TEST1 + " ***", e);
		 }
		InputStreamReader isr = new InputStreamReader(in);
		br = new BufferedReader(isr);
		return br;
	}
	
	private BufferedReader loadTest2() throws Exception{
		BufferedReader br;
		FileInputStream in = null;
		try {
			in = new FileInputStream(TEST2);
		 } catch (FileNotFoundException e) {
			 throw new Exception("*** Unable to open  " + TEST2 + " ***", e);
		 }
		InputStreamReader isr = new InputStreamReader(in);
		br = new BufferedReader(isr);
		return br;
	}
	
	private BufferedReader loadTest3() throws Exception{
		BufferedReader br;
		FileInputStream in = null;
		try {
			in = new FileInputStream(TEST3);
		 } catch (FileNotFoundException e) {
			 throw new Exception("*** Unable to open  " + TEST3 + " ***", e);
		 }
		InputStreamReader isr = new InputStreamReader(in);
		br = new BufferedReader(isr);
		return br;
	}

}
