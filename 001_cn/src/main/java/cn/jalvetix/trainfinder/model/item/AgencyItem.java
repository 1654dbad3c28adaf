package cn.jalvetix.trainfinder.model.item;

/**
 * A ticket agency: name, address, opening hours, position, and its distance (distanceD in metres for sorting, distanceS as shown).
 */
public class AgencyItem extends Item {
	public String name;
	public String address;
	public String wkhours;
	public String lat;
	public String lng;
	public String distanceS;
	public double distanceD;
}
