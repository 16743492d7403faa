/*
 * Runs the module's entry points in this JVM, and one in a child JVM, against files under
 * src/test/resources or files a test writes, and checks what they print, the responses they encode
 * or the files they write. The location and event singletons are shared across tests, so they are
 * erased around every test. printed swaps System.out for a buffer and restores it, and withConfig
 * sets the PDP configuration property and then clears it. Two generator tests write into fixed
 * absolute folders, so they record whether they created the folder and call remove in a finally
 * block.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.xacml.Indenter;
import com.sun.xacml.ctx.ResponseCtx;
import com.sun.xacml.event.EventHandler;
import com.sun.xacml.location.LocationHandler;
import com.sun.xacml.support.AccessPDP;
import com.sun.xacml.support.EnablingPDP;
import com.sun.xacml.translator.Policy_Translator;
import com.vividsolutions.jts.geom.Coordinate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test per program this module starts, each started the way the program starts it (the
 * translator is tested in 002_translator). The scenario's policies are the translator's output for
 * role medico<reparto> and two rules enabling medico<cardiologia>: (orario, tipo:lt, AnyEvent) for
 * the scenario itself, and (AnyTime, lt3:lt, chirurgoInSala) for the location and event that
 * EnablingPDP.main predefines.
 */
public class JobsTest {

	/**
	 * A relative path, resolved against the working directory, so the tests expect to run from the
	 * module folder.
	 */
	private static final String RES = "src/test/resources/";
	private static final String SCENARIO = RES + "scenario";
	/**
	 * Tests look for this as a substring of an encoded or printed response rather than parsing the
	 * XML.
	 */
	private static final String PERMIT = "<Decision>Permit</Decision>";
	/** The access stage's result; the enabling stage's names the role instead. */
	private static final String ACCESS_RESULT = "<Result ResourceId=\"cartella1\">";

	/**
	 * Unlike Runnable, this lets the lambdas passed to printed and withConfig throw checked
	 * exceptions.
	 */
	private interface Job {
		void run() throws Exception;
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Testing.log and TestingSpace.log are static, so they are set once, before any test, to this
	 * class's log4j logger; simulatesScenario then finds the log line in the captured output.
	 */
	@BeforeClass
	public static void setLoggers() {
		Testing.log = TestingSpace.log = Logger.getLogger(JobsTest.class);
	}

	/**
	 * Runs both before and after each test, so locations loaded by processLocations and events
	 * created by commands cannot carry over into another test.
	 */
	@Before
	@After
	public void eraseSingletons() {
		LocationHandler.getInstance(0).erase();
		EventHandler.getInstance().erase();
	}

	/** Runs the job and returns what it printed on System.out. */
	private static String printed(Job job) throws Exception {
		// Keeps the real stream so that the finally block restores it even when the job throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on, so each println reaches the buffer before toString reads it.
		System.setOut(new PrintStream(buffer, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	private static String encoded(ResponseCtx response) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The Indenter sets the indentation that encode writes into the XML text.
		response.encode(buffer, new Indenter());
		return buffer.toString();
	}

	/** Runs the job with the -config configuration file, which lists config/policy. */
	private static void withConfig(Job job) throws Exception {
		// Cleared in finally, so PDPs built in later tests do not pick up this configuration file.
		System.setProperty("com.sun.xacml.PDPConfigFile", RES + "config/pdp.config");
		try {
			job.run();
		} finally {
			System.clearProperty("com.sun.xacml.PDPConfigFile");
		}
	}

	/** Deletes the named files a generator wrote into its fixed folder, and the folder if the test made it. */
	private static void remove(File dir, boolean made, List<String> names) {
		// Failed deletions are ignored, and the folder goes only if this test made it, so a folder
		// that already existed stays.
		for (String name : names)
			new File(dir, name).delete();
		if (made)
			dir.delete();
	}

	@Test
	public void simulatesScenario() throws Exception {
		String out = printed(() -> Testing.main(new String[] {SCENARIO}));
		// A verdict line has the form "--> Access granted. {for request: <date> <time> ...}", and
		// the regex keeps only the two tokens after "for request:", giving "--> Access granted.
		// <date> <time>".
		List<String> verdicts = out.lines().filter(l -> l.startsWith("-->"))
				.map(l -> l.replaceAll("\\{for request: (\\S+ \\S+).*", "$1")).toList();
		// in place and in time; in place at 20:00; at 10:00 after moving out of cardiologia
		assertEquals(List.of("--> Access granted. 18/12/2026 10:00", "--> Access denied. 18/12/2026 20:00",
				"--> Access denied. 18/12/2026 10:00"), verdicts);
		// The leading newline makes sure the log line starts its own line, in the layout set by
		// the log4j configuration.
		assertTrue("logged as log4j.properties says", out.contains("\nINFO  Created LocationType: tipo\n"));
	}

	@Test
	public void grantsTranslatedEventVisiblePrivilegeOnceTheEventIsRaised() throws Exception {
		File dir = tmp.getRoot();
		// The translator's output, together with the locations and commands written below, makes
		// this folder a scenario that Testing.main reads.
		Files.writeString(dir.toPath().resolve("description"),
				"role infermiere<> = ((write,farmaci,EventVisible(event:consegna))).\n"
				+ "(AnyTime, sala:lt, AnyEvent), enable infermiere<>\n");
		Policy_Translator.main(new String[] {dir + "/description"});
		Files.writeString(dir.toPath().resolve("locations"),
				"createType::sala\ncreateLocation::s1::sala::0,0;0,4;4,4;4,0;0,0\n");
		// The same request is issued before and after the consegna event is created, so the
		// assertion below shows that the event alone flips the verdict.
		String request = "requestAccess::Ada::infermiere::write::f1::null\n";
		Files.writeString(dir.toPath().resolve("commands"), "createDevice::Ada::1,1::infermiere()\n"
				+ "createResource::f1::1,2::farmaci\n" + request + "createEvent::0::consegna::null::null::2,2\n" + request);
		String out = printed(() -> Testing.main(new String[] {dir.getPath()}));
		// Splitting on " {" drops the request details and keeps only the verdict text.
		List<String> verdicts = out.lines().filter(l -> l.startsWith("-->")).map(l -> l.split(" \\{")[0]).toList();
		assertEquals(List.of("--> Access denied.", "--> Access granted."), verdicts);
	}

	@Test
	public void decidesRequestFile() throws Exception {
		// Fills the LocationHandler singleton with the scenario's locations before the policies
		// are evaluated.
		Testing.processLocations(SCENARIO + "/locations");
		AccessPDP pdp = new AccessPDP("accessPDP", new String[] {SCENARIO + "/policy"}, null,
				new EnablingPDP(new String[] {SCENARIO + "/enablingPolicy"}));
		String response = encoded(pdp.evaluate(RES + "requests/access.xml"));
		assertTrue(response, response.contains(ACCESS_RESULT) && response.contains(PERMIT));
	}

	@Test
	public void decidesWithDefaultConfiguration() throws Exception {
		withConfig(() -> {
			// config/enablingPolicy enables any role for the recipient "accessPDP" only
			AccessPDP pdp = new AccessPDP(new EnablingPDP(new String[] {RES + "config/enablingPolicy"}));
			String response = encoded(pdp.evaluate(RES + "config/request.xml"));
			assertTrue(response, response.contains(ACCESS_RESULT) && response.contains(PERMIT));
		});
	}

	@Test
	public void decidesEnablingRequest() throws Exception {
		// The first argument is the request file and the second is the enabling policy; main
		// prints the encoded response.
		String response = printed(() -> EnablingPDP.main(
				new String[] {RES + "requests/enabling.xml", SCENARIO + "/enablingPolicy"}));
		assertTrue(response, response.contains(PERMIT));
		assertTrue(response, response.contains("<Name>chirurgoInSala</Name>"));
		assertTrue(response, response.contains("<Name>lt3</Name>"));
	}

	@Test
	public void decidesEnablingRequestWithDefaultConfiguration() throws Exception {
		withConfig(() -> {
			String response = printed(() -> EnablingPDP.main(new String[] {"-config", RES + "config/request.xml"}));
			assertTrue(response, response.contains(PERMIT));
		});
	}

	@Test
	public void printsLocationDemo() throws Exception {
		// Splitting on \R accepts any line terminator.
		String[] lines = printed(() -> LocationHandler.main(new String[0])).split("\\R");
		assertEquals("a4", lines[0]);
		assertEquals("x-Tree", lines[1]);
		assertTrue(List.of(lines).contains("y-Tree"));
	}

	@Test
	public void runsEventDemoSilently() throws Exception {
		assertEquals("", printed(() -> EventHandler.main(new String[0])));
	}

	@Test
	public void generatesEnablingPolicies() throws Exception {
		// buildPolicies writes into this fixed folder. mkdirs returns false when the folder
		// already exists, so made tells remove whether to delete it.
		File dir = new File("/home/user/test/tempo_policy");
		boolean made = dir.mkdirs();
		// These are the 10000 names, enablingPolicy_0 to enablingPolicy_9999, that are checked and
		// then deleted.
		List<String> names = IntStream.range(0, 10000).mapToObj(i -> "enablingPolicy_" + i).toList();
		try {
			new TestingTime().buildPolicies();
			assertTrue(names.stream().allMatch(name -> new File(dir, name).isFile()));
			// the last one enables medico<cardiologia> inside the location cardiologia
			Testing.processLocations(SCENARIO + "/locations");
			EnablingPDP pdp = new EnablingPDP(new String[] {dir + "/enablingPolicy_9999"});
			String response = encoded(pdp.evaluate(RES + "requests/enabling.xml"));
			assertTrue(response, response.contains(PERMIT));
		} finally {
			remove(dir, made, names);
		}
	}

	@Test
	public void generatesManyRolesEnvironment() throws Exception {
		File dir = new File("/home/tester/test/tempo_rules");
		boolean made = dir.mkdirs();
		try {
			new TestingRules().createTestEnvironment1(4);
			// A split giving 5 pieces means 4 occurrences of "<Policy ", which matches the
			// argument 4; the next line counts "<Rule " in the same way.
			assertEquals(5, Files.readString(dir.toPath().resolve("policy")).split("<Policy ").length);
			assertEquals(5, Files.readString(dir.toPath().resolve("enablingPolicy")).split("<Rule ").length);
			String instructions = Files.readString(dir.toPath().resolve("istruzioni"));
			assertTrue(instructions, instructions.contains("requestAccess::Dr.House::role2::"));
			// the instructions, run as scenario commands among the scenario's locations, are granted
			Files.copy(new File(SCENARIO, "locations").toPath(), dir.toPath().resolve("locations"));
			Files.copy(dir.toPath().resolve("istruzioni"), dir.toPath().resolve("commands"));
			String out = printed(() -> Testing.main(new String[] {dir.getPath()}));
			assertTrue(out, out.contains("\n--> Access granted. {for request: "));
		} finally {
			remove(dir, made, List.of("policy", "enablingPolicy", "istruzioni", "locations", "commands"));
		}
	}

	@Test
	public void createsSpace() throws Exception {
		// createSpace writes this file into the working directory.
		File locations = new File("locations");
		try {
			TestingSpace.createSpace(5, 2);
			List<String> lines = Files.readAllLines(locations.toPath());
			assertEquals("createType::tipo", lines.get(0));
			// The 6 lines are the type line plus the 5 locations that the assertions after the
			// finally block count, 3 plus 2.
			assertEquals(6, lines.size());
			TestingSpace.processLocations(locations.getPath());
		} finally {
			locations.delete();
		}
		// 3 squares in the negative quadrant, 2 in the positive one, all with a vertex at the origin
		LocationHandler lh = LocationHandler.getInstance(0);
		assertEquals(3, lh.getLocationsContaining(new Coordinate(-0.5, -0.5)).size());
		assertEquals(2, lh.getLocationsContaining(new Coordinate(0.5, 0.5)).size());

		// the whole job, in its own JVM from a "testing" folder holding the example, as the README runs it
		File run = tmp.newFolder("testing");
		Files.copy(Path.of("testing/policies"), run.toPath().resolve("policies"));
		Files.copy(Path.of("testing/commands"), run.toPath().resolve("commands"));
		Policy_Translator.main(new String[] {run + "/policies"});
		// The child runs with the same classpath and uses the copied folder as its working
		// directory. Its output is discarded, so only the exit code and results_spazio are
		// checked.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), TestingSpace.class.getName()).directory(run)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, p.waitFor());
		List<String> results = Files.readAllLines(run.toPath().resolve("results_spazio"));
		assertEquals("Ld\tTot", results.get(0));
		// The 32 lines are the header plus 31 rows, and each row must be two tab-separated
		// integers.
		assertEquals(32, results.size());
		assertTrue(results.toString(), results.stream().skip(1).allMatch(row -> row.matches("\\d+\t\\d+")));
	}
}
