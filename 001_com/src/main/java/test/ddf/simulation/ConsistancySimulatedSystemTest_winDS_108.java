/*
 * Feeds the base consistency test a winDS dump and its matching reference report; init must run
 * before the inherited test, which reads both paths.
 */
package test.ddf.simulation;


public class ConsistancySimulatedSystemTest_winDS_108  extends ConsistancySimulatedSystemTest {
	private static final String REFERENCE_REPORT_FILENAME = "./TestPackage/TestFiles/108_08012011_124449_rules.txt";
	
	private static final String CORE_DUMP_FILENAME = "./TestPackage/TestFiles/108_08012011_124449_cashdump.bin";
	
	@Override
	public void testDDFConsitency() throws Exception {
		super.init(REFERENCE_REPORT_FILENAME, CORE_DUMP_FILENAME); 
		super.testDDFConsitency();
	}
}
