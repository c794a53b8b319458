package com.sb.core.utils;

import com.sb.core.cmm.ExceptionCmm;
import com.sb.core.dao.BaseDAO;
import com.sb.core.dao.ServiceLocator;
import com.sb.core.dao.ServiceLocatorWL;
import com.sb.core.dao.utils.Resources;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;

/**
 * Clase que abre las conexiones a Base de Datos y se encarga de limpiar los
 * recursos una vez se finaliza el proceso.
 */
public class CoreUtils {

  /** Para las trazas */
  private static Logger logger = Logger.getLogger(CoreUtils.class);

  /**
   * Abre una conexion al recurso de Base de Datos de ventas segun el nivel de
   * conexion configurado en el core.
   *
   * @param con conexion que se reemplaza por la nueva
   * @return conexion abierta
   * @throws ExceptionCmm
   */
  public static Connection getConnectionVentas(Connection con) throws ExceptionCmm {
    // Both stay null if reading the core file fails; then an ExceptionCmm is thrown.
    Resources errores = null;
    Resources codigos = null;
    // Used as the connection level if connection_level is not read.
    String ConnectionLevel = "desarrollo_driver_manager";
    try {
      // El core lee sus datos
      Resources common = new Resources("core");
      codigos = new Resources(common.getString("codes_dao"));
      errores = new Resources(common.getString("errors_dao"));
      ConnectionLevel = common.getString("connection_level");
    } catch (Exception e) {
      logger.error("No se pudo leer el archivo de configuraciones core", e);
      if (codigos == null || errores == null) {
        throw new ExceptionCmm("No se pudo leer el archivo de configuraciones core", e);
      }
    }

    // Only SQLException becomes ExceptionCmm here; any other exception reaches the caller
    // unchanged.
    try {
      codigos.updateLocale();
      errores.updateLocale();
      // Each level picks a different connection source; the string has to match exactly, case
      // included.
      if (ConnectionLevel.equals("desarrollo_driver_manager")) {
        // The driver is registered only in this branch and the fallback; the other DriverManager
        // branches need it registered already.
        DriverManager.registerDriver(new OracleDriver());
        // Builds host:port:instance, e.g. host "db", port "1521", instance "orcl" gives
        // jdbc:oracle:thin:@db:1521:orcl.
        con = DriverManager.getConnection("jdbc:oracle:thin:@" + codigos.getString("key_sources_url_ventas") + ":"
            + codigos.getString("key_sources_port_ventas") + ":" + codigos.getString("key_sources_instacia_ventas") + "",
            codigos.getString("key_sources_user_ventas"), codigos.getString("key_sources_password_ventas"));
        logger.debug("[ConnexionVentas]desarrollo driver");
      } else if (ConnectionLevel.equals("produccion_service_locator")) {
        // Takes a pooled connection from the data source named by ds.jndiName instead of opening
        // one directly.
        con = ServiceLocator.getInstance().getDataSource(codigos.getString("ds.jndiName")).getConnection();
        logger.debug("[ConnexionVentas]jndi");
      } else if (ConnectionLevel.equals("service_locator_weblogic")) {
        con = ServiceLocatorWL.getInstance().getDataSource(codigos.getString("ds.jndiName")).getConnection();
        logger.debug("[ConnexionVentas]jndi-wl");
      } else if (ConnectionLevel.equals("produccion_driver_manager")) {
        // Uses a full connect descriptor so both SERVICE_NAME and INSTANCE_NAME can be given,
        // which the host:port:instance form cannot carry.
        con = DriverManager.getConnection(
            "jdbc:oracle:thin:@" + "(DESCRIPTION =" + "(ADDRESS = (PROTOCOL = TCP)(HOST = "
                + codigos.getString("key_sources_url_ventas_local") + ")" + "(PORT = "
                + codigos.getString("key_sources_port_ventas_local") + "))" + "(CONNECT_DATA =(SERVER = DEDICATED)"
                + "(SERVICE_NAME = " + codigos.getString("key_sources_server_name_ventas_local") + ")"
                + "(INSTANCE_NAME = " + codigos.getString("key_sources_instacia_ventas_local") + ")))",
            codigos.getString("key_sources_user_ventas_local"),
            codigos.getString("key_sources_password_ventas_local"));
        logger.debug("[ConnexionVentas]produccion driver");
      } else if (ConnectionLevel.equals("produccion_dmqa_string")) {
        con = DriverManager.getConnection(codigos.getString("string_qa"), codigos.getString("key_sources_user_qa"),
            codigos.getString("key_sources_password_qa"));
        logger.debug("[ConnexionVentas]produccion driver");
      } else {
        // An unknown level is logged as an error but still falls back to the development-style
        // connection.
        logger.error("[ConnexionVentas]default");
        DriverManager.registerDriver(new OracleDriver());
        con = DriverManager.getConnection("jdbc:oracle:thin:@" + codigos.getString("key_sources_url_ventas") + ":"
            + codigos.getString("key_sources_port_ventas") + ":" + codigos.getString("key_sources_instacia_ventas") + "",
            codigos.getString("key_sources_user_ventas"), codigos.getString("key_sources_password_ventas"));
      }
    } catch (SQLException sqle) {
      logger.error(errores.getString("error_coneccion_abrir"), sqle);
      throw new ExceptionCmm(errores.getString("error_coneccion_abrir"), sqle);
    }
    // The connection passed in is never closed here, only replaced; the caller owns closing the
    // returned one.
    return con;
  }

  /**
   * Abre una conexion al recurso de Base de Datos de administracion segun el
   * nivel de conexion configurado en el core.
   *
   * @param con conexion que se reemplaza por la nueva
   * @return conexion abierta
   * @throws ExceptionCmm
   */
  public static Connection getConnectionAdmin(Connection con) throws ExceptionCmm {
    // Same flow as getConnectionVentas, but reads the admin keys and the ds.admin.jndiName data
    // source.
    Resources errores = null;
    Resources codigos = null;
    String ConnectionLevel = "desarrollo_driver_manager";
    try {
      // El core lee sus datos
      Resources common = new Resources("core");
      codigos = new Resources(common.getString("codes_dao"));
      errores = new Resources(common.getString("errors_dao"));
      ConnectionLevel = common.getString("connection_level");
    } catch (Exception e) {
      logger.error("No se pudo leer el archivo de configuraciones core", e);
      if (codigos == null || errores == null) {
        throw new ExceptionCmm("No se pudo leer el archivo de configuraciones core", e);
      }
    }

    try {
      codigos.updateLocale();
      errores.updateLocale();
      if (ConnectionLevel.equals("desarrollo_driver_manager")) {
        DriverManager.registerDriver(new OracleDriver());
        con = DriverManager.getConnection("jdbc:oracle:thin:@" + codigos.getString("key_sources_url") + ":"
            + codigos.getString("key_sources_port") + ":" + codigos.getString("key_sources_instacia") + "",
            codigos.getString("key_sources_user"), codigos.getString("key_sources_password"));
        logger.debug("[ConnexionAdm]desarrollo driver");
      } else if (ConnectionLevel.equals("produccion_service_locator")) {
        con = ServiceLocator.getInstance().getDataSource(codigos.getString("ds.admin.jndiName")).getConnection();
        logger.debug("[ConnexionAdm]jndi");
      } else if (ConnectionLevel.equals("service_locator_weblogic")) {
        con = ServiceLocatorWL.getInstance().getDataSource(codigos.getString("ds.admin.jndiName")).getConnection();
        logger.debug("[ConnexionAdm]jndi-wl");
      } else if (ConnectionLevel.equals("produccion_driver_manager")) {
        con = DriverManager.getConnection(
            "jdbc:oracle:thin:@" + "(DESCRIPTION =" + "(ADDRESS = (PROTOCOL = TCP)(HOST = "
                + codigos.getString("key_sources_url_adm_local") + ")" + "(PORT = "
                + codigos.getString("key_sources_port_adm_local") + "))" + "(CONNECT_DATA =(SERVER = DEDICATED)"
                + "(SERVICE_NAME = " + codigos.getString("key_sources_server_name_adm_local") + ")"
                + "(INSTANCE_NAME = " + codigos.getString("key_sources_instacia_adm_local") + ")))",
            codigos.getString("key_sources_user_adm_local"), codigos.getString("key_sources_password_adm_local"));
      } else if (ConnectionLevel.equals("produccion_dmqa_string")) {
        con = DriverManager.getConnection(codigos.getString("string_qa_adm"),
            codigos.getString("key_sources_user_qa_adm"), codigos.getString("key_sources_password_qa_adm"));
        logger.debug("[ConnexionVentas]produccion driver");
      } else {
        // Unknown levels fall back here without logging, unlike getConnectionVentas.
        DriverManager.registerDriver(new OracleDriver());
        con = DriverManager.getConnection("jdbc:oracle:thin:@" + codigos.getString("key_sources_url") + ":"
            + codigos.getString("key_sources_port") + ":" + codigos.getString("key_sources_instacia") + "",
            codigos.getString("key_sources_user"), codigos.getString("key_sources_password"));
      }
    } catch (SQLException sqle) {
      logger.error(errores.getString("error_coneccion_abrir"), sqle);
      throw new ExceptionCmm(errores.getString("error_coneccion_abrir"), sqle);
    }
    return con;
  }

  /**
   * Metodo que cierra el resultset, el callablestatemenet y conexion que
   * recibe.
   * 
   * @param rs
   * @param ps
   * @param con
   * @throws ExceptionCmm
   */
  public static void cleanVariables(ResultSet rs, CallableStatement ps, Connection con) throws ExceptionCmm {

    // Fallback text in case the error bundle cannot be read; any exception from it is swallowed so
    // cleanup still runs.
    String error = "Error al cerrar conexión: ";
    try {
      error = BaseDAO.errors.getString("error_coneccion_cerrar");
    } catch (Exception e) {
      // ignored
    }
    // Closes in order result set, statement, connection. A close that fails still closes the
    // later resources, then throws.
    if (rs != null) {
      try {
        rs.close();
      } catch (SQLException e) {
        cleanVariables(null, ps, con);
        // Only the message text is kept; the SQLException itself is not passed on as the cause.
        throw new ExceptionCmm(error + e.getMessage());
      }
    }

    if (ps != null) {
      try {
        ps.close();
      } catch (SQLException e) {
        cleanVariables(con);
        throw new ExceptionCmm(error + e.getMessage());
      }
    }

    try {
      // Skips a connection that is already closed, so calling this twice does not fail on it.
      if (con != null && !con.isClosed()) {
        con.close();
      }
    } catch (SQLException e) {
      throw new ExceptionCmm(error + e.getMessage());
    }
  }

  /**
   * Metodo que cierra el resultset, el preparedstatemenet y conexion que
   * recibe.
   * 
   * @param rs
   * @param ps
   * @param con
   * @throws ExceptionCmm
   */
  public static void cleanVariables(ResultSet rs, PreparedStatement ps, Connection con) throws ExceptionCmm {

    // Same behaviour as the CallableStatement version, for a PreparedStatement.
    String error = "Error al cerrar conexión: ";
    try {
      error = BaseDAO.errors.getString("error_coneccion_cerrar");
    } catch (Exception e) {
      // ignored
    }
    if (rs != null) {
      try {
        rs.close();
      } catch (SQLException e) {
        cleanVariables(null, ps, con);
        throw new ExceptionCmm(error + e.getMessage());
      }
    }

    if (ps != null) {
      try {
        ps.close();
      } catch (SQLException e) {
        cleanVariables(con);
        throw new ExceptionCmm(error + e.getMessage());
      }
    }

    try {
      if (con != null && !con.isClosed()) {
        con.close();
      }
    } catch (SQLException e) {
      throw new ExceptionCmm(error + e.getMessage());
    }
  }

  /**
   * Metodo que sobreescribe el metodo usado por otros metodos para cerrar la
   * CallableStatement y conexion.
   * 
   * @param ps
   * @param con
   * @throws ExceptionCmm
   */
  public static void cleanVariables(CallableStatement ps, Connection con) throws ExceptionCmm {
    // The null result set goes to the CallableStatement overload, since the statement argument
    // fixes the signature.
    cleanVariables(null, ps, con);
  }

  /**
   * Metodo que sobreescribe el metodo usado por otros metodos para cerrar la
   * PreparedStatement y conexion.
   * 
   * @param ps
   * @param con
   * @throws ExceptionCmm
   */
  public static void cleanVariables(PreparedStatement ps, Connection con) throws ExceptionCmm {
    cleanVariables(null, ps, con);
  }

  /**
   * Metodo que sobreescribe el metodo usado por otros metodos para cerrar la
   * ResultSet y conexion.
   * 
   * @param rs
   * @param con
   * @throws ExceptionCmm
   */
  public static void cleanVariables(ResultSet rs, Connection con) throws ExceptionCmm {
    cleanVariables(rs, null, con);
  }

  /**
   * Metodo que sobreescribe el metodo usado por otros metodos para cerrar la
   * conexion.
   * 
   * @param con
   * @throws ExceptionCmm
   */
  public static void cleanVariables(Connection con) throws ExceptionCmm {
    // The null statement matches both three-argument overloads; Java picks the CallableStatement
    // one, which is more specific.
    cleanVariables(null, null, con);
  }

  /**
   * Metodo que cierra el resultset.
   * 
   * @param rs
   * @throws ExceptionCmm
   */
  public static void cleanVariables(ResultSet rs) throws ExceptionCmm {
    // Closes only the result set; its statement and connection stay open.
    cleanVariables(rs, null, null);
  }
}
