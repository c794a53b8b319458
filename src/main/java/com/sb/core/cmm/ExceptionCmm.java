package com.sb.core.cmm;

/**
 * Excepcion del core. Lleva los ids de auditoria con los que AuditoriaDAO.RegistrarExcepcion
 * registra la excepcion.
 */
public class ExceptionCmm extends Exception {

    /**
     * Both ids stay 0 until set; a stored auditoriaDaoId of 5 ends up as the excepcion row's
     * auditoria_dao_id.
     */
    private int auditoriaDaoId;
    private int auditoriaBssId;

    public ExceptionCmm(String message) {
        super(message);
    }

    public ExceptionCmm(String message, Throwable cause) {
        super(message, cause);
    }

    public int getAuditoriaDaoId() {
        return auditoriaDaoId;
    }

    public void setAuditoriaDaoId(int auditoriaDaoId) {
        this.auditoriaDaoId = auditoriaDaoId;
    }

    public int getAuditoriaBssId() {
        return auditoriaBssId;
    }

    public void setAuditoriaBssId(int auditoriaBssId) {
        this.auditoriaBssId = auditoriaBssId;
    }
}
