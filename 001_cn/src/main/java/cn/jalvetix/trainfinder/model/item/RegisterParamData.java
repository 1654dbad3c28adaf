package cn.jalvetix.trainfinder.model.item;

/**
 * The fields of the railway account registration form (students also fill in the school part).
 */
public class RegisterParamData {
	public String loginName;
	public String password;
	public String password_confirm;
	public String v_password;
	public String v_password_confirm;
	public String realName;
	public String gender;
	public String cert_type;
	public String cert_number;
	public String moblie_no;
	public String email;
	public String passenger_type;
	public String born_date;
	public String verify_code;
	public boolean is_student;
	public String school_province_code;
	public String school_name;
	public String school_code;
	public String department_name;
	public String school_class_name;
	public String student_id;
	public String school_system;
	public String enter_year;
	public String card_number;
	public String station_from_name;
	public String station_from_code;
	public String station_to_name;
	public String station_to_code;
}
