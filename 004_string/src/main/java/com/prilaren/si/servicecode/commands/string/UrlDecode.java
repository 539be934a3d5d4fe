/*
 * Decodes a form-URL-encoded string as UTF-8, given directly or through a sandbox variable, and
 * stores the text in the result variable.
 */
package com.prilaren.si.servicecode.commands.string;

import com.prilaren.si.servicecode.Command;
import com.prilaren.si.servicecode.Sandbox;
import com.prilaren.si.servicecode.VarAddress;

import java.net.URLDecoder;

public class UrlDecode implements Command {

	public static final String COMMAND_ID="string.urlDecode";

	@Override
	public String getID() {
		return COMMAND_ID;
	}


	@Override
	public void execute(Sandbox environment, Object[] parameters) throws Exception {

		assert (parameters.length == 2 && parameters[0] instanceof VarAddress);

		VarAddress resultVar=(VarAddress) parameters[0];

		if (parameters[1] instanceof VarAddress) {
			// Overwrites the caller's array entry with the resolved value.
			parameters[1] = environment.getVariable((VarAddress) parameters[1]);
		}

		if (! (parameters[1] instanceof String)) {
			throw new IllegalArgumentException("command: string.urlDecode parameter sourceString is not from type String!");
		}

		String sourceString = (String) parameters[1];

		// Plus signs become spaces and %XX escapes become bytes, so "a+b%21" yields "a b!". An
		// incomplete escape throws IllegalArgumentException.
		String result = URLDecoder.decode(sourceString, "UTF-8");

		environment.setVariable(resultVar, result);
	}
}
