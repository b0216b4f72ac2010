/*
 * Records one SAX parse problem, copying its message, line and column at construction along with a
 * Type, so the values stay fixed once the exception is gone. Messages sort by their type's
 * severity number, and isError separates both error kinds from warnings.
 */
package de.brinovo.kmlparser;

import org.xml.sax.SAXParseException;

public class XmlParsingMessage implements Comparable<XmlParsingMessage> {

	public enum Type {
		/**
		 * compareTo uses these severity numbers, not declaration order, so sorting by ordinal
		 * would give a different order.
		 */
		ERROR(2), FATAL_ERROR(1), WARNING(3);

		private int severity = 3;

		Type(int severity) {
			this.severity = severity;
		}

		public int getSeverity() {
			return severity;
		}
	}

	private final int columnNumber;
	private final int lineNumber;
	private final String message;
	private final Type type;

	public XmlParsingMessage(Type type, SAXParseException exception) {
		this.type = type;
		this.message = exception.getMessage();
		this.lineNumber = exception.getLineNumber();
		this.columnNumber = exception.getColumnNumber();
	}

	@Override
	public int compareTo(XmlParsingMessage other) {	
		/* Orders by severity value: fatal errors first, then errors, then warnings */
		if (other != null && other.getType() != null) {
			return Integer.valueOf(getType().getSeverity()).compareTo(Integer.valueOf(other.getType().getSeverity()));
		}
		
		// A null other, or one without a type, gets -1, placing this message before it.
		return -1;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public String getMessage() {
		return message;
	}

	public Type getType() {
		return type;
	}
	
	public boolean isError() {
		return type == Type.ERROR || type == Type.FATAL_ERROR;
	}
}
