package com.sb.core.entity;

/**
 * Clase base de las entidades.
 */
public class BaseEntity {
}
