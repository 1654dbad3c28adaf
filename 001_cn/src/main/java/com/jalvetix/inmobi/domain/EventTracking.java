package com.jalvetix.inmobi.domain;

/**
 * Plain holder of four SubEventTracking references. Each starts null, and setters store the passed
 * reference directly, so later changes to that object show through the getters.
 */
public class EventTracking {
	
	private SubEventTracking _1;
	private SubEventTracking _120;
	private SubEventTracking _18;
	private SubEventTracking _8;
	/**
	 * @return the _1
	 */
	public SubEventTracking get_1() {
		return _1;
	}
	/**
	 * @param _1 the _1 to set
	 */
	public void set_1(SubEventTracking _1) {
		this._1 = _1;
	}
	/**
	 * @return the _120
	 */
	public SubEventTracking get_120() {
		return _120;
	}
	/**
	 * @param _120 the _120 to set
	 */
	public void set_120(SubEventTracking _120) {
		this._120 = _120;
	}
	/**
	 * @return the _18
	 */
	public SubEventTracking get_18() {
		return _18;
	}
	/**
	 * @param _18 the _18 to set
	 */
	public void set_18(SubEventTracking _18) {
		this._18 = _18;
	}
	/**
	 * @return the _8
	 */
	public SubEventTracking get_8() {
		return _8;
	}
	/**
	 * @param _8 the _8 to set
	 */
	public void set_8(SubEventTracking _8) {
		this._8 = _8;
	}
	
	
	
}
