/*
 * Deprecated marker adding nothing beyond the BasePresenter contract.
 */
package cn.jalvetix.trainfinder.control;

@Deprecated
public interface LegacyControl extends BasePresenter {
}
