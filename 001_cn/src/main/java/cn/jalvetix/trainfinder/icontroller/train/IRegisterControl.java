/*
 * Registration actions: init, refresh a verify code, look up schools and cities by province, check
 * the email, and submit a RegisterParamData.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import cn.jalvetix.trainfinder.model.item.RegisterParamData;

public interface IRegisterControl extends IControl {

	public abstract void initRegister();

	public abstract void refreshVerifyCode();

	public abstract void getSchoolByProvince(String province);

	public abstract void getAllCity(String province);

	public abstract void checkEmail();

	public abstract void submitRegister(RegisterParamData registerData);

}
