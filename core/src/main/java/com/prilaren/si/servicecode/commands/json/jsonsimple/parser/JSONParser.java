/*
 * Wraps json-simple's parser with a ContainerFactory, so every object in the parsed text, nested
 * ones included, comes back as the SDK's JSONObject. Arrays stay json-simple's JSONArray.
 */
package com.prilaren.si.servicecode.commands.json.jsonsimple.parser;

import com.prilaren.si.servicecode.commands.json.jsonsimple.JSONObject;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.ParseException;

import java.util.List;
import java.util.Map;

/**
 * Parses with json-simple, giving the SDK's JSONObject for every object in the text.
 */
public class JSONParser {

    /**
     * Holds no state, so one shared factory serves every instance.
     */
    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new JSONObject();
        }

        @Override
        public List creatArrayContainer() {
            // null keeps json-simple's own JSONArray.
            return null;
        }
    };

    private final org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();

    /**
     * Gives a JSONObject, a JSONArray, or a bare String, Number, Boolean or null at the top level;
     * malformed text throws ParseException.
     */
    public Object parse(String s) throws ParseException {
        return parser.parse(s, CONTAINERS);
    }
}
