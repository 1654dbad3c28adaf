package cn.jalvetix.common.util;

/**
 * Given to the scripts as "stationUtil" by TrainJsEngine. The scripts' own calls on it are added
 * with the scripts that make them.
 */
public class TrainFinderStationUtil {

}
