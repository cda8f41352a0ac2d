/*
 * Keeps one commons-vfs FileSystemManager in a static field, created lazily by getManager or init
 * through createManager from the StandardFileSystemManager class name. createManager builds the
 * manager reflectively, then hands it a logger and calls its init when those methods exist. Every
 * MareVFS object and every getManager caller share that one manager, and once it is created later
 * calls reuse it.
 */
package es.calteto.mare.common.mii.services.vfs;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.services.MareServiceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.VFS;

/**
 * Service wrapper around a singleton org.apache.commons.vfs.FileSystemManager.
 * It implements the IMareService interface.
 * It uses the StandardFileSystemManager.
 */
public class MareVFS implements IMareService {
    /**
     * The singleton FileSystemManager.
     */
    private static FileSystemManager instance;

    /**
     * Creates the manager, setting its logger and calling its init method when available.
     */
    private static FileSystemManager createManager(final String managerClassName)
            throws FileSystemException
    {
        try
        {
            // Load the manager class
            final ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // The class is resolved through the calling thread's context class loader rather than
            // this class's own loader.
            final Class mgrClass = loader.loadClass(managerClassName);
            final FileSystemManager mgr = (FileSystemManager) mgrClass.newInstance();

            // Initialize
            try {
                // setLogger is optional; a manager class without a setLogger(Log) method keeps its
                // own logging and the lookup failure is ignored.
                final Method setLogMethod = mgrClass.getMethod("setLogger", new Class[]{Log.class});
                final Log logger = LogFactory.getLog(VFS.class);
                setLogMethod.invoke(mgr, new Object[]{logger});
            } catch (final NoSuchMethodException ignored) {
                // No implementation required
            }

            try {
                // Runs after the logger is set, so initialisation can already log; a missing
                // no-argument init is likewise skipped.
                final Method initMethod = mgrClass.getMethod("init", null);
                initMethod.invoke(mgr, null);
            } catch (final NoSuchMethodException ignored) {
                // No implementation required
            }

            return mgr;
        }
        catch (InvocationTargetException e)
        {
            // Unwraps the reflective wrapper so the reported cause is the exception thrown inside
            // setLogger or init itself.
            throw new FileSystemException(
                "vfs/create-manager.error",
                managerClassName,
                e.getTargetException());
        }
        catch (Exception e)
        {
            // Other failures, such as a class that cannot be loaded, instantiated or cast to
            // FileSystemManager, are wrapped together with the class name.
            throw new FileSystemException("vfs/create-manager.error", managerClassName, e);
        }
    }
    

   
    /**
     * Gets the singleton file system manager instance.
     */
    public static synchronized FileSystemManager getManager() throws MareServiceException    
    {
    	// Synchronized on the class, so concurrent first callers create the manager only once.
    	if (instance == null)
        {
	    	try{
	    		 instance = createManager("org.apache.commons.vfs.impl.StandardFileSystemManager");  
	    	}catch (Exception ex){
	    		throw new MareServiceException(ex.getMessage());	    	    		    	
	    	}
        }
        return instance;
    }


	public void init(Configuration conf, MareTopic topic)  throws  MareException{
		
	        // Same lazy creation as getManager, but failures surface as MareException; if the
	        // manager already exists this does nothing.
	        if (instance == null)
	        {
	        	try{
	        		 instance = createManager("org.apache.commons.vfs.impl.StandardFileSystemManager");  
	        	}catch (Exception ex){
	        		throw new MareException(ex.getMessage());
	        	}
	        }	
	}


	public boolean isInitialized() {
		return (instance!=null);
	}


	/**
	 * The shared manager is left in place, so isInitialized stays true and getManager keeps
	 * returning it.
	 */
	public void shutdown() {
		
	}



}
