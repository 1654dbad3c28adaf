/*
 * Supplies a cookie string and a web URL as plain strings.
 */
package cn.jalvetix.trainfinder.icontroller.train;

public interface IPayWebBankControl extends IControl {

	public String getCookieString();
	public String getWebUrl();
}
