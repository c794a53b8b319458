package com.sb.ventas.dao;

import com.sb.core.cmm.AnotacionMetodoAuditoria;
import com.sb.core.cmm.ExceptionCmm;
import com.sb.core.dao.BaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Ejemplo de un DAO del back end: extiende BaseDAO, audita sus metodos y entrega sus errores al
 * core. Se ejecuta con la base de datos de stubs/db (ver README).
 */
public class ClienteDAO extends BaseDAO {

    /** Registra la auditoria de la llamada y lee de la conexion de ventas lo que quedo auditado. */
    @AnotacionMetodoAuditoria(Value = "public String buscarCliente(int id)")
    public String buscarCliente(int id) throws ExceptionCmm {
        // Must run first: the query below reads back the row this call writes, through
        // getAuditoriaDaoId.
        RegisterLog(new Object[]{id});
        Connection con = getConnectionVentas();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement("SELECT metodo_parametros FROM core_pkg.auditoria_dao WHERE auditoria_dao_id = ?");
            ps.setInt(1, getAuditoriaDaoId());
            rs = ps.executeQuery();
            // trim drops the trailing newline RegisterLog leaves, so id 7 gives "int id = 7".
            return rs.next() ? rs.getString(1).trim() : null;
        } catch (SQLException e) {
            throw new ExceptionCmm("No se pudo buscar el cliente", e);
        } finally {
            cleanVariables(rs, ps, con);
        }
    }

    /** Falla siempre: la tabla clientes no existe en la base de datos de prueba. */
    @AnotacionMetodoAuditoria(Value = "public void borrarCliente(int id)")
    public void borrarCliente(int id) throws ExceptionCmm {
        Connection con = getConnectionVentas();
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("DELETE FROM clientes WHERE id = ?");
            ps.setInt(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            // With no listener this throws a new ExceptionCmm wrapping this one; with one, the
            // method returns normally.
            generarEventoError(new ExceptionCmm("No se pudo borrar el cliente", e), "borrarCliente", new Object[]{id});
        } finally {
            cleanVariables(ps, con);
        }
    }

    public static void main(String[] args) throws ExceptionCmm {
        ClienteDAO dao = new ClienteDAO();
        String auditado = dao.buscarCliente(7);
        System.out.println("Auditoria DAO id " + dao.getAuditoriaDaoId() + ": " + auditado);
        try {
            dao.borrarCliente(7);
        } catch (ExceptionCmm e) {
            System.out.println("Sin listener, excepcion registrada: " + e.getMessage());
        }
        // Registered after the first delete, so the call with 7 throws and the call with 8 reaches
        // the listener.
        dao.addEventoErrorListener(evento -> System.out.println("Listener, auditoria DAO id "
                + evento.getAuditoriaDaoId() + ": " + evento.getExcepcion().getMessage()));
        dao.borrarCliente(8);
    }
}
