package com.prilaren.si.types;

/**
 * The base of the types that service code handles in its sandbox.
 */
public abstract class SandboxObject {
}
