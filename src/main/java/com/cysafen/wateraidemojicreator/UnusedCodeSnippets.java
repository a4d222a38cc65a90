/*
 * Declares an empty public class with no fields or methods.
 */
package com.cysafen.wateraidemojicreator;

public class UnusedCodeSnippets {}
