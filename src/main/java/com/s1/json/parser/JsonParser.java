/*
 * The same Gson mapping as the core JsonMapper, reached through the parser package.
 */
package com.s1.json.parser;

public class JsonParser extends com.s1.json.core.JsonMapper {}
