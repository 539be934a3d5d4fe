/*
 * Copies a slice of a source string into a sandbox result variable. Parameters are the result
 * VarAddress, the source, a start index and an optional end index. Values passed as a VarAddress
 * are resolved from the sandbox first, overwriting the array entries.
 */
package com.prilaren.si.servicecode.commands.string;

import com.prilaren.si.servicecode.Command;
import com.prilaren.si.servicecode.Sandbox;
import com.prilaren.si.servicecode.VarAddress;

public class Substring implements Command {

	public static final String COMMAND_ID="string.substring";

	@Override
	public String getID() {
		return COMMAND_ID;
	}


	@Override
	public void execute(Sandbox environment, Object[] parameters) throws Exception {

		// Enforced only when assertions are enabled.
		assert (parameters.length >= 3 && parameters.length <= 4 && parameters[0] instanceof VarAddress);

		VarAddress resultVar=(VarAddress) parameters[0];

		for (int i=1; i<parameters.length; i++) {
			if (parameters[i] instanceof VarAddress) {
				parameters[i]= environment.getVariable((VarAddress) parameters[i]);
			}
		}

		if (! (parameters[1] instanceof String)) {
			throw new IllegalArgumentException("command: string.substring parameter sourceString is not from type String!");
		}
		if (! (parameters[2] instanceof Number)) {
			throw new IllegalArgumentException("command: string.substring parameter startIdx is not from type Number!");
		}


		String sourceString = (String) parameters[1];
		// intValue truncates, so 2.9 becomes 2.
		int startIdx        = ((Number) parameters[2]).intValue();

		int endIdx = sourceString.length();
		if (parameters.length >= 4) {
			if (!(parameters[3] instanceof Number)) {
				throw new IllegalArgumentException("command: string.substring parameter length is not from type Number!");
			}
			// Used as the exclusive end index: "hello", 1, 3 gives "el", and without it "hello", 1
			// gives "ello".
			endIdx   = ((Number) parameters[3]).intValue();
			if (endIdx > sourceString.length()) {
				throw new IllegalArgumentException("command: string.substring parameter endIdx > sourceString_length!");
			}
		}

		// A negative start, or a start beyond the end, makes String.substring throw.
		String substr = sourceString.substring(startIdx, endIdx);

		environment.setVariable(resultVar, substr);
	}
}
