/*
 * Exercises ExpressionEngine and TextReplacer against a prepared janos.dir that holds a registry,
 * one external temperature module and an inputs file, all read by ExternalDeviceMap.start before
 * each test. The run helper parses and executes each script on a Scope. The tests cover statement
 * separation, precedence, literals, $$ globals shared across scopes, module references, signal
 * names and parse errors. ScriptTest.main's console output is also scanned for failures.
 */
package com.lanlarex.scripting;

import com.lanlarex.janoslib.externalmodules.ExternalDeviceMap;
import com.lanlarex.scripting.exceptions.ScriptParserException;
import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.signals.SignalProfile;
import com.lanlarex.tasker.signals.SignalProfilesCollection;
import com.lanlarex.tasker.tasks.Scope;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.time.Duration;
import java.util.Json;

import static org.junit.jupiter.api.Assertions.*;

class ExpressionEngineTest {
	@TempDir
	Path dir;

	@BeforeEach
	void device() throws Exception {
		// The registry maps the Type28 module at order 1 to the device id whose externals file
		// holds its reading, so temp[1] in later tests resolves through this entry.
		System.setProperty("janos.dir", dir.toString());
		Files.writeString(dir.resolve("registry"),
				"Externals/DeviceOrder/Type28_1=5A0000012F4B1C28\nExternals/$present=5A0000012F4B1C28\n");
		Files.createDirectories(dir.resolve("externals"));
		Files.writeString(dir.resolve("externals/5A0000012F4B1C28"), "6801"); // 22.5 C, 72.5 F
		Files.writeString(dir.resolve("inputs"), "2"); // input 2 on
		ExternalDeviceMap.start();
	}

	/**
	 * Each call builds a new engine, so only the Scope and $$ globals carry state from one script
	 * to the next.
	 */
	private static Object run(String script, Scope scope) throws Exception {
		ExpressionEngine engine = new ExpressionEngine();
		engine.parse(script);
		return engine.execute(scope);
	}

	@Test
	void scriptTestCasesAllPass() throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(captured, true);
		// ScriptTest reports on both standard output and standard error; both are captured, and
		// both are restored in finally even if main throws.
		System.setOut(capture);
		System.setErr(capture);
		try {
			ScriptTest.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String text = captured.toString();
		assertFalse(text.contains("does not result"), text);
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one equals
		// the number of "expectedResult = " occurrences, which must be 15.
		assertEquals(15, text.split("expectedResult = ", -1).length - 1, text);
	}

	@Test
	void statementsEndAtSemicolons() {
		Scope scope = new Scope();
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// A script ending in a statement without a value returns null, yet y stays in the
			// scope for the next run to read.
			assertNull(run("x = 2; y = x * 3; print(y);", scope));
			assertEquals(6, scope.getVariable("y"));
			assertEquals(6, run("y;", scope));
			assertEquals(5, run("5", scope));
			assertNull(run("", scope));
		});
	}

	@Test
	void operatorsAndLiterals() throws Exception {
		Scope scope = new Scope();
		assertEquals(true, run("1 + 2 * 3 == 7 && TRUE", scope));
		assertEquals(true, run("3 >= 3 && 2 <= 1 || 1 != 2", scope));
		// Multiplication binds first: 6 - 20 + 1 = -13.
		assertEquals(-13, run("2 * 3 - 4 * 5 + 1", scope));
		assertEquals(10, run("(5) * 2", scope));
		assertEquals(true, run("'a' != 'b' && 'a' != \"a\" == false", scope));
		// A double operand makes the product the Double 5.0, not the Integer 5.
		assertEquals(5.0, run("2.5 * 2", scope));
		assertEquals(true, run("\"a b\" == 'a b'", scope));
		assertNull(run("null", scope));
	}

	@Test
	void globalVariablesCrossScopes() throws Exception {
		run("$$count = 4;", new Scope());
		assertEquals(5, run("$$count + 1", new Scope()));
	}

	@Test
	void absentModuleGivesErrorValue() {
		Scope scope = new Scope();
		// Module 1 is the configured Type28 and reads 72.50 F; module 3 has no entry and renders
		// as null without failing the rest of the replacement.
		assertEquals("72.50 null", TextReplacer.replace("{{temp[1].f}} {{temp[3].f}}", scope));
	}

	@Test
	void signalNamesReadTheirDevices() throws Exception {
		SignalProfilesCollection signals = new SignalProfilesCollection();
		signals.put(new SignalProfile(new Json(
				"{\"Name\": \"Door\", \"SelectedDevice\": \"DIN\", \"SelectedDeviceChannel\": 2, \"SelectedDeviceVariable\": \"State\"}")));
		signals.put(new SignalProfile(new Json(
				"{\"Name\": \"Room\", \"SelectedDevice\": \"Type28\", \"SelectedDeviceChannel\": 1, \"SelectedDeviceVariable\": \"f\"}")));
		try {
			// Door reads DIN channel 2, which the inputs file sets on; Room reads the module's f
			// value of 72.5, which lies between 72 and 73. The script writes door while the
			// profile's name is Door.
			assertEquals(true, run("door == 1 && Room > 72 && Room < 73", new Scope()));
		} finally {
			// The two profiles are cleared in finally, even when the assertion fails.
			signals.clear();
		}
	}

	@Test
	void parseErrors() {
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// Each script must throw within the 10 s limit, which also catches a parser that loops
			// on bad input.
			for (String script : new String[] { "print(x) y", "rout[a].state == 1", "x = 1 )", "5 ) 6", "set" }) {
				assertThrows(ScriptParserException.class, () -> run(script, new Scope()), script);
			}
		});
		// An unterminated quote fails with java.text.ParseException rather than
		// ScriptParserException.
		assertThrows(ParseException.class, () -> run("'open", new Scope()));
	}
}
