/*
 * Runs the inherited report comparison against a Linux dump and its reference report, setting both
 * paths through init first because the base test needs them.
 */
package test.ddf.simulation;


public class ConsistancySimulatedSystemTest_Linux_253 extends ConsistancySimulatedSystemTest {
	private static final String REFERENCE_REPORT_FILENAME = "./TestPackage/TestFiles/253_08012011_123525_rules.txt";
	
	private static final String CORE_DUMP_FILENAME = "./TestPackage/TestFiles/253_08012011_123525_cashdump.bin";
	
	@Override
	public void testDDFConsitency() throws Exception {
		super.init(REFERENCE_REPORT_FILENAME, CORE_DUMP_FILENAME); 
		super.testDDFConsitency();
	}
}
