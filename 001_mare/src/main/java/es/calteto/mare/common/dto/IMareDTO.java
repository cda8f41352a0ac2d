/*
 * Marks property bags that travel as DTOs, joining IMareDataSet access with Serializable, and
 * fixes six key names whose values equal their constant names.
 */
package es.calteto.mare.common.dto;

import es.calteto.mare.common.data.IMareDataSet;

import java.io.Serializable;

public interface IMareDTO extends Serializable, IMareDataSet{

	public static final String MARE_MLN_GET_USER_LIVE_TASKS = "MARE_MLN_GET_USER_LIVE_TASKS";
	public static final String MARE_MLN_ID_TASKS = "MARE_MLN_ID_TASKS";
	public static final String MARE_MLN_ROLE_NETS = "MARE_MLN_ROLE_NETS";
	public static final String MARE_MLN_LIVE_PROCESSES = "MARE_MLN_LIVE_PROCESSES";
	public static final String MARE_MLN_PROCESS_STATUS = "MARE_MLN_PROCESS_STATUS";
	public static final String MARE_MLN_PROCESS_ID = "MARE_MLN_PROCESS_ID";

}
