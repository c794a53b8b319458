package com.sb.core.dao;

import com.sb.core.dao.utils.Resources;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Esta clase implementa el patrón Service Locator para
 * localizar JNDI Datasources,
 * incluyendo caching de los Datasources encontrados.
 */
public class ServiceLocatorWL
{
    /**
     * The logger is registered under BaseDAO's name, so its output appears under that category and
     * not under this class.
     */
    private static Logger logger=Logger.getLogger(BaseDAO.class);

    private Map<String, DataSource> cache;
    private Context ic;
    private Context ec;
    private static ServiceLocatorWL locator;
    private static ServiceLocatorException error;


    /**
     * The single instance is built once, when the class loads. If construction fails, the error is
     * logged and kept, and getInstance() throws it.
     */
    static
    {
        try
        {
            locator = new ServiceLocatorWL();
        }
        catch (ServiceLocatorException se)

        {
            logger.error(se);
            se.printStackTrace(System.err);
            error = se;
        }
    }

    /**
     * The hard-coded factory and provider list are defaults. Each is replaced only if reading the
     * "core" resources gets that far. If the first getString succeeds and the second throws, the
     * configured factory is paired with the default URL.
     */
    private ServiceLocatorWL() throws ServiceLocatorException
    {
        String context_factory="weblogic.jndi.WLInitialContextFactory";
        String provider_url="t3://app-node01.example:8001,app-node02.example:8001,app-node03.example:8001,app-node04.example:8001,app-node05.example:8001,app-node06.example:8001,app-node07.example:8001,app-node08.example:8001,app-node09.example:8001";
        try
        {	
            try{
            	Resources common = new Resources("core");
            	context_factory = common.getString("initial_context_factory");
            	provider_url = common.getString("provider_url");
            }
            catch(Exception e)
              {
            	 logger.error("No se pudo leer el archivo de configuraciones core",e);
              }
            Hashtable<String,String> ht=new Hashtable<String,String>();
            ht.put( "java.naming.factory.initial",context_factory);
            ht.put( "java.naming.provider.url",provider_url);

            // A failure here is wrapped in ServiceLocatorException, which getInstance() throws.
            ic=new InitialContext(ht);

            // The map is synchronized so each single call is atomic. A check followed by a put is
            // not atomic as a pair.
            cache = Collections.synchronizedMap(new HashMap<String, DataSource>());
        }
        catch (NamingException ne)
        {
            logger.error(ne);
            throw new ServiceLocatorException(ne);
        }
        catch (Exception e)  // Otras excepciones
        {
         	logger.error(e);
            throw new ServiceLocatorException(e);
        }
    }  // Fin del constructor ServiceLocatorWL().

    // Method to access the one and only instance of this class
    public static ServiceLocatorWL getInstance()
    {
        if (locator == null)
        {
            throw new ServiceLocatorException(error);
        }
        return locator;
    }

    /**
     * Returns the cached DataSource for a JNDI name, looking it up and caching it on first use.
     * Two threads missing the cache at once both do the lookup, and the later put wins. Lookup
     * failures are not cached, so the next call retries the lookup.
     */
    public DataSource getDataSource(String dataSourceName)
                                    throws ServiceLocatorException
    {
        DataSource dataSource = null;
        try
        {
            // First, check the cache
            if (cache.containsKey(dataSourceName))
            {
                dataSource = cache.get(dataSourceName);
            }
            else
            {
                // If not found in cache, use JNDI lookup
                dataSource = (DataSource) ic.lookup(dataSourceName);
                cache.put(dataSourceName, dataSource);
            }
            return dataSource;
        }
        catch (NamingException ne)
        {
        	logger.error(ne);
            throw new ServiceLocatorException(ne);
        }
        catch (Exception e) // Catch other exceptions
        {
        	logger.error(e);
            throw new ServiceLocatorException(e);
        }
    } // End getDataSource().
}
