package cn.jalvetix.trainfinder.item;

import com.jalvetix.train12306.response.QueryPassengersResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Order and insurance details kept together so one object can be serialized and handed on whole.
 * Unset strings stay null and unset numbers stay 0.
 */
public class InsuranceInfo implements Serializable{
	/**
	 * Fixed so that stored or passed instances still read back after fields are added, as long as
	 * the existing fields keep their names and types.
	 */
	private static final long serialVersionUID = 1L;	
	private String startTime;
	private String orderSn;
	private String carClass;
	private String trainNumber;
	private String startCity;
	private String arrivalCity;	
	/**
	 * Serializing this object also writes every list element, so PassengerInfo must be
	 * Serializable too.
	 */
	private ArrayList<QueryPassengersResponse.PassengerInfo> passengers;
	private String productId;
	private double productprice;
	private int buytime;
	private int productcopies;
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	/**
	 * @return the passengers
	 */
	public ArrayList<QueryPassengersResponse.PassengerInfo> getPassengers() {
		// Returns the stored list itself, so changes by the caller show up here.
		return passengers;
	}
	/**
	 * @param passengers the passengers to set
	 */
	public void setPassengers(ArrayList<QueryPassengersResponse.PassengerInfo> passengers) {
		// Keeps the caller's list reference without copying it, and null is accepted.
		this.passengers = passengers;
	}
	/**
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}
	/**
	 * @param productId the productId to set
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * @return the price
	 */
	public double getProductprice() {
		return productprice;
	}
	/**
	 * @param productprice the price to set
	 */
	public void setProductprice(double productprice) {
		this.productprice = productprice;
	}
	/**
	 * @return the buytime
	 */
	public int getBuytime() {
		return buytime;
	}
	/**
	 * @param buytime the buytime to set
	 */
	public void setBuytime(int buytime) {
		this.buytime = buytime;
	}
	/**
	 * @return the productcopies
	 */
	public int getProductcopies() {
		return productcopies;
	}
	/**
	 * @param productcopies the productcopies to set
	 */
	public void setProductcopies(int productcopies) {
		this.productcopies = productcopies;
	}
	/**
	 * @return the orderSn
	 */
	public String getOrderSn() {
		return orderSn;
	}
	/**
	 * @param orderSn the orderSn to set
	 */
	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}
	/**
	 * @return the carClass
	 */
	public String getCarClass() {
		return carClass;
	}
	/**
	 * @param carClass the carClass to set
	 */
	public void setCarClass(String carClass) {
		this.carClass = carClass;
	}
	/**
	 * @return the trainNumber
	 */
	public String getTrainNumber() {
		return trainNumber;
	}
	/**
	 * @param trainNumber the trainNumber to set
	 */
	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}
	/**
	 * @return the startCity
	 */
	public String getStartCity() {
		return startCity;
	}
	/**
	 * @param startCity the startCity to set
	 */
	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}
	/**
	 * @return the arrivalCity
	 */
	public String getArrivalCity() {
		return arrivalCity;
	}
	/**
	 * @param arrivalCity the arrivalCity to set
	 */
	public void setArrivalCity(String arrivalCity) {
		this.arrivalCity = arrivalCity;
	}	
	
}
