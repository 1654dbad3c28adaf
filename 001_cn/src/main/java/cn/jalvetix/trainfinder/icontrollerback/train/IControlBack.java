/*
 * Empty base type that each callback interface in this document extends.
 */
package cn.jalvetix.trainfinder.icontrollerback.train;

public interface IControlBack {
}
