/*
 * Builds operation definitions by unmarshalling XML files with Castor, finding each file under the
 * rootPath of a shared configuration. The configuration and topic are static and set by the first
 * init call, so init must run before either create method. The two-argument create reads the
 * target class and file from a configuration entry, caches the result by operation name and
 * attaches the caller's context. The one-argument create reads a ClassOperation straight from a
 * given path, without caching or context.
 */
package es.calteto.mare.common.activator;

import es.calteto.mare.common.dts.IMareDTS;
import es.calteto.mare.common.mii.MareService;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.MareServiceException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.configuration.Configuration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class ActivatorFactory extends MareService {
    public ActivatorFactory() {
        initCache();
    }

    /**
     * Static, like conf, so the first init on any instance fixes both for all instances and later
     * init calls change nothing.
     */
    private static MareTopic mareTopic = null;
    private static Configuration conf = null;
    /**
     * Maps business operation names to unmarshalled definitions for this instance only; entries
     * are never removed.
     */
    private HashMap cache;

    private void initCache() {
        // Inicializamos la cache de operaciones
        cache = new HashMap();
    }

    public OperationDefinition create(String urlOperationDefition)
        throws ActivatorNotFoundException {

        ClassOperation result = null;

        // The path is rootPath, the platform separator and the given relative path, e.g. rootPath
        // "/conf" and "ops/a.xml" give "/conf/ops/a.xml" on Unix; try-with-resources closes the
        // reader even when unmarshalling fails.
        try (FileReader reader = new FileReader(conf.getString("rootPath") +
                    System.getProperty("file.separator") + urlOperationDefition)) {
            // A missing file, a bad XML or any other exception ends in the catch below, so the
            // caller gets null instead of an exception.
            result = (ClassOperation) Unmarshaller.unmarshal(ClassOperation.class,
                    reader);
        } catch (Exception e) {
            // Si no se puede cargar la definicion se devuelve null
        }

        return result;
    }

    public OperationDefinition create(String businessOperation,
        IMareDTS context) throws ActivatorNotFoundException {
        // On a hit no file is read, and every caller asking for this operation name receives the
        // same object.
        OperationDefinition operationDef = (OperationDefinition) cache.get(businessOperation);

        if (operationDef == null) {
            // The entry is read as a list: element 0 is the fully qualified class Castor should
            // build, element 1 the XML path relative to rootPath.
            ArrayList activatorConf = (ArrayList) conf.getProperty(businessOperation);
            FileReader reader;

            try {
                reader = new FileReader(conf.getString("rootPath") +
                        System.getProperty("file.separator") +
                        activatorConf.get(1));
            } catch (FileNotFoundException e) {
                throw new ActivatorNotFoundException("No se encuentra el archivo " +
                    conf.getString("rootPath") +
                    System.getProperty("file.separator") +
                    activatorConf.get(1), e);
            }

            try {
                // The class named in the entry is resolved through the calling thread's context
                // class loader.
                operationDef = (OperationDefinition) Unmarshaller.unmarshal(Thread.currentThread()
                                                              .getContextClassLoader()
                                                              .loadClass((String) activatorConf.get(
                            0)), reader);
            } catch (MarshalException e) {
                // Castor's exceptions are rewrapped as a new MarshalException holding only the
                // message, so the original stack trace is not kept as the cause.
                throw new ActivatorNotFoundException("XML de activacion mal formado " +
                    conf.getString("rootPath") + activatorConf.get(1),
                    new MarshalException(e.getMessage()));
            } catch (ValidationException e) {
                throw new ActivatorNotFoundException("XML de activacion no valida " +
                    conf.getString("rootPath") + activatorConf.get(1),
                    new MarshalException(e.getMessage()));
            } catch (ClassNotFoundException e) {
                throw new ActivatorNotFoundException("No se encuentra la clase " +
                    (String) activatorConf.get(0), e);
            } finally {
                // Runs on success and failure alike so the reader opened above is released; errors
                // while closing are ignored.
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }

            // Only a successfully built definition reaches the cache; every failure above throws
            // first, so the next call tries the file again.
            cache.put(businessOperation, operationDef);
        }

        // Runs for cached and new definitions alike, replacing any context set by an earlier call.
        operationDef.setContext(context);

        return operationDef;
    }

    public void init(Configuration config, MareTopic mtopic)
        throws MareServiceException {
        // Only the first call takes effect, and it also replaces this instance's cache with an
        // empty map.
        if (conf == null) {
            mareTopic = mtopic;
            conf = config;
            cache = new HashMap();
        }
    }

    public boolean isInitialized() {
        // Reports true once any instance has been initialised, because conf is static.
        return (conf != null);
    }

    public void shutdown() {
    }
}
