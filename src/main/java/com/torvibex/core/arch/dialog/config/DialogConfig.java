/*
 * An empty class that holds no fields or methods.
 */
package com.torvibex.core.arch.dialog.config;

public class DialogConfig {}
