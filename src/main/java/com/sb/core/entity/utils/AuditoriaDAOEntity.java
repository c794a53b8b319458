/*
 * Mutable holder built on BaseEntity with two int ids and seven strings: module, class, method,
 * method definition and three parameter slots. The getters and setters pass values through
 * unchanged, with no checks.
 */
package com.sb.core.entity.utils;

import com.sb.core.entity.BaseEntity;

public class AuditoriaDAOEntity extends BaseEntity {

  /**
   * The fields start with a capital letter and the setter parameters do not, so each setter writes
   * its field without "this.". Renaming a parameter to match its field exactly would make the
   * assignment a self-assignment that leaves the field untouched.
   */
  private int AuditoriaDaoId;
  /**
   * Only an int that stays 0 until set; nothing here links it to an AuditoriaBssEntity.
   */
  private int AuditoriaBssId;
  private String Modulo;
  private String Clase;
  private String Metodo;
  private String MetodoDefinicion;
  private String MetodoParametros;
  private String MetodoParametros2;
  private String MetodoParametros3;

  public int getAuditoriaDaoId() {
    return AuditoriaDaoId;
  }

  public void setAuditoriaDaoId(int auditoriaDaoId) {
    AuditoriaDaoId = auditoriaDaoId;
  }

  public int getAuditoriaBssId() {
    return AuditoriaBssId;
  }

  public void setAuditoriaBssId(int auditoriaBssId) {
    AuditoriaBssId = auditoriaBssId;
  }

  public String getModulo() {
    return Modulo;
  }

  public void setModulo(String modulo) {
    Modulo = modulo;
  }

  public String getClase() {
    return Clase;
  }

  public void setClase(String clase) {
    Clase = clase;
  }

  public String getMetodo() {
    return Metodo;
  }

  public void setMetodo(String metodo) {
    Metodo = metodo;
  }

  public String getMetodoDefinicion() {
    return MetodoDefinicion;
  }

  public void setMetodoDefinicion(String metodoDefinicion) {
    MetodoDefinicion = metodoDefinicion;
  }

  public String getMetodoParametros() {
    return MetodoParametros;
  }

  public void setMetodoParametros(String metodoParametros) {
    MetodoParametros = metodoParametros;
  }

  public String getMetodoParametros2() {
    return MetodoParametros2;
  }

  public void setMetodoParametros2(String metodoParametros2) {
    MetodoParametros2 = metodoParametros2;
  }

  public String getMetodoParametros3() {
    return MetodoParametros3;
  }

  public void setMetodoParametros3(String metodoParametros3) {
    MetodoParametros3 = metodoParametros3;
  }

}
