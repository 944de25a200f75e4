/*
 * An empty class with no members of its own.
 */
package com.torvibex.core.arch.model.data;

public class BaseModel {}
