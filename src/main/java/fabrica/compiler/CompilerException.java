package fabrica.compiler;

import org.w3c.dom.Element;

/**
 * A fault in the source data. Compiler.recurse prints the message with the file it was found in and
 * counts it as one error; the element, when given, is named in the message.
 */
public class CompilerException extends Exception {
	private static final long serialVersionUID = 1L;

	public CompilerException(String message) {
		super(message);
	}

	public CompilerException(String message, Element element) {
		super(message + " in <" + element.getTagName() + describe(element) + ">");
	}

	private static String describe(Element element) {
		String name = element.getAttribute("Name");
		return name.length() == 0 ? "" : " Name=\"" + name + "\"";
	}
}
