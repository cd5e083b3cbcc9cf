/*
 * The same Gson mapping as the core JsonMapper, under another package and name.
 */
package com.s1.json.mapper;

public class JsonMapper extends com.s1.json.core.JsonMapper {}
