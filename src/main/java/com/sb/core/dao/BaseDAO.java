/*
 * Serves as the base for data-access objects. It loads property bundles into static fields that
 * all instances share, opens Oracle connections to a sales or an admin database according to a
 * configured connection level, builds temporary CLOBs, closes JDBC resources, and records audit
 * and error entries. Each constructor reloads the "core" bundle, whose entries name the other
 * bundles, so every new instance refreshes that static state for every other instance. The
 * connection getters first set the audit and exception package names, both here and in the held
 * AuditoriaDAO, and only then choose a connection branch. RegisterLog finds the calling method by
 * stack position and reflection, reads its AnotacionMetodoAuditoria and keeps the resulting audit
 * id, which generarEventoError later passes to a listener or turns into a thrown exception.
 */
package com.sb.core.dao;

import com.sb.core.cmm.AnotacionMetodoAuditoria;
import com.sb.core.cmm.EventoError;
import com.sb.core.cmm.ExceptionCmm;
import com.sb.core.cmm.IEventoErrorDAOListener;
import com.sb.core.dao.utils.AuditoriaDAO;
import com.sb.core.dao.utils.Resources;
import com.sb.core.entity.utils.AuditoriaDAOEntity;

import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Locale;

import oracle.jdbc.driver.OracleDriver;
import oracle.sql.CLOB;

import org.apache.log4j.Logger;
import org.apache.tomcat.dbcp.dbcp.DelegatingConnection;
import org.jboss.resource.adapter.jdbc.WrappedConnection;

/* los metodos public, public final y @AnotacionMetodoAuditoria solo los puede 
 tener el mismo nombre de metodo una sola vez
 los metodos generarEventoError son usados solo dentro de los metodo public y public final (que son los publicos de cara al Core)
 llamar al metodo RegisterLog con solo los parametros pues el metodo toma el nombre de la clase (interfaz) y el nombre campo definicion 
 lo toma de la anotacion AnotacionMetodoAuditoria (deebn de llemanse igual)
 */
public class BaseDAO {

    private static Logger logger = Logger.getLogger(BaseDAO.class);
    /**
     * The two package-name constants below are the only values recargaAuditExcepPkg accepts from
     * configuration; CORE_PKG is also the fallback when no configuration is loaded.
     */
    public static final String CORE_PKG = "CORE_PKG";
    public static final String ADM_CORE_PKG = "XXSB_CORE_SB_PKG";
    /**
     * Property keys looked up in the "core" bundle. The sales pair is used by getConnectionVentas
     * and the admin pair by getConnection.
     */
    public static final String PROP_AUDIT_VENTAS = "auditoria_pkg";
    public static final String PROP_AUDIT_ADMIN = "auditoria_adm_pkg";
    public static final String PROP_EXCEP_VENTAS = "excepcion_pkg";
    public static final String PROP_EXCEP_ADMIN = "excepcion_adm_pkg";
    /**
     * Static and replaced by every constructor, so all instances read the same "core" bundle. Its
     * entries hold the names of the bundles loaded in recargaPropiedades and the connection level.
     * It stays null only if no constructor has loaded it yet.
     */
    public static Resources common = null;
    /**
     * Kept per instance and used both for writing audit rows in RegisterLog and for its own
     * package reload before each connection is opened.
     */
    protected AuditoriaDAO auditDAO = new AuditoriaDAO();
    /**
     * Holds the host, port, instance, user, password and JNDI keys read by both connection
     * getters; it is null until recargaPropiedades succeeds.
     */
    protected static Resources codigos;
    /**
     * Supplies the messages for connection open and close failures.
     */
    public static Resources errors;
    protected static Resources datosCompany;
    protected static Resources repositorioArchivos;
    /**
     * The first listener registered is kept. Once it is set, the generarEventoError overloads pass
     * events to it instead of throwing.
     */
    protected IEventoErrorDAOListener objErrorReceptor;
    protected static Locale locale = Locale.getDefault();
    /**
     * Copied into every audit entity built by RegisterLog; it is never changed here except through
     * its setter.
     */
    protected int AuditoriaBssId;
    /**
     * Overwritten by each RegisterLog call with the new audit id, or 0 if registering failed, and
     * sent along with error events.
     */
    protected int AuditoriaDaoId;
    /**
     * Selects the branch in both connection getters. Recognised values are
     * desarrollo_driver_manager, produccion_service_locator, service_locator_weblogic,
     * produccion_driver_manager and produccion_dmqa_string; any other value falls to the default
     * branch. This default applies until connection_level is read.
     */
    protected String ConnectionLevel = "desarrollo_driver_manager";
    public static Resources configVentasWeb;
    public static Resources configPAH;
    //Parametros de auditoria
    protected String auditoriaPKG = CORE_PKG;
    /**
     * Only ever set to CORE_PKG or ADM_CORE_PKG by recargaAuditExcepPkg; subclasses can read it.
     */
    protected String excepcionPKG = CORE_PKG;

    /**
     * A failure to load "core" is only logged, so the object is still built. recargaPropiedades
     * then works with whatever common held before: null on the first construction, or an earlier
     * instance's bundle.
     */
    public BaseDAO() {
        try {
            common = new Resources("core");
        } catch (Exception ex) {
            logger.error("No se pudo leer el archivo de configuraciones core", ex);
        }
        // Must run after common is set, because every bundle name it uses is read from common.
        recargaPropiedades();
    }

    public final void recargaAuditExcepPkg() {
        recargaAuditExcepPkg(false);
    }

    public AuditoriaDAO getAuditDAO() {
        return auditDAO;
    }

    /**
     * A configured value is accepted only if it equals CORE_PKG or ADM_CORE_PKG. Any other value
     * leaves the field as it was, which starts as CORE_PKG. For example, auditoria_adm_pkg =
     * XXSB_CORE_SB_PKG with isAdmin true sets auditoriaPKG to XXSB_CORE_SB_PKG, while a value of
     * OTRO keeps the previous one.
     */
    public final void recargaAuditExcepPkg(Boolean isAdmin) {
        String propAudit;
        String propExcep;
        if (isAdmin) { //si es true el "admin" toma los paquetes de admin
            propAudit = PROP_AUDIT_ADMIN;
            propExcep = PROP_EXCEP_ADMIN;
        } else {
            propAudit = PROP_AUDIT_VENTAS;
            propExcep = PROP_EXCEP_VENTAS;
        }
        // este bloque nos ayuda cargar los valores introducidos al .conf(prop) en sus new instaces
        if (common != null) {// verificamos si la propiedad se encuentra nula

            if (common.getString(propAudit).equals(CORE_PKG) || common.getString(propAudit).equals(ADM_CORE_PKG)) {
                auditoriaPKG = common.getString(propAudit);
            }
            if (common.getString(propExcep).equals(CORE_PKG) || common.getString(propExcep).equals(ADM_CORE_PKG)) {
                excepcionPKG = common.getString(propExcep);
            }
        } else {
            // Without a loaded "core" bundle both fields are reset to CORE_PKG, even if an earlier
            // call had set them to the admin package.
            auditoriaPKG = CORE_PKG;
            excepcionPKG = CORE_PKG;
        }
        logger.debug("DAO|propAudit:" + propAudit + "|propExcep:" + propExcep + "|auditoriaPKG:" + auditoriaPKG + "|excepcionPKG:" + excepcionPKG);
    }

    /**
     * Split into three independent try blocks, so a missing entry in one group still lets the
     * later groups load. Inside a block, a failure stops the remaining assignments, and those
     * static fields keep their previous values. For example, if codes_dao fails, errors and
     * ConnectionLevel are not updated. A null common makes every block fail and log.
     */
    public final void recargaPropiedades() {
        try {
            configVentasWeb = new Resources(common.getString("parametros_dao"));
            codigos = new Resources(common.getString("codes_dao"));
            errors = new Resources(common.getString("errors_dao"));
            // Read after the bundles, so if any bundle above fails to load, ConnectionLevel keeps
            // its earlier value.
            this.ConnectionLevel = common.getString("connection_level");
            logger.debug("Connection level: " + this.ConnectionLevel);
        } catch (Exception ex) {
            logger.error("[recargaPropiedades]No se pudo leer el archivo de configuraciones", ex);
        }
        try {
            datosCompany = new Resources(common.getString("datos_company_bss"));
            repositorioArchivos = new Resources(common.getString("repositorio_archivos_dao"));
        } catch (Exception ex) {
            logger.error("[recargaPropiedades]No se agregaron archivos extra de configuraciones", ex);
        }

        try {
            configPAH= new Resources(common.getString("config_pah"));
        } catch (Exception ex) {
            logger.error("[recargaPropiedades]No se pudo leer la configuracion de PAH", ex);
        }
    }

    /**
     * Opens a connection to the sales database. The audit and exception packages are reset to the
     * sales values before any branch runs.
     */
    @SuppressWarnings("deprecation")
    protected Connection getConnectionVentas() throws ExceptionCmm {
        Connection con;
        // Runs outside the try, so an exception here is not wrapped into ExceptionCmm.
        recargaAuditExcepPkg();
        try {
            // Inside the try, so a failure in the held AuditoriaDAO surfaces as "Error al
            // configurar auditoria" and no connection is opened.
            auditDAO.recargaAuditExcepPkg();
            if (ConnectionLevel.equals("desarrollo_driver_manager")) {
                DriverManager.registerDriver(new OracleDriver());
                // The URL takes the host:port:instance form. For example, url db1, port 1521 and
                // instance XE give jdbc:oracle:thin:@db1:1521:XE.
                con = DriverManager.getConnection(
                        "jdbc:oracle:thin:@"
                        + codigos.getString("key_sources_url_ventas")
                        + ":"
                        + codigos.getString("key_sources_port_ventas")
                        + ":"
                        + codigos.getString("key_sources_instacia_ventas") + "",
                        codigos.getString("key_sources_user_ventas"),
                        codigos.getString("key_sources_password_ventas"));
                logger.debug("[ConnexionVentas]desarrollo driver");
            } else if (ConnectionLevel.equals("produccion_service_locator")) {
                // Both JNDI branches look up the same ds.jndiName key and differ only in which
                // locator resolves it.
                con = ServiceLocator.getInstance().getDataSource(codigos.getString("ds.jndiName")).getConnection();
                logger.debug("[ConnexionVentas]jndi");
            } else if (ConnectionLevel.equals("service_locator_weblogic")) {
                con = ServiceLocatorWL.getInstance().getDataSource(codigos.getString("ds.jndiName")).getConnection();
                logger.debug("[ConnexionVentas]jndi-wl");
            } else if (ConnectionLevel.equals("produccion_driver_manager")) {
                DriverManager.registerDriver(new OracleDriver());
                // Builds a full descriptor URL with a dedicated server and with both SERVICE_NAME
                // and INSTANCE_NAME, from the *_ventas_local keys.
                con = DriverManager.getConnection(
                        "jdbc:oracle:thin:@" + "(DESCRIPTION =" + "(ADDRESS = "
                        + "(PROTOCOL = TCP)" + "(HOST = "
                        + codigos.getString("key_sources_url_ventas_local")
                        + ")" + "(PORT = "
                        + codigos.getString("key_sources_port_ventas_local")
                        + "))" + "(CONNECT_DATA =" + "(SERVER = DEDICATED)"
                        + "(SERVICE_NAME = "
                        + codigos.getString("key_sources_server_name_ventas_local")
                        + ")" + "(INSTANCE_NAME = "
                        + codigos.getString("key_sources_instacia_ventas_local")
                        + ")" + ")" + ")",
                        codigos.getString("key_sources_user_ventas_local"),
                        codigos.getString("key_sources_password_ventas_local"));
                logger.debug("[ConnexionVentas]produccion driver");
            } else if (ConnectionLevel.equals("produccion_dmqa_string")){
                // Takes the whole URL from the string_qa entry. This branch does not call
                // registerDriver itself.
                con = DriverManager.getConnection(
                        codigos.getString("string_qa"),
                        codigos.getString("key_sources_user_qa"),
                        codigos.getString("key_sources_password_qa"));
                logger.debug("[ConnexionVentas]produccion driver");
            } else {
                // Reached when ConnectionLevel matches none of the names above; it connects with
                // the same keys as the development branch and logs at error level.
                logger.error("[ConnexionVentas]default");
                DriverManager.registerDriver(new OracleDriver());
                con = DriverManager.getConnection(
                        "jdbc:oracle:thin:@"
                        + codigos.getString("key_sources_url_ventas") + ""
                        + ":" + codigos.getString("key_sources_port_ventas")
                        + ":"
                        + codigos.getString("key_sources_instacia_ventas")
                        + "", codigos.getString("key_sources_user_ventas"),
                        codigos.getString("key_sources_password_ventas"));
            }

        } catch (SQLException sqle) {
            logger.error("Error abrir conexion", sqle);
            // The SQLException is logged but not chained; callers get only the configured message.
            throw new ExceptionCmm(errors.getString("error_coneccion_abrir"));
        } catch (Exception ex) {
            logger.error("Error al configurar auditoria", ex);
            // Catches everything that is not an SQLException, for example a NullPointerException
            // when codigos was never loaded, and chains the cause.
            throw new ExceptionCmm("Error al configurar auditoria", ex);
        }
        return con;
    }

    /**
     * Opens a connection to the admin database. It mirrors getConnectionVentas but passes true for
     * the admin packages and reads keys without the _ventas suffix; the JNDI branches use
     * ds.admin.jndiName.
     */
    @SuppressWarnings("deprecation")
    protected Connection getConnection() throws ExceptionCmm {
        Connection con;
        recargaAuditExcepPkg(true);
        try {

            logger.debug("------------try");
            auditDAO.recargaAuditExcepPkg(true);
            logger.debug("----------------if");
            if (ConnectionLevel.equals("desarrollo_driver_manager")) {
                // Logs the URL and user of the development connection before connecting; the
                // password is not part of this message.
                logger.debug("jdbc:oracle:thin:@"
                        + codigos.getString("key_sources_url")
                        + ":"
                        + codigos.getString("key_sources_port")
                        + ":"
                        + codigos.getString("key_sources_instacia") + ","
                        + codigos.getString("key_sources_user"));
                DriverManager.registerDriver(new OracleDriver());
                con = DriverManager.getConnection(
                        "jdbc:oracle:thin:@"
                        + codigos.getString("key_sources_url") + ""
                        + ":" + codigos.getString("key_sources_port") + ":"
                        + codigos.getString("key_sources_instacia") + "",
                        codigos.getString("key_sources_user"),
                        codigos.getString("key_sources_password"));
                logger.debug("[ConnexionAdm]desarrollo driver");
            } else if (ConnectionLevel.equals("produccion_service_locator")) {
                con = ServiceLocator.getInstance().getDataSource(codigos.getString("ds.admin.jndiName")).getConnection();
                logger.debug("[ConnexionAdm]jndi");
            } else if (ConnectionLevel.equals("service_locator_weblogic")) {
                con = ServiceLocatorWL.getInstance().getDataSource(codigos.getString("ds.admin.jndiName")).getConnection();
                logger.debug("[ConnexionAdm]jndi-wl");
            } else if (ConnectionLevel.equals("produccion_driver_manager")) {
                DriverManager.registerDriver(new OracleDriver());
                // Uses the *_adm_local keys to build the same descriptor form as the sales
                // variant.
                con = DriverManager.getConnection(
                        "jdbc:oracle:thin:@" + "(DESCRIPTION =" + "(ADDRESS = "
                        + "(PROTOCOL = TCP)" + "(HOST = "
                        + codigos.getString("key_sources_url_adm_local")
                        + ")" + "(PORT = "
                        + codigos.getString("key_sources_port_adm_local")
                        + "))" + "(CONNECT_DATA =" + "(SERVER = DEDICATED)"
                        + "(SERVICE_NAME = "
                        + codigos.getString("key_sources_server_name_adm_local")
                        + ")" + "(INSTANCE_NAME = "
                        + codigos.getString("key_sources_instacia_adm_local")
                        + ")" + ")" + ")",
                        codigos.getString("key_sources_user_adm_local"),
                        codigos.getString("key_sources_password_adm_local"));
            } else if (ConnectionLevel.equals("produccion_dmqa_string")) {
                // Uses the string_qa_adm URL and its own user and password keys, and does not
                // register the driver.
                con = DriverManager.getConnection(
                        codigos.getString("string_qa_adm"),
                        codigos.getString("key_sources_user_qa_adm"),
                        codigos.getString("key_sources_password_qa_adm"));
                logger.debug("[ConnexionVentas]produccion driver");
            } else {
                DriverManager.registerDriver(new OracleDriver());
                con = DriverManager.getConnection(
                        "jdbc:oracle:thin:@"
                        + codigos.getString("key_sources_url") + ""
                        + ":" + codigos.getString("key_sources_port") + ":"
                        + codigos.getString("key_sources_instacia") + "",
                        codigos.getString("key_sources_user"),
                        codigos.getString("key_sources_password"));
                logger.debug("default");
            }
            logger.debug("------------endtry");
        } catch (SQLException sqle) {
            logger.error("Error al abrir conexion", sqle);
            throw new ExceptionCmm(errors.getString("error_coneccion_abrir"));
        } catch (Exception ex) {
            logger.error("Error al configurar auditoria", ex);
            throw new ExceptionCmm("Error al configurar auditoria", ex);
        }
        return con;
    }

    /**
     * Returns a temporary CLOB with session lifetime that holds xmlData, or null if building it
     * failed. Callers must check for null, because other errors are logged and not rethrown. Only
     * a failure of freeTemporary inside the handlers reaches the caller as SQLException.
     */
    protected CLOB getCLOB(String xmlData, Connection conn) throws SQLException {
        CLOB tempClob = null;
        try {


            // CLOB.createTemporary needs the driver's own connection, so pool wrappers are
            // unwrapped first. A JBoss wrapper is tried, then the innermost Tomcat DBCP delegate,
            // and otherwise the given connection is used as it is.
            Connection oracleConnection = null;
            if (conn instanceof WrappedConnection) {
                oracleConnection = ((WrappedConnection) conn).getUnderlyingConnection();
            }
            if (oracleConnection == null && conn instanceof DelegatingConnection) {
                oracleConnection = ((DelegatingConnection) conn).getInnermostDelegate();
            }
            if (oracleConnection == null) {
                oracleConnection = conn;
            }

            // Create instance of CLOB class with temporary lifetime
            tempClob = CLOB.createTemporary(oracleConnection, true, CLOB.DURATION_SESSION);

            // Open the temporary CLOB in readwrite mode to enable writing
            tempClob.open(CLOB.MODE_READWRITE);

            // Get the output stream to write
            Writer tempClobWriter = tempClob.getCharacterOutputStream();

            // Write the data into the temporary CLOB
            tempClobWriter.write(xmlData);            // Flush and close the stream
            // The writer is flushed and closed before the CLOB is closed, so the data is written
            // before the open/close pair ends. The temporary CLOB stays valid for the session
            // after close.
            tempClobWriter.flush();

            tempClobWriter.close();

            // Close the temporary CLOB
            tempClob.close();

        } catch (SQLException sqlexp) {
            logger.error("[CLOB]", sqlexp);
            // Frees the partly built temporary CLOB so it does not stay in the session, then
            // returns null.
            if (tempClob != null) {
                tempClob.freeTemporary();
                tempClob = null;
            }
        } catch (Exception exp) {
            logger.error("[CLOB]", exp);
            if (tempClob != null) {
                tempClob.freeTemporary();
                tempClob = null;
            }
        }
        return tempClob;
    }

    /**
     * Resources are closed in the order result set, statement, connection. A failure closing one
     * still closes the ones after it, then throws. Null arguments are skipped, and an already
     * closed connection is not closed again.
     */
    protected void cleanVariables(ResultSet rs, PreparedStatement ps, Connection con) throws ExceptionCmm {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException ex) {
                logger.warn("Error al cerrar conexion", ex);
                // Before throwing, closes the statement and connection through the shorter
                // overload. If that call also fails, its exception is the one the caller sees.
                cleanVariables(ps, con);
                throw new ExceptionCmm(errors.getString("error_coneccion_cerrar"));
            }
        }

        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException ex) {
                logger.warn("Error al cerrar conexion", ex);
                // Closes the connection before rethrowing; the result set, if any, was already
                // closed.
                cleanVariables(con);
                throw new ExceptionCmm(errors.getString("error_coneccion_cerrar"));
            }
        }

        try {
            // isClosed is inside the try, so a failure of the check itself is reported the same
            // way as a failure to close.
            if (con != null && !con.isClosed()) {
                con.close();
            }
        } catch (SQLException ex) {
            logger.warn("Error al cerrar conexion", ex);
            throw new ExceptionCmm(errors.getString("error_coneccion_cerrar"));
        }
    }

    /**
     * Each shorter overload passes null for the resources it lacks, which the three-argument
     * version skips.
     */
    protected void cleanVariables(PreparedStatement ps, Connection con) throws ExceptionCmm {
        cleanVariables(null, ps, con);
    }

    protected void cleanVariables(ResultSet rs, Connection con) throws ExceptionCmm {
        cleanVariables(rs, null, con);
    }

    protected void cleanVariables(Connection con) throws ExceptionCmm {
        cleanVariables(null, null, con);
    }

    protected void cleanVariables(ResultSet rs) throws ExceptionCmm {
        cleanVariables(rs, null, null);
    }

    /**
     * Returns its argument unchanged; no path parsing is done.
     */
    protected String getFileName(String filePath) {
        return filePath;

    }

    /**
     * Only the first call that finds no listener takes effect. Later calls are ignored, and
     * passing null leaves the slot open.
     */
    public void addEventoErrorListener(IEventoErrorDAOListener receptor) {
        if (objErrorReceptor == null) {
            objErrorReceptor = receptor;
        }
    }

    /**
     * Index 2 of the stack trace is the method that called this one (0 is getStackTrace and 1 is
     * this method), and RegisterLog looks that name up by reflection. With no listener the
     * original exception is rethrown unchanged, after the audit row has been written.
     */
    public void generarEventoError(ExceptionCmm e, Object[] metodoParametros) throws ExceptionCmm {
        String nombreMetodo = Thread.currentThread().getStackTrace()[2].getMethodName();
        this.RegisterLog(nombreMetodo, metodoParametros);

        if (objErrorReceptor != null) {
            // The event carries the audit id just stored by RegisterLog, which is 0 if registering
            // failed.
            objErrorReceptor.capturarEventoErrorDAO(new EventoError(this, "Id", AuditoriaDaoId, e));
        } //Si no hay un eventoerror listener entonces que se capture la excepcion.
        else {
            throw e;
        }
    }

    /**
     * Writes no audit row. Without a listener it records the exception through a fresh
     * AuditoriaDAO and throws a new ExceptionCmm whose message holds the returned id, for example
     * "Error : 42", with the original exception as cause.
     */
    public void generarEventoError(ExceptionCmm e) throws ExceptionCmm {
        if (objErrorReceptor != null) {
            EventoError objEventoError = new EventoError(this, "Id", e);
            objEventoError.setAuditoriaDaoId(AuditoriaDaoId);
            objErrorReceptor.capturarEventoErrorDAO(objEventoError);
        } //Si no hay un eventoerror listener entonces que se registre la excepcion.
        else {
            AuditoriaDAO objAuditoria = new AuditoriaDAO();
            int excepcionId = objAuditoria.RegistrarExcepcion(e);
            throw new ExceptionCmm("Error : " + String.valueOf(excepcionId), e);
        }
    }

    /**
     * Takes the method name explicitly, so the stack position does not matter. It writes the audit
     * row first, so the AuditoriaDaoId sent by the one-argument overload belongs to this call.
     */
    public void generarEventoError(ExceptionCmm e, String nombreMetodo, Object[] metodoParametros) throws ExceptionCmm {
        this.RegisterLog(nombreMetodo, metodoParametros);
        this.generarEventoError(e);
    }

    /**
     * Builds and stores an audit row for the named public method of the runtime class and returns
     * its id. Any failure, such as a method not found, a null argument or too few names in the
     * annotation, is only logged and gives 0. That 0 is also stored in AuditoriaDaoId.
     */
    public int RegisterLog(String nombreMetodo, Object[] parameters) {
        int auditoriaDaoId = 0;
        String definicionMetodo = "";
        String parametros = "";
        String parametros2 = "";
        String parametros3 = "";
        try {
            //pasar array de class que nos permita coger el parametros de la lista de parametros especificada
            Class[] arrParametersClass = null;
            // Boxed arguments are mapped to primitive classes because getMethod needs exact
            // parameter types. An Integer argument therefore only matches a method declared with
            // int, and any other argument must have exactly the declared class, not a subclass. A
            // null array means a lookup with no parameters.
            if (parameters != null) {
                arrParametersClass = new Class[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    if (parameters[i].getClass() == Integer.class) {
                        arrParametersClass[i] = int.class;
                    } else if (parameters[i].getClass() == Boolean.class) {
                        arrParametersClass[i] = boolean.class;
                    } else if (parameters[i].getClass() == Character.class) {
                        arrParametersClass[i] = char.class;
                    } else if (parameters[i].getClass() == Byte.class) {
                        arrParametersClass[i] = byte.class;
                    } else if (parameters[i].getClass() == Short.class) {
                        arrParametersClass[i] = short.class;
                    } else if (parameters[i].getClass() == Long.class) {
                        arrParametersClass[i] = long.class;
                    } else if (parameters[i].getClass() == Float.class) {
                        arrParametersClass[i] = float.class;
                    } else if (parameters[i].getClass() == Double.class) {
                        arrParametersClass[i] = double.class;
                    } else if (parameters[i].getClass() == Void.class) {
                        arrParametersClass[i] = void.class;
                    } else {
                        arrParametersClass[i] = parameters[i].getClass();
                    }
                }
            }

            Class cls = this.getClass();
            Method m = cls.getMethod(nombreMetodo, arrParametersClass);

            //Obteniendo el nombre del modulo
            String modulo = cls.getPackage().getName();
            // Keeps only the last package segment; for com.sb.core.dao the module is "dao".
            modulo = modulo.substring(modulo.lastIndexOf(".") + 1);
            //Obteniendo el nombre de la clase
            String clase = cls.getSimpleName();
            AnotacionMetodoAuditoria anotacion = m.getAnnotation(AnotacionMetodoAuditoria.class);
            //Obteniendo la cadena de parametros en base al nombre del metodo
            if (anotacion != null) {
                // The definition is the annotation value up to its last ")". The text between the
                // last "(" and that ")" is split on commas into one name per argument. For
                // example, Value "buscar(id,nombre)" with arguments 5 and "Ana" gives "id =
                // 5\nnombre = Ana\n".
                definicionMetodo = anotacion.Value().substring(0, anotacion.Value().lastIndexOf(")") + 1);

                String[] arrNombreParametros = definicionMetodo.substring(definicionMetodo.lastIndexOf("(") + 1, definicionMetodo.lastIndexOf(")")).split(",");
                for (int j = 0; parameters != null && j < parameters.length; j++) {
                    // Arrays of boxed numbers, booleans and characters are printed element by
                    // element with Arrays.toString; every other argument uses its own toString.
                    if (parameters[j].getClass() == Integer[].class) {
                        parametros += arrNombreParametros[j] + " = " + Arrays.toString((Integer[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Boolean[].class) {
                        parametros += arrNombreParametros[j] + " = " + Arrays.toString((Boolean[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Character[].class) {
                        parametros += arrNombreParametros[j] + " = " + Arrays.toString((Character[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Byte[].class) {
                        parametros += arrNombreParametros[j] + " = " + Arrays.toString((Byte[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Short[].class) {
                        parametros += arrNombreParametros[j] + " = " + Arrays.toString((Short[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Long[].class) {
                        parametros += arrNombreParametros[j] + " = " + Arrays.toString((Long[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Float[].class) {
                        parametros += arrNombreParametros[j] + " = " + Arrays.toString((Float[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Double[].class) {
                        parametros += arrNombreParametros[j] + " = " + Arrays.toString((Double[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Void[].class) {
                        parametros += arrNombreParametros[j] + " = " + Arrays.toString((Void[]) parameters[j]) + "\n";
                    } else {
                        parametros += arrNombreParametros[j] + " = " + parameters[j].toString() + "\n";
                    }
                }
            } else {
                // Without the annotation the definition stays empty and arguments are labelled by
                // position, for example " par #0 = 5".
                for (int j = 0; parameters != null && j < parameters.length; j++) {
                    if (parameters[j].getClass() == Integer[].class) {
                        parametros += " par #" + j + " = " + Arrays.toString((Integer[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Boolean[].class) {
                        parametros += " par #" + j + " = " + Arrays.toString((Boolean[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Character[].class) {
                        parametros += " par #" + j + " = " + Arrays.toString((Character[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Byte[].class) {
                        parametros += " par #" + j + " = " + Arrays.toString((Byte[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Short[].class) {
                        parametros += " par #" + j + " = " + Arrays.toString((Short[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Long[].class) {
                        parametros += " par #" + j + " = " + Arrays.toString((Long[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Float[].class) {
                        parametros += " par #" + j + " = " + Arrays.toString((Float[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Double[].class) {
                        parametros += " par #" + j + " = " + Arrays.toString((Double[]) parameters[j]) + "\n";
                    } else if (parameters[j].getClass() == Void[].class) {
                        parametros += " par #" + j + " = " + Arrays.toString((Void[]) parameters[j]) + "\n";
                    } else {
                        parametros += " par #" + j + " = " + parameters[j].toString() + "\n";
                    }

                }
            }

            AuditoriaDAOEntity auditoriaEntity = new AuditoriaDAOEntity();
            auditoriaEntity.setAuditoriaBssId(this.getAuditoriaBssId());
            auditoriaEntity.setModulo(modulo);
            auditoriaEntity.setClase(clase);
            auditoriaEntity.setMetodo(nombreMetodo);
            auditoriaEntity.setMetodoDefinicion(definicionMetodo);
            auditoriaEntity.setMetodoParametros(parametros);
            // parametros2 and parametros3 are always empty strings here.
            auditoriaEntity.setMetodoParametros2(parametros2);
            auditoriaEntity.setMetodoParametros3(parametros3);
            // The id returned by AuditoriaDAO becomes both the return value and AuditoriaDaoId.
            auditoriaDaoId = auditDAO.RegistrarAuditoriaDAO(auditoriaEntity);

        } catch (Exception e) {
            logger.error("[RegisterLogBDAO 2params]No se Pudo Registrar el Log de Auditoria", e);
        }
        AuditoriaDaoId = auditoriaDaoId;
        return auditoriaDaoId;
    }

    /**
     * Works like the two-argument version but takes the method name from the caller's stack frame,
     * so it must be called directly from the audited public method. It formats every argument,
     * arrays included, with plain toString, and logs only the message and cause of a failure.
     */
    public int RegisterLog(Object[] parameters) {

        int auditoriaDaoId = 0;
        String definicionMetodo = "";
        String parametros = "";
        String parametros2 = "";
        String parametros3 = "";
        // Read outside the try; index 2 is the method that called RegisterLog.
        String nombreMetodo = Thread.currentThread().getStackTrace()[2].getMethodName();

        try {
            //pasar array de class que nos permita coger el parametros de la lista de parametros especificada
            Class[] arrParametersClass = null;
            if (parameters != null) {
                arrParametersClass = new Class[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    if (parameters[i].getClass() == Integer.class) {
                        arrParametersClass[i] = int.class;
                    } else if (parameters[i].getClass() == Boolean.class) {
                        arrParametersClass[i] = boolean.class;
                    } else if (parameters[i].getClass() == Character.class) {
                        arrParametersClass[i] = char.class;
                    } else if (parameters[i].getClass() == Byte.class) {
                        arrParametersClass[i] = byte.class;
                    } else if (parameters[i].getClass() == Short.class) {
                        arrParametersClass[i] = short.class;
                    } else if (parameters[i].getClass() == Long.class) {
                        arrParametersClass[i] = long.class;
                    } else if (parameters[i].getClass() == Float.class) {
                        arrParametersClass[i] = float.class;
                    } else if (parameters[i].getClass() == Double.class) {
                        arrParametersClass[i] = double.class;
                    } else if (parameters[i].getClass() == Void.class) {
                        arrParametersClass[i] = void.class;
                    } else {
                        arrParametersClass[i] = parameters[i].getClass();
                    }
                }
            }

            Class cls = this.getClass();
            Method m = cls.getMethod(nombreMetodo, arrParametersClass);

            //Obteniendo el nombre del modulo
            String modulo = cls.getPackage().getName();
            modulo = modulo.substring(modulo.lastIndexOf(".") + 1);

            //Obteniendo el nombre de la clase
            String clase = cls.getSimpleName();

            AnotacionMetodoAuditoria anotacion = m.getAnnotation(AnotacionMetodoAuditoria.class);
            //Obteniendo la cadena de parametros en base al nombre del metodo
            if (anotacion != null) {
                definicionMetodo = anotacion.Value().substring(0, anotacion.Value().lastIndexOf(")") + 1);

                // A comma inside a parameter name in the annotation shifts the later names; fewer
                // names than arguments makes the loop fail, and the call then returns 0.
                String[] arrNombreParametros = definicionMetodo.substring(definicionMetodo.lastIndexOf("(") + 1, definicionMetodo.lastIndexOf(")")).split(",");
                for (int j = 0; parameters != null && j < parameters.length; j++) {
                    parametros += arrNombreParametros[j] + " = " + parameters[j].toString() + "\n";
                }
            } else {
                for (int j = 0; parameters != null && j < parameters.length; j++) {
                    parametros += " par #" + j + " = " + parameters[j].toString() + "\n";

                }
            }

            AuditoriaDAOEntity auditoriaEntity = new AuditoriaDAOEntity();
            auditoriaEntity.setAuditoriaBssId(this.getAuditoriaBssId());
            auditoriaEntity.setModulo(modulo);
            auditoriaEntity.setClase(clase);
            auditoriaEntity.setMetodo(nombreMetodo);
            auditoriaEntity.setMetodoDefinicion(definicionMetodo);
            auditoriaEntity.setMetodoParametros(parametros);
            auditoriaEntity.setMetodoParametros2(parametros2);
            auditoriaEntity.setMetodoParametros3(parametros3);
            auditoriaDaoId = auditDAO.RegistrarAuditoriaDAO(auditoriaEntity);
        } catch (Exception e) {
            logger.error("[RegisterLogBDAO 1param]" + e.getMessage() + "-" + e.getCause());
        }
        AuditoriaDaoId = auditoriaDaoId;
        return auditoriaDaoId;
    }

    public int getAuditoriaBssId() {
        return AuditoriaBssId;
    }

    public void setAuditoriaBssId(int AuditoriaBssId) {
        this.AuditoriaBssId = AuditoriaBssId;
    }

    public int getAuditoriaDaoId() {
        return AuditoriaDaoId;
    }

    public void setAuditoriaDaoId(int AuditoriaDaoId) {
        this.AuditoriaDaoId = AuditoriaDaoId;
    }
}
