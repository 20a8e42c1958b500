/* Stands in for MjSip's org.zoolu.tools.Parser (not served by any registry): reads white-space separated words. */
package org.zoolu.tools;

public class Parser {

	String str;
	int index = 0;

	public Parser(String str) {
		this.str = str;
	}

	public Parser skipString() {
		getString();
		return this;
	}

	public String getString() {
		while (index < str.length() && Character.isWhitespace(str.charAt(index)))
			index++;
		int begin = index;
		while (index < str.length() && !Character.isWhitespace(str.charAt(index)))
			index++;
		return str.substring(begin, index);
	}
}
