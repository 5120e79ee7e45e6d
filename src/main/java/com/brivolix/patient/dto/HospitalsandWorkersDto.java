/*
 * Response holding a hospital list and a worker list; toString prints each list through its
 * elements' reflective toString, or null for an absent list.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;
import java.util.List;

public class HospitalsandWorkersDto extends BaseDto implements Serializable{
    private static final long serialVersionUID = -4004778311123084539L;

	public List<HosipitalDto> hospitals;

	public List<WorkerDto> workers;

	@Override
	public String toString() {
		return "HospitalsandWorkersDto{"
				+ "hospitals="+hospitals
				+ ", workers="+workers
				+ "}";
	}

}
