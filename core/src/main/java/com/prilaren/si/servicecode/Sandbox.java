/*
 * Keeps variables in a HashMap keyed by name, so two VarAddress objects with the same name reach
 * the same variable.
 */
package com.prilaren.si.servicecode;

import java.util.HashMap;
import java.util.Map;

/**
 * The environment that commands run in: its variables, by the name of their address.
 */
public class Sandbox {

    private final Map<String, Object> variables = new HashMap<>();

    /**
     * Gives null for a variable that was never set.
     */
    public Object getVariable(VarAddress address) {
        return variables.get(address.getName());
    }

    public void setVariable(VarAddress address, Object value) {
        // Setting the same name again replaces its value; a null value can be stored.
        variables.put(address.getName(), value);
    }
}
