package com.sb.core.cmm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Definicion del metodo auditado, por ejemplo "public String buscar(int id, String nombre)".
 * BaseDAO.RegisterLog toma de ella la definicion y los nombres de los parametros.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AnotacionMetodoAuditoria {

    /**
     * Named Value, not value, so each use must write Value = "...", never the bare-string
     * shorthand.
     */
    String Value();
}
