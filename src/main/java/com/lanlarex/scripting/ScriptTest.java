/*
 * Runs a fixed list of expressions through one shared ExpressionEngine and Scope, and sets relay
 * outputs between checks so the relay expressions have known inputs. Each check parses, executes,
 * times both steps and compares the result with an expected value; a mismatch is printed and the
 * run continues.
 */
package com.lanlarex.scripting;

import com.lanlarex.tasker.tasks.Scope;
import com.dallelor.system.JANOS;

import java.io.IOException;

public class ScriptTest {
  private static final ExpressionEngine EXPRESSION_ENGINE = new ExpressionEngine();
  private static final Scope SCOPE = new Scope();

  private static void setDebug(final boolean debug) {
    EXPRESSION_ENGINE.setDebug(debug);
    SCOPE.setDebug(debug);
  }

  public static void main(String[] args) throws Exception {

    assertEquals("6 + 4 - 4 * 2", 2);
    assertEquals("6 * 4 - 4 * 2", 16);
    assertEquals("6 * (6 - 4) * 2", 24);
    assertEquals("temp[1].f > 60", true);

    // Mask 0xF touches channels 1 to 4, and state 0 turns them all off.
    setOutputs(0, 0xF);
    setOutputs(1, 1);
    assertEquals("rout[1].state == 1", true);
    assertEquals("rout[1].state != 0", true);

    assertEquals("rout[1].state == 1 && true", true);

    // Only channel 2 changes; channel 1 stays on from the call above.
    setOutputs(2, 2);
    assertEquals("rout[1].state == 1 && rout[2].state == 1", true);
    assertEquals("(rout[1].state == 1 || rout[2].state == 1) == true", true);

    setDebug(false);
    setOutputs(0, 0xF);
    assertEquals("rout[1].state != 1 && rout[2].state == 0", true);

    setOutputs(2, 2);
    assertEquals("rout[1].state != 0 || rout[2].state != 0", true);

    assertEquals("(rout[1].state == 1 && rout[2].state == 1) || true", true);

    setDebug(false);
    setOutputs(1, 1);
    assertEquals("(rout[1].state == 1 && rout[2].state == 1) || (rout[3].state == 1 && rout[4].state == 1)", true);

    // 12 is binary 1100: channels 3 and 4 on, 1 and 2 off.
    setOutputs(12, 0xF);
    assertEquals("(rout[1].state == 1 && rout[2].state == 1) || (rout[3].state == 1 && rout[4].state == 1)", true);

    setOutputs(0xA, 0xF);
    assertEquals("(rout[1].state == 1 || rout[2].state == 1) && (rout[3].state == 1 || rout[4].state == 1)", true);

    setOutputs(0, 0xF);
  }

  /**
   * Bit i of bitsMask selects relay index i, printed as channel i + 1, and the same bit of
   * statesMask gives its state. The loop stops after 16 bits or when no selected bits remain. For
   * example, setOutputs(0xA, 0xF) turns channels 2 and 4 on and channels 1 and 3 off.
   */
  private static void setOutputs(int statesMask, int bitsMask) throws IOException {
    for (int i = 0; i < 16 && 0 != bitsMask; bitsMask >>= 1, i++) {
      if (1 == (bitsMask & 1)) {
        final boolean channelState = 1 == (statesMask & 1);
        System.out.println(String.format("set output %d %s", i + 1, channelState ? "ON" : "OFF"));
        JANOS.setOutputRelay(i, channelState);
      }

      statesMask >>= 1;
    }
  }

  /**
   * Uses equals, so an Integer expectation matches only an Integer result: 2 does not equal 2.0. A
   * mismatch, a null result at getClass and any parse error all end in the catch, which prints the
   * trace and returns.
   */
  private static void assertEquals(String script, Object expectedResult) {
    try {
      System.out.println("\r\n\r\nscript:\r\n" + script);

      long startParse = System.currentTimeMillis();
      EXPRESSION_ENGINE.parse(script);
      long elapsedParse = System.currentTimeMillis() - startParse;
      System.out.println(String.format("  elapsed parse %d", elapsedParse));

      long startExecute = System.currentTimeMillis();
      final Object result = EXPRESSION_ENGINE.execute(SCOPE);
      long elapsedExecute = System.currentTimeMillis() - startExecute;
      System.out.println("result = " + result);
      System.out.println(String.format("  elapsed execute %d", elapsedExecute));

      long elapsedTotal = elapsedParse + elapsedExecute;
      System.out.println(String.format("  total elapsed %d", elapsedTotal));

      System.out.println("result = " + result.getClass());
      System.out.println("expectedResult = " + expectedResult.getClass());

      if (!expectedResult.equals(result)) {
        throw new RuntimeException(String.format("The script %s does not result to %s", script, String.valueOf(expectedResult)));
      }
      System.out.println("");
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }
}
