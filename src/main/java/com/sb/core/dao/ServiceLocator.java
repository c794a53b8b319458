package com.sb.core.dao;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * Service Locator de los JNDI Datasources del servidor de aplicaciones, con caching de los
 * Datasources encontrados. A diferencia de ServiceLocatorWL, el InitialContext toma la
 * configuracion de nombres del propio entorno (la del servidor, o un jndi.properties).
 */
public class ServiceLocator
{
    private static Logger logger=Logger.getLogger(ServiceLocator.class);

    private Map<String, DataSource> cache;
    private Context ic;
    private static ServiceLocator locator;
    private static ServiceLocatorException error;

    /**
     * Built once at class load; a failure is kept in error, not thrown, so the class still loads.
     */
    static
    {
        try
        {
            locator = new ServiceLocator();
        }
        catch (ServiceLocatorException se)
        {
            logger.error(se);
            error = se;
        }
    }

    private ServiceLocator() throws ServiceLocatorException
    {
        try
        {
            ic=new InitialContext();
            // Synchronized so concurrent lookups keep the map consistent; two threads may both
            // look up one name, and the later put wins.
            cache = Collections.synchronizedMap(new HashMap<String, DataSource>());
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new ServiceLocatorException(e);
        }
    }

    public static ServiceLocator getInstance()
    {
        if (locator == null)
        {
            // The stored load error is wrapped on every call; the instance is never built again.
            throw new ServiceLocatorException(error);
        }
        return locator;
    }

    /**
     * Devuelve el DataSource del nombre JNDI, buscandolo y guardandolo en la cache la primera vez.
     */
    public DataSource getDataSource(String dataSourceName)
                                    throws ServiceLocatorException
    {
        try
        {
            DataSource dataSource = cache.get(dataSourceName);
            if (dataSource == null)
            {
                // Any failure, a missing name included, leaves nothing cached and becomes
                // ServiceLocatorException with the cause kept.
                dataSource = (DataSource) ic.lookup(dataSourceName);
                cache.put(dataSourceName, dataSource);
            }
            return dataSource;
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new ServiceLocatorException(e);
        }
    }
}
