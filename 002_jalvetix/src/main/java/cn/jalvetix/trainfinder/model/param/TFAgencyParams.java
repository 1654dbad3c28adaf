package cn.jalvetix.trainfinder.model.param;

/**
 * 查询附近代售点：纬度、经度和半径（米）。
 */
public class TFAgencyParams extends TFIkaParams {

	public TFAgencyParams(String lat, String lng, String radius) {
		setParam("uri", "/client/agencies");
		setParam("lat", lat);
		setParam("lng", lng);
		setParam("radius", radius);
	}
}
