/*
 * Carries a DAO error to the registered listener, holding the event source, an id, the
 * ExceptionCmm and an audit DAO id. The three-argument constructor leaves auditoriaDaoId at its
 * default of 0 until the four-argument constructor or setAuditoriaDaoId sets it.
 */
package com.sb.core.cmm;

import java.util.EventObject;

/**
 * Evento de error que BaseDAO entrega al IEventoErrorDAOListener registrado.
 */
public class EventoError extends EventObject {

    private String id;
    private int auditoriaDaoId;
    private ExceptionCmm excepcion;

    public EventoError(Object source, String id, ExceptionCmm e) {
        super(source);
        this.id = id;
        this.excepcion = e;
    }

    public EventoError(Object source, String id, int auditoriaDaoId, ExceptionCmm e) {
        this(source, id, e);
        this.auditoriaDaoId = auditoriaDaoId;
    }

    public String getId() {
        return id;
    }

    public int getAuditoriaDaoId() {
        return auditoriaDaoId;
    }

    public void setAuditoriaDaoId(int auditoriaDaoId) {
        this.auditoriaDaoId = auditoriaDaoId;
    }

    public ExceptionCmm getExcepcion() {
        return excepcion;
    }
}
