package com.sb.core.dao;

/**
 * Error al localizar un DataSource por JNDI.
 */
public class ServiceLocatorException extends RuntimeException
{
    /**
     * Unchecked, so callers of getInstance need not declare or catch it.
     */
    public ServiceLocatorException(Throwable cause)
    {
        super(cause);
    }
}
