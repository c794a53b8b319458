-- Stand-in for the Oracle packages CORE_PKG and XXSB_CORE_SB_PKG: a PostgreSQL schema of the
-- package's name (psql variable pkg), with its audit and exception tables and, as functions with an
-- OUT id, the procedures that AuditoriaDAO calls. start.sh loads it once for each package.
CREATE SCHEMA :pkg;
SET search_path = :pkg;

CREATE TABLE auditoria_bss (
    auditoria_bss_id serial PRIMARY KEY,
    auditoria_bss_padre_id integer,
    modulo text,
    clase text,
    metodo text,
    metodo_definicion text,
    metodo_parametros text,
    usuario_id integer,
    fecha timestamp DEFAULT now()
);

CREATE TABLE auditoria_dao (
    auditoria_dao_id serial PRIMARY KEY,
    auditoria_bss_id integer,
    modulo text,
    clase text,
    metodo text,
    metodo_definicion text,
    metodo_parametros text,
    fecha timestamp DEFAULT now()
);

CREATE TABLE excepcion (
    excepcion_id serial PRIMARY KEY,
    auditoria_dao_id integer,
    detalle text,
    proceso text,
    traza text,
    traza2 text,
    traza3 text,
    traza4 text,
    fecha timestamp DEFAULT now()
);

CREATE FUNCTION registrar_auditoria_bss(integer, text, text, text, text, text, integer, OUT id integer)
LANGUAGE sql SET search_path FROM CURRENT AS $$
    INSERT INTO auditoria_bss (auditoria_bss_padre_id, modulo, clase, metodo, metodo_definicion, metodo_parametros, usuario_id)
    VALUES ($1, $2, $3, $4, $5, $6, $7) RETURNING auditoria_bss_id
$$;

CREATE FUNCTION registrar_auditoria_dao(integer, text, text, text, text, text, OUT id integer)
LANGUAGE sql SET search_path FROM CURRENT AS $$
    INSERT INTO auditoria_dao (auditoria_bss_id, modulo, clase, metodo, metodo_definicion, metodo_parametros)
    VALUES ($1, $2, $3, $4, $5, $6) RETURNING auditoria_dao_id
$$;

CREATE FUNCTION registrar_excepcion_prc(integer, text, text, text, OUT id integer)
LANGUAGE sql SET search_path FROM CURRENT AS $$
    INSERT INTO excepcion (auditoria_dao_id, detalle, proceso, traza)
    VALUES ($1, $2, $3, $4) RETURNING excepcion_id
$$;

CREATE FUNCTION registrar_excepcion_prc(integer, text, text, text, text, text, text, OUT id integer)
LANGUAGE sql SET search_path FROM CURRENT AS $$
    INSERT INTO excepcion (auditoria_dao_id, detalle, proceso, traza, traza2, traza3, traza4)
    VALUES ($1, $2, $3, $4, $5, $6, $7) RETURNING excepcion_id
$$;
