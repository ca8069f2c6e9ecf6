/*
 * Records one address's response-time and download-length measurements as an ORMLite table with a
 * generated id. The sum and count fields have no @DatabaseField, so they live in memory only; the
 * stored columns are the min, max, avg and success-rate values.
 */
package com.meltara.zhwj.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class HttpResult implements Serializable {
	
	private static final long serialVersionUID = 7798562084237221321L;

	@DatabaseField(generatedId = true)
	public Integer id;
	
	@DatabaseField
	public int resultId;
	
	@DatabaseField
	public long time;
	
	@DatabaseField
	public String name;
	
	@DatabaseField
	public String address;
	
	@DatabaseField
	public long minResponseTime;
	
	@DatabaseField
	public long maxResponseTime;
	
	@DatabaseField
	public long avgResponseTime;
	
	@DatabaseField
	public float responseSuccessRate;
	
	public long sumResponseTime;

	public int sumResponseCount;
	
	public int responseSuccessCount;
	
	@DatabaseField
	public long minDownloadLength;
	
	@DatabaseField
	public long maxDownloadLength;
	
	@DatabaseField
	public long avgDownloadLength;
	
	public long sumDownloadLength;
	
}
