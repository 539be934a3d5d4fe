/*
 * Sandbox keys variables by this name, because VarAddress does not override equals.
 */
package com.prilaren.si.servicecode;

/**
 * The address of one sandbox variable: its name.
 */
public class VarAddress {

    private final String name;

    public VarAddress(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
