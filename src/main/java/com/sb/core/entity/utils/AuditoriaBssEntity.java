/*
 * Mutable holder built on BaseEntity for one audit record: two int ids, strings for module, class,
 * method, method definition and method parameters, and a user id. Each setter stores its argument
 * as given, with no checks, and each getter returns it unchanged.
 */
package com.sb.core.entity.utils;

import com.sb.core.entity.BaseEntity;

public class AuditoriaBssEntity extends BaseEntity {

  /**
   * The int fields start at 0 and the String fields at null, so a fresh instance returns these
   * defaults until its setters run.
   */
  private int auditoriaBssId;
  private int auditoriaBssPadreId;
  private String modulo;
  private String clase;
  private String metodo;
  private String metodoDefinicion;
  /**
   * Holds all parameters in a single String; nothing here formats or parses it.
   */
  private String metodoParametros;
  private int usuarioId;

  public int getAuditoriaBssId() {
    return auditoriaBssId;
  }

  public void setAuditoriaBssId(int auditoriaBssId) {
    this.auditoriaBssId = auditoriaBssId;
  }

  public int getAuditoriaBssPadreId() {
    return auditoriaBssPadreId;
  }

  public void setAuditoriaBssPadreId(int auditoriaBssPadreId) {
    this.auditoriaBssPadreId = auditoriaBssPadreId;
  }

  public String getModulo() {
    return modulo;
  }

  public void setModulo(String modulo) {
    this.modulo = modulo;
  }

  public String getClase() {
    return clase;
  }

  public void setClase(String clase) {
    this.clase = clase;
  }

  public String getMetodo() {
    return metodo;
  }

  public void setMetodo(String metodo) {
    this.metodo = metodo;
  }

  public String getMetodoDefinicion() {
    return metodoDefinicion;
  }

  public void setMetodoDefinicion(String metodoDefinicion) {
    this.metodoDefinicion = metodoDefinicion;
  }

  public String getMetodoParametros() {
    return metodoParametros;
  }

  public void setMetodoParametros(String metodoParametros) {
    this.metodoParametros = metodoParametros;
  }

  public int getUsuarioId() {
    return usuarioId;
  }

  public void setUsuarioId(int usuarioId) {
    this.usuarioId = usuarioId;
  }

}
