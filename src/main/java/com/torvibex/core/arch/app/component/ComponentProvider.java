/*
 * An empty class that holds no members, state or behavior.
 */
package com.torvibex.core.arch.app.component;

public class ComponentProvider {}
