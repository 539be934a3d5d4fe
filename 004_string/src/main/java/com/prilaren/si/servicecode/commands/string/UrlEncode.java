/*
 * Form-URL-encodes a string using UTF-8, given directly or through a sandbox variable, and stores
 * the result in the variable named by the first parameter.
 */
package com.prilaren.si.servicecode.commands.string;

import com.prilaren.si.servicecode.Command;
import com.prilaren.si.servicecode.Sandbox;
import com.prilaren.si.servicecode.VarAddress;

import java.net.URLEncoder;

public class UrlEncode implements Command {
    public static final String COMMAND_ID="string.urlEncode";

    @Override
    public String getID() {
        return COMMAND_ID;
    }


    @Override
    public void execute(Sandbox environment, Object[] parameters) throws Exception {
        // Checked only when assertions are enabled.
        assert (parameters.length == 2 && parameters[0] instanceof VarAddress);

        VarAddress resultVar=(VarAddress) parameters[0];

        if (parameters[1] instanceof VarAddress) {
            parameters[1] = environment.getVariable((VarAddress) parameters[1]);
        }

        if (! (parameters[1] instanceof String)) {
            throw new IllegalArgumentException("command: string.urlEncode parameter sourceString is not from type String!");
        }

        String sourceString = (String) parameters[1];

        // Letters, digits and . - * _ stay as they are. A space becomes + and other characters
        // become %XX bytes, so "a b&c" yields "a+b%26c".
        String result = URLEncoder.encode(sourceString, "UTF-8");

        environment.setVariable(resultVar, result);
    }
}
