package com.sb.core.cmm;

/**
 * Receptor de los errores de un DAO; lo implementa quien usa el DAO y lo registra con
 * BaseDAO.addEventoErrorListener.
 */
public interface IEventoErrorDAOListener {

    /**
     * With a listener registered, the DAO's error arrives here instead of being thrown.
     */
    void capturarEventoErrorDAO(EventoError evento);
}
