/*
 * Adds no members; a DefaultMareDataSet typed as an IMareDTO.
 */
package es.calteto.mare.common.dto;

import es.calteto.mare.common.data.DefaultMareDataSet;

public class MareDTO extends DefaultMareDataSet implements IMareDTO {

	
}
