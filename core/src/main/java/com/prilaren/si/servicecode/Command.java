/*
 * The sandbox is passed to execute, which reads and writes variables through it.
 */
package com.prilaren.si.servicecode;

/**
 * One command of the service-code sandbox, known by its ID.
 */
public interface Command {

    String getID();

    void execute(Sandbox environment, Object[] parameters) throws Exception;
}
