/*
 * Serializable contract for a message carrying a DTO together with its associated business ID.
 */
package es.calteto.mare.common.mre;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.mln.MareBusinessID;

import java.io.Serializable;

public interface IExternalMessage extends Serializable  {

	public  MareBusinessID getBusinessId(); 
	
	public IMareDTO getDto();
	
}
