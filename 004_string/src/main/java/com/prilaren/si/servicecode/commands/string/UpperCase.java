/*
 * Upper-cases a string, given directly or through a sandbox variable, and stores the result in the
 * variable named by the first parameter.
 */
package com.prilaren.si.servicecode.commands.string;

import com.prilaren.si.servicecode.Command;
import com.prilaren.si.servicecode.Sandbox;
import com.prilaren.si.servicecode.VarAddress;

public class UpperCase implements Command {

	public static final String COMMAND_ID="string.upperCase";

	@Override
	public String getID() {
		return COMMAND_ID;
	}


	@Override
	public void execute(Sandbox environment, Object[] parameters) throws Exception {
		// Checked only when assertions are enabled.
		assert (parameters.length == 2 && parameters[0] instanceof VarAddress);

		VarAddress resultVar = (VarAddress) parameters[0];
		Object sourceStringObj = parameters[1];
		if (sourceStringObj instanceof VarAddress) {
			sourceStringObj = environment.getVariable((VarAddress) sourceStringObj);
		}

		if (!(sourceStringObj instanceof String)) {
			throw new IllegalArgumentException("command: string.upperCase parameter sourceString is not from type String!");
		}

		String sourceString = (String) sourceStringObj;

		// Uses the JVM's default locale, so results for some letters, such as i, vary with that
		// locale.
		String resultString = sourceString.toUpperCase();

		environment.setVariable(resultVar, resultString);
	}
}
