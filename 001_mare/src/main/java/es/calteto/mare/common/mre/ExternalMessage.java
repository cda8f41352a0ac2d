/*
 * Pairs a data transfer object with the business ID it belongs to, implementing IExternalMessage.
 * Both values are set in the constructor and only read after that, since there are no setters.
 */
package es.calteto.mare.common.mre;

import es.calteto.mare.common.dto.IMareDTO;
import es.calteto.mare.common.mln.MareBusinessID;

public class ExternalMessage implements IExternalMessage {

	private MareBusinessID businessId = null;
	private IMareDTO dto = null;

	public ExternalMessage(IMareDTO dto, MareBusinessID businessId) {
		this.dto = dto;
		this.businessId = businessId;
	}
	

	public MareBusinessID getBusinessId() {
		return this.businessId;
	}

	public IMareDTO getDto() {
		return this.dto;
	}
}
