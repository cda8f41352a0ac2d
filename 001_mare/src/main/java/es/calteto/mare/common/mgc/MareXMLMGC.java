/*
 * Wraps a commons XMLConfiguration that loads one XML file at construction, reloads it when the
 * file changes, and saves back to it. Most methods forward to the wrapped configuration unchanged.
 * save also reloads afterwards and turns ConfigurationException into MareException. Setup changes
 * the default expression engine globally, so XML attributes are addressed with the property
 * delimiter instead of the [@name] syntax. The class does not implement Configuration, so it
 * cannot be passed where that interface is expected.
 */
package es.calteto.mare.common.mgc;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.SubnodeConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.configuration.reloading.ReloadingStrategy;
import org.apache.commons.configuration.tree.ConfigurationNode;
import org.apache.commons.configuration.tree.DefaultExpressionEngine;
import org.apache.commons.logging.Log;
import org.w3c.dom.Document;

public class MareXMLMGC {

	/**
	 * Sole state. Every method reads or changes this one configuration, and it is never replaced
	 * after construction.
	 */
	private XMLConfiguration conf;
	
	public MareXMLMGC(String path) throws MareException {
		try {
		this.conf = new XMLConfiguration();	
		// The engine and the reloading strategy are set before the file name is set and the file
		// is loaded, so both are in place before any key is read.
		iniciarConfiguracion();
		// The file name is kept, so save() writes back to the same file.
		conf.setFileName(path);
		conf.load();
		} catch (ConfigurationException e) {
			// Covers loading failures such as a missing or malformed file; the original exception
			// is kept as the cause.
			throw new MareException("Error al inicializar la Clase", e);
		}
	}
	private void iniciarConfiguracion() {
		MareDebug.write("[MareXMLMGC] iniciando la configuracion "+ conf.getBasePath());

		// With the attribute start set to the property delimiter and no attribute end, an
		// attribute is addressed like a child element. For example, with the usual dot delimiter,
		// the id attribute of server is read as server.id instead of server[@id].
		DefaultExpressionEngine engine = new DefaultExpressionEngine();
		engine.setAttributeEnd(null);
		engine.setAttributeStart(engine.getPropertyDelimiter());

		// This is a static setting, so it also changes key syntax for every other hierarchical
		// configuration in the JVM that has no engine of its own, including ones created earlier.
		XMLConfiguration.setDefaultExpressionEngine(engine);

		// When properties are accessed, the file's modification time is checked, and the
		// configuration reloads if the file has changed.
		this.conf.setReloadingStrategy(new FileChangedReloadingStrategy());
	}
	/////////////// XMLConfiguration //////
	public Object clone() {
		// Returns a copy of the wrapped XMLConfiguration, not a MareXMLMGC.
		return this.conf.clone();
	}
	public Document getDocument() {
		return this.conf.getDocument();
	}
	public DocumentBuilder getDocumentBuilder() {
		return this.conf.getDocumentBuilder();
	}
	public String getPublicID() {
		return this.conf.getPublicID();
	}
	public String getRootElementName() {
		return this.conf.getRootElementName();
	}
	public String getSystemID() {
		return this.conf.getSystemID();
	}
	public boolean isValidating() {
		// Validation only affects later loads or reloads, because the file was already parsed in
		// the constructor.
		return this.conf.isValidating();
	}
	public void setValidating(boolean validating) {
		this.conf.setValidating(validating);
	}
	
	////// FileConfiguration 
	public void clearProperty(String key) {
		this.conf.clearProperty(key);
	}
	public boolean containsKey(String key) {
		return this.conf.containsKey(key);
	}
	public String getBasePath() {
		return this.conf.getBasePath();
	}
	public String getEncoding() {
		return this.conf.getEncoding();
	}
	public File getFile() {
		return this.conf.getFile();
	}
	public String getFileName() {
		return this.conf.getFileName();
	}
	public Iterator getKeys(String prefix) {
		return this.conf.getKeys(prefix);
	}
	public Object getProperty(String key) {
		return this.conf.getProperty(key);
	}
	public ReloadingStrategy getReloadingStrategy() {
		return this.conf.getReloadingStrategy();
	}
	public URL getURL() {
		return this.conf.getURL();
	}
	public boolean isAutoSave() {
		return this.conf.isAutoSave();
	}
	public boolean isEmpty() {
		return this.conf.isEmpty();
	}
	public void reload() {
		// Asks the reloading strategy; the file is read again only if it has changed.
		this.conf.reload();
	}
	public void save() throws MareException {
		
		try {
		// Writes to the file set in the constructor, then has the reloading strategy check the
		// file.
		this.conf.save();
		reload();
		} catch(ConfigurationException e) {
			throw new MareException("Error al Guardar.", e);
		}
	}
	public void setAutoSave(boolean autoSave) {
		// With auto save on, each property change made through this object rewrites the whole file
		// at once.
		this.conf.setAutoSave(autoSave);
	}
	public void setEncoding(String encoding) {
		this.conf.setEncoding(encoding);
	}
	public void setProperty(String key, Object value) {
		this.conf.setProperty(key, value);
	}
	///// HierarchicalConfiguration
	public SubnodeConfiguration configurationAt(String key) {
		// Returns a live view of the single node at key, so changes through it alter this
		// configuration. Throws IllegalArgumentException if key selects no node or several.
		return this.conf.configurationAt(key);
	}
	public List configurationsAt(String key) {
		return this.conf.configurationsAt(key);
	}
	public Iterator getKeys() {
		return this.conf.getKeys();
	}
	public int getMaxIndex(String key) {
		// Highest index of key among repeated elements, or -1 if key is absent. For example, three
		// server elements give 2.
		return this.conf.getMaxIndex(key);
	}
	public HierarchicalConfiguration.Node getRoot() {
		return this.conf.getRoot();
	}
	public ConfigurationNode getRootNode() {
		return this.conf.getRootNode();
	}
	public void setRoot(HierarchicalConfiguration.Node root) {
		  this.conf.setRoot(root);
	}
	public Configuration subset(String prefix) {
		return this.conf.subset(prefix);
	}
	/////  AbstractConfiguration /////
	public void addProperty(String key, Object value) {
		// Adds a value next to any existing ones, whereas setProperty replaces them.
		this.conf.addProperty(key, value);
	}

	public BigDecimal getBigDecimal(String key) {
		// Object-returning getters without a default give null for a missing key unless
		// throw-exception-on-missing is on.
		return this.conf.getBigDecimal(key);
	}

	public BigDecimal getBigDecimal(String key, BigDecimal defaultValue) {
		return this.conf.getBigDecimal(key, defaultValue);
	}

	public BigInteger getBigInteger(String key) {
		return this.conf.getBigInteger(key);
		}

	public BigInteger getBigInteger(String key, BigInteger defaultValue) {
		return this.conf.getBigInteger(key, defaultValue);
	}

	public boolean getBoolean(String key) {
		// Primitive getters without a default throw NoSuchElementException for a missing key.
		// Unconvertible values throw ConversionException.
		return this.conf.getBoolean(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return this.conf.getBoolean(key, defaultValue);
	}

	public Boolean getBoolean(String key, Boolean defaultValue) {
		return this.conf.getBoolean(key, defaultValue);
	}

	public byte getByte(String key) {
		return this.conf.getByte(key);
	}

	public byte getByte(String key, byte defaultValue) {
		return this.conf.getByte(key, defaultValue);
	}

	public Byte getByte(String key, Byte defaultValue) {
		return this.conf.getByte(key, defaultValue);
	}

	public double getDouble(String key) {
		return this.conf.getDouble(key);
	}

	public double getDouble(String key, double defaultValue) {
		return this.conf.getDouble(key, defaultValue);
	}

	public Double getDouble(String key, Double defaultValue) {
		return this.conf.getDouble(key, defaultValue);
	}

	public float getFloat(String key) {
		return this.conf.getFloat(key);
	}

	public float getFloat(String key, float defaultValue) {
		return this.conf.getFloat(key, defaultValue);
	}

	public Float getFloat(String key, Float defaultValue) {
		return this.conf.getFloat(key, defaultValue);
	}

	public int getInt(String key) {
		return this.conf.getInt(key);
	}

	public int getInt(String key, int defaultValue) {
		return this.conf.getInt(key, defaultValue);
	}

	public Integer getInteger(String key, Integer defaultValue) {
		return this.conf.getInteger(key, defaultValue);
	}

	public List getList(String key) {
		// Values separated by the list delimiter inside one element are split into several
		// entries, unless delimiter parsing is disabled.
		return this.conf.getList(key);
	}

	public List getList(String key, List defaultValue) {
		return this.conf.getList(key, defaultValue);
	}

	public char getListDelimiter() {
		return this.conf.getListDelimiter();
	}

	public Log getLogger() {
		return this.conf.getLogger();
	}

	public long getLong(String key) {
		return this.conf.getLong(key);
	}

	public long getLong(String key, long defaultValue) {
		return this.conf.getLong(key, defaultValue);
	}

	public Long getLong(String key, Long defaultValue) {
		return this.conf.getLong(key, defaultValue);
	}

	public Properties getProperties(String key) {
		// Each value of key is parsed as a name=value pair into the returned Properties.
		return this.conf.getProperties(key);
	}

	public Properties getProperties(String key, Properties defaultValue) {
		return this.conf.getProperties(key, defaultValue);
	}

	public short getShort(String key) {
		return this.conf.getShort(key);
	}

	public short getShort(String key, short defaultValue) {
		return this.conf.getShort(key, defaultValue);
	}

	public Short getShort(String key, Short defaultValue) {
		return this.conf.getShort(key, defaultValue);
	}

	public String getString(String key) {
		return this.conf.getString(key);
	}

	public String getString(String key, String defaultValue) {
		return this.conf.getString(key, defaultValue);
	}

	public String[] getStringArray(String key) {
		return this.conf.getStringArray(key);
	}

	public boolean isDelimiterParsingDisabled() {
		return this.conf.isDelimiterParsingDisabled();
	}

	public boolean isThrowExceptionOnMissing() {
		// When on, getters without a default throw NoSuchElementException for missing keys,
		// including those that would otherwise return null.
		return this.conf.isThrowExceptionOnMissing();
	}

	public void setLogger(Log logger) {
		this.conf.setLogger(logger);
	}
}
