/*
 * Runs the string commands in a Sandbox and reads what they wrote at the result variable.
 * Parameters come in one order: first the VarAddress to write, then each input as a literal or as
 * a VarAddress whose variable holds it. The tests pin down the command ID, Substring's optional
 * end and its rounding of start, form-style URL encoding in UTF-8, and the
 * IllegalArgumentException thrown for an input of the wrong kind.
 */
package com.prilaren.si.servicecode.commands.string;

import com.prilaren.si.servicecode.Command;
import com.prilaren.si.servicecode.Sandbox;
import com.prilaren.si.servicecode.VarAddress;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class StringCommandsTest {

    /**
     * An instance field, so JUnit's new instance per test gives each test an empty sandbox.
     */
    private final Sandbox sandbox = new Sandbox();
    private final VarAddress result = new VarAddress("result");
    private final VarAddress source = new VarAddress("source");

    /**
     * Returns what the command stored at result, or null if it stored nothing there.
     */
    private Object run(Command command, Object... parameters) throws Exception {
        command.execute(sandbox, parameters);
        return sandbox.getVariable(result);
    }

    @Test
    public void upperCaseTakesValueOrVariable() throws Exception {
        assertEquals("string.upperCase", new UpperCase().getID());
        assertEquals("ABC", run(new UpperCase(), result, "abc"));
        sandbox.setVariable(source, "xyz");
        assertEquals("XYZ", run(new UpperCase(), result, source));
    }

    @Test
    public void substringCutsBetweenStartAndEnd() throws Exception {
        // Start is inclusive and end is exclusive: from 1 to 4 of abcdef gives bcd.
        assertEquals("bcd", run(new Substring(), result, "abcdef", 1, 4));
        sandbox.setVariable(source, "abcdef");
        // A start of 2.7 acts as 2, and with no end given the cut runs to the end of the string,
        // giving cdef.
        sandbox.setVariable(new VarAddress("start"), 2.7);
        assertEquals("cdef", run(new Substring(), result, source, new VarAddress("start")));
    }

    @Test
    public void urlEncodeAndDecodeAreFormEncoding() throws Exception {
        // A space becomes +, & becomes %26 and é becomes its two UTF-8 bytes.
        assertEquals("a+b%26c%C3%A9", run(new UrlEncode(), result, "a b&cé"));
        sandbox.setVariable(source, "a+b%26c%C3%A9");
        assertEquals("a b&cé", run(new UrlDecode(), result, source));
    }

    @Test
    public void wrongParametersAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> run(new UpperCase(), result, 42));
        // source was never set in this test, so its variable is null and is refused.
        assertThrows(IllegalArgumentException.class, () -> run(new UrlEncode(), result, source));
        // Start must be a number, not the text "1".
        assertThrows(IllegalArgumentException.class, () -> run(new Substring(), result, "abc", "1"));
        // An end of 4 lies past the length 3, so it is refused.
        assertThrows(IllegalArgumentException.class, () -> run(new Substring(), result, "abc", 0, 4));
    }
}
