/*
 * fromJSONString is an instance method, so it needs an object to call it on.
 */
package com.prilaren.si.types;

/**
 * A type with a JSON form that it writes and reads back.
 */
public interface JSONAware {

    String toJSONString();

    JSONAware fromJSONString(String jsonString);
}
