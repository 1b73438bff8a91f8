package com.github.obsano.easycli;

/**
 * ArgumentParserException - Exception to be thrown when ArgumentParser encounters error during usage.
 */
public class ArgumentParserException extends RuntimeException {
	/**
	 * Unchecked, so callers of parse() need not declare it. The message is the text shown for the
	 * failure.
	 */
	public ArgumentParserException(final String message) {
		super(message);
	}
}
