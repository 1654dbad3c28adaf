// Stand-in for the Alipay SDK result checker (not available here): reads success="true" from the pay result.
package cn.jalvetix.common.alipay;

public class ResultChecker {

	private final String result;

	public ResultChecker(String result) {
		this.result = result;
	}

	public String getSuccess() {
		return result != null && result.contains("success=\"true\"") ? "true" : "false";
	}
}
