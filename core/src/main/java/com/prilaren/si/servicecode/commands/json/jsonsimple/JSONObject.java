package com.prilaren.si.servicecode.commands.json.jsonsimple;

/**
 * The SDK's JSON object: json-simple's, under the SDK's own name.
 */
public class JSONObject extends org.json.simple.JSONObject {
}
