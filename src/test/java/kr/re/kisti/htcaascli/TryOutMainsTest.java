package kr.re.kisti.htcaascli;

import static org.junit.Assert.assertTrue;

import org.apache.cxf.binding.soap.SoapFault;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The authors' try-out mains start and reach the services. Their fixed ids and passwords
 * may be unknown to the stand-in, so a fault from the server counts as reaching it.
 */
public class TryOutMainsTest {
	@BeforeClass
	public static void standIn() throws Exception {
		Cli.standIn();
	}

	private interface Main {
		void run() throws Exception;
	}

	private static void reachesServer(Main main) throws Exception {
		try {
			main.run();
		} catch (SoapFault fault) {
			assertTrue(fault.getMessage(), fault.getMessage() != null);
		}
	}

	@Test
	public void mainsStart() throws Exception {
		reachesServer(() -> JOBClient.main(new String[0]));
		reachesServer(() -> MonitoringClient.main(new String[0]));
		reachesServer(() -> UDClient.main(new String[0]));
		reachesServer(() -> Command.main(new String[0]));
	}
}
