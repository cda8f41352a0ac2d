/*
 * Checks that ValidationService builds Commons Validator instances for the bean form, found either
 * by a configured key or by a rules file name. It also checks that file names are refused when the
 * configuration sets userCanSpecifyValidations to false.
 */
package es.calteto.mare.common.mii.services.validation;

import static org.junit.Assert.*;

import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.helper.ServicesHelper;
import es.calteto.mare.common.mii.services.MareServiceException;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.validator.Validator;
import org.junit.Test;

/** Form "ValidateBean" of conf/validation/bean-validation.xml, by key and by file name. */
public class ValidationServiceTest {

	private static boolean valid(Validator validator) throws Exception {
		// Runs the form's rules and reports whether the required rule passed for the result keyed
		// bean. A null bean fails it and the string pedido passes.
		return validator.validate().getValidatorResult("bean").isValid("required");
	}

	@Test
	public void validatesByKeyAndByFile() throws Exception {
		ValidationService validation = ServicesHelper.getValidationService();
		assertTrue("logging service not taken", validation.logActivated);
		assertTrue(valid(validation.getInstancebyValidation("beanValidation", "pedido")));
		assertFalse(valid(validation.getInstancebyValidation("beanValidation", null)));
		assertTrue(valid(validation.getInstancebyXML("bean-validation.xml", "pedido")));
		assertFalse(valid(validation.getInstancebyXML("bean-validation.xml", null)));
		try {
			// A file name absent from the rules directory raises MareServiceException instead of
			// returning a validator.
			validation.getInstancebyXML("missing-validation.xml", "pedido");
			fail("missing rules file accepted");
		} catch (MareServiceException expected) {
		}
	}

	@Test(expected = MareServiceException.class)
	public void fileNamesRefusedUnlessAllowed() throws Exception {
		// Configured by hand, so only these two settings apply. The test passes if either init or
		// getInstancebyXML throws MareServiceException.
		BaseConfiguration conf = new BaseConfiguration();
		conf.setProperty("rootPath", System.getProperty("MareConfigurationRoot") + "/validation/");
		conf.setProperty("userCanSpecifyValidations", "false");
		ValidationService validation = new ValidationService();
		validation.init(conf, new MareTopic("ValidationService"));
		validation.getInstancebyXML("bean-validation.xml", "pedido");
	}
}
