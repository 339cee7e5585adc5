package com.nortanor.carrental.parse;

/**
 * Turns the text of a server answer into its result object.
 */
public abstract class BaseParser<T> {

	public abstract T parseObject(String data);
}
