package cn.jalvetix.trainfinder.model.parser.adapter;

/**
 * Base of the parse results: the reply's result code and its error text, as the server sent them.
 */
public class DefaultBasicAdapter {

	private String code;
	private String errorDescription;

	public DefaultBasicAdapter() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
