/*
 * Marker type that adds no methods beyond those of IControlBack.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

public interface IPayWebBankControlBack extends IControlBack {
}
