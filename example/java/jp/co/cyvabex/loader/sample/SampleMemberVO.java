/*
 * Carries one sample_member row between SampleLoader.update and SimpleDao. @BindTable names the
 * table and each @BindField names the column of its field, matching the columns SampleLoader
 * creates; the table's id column has no field here.
 */
package jp.co.cyvabex.loader.sample;

import java.math.BigDecimal;
import java.sql.Date;

import jp.co.cyvabex.loader.db.annotation.BindField;
import jp.co.cyvabex.loader.db.annotation.BindKeyField;
import jp.co.cyvabex.loader.db.annotation.BindTable;

/**
 * サンプル会員テーブル（sample_member）の VO
 */
@BindTable("sample_member")
public class SampleMemberVO {

	@BindKeyField
	@BindField("code")
	private String code;

	@BindField("name")
	private String name;

	@BindField("age")
	private BigDecimal age;

	@BindField("email")
	private String email;

	@BindField("birth_date")
	private Date birthDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getAge() {
		return age;
	}

	public void setAge(BigDecimal age) {
		this.age = age;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}
}
