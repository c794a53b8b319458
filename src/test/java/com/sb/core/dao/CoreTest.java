/*
 * Exercises the core DAO layer against a local PostgreSQL database and JNDI configuration. Each
 * test builds a DaoPrueba, AuditoriaDAO or ClienteDAO, drives configuration loading, connections,
 * auditing or error delivery, and checks the outcome by reading rows back with consulta. Several
 * tests change static BaseDAO state (the configuration bundles) and restore it where later tests
 * depend on it. Connections are told apart by their ApplicationName client info, which is "ventas"
 * for the sales source and "admin" for the admin one.
 */
package com.sb.core.dao;

import com.sb.core.cmm.AnotacionMetodoAuditoria;
import com.sb.core.cmm.EventoError;
import com.sb.core.cmm.ExceptionCmm;
import com.sb.core.dao.utils.AuditoriaDAO;
import com.sb.core.dao.utils.Resources;
import com.sb.core.entity.utils.AuditoriaBssEntity;
import com.sb.core.utils.CoreUtils;
import com.sb.ventas.dao.ClienteDAO;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Un test por cada trabajo del core, contra la base de datos y el JNDI de stubs/.
 */
public class CoreTest {

    /**
     * Expected message for any failed connection open; cargaLasConfiguraciones checks that it
     * equals the error_coneccion_abrir entry of the errors bundle.
     */
    private static final String ERROR_ABRIR = "No se pudo abrir la conexion a la base de datos";

    /** DAO de prueba con los metodos que auditan las pruebas. */
    public static class DaoPrueba extends BaseDAO {

        /**
         * RegisterLog stores this text as metodo_definicion and takes the parameter names from it,
         * so a call with (7, "ana") is recorded as "int id = 7\n String nombre = ana\n".
         */
        @AnotacionMetodoAuditoria(Value = "public String buscar(int id, String nombre)")
        public String buscar(int id, String nombre) {
            return nombre;
        }

        @AnotacionMetodoAuditoria(Value = "public void m()")
        public void m() {
            // Uses the form of RegisterLog that takes only the parameters, passing null for a
            // method that has none.
            RegisterLog(null);
        }

        /**
         * Has no annotation, so RegisterLog leaves the definition empty, labels the values "par
         * #0", "par #1" and prints an array argument as [1, 2].
         */
        public void sinAnotacion(Integer[] ids, String texto) {
        }

        /**
         * Calls generarEventoError without a method name: with a listener the exception goes to
         * the listener, and without one the same exception is rethrown.
         */
        public void fallar(ExceptionCmm e) throws ExceptionCmm {
            generarEventoError(e, new Object[]{e});
        }
    }

    /** Primera columna de la primera fila de la consulta en la base de datos de prueba. */
    private static String consulta(String sql, Object... valores) throws SQLException {
        // Opens a separate connection per query through DriverManager rather than BaseDAO, so the
        // assertions read the stored rows independently of the DAO's own connections.
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:55432/core", "postgres", "");
                PreparedStatement ps = con.prepareStatement(sql)) {
            // Binds the varargs in order to the ? placeholders, which JDBC numbers from 1.
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // Reads only the first column of the first row; a query with no rows gives null.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    @Test
    public void cargaLasConfiguraciones() {
        // Clears every static configuration so the DaoPrueba constructor has to load them again;
        // the assertions then check that each one was reloaded.
        BaseDAO.common = null;
        BaseDAO.configVentasWeb = null;
        BaseDAO.codigos = null;
        BaseDAO.errors = null;
        BaseDAO.datosCompany = null;
        BaseDAO.repositorioArchivos = null;
        BaseDAO.configPAH = null;
        DaoPrueba dao = new DaoPrueba();
        // The constructor takes its connection level from the loaded configuration, and the test
        // setup expects produccion_service_locator.
        assertEquals("produccion_service_locator", dao.ConnectionLevel);
        assertEquals("VentasDS", BaseDAO.codigos.getString("ds.jndiName"));
        assertEquals(ERROR_ABRIR, BaseDAO.errors.getString("error_coneccion_abrir"));
        assertNotNull(BaseDAO.configVentasWeb);
        assertNotNull(BaseDAO.datosCompany);
        assertNotNull(BaseDAO.repositorioArchivos);
        assertNotNull(BaseDAO.configPAH);
    }

    @Test
    public void eligeElPaqueteDeVentasODeAdmin() throws Exception {
        DaoPrueba dao = new DaoPrueba();
        // Opening the admin connection selects ADM_CORE_PKG for audit and exceptions, so the audit
        // row is read from the xxsb_core_sb_pkg schema.
        dao.getConnection().close();
        assertEquals(BaseDAO.ADM_CORE_PKG, dao.auditoriaPKG);
        assertEquals(BaseDAO.ADM_CORE_PKG, dao.excepcionPKG);
        int id = dao.RegisterLog("m", new Object[0]);
        assertEquals("public void m()", consulta("SELECT metodo_definicion FROM xxsb_core_sb_pkg.auditoria_dao WHERE auditoria_dao_id = ?", id));

        // Opening the sales connection switches auditoriaPKG back to CORE_PKG, so the next audit
        // row lands in core_pkg.
        dao.getConnectionVentas().close();
        assertEquals(BaseDAO.CORE_PKG, dao.auditoriaPKG);
        id = dao.RegisterLog("m", new Object[0]);
        assertEquals("public void m()", consulta("SELECT metodo_definicion FROM core_pkg.auditoria_dao WHERE auditoria_dao_id = ?", id));
    }

    @Test
    public void tomaDeLasConfiguracionesSoloLosPaquetesConocidos() throws Exception {
        DaoPrueba dao = new DaoPrueba();
        Resources core = BaseDAO.common;
        try {
            // The core_prueba bundle supplies the package settings; after the reload, audit is
            // expected in CORE_PKG and exceptions in ADM_CORE_PKG.
            BaseDAO.common = new Resources("core_prueba");
            dao.recargaAuditExcepPkg();
            assertEquals(BaseDAO.CORE_PKG, dao.auditoriaPKG);
            assertEquals(BaseDAO.ADM_CORE_PKG, dao.excepcionPKG);

            // AuditoriaDAO reloads from the same static bundle, so the exception it records is
            // read from the admin schema.
            AuditoriaDAO audit = new AuditoriaDAO();
            audit.recargaAuditExcepPkg();
            int id = audit.RegistrarExcepcion(new ExceptionCmm("paquete de admin"));
            assertEquals("paquete de admin", consulta("SELECT proceso FROM xxsb_core_sb_pkg.excepcion WHERE excepcion_id = ?", id));

            // With no bundle at all and a forced reload, both packages fall back to CORE_PKG.
            BaseDAO.common = null;
            dao.recargaAuditExcepPkg(true);
            assertEquals(BaseDAO.CORE_PKG, dao.auditoriaPKG);
            assertEquals(BaseDAO.CORE_PKG, dao.excepcionPKG);
        } finally {
            // Restores the shared bundle so that other tests see the original packages.
            BaseDAO.common = core;
        }
    }

    /**
     * true opens the admin connection and false the sales one.
     */
    private static Connection abrir(BaseDAO dao, boolean admin) throws ExceptionCmm {
        return admin ? dao.getConnection() : dao.getConnectionVentas();
    }

    /** Las conexiones de ventas o de admin, por los niveles JNDI de BaseDAO y por CoreUtils. */
    private static void compruebaConexiones(boolean admin) throws Exception {
        String nombre = admin ? "admin" : "ventas";
        DaoPrueba dao = new DaoPrueba();
        // Both JNDI levels must reach the same data source; the level is passed as the assertion
        // message to show which one failed.
        for (String nivel : new String[]{"produccion_service_locator", "service_locator_weblogic"}) {
            dao.ConnectionLevel = nivel;
            try (Connection con = abrir(dao, admin)) {
                assertEquals(nivel, nombre, con.getClientInfo("ApplicationName"));
            }
        }
        // CoreUtils must reach the same data source as the DAO levels, checked the same way.
        try (Connection con = admin ? CoreUtils.getConnectionAdmin(null) : CoreUtils.getConnectionVentas(null)) {
            assertEquals(nombre, con.getClientInfo("ApplicationName"));
        }
    }

    @Test
    public void abreLaConexionDeVentas() throws Exception {
        compruebaConexiones(false);
    }

    @Test
    public void abreLaConexionDeAdmin() throws Exception {
        compruebaConexiones(true);
    }

    @Test
    public void nivelOracleSinBaseDeDatosFallaConElMensajeDeErrores() {
        DaoPrueba dao = new DaoPrueba();
        // No database answers these levels in the test setup, and "otro" is not a known level, so
        // every open, sales or admin, must fail with ERROR_ABRIR.
        for (String nivel : new String[]{"desarrollo_driver_manager", "produccion_driver_manager", "produccion_dmqa_string", "otro"}) {
            dao.ConnectionLevel = nivel;
            for (boolean admin : new boolean[]{false, true}) {
                try {
                    abrir(dao, admin);
                    fail(nivel);
                } catch (ExceptionCmm e) {
                    assertEquals(nivel, ERROR_ABRIR, e.getMessage());
                }
            }
        }
    }

    @Test
    public void localizaLosDataSourcesPorJndi() throws Exception {
        DataSource ds = ServiceLocator.getInstance().getDataSource("VentasDS");
        // A second lookup of the same name must return the cached instance.
        assertSame(ds, ServiceLocator.getInstance().getDataSource("VentasDS"));
        try (Connection con = ds.getConnection()) {
            assertEquals("ventas", con.getClientInfo("ApplicationName"));
        }
        try (Connection con = ServiceLocatorWL.getInstance().getDataSource("AdminDS").getConnection()) {
            assertEquals("admin", con.getClientInfo("ApplicationName"));
        }
        // An unknown name must surface as a ServiceLocatorException that wraps the naming failure
        // as its cause.
        try {
            ServiceLocator.getInstance().getDataSource("NoExiste");
            fail();
        } catch (ServiceLocatorException e) {
            assertNotNull(e.getCause());
        }

        // Sin contexto de nombres, getInstance lanza el error en vez de devolver null: un cargador
        // propio vuelve a cargar ServiceLocatorWL con un core que nombra una fabrica que no existe
        Path dir = Files.createTempDirectory("core");
        // This core.properties comes first on the new class path, so the reloaded ServiceLocatorWL
        // reads a factory name that cannot be loaded.
        Files.write(dir.resolve("core.properties"), "initial_context_factory=NoExiste\nprovider_url=t3://localhost:7001".getBytes());
        List<URL> urls = new ArrayList<>(Collections.singletonList(dir.toUri().toURL()));
        for (String ruta : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(ruta).toURI().toURL());
        }
        // The parent loader skips the application class path, so the classes are loaded again from
        // the URLs and ServiceLocatorWL reruns its static initialisation.
        try (URLClassLoader cargador = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent())) {
            // Reflection wraps whatever getInstance throws in an InvocationTargetException.
            Class.forName(ServiceLocatorWL.class.getName(), true, cargador).getMethod("getInstance").invoke(null);
            fail();
        } catch (InvocationTargetException e) {
            // The comparison is by class name because the thrown exception's class belongs to the
            // other loader, so this loader's type would not match it.
            assertEquals(ServiceLocatorException.class.getName(), e.getCause().getClass().getName());
        }
    }

    @Test
    public void registraLaAuditoriaDeLaLlamada() throws Exception {
        // ClienteDAO reads back its own audit row, whose trimmed parameter text for id 7 is "int
        // id = 7".
        assertEquals("int id = 7", new ClienteDAO().buscarCliente(7));

        DaoPrueba dao = new DaoPrueba();
        // The BSS id is stored on each following audit row and appears as the leading 4 below.
        dao.setAuditoriaBssId(4);
        int id = dao.RegisterLog("buscar", new Object[]{7, "ana"});
        assertTrue(id > 0);
        // RegisterLog returns the new row id and also keeps it for getAuditoriaDaoId.
        assertEquals(id, dao.getAuditoriaDaoId());
        // The fields are joined by "|": BSS id 4, module "dao", simple class name, method,
        // annotation text, then one "type name = value" line per parameter, with a leading space
        // from the second line on.
        assertEquals("4|dao|DaoPrueba|buscar|public String buscar(int id, String nombre)|int id = 7\n String nombre = ana\n",
                consulta("SELECT concat_ws('|', auditoria_bss_id, modulo, clase, metodo, metodo_definicion, metodo_parametros)"
                        + " FROM core_pkg.auditoria_dao WHERE auditoria_dao_id = ?", id));

        // Metodo sin parametros auditado con un arreglo nulo, por las dos formas
        assertTrue(dao.RegisterLog("m", null) > 0);
        dao.m();
        assertTrue(dao.getAuditoriaDaoId() > 0);
    }

    @Test
    public void sinAnotacionNumeraLosParametrosYExpandeLosArreglos() throws Exception {
        int id = new DaoPrueba().RegisterLog("sinAnotacion", new Object[]{new Integer[]{1, 2}, "x"});
        assertEquals("| par #0 = [1, 2]\n par #1 = x\n",
                consulta("SELECT metodo_definicion || '|' || metodo_parametros FROM core_pkg.auditoria_dao WHERE auditoria_dao_id = ?", id));
    }

    @Test
    public void registraLaAuditoriaBss() throws Exception {
        // Fills every audited column; the 2 is the parent BSS row id.
        AuditoriaBssEntity bss = new AuditoriaBssEntity();
        bss.setAuditoriaBssPadreId(2);
        bss.setModulo("bss");
        bss.setClase("VentaBss");
        bss.setMetodo("vender");
        bss.setMetodoDefinicion("public void vender(int id)");
        bss.setMetodoParametros("id = 1");
        bss.setUsuarioId(9);
        int id = new AuditoriaDAO().RegistrarAuditoriaBss(bss);
        assertTrue(id > 0);
        // The read-back joins the same seven columns in order, so a column that
        // RegistrarAuditoriaBss drops or reorders breaks the match.
        assertEquals("2|bss|VentaBss|vender|public void vender(int id)|id = 1|9",
                consulta("SELECT concat_ws('|', auditoria_bss_padre_id, modulo, clase, metodo, metodo_definicion, metodo_parametros, usuario_id)"
                        + " FROM core_pkg.auditoria_bss WHERE auditoria_bss_id = ?", id));
    }

    @Test
    public void entregaElErrorAlListener() throws Exception {
        DaoPrueba dao = new DaoPrueba();
        // The one-element array lets the lambda keep the event it receives.
        EventoError[] recibido = new EventoError[1];
        dao.addEventoErrorListener(evento -> recibido[0] = evento);
        ExceptionCmm e = new ExceptionCmm("fallo");
        // With a listener, fallar returns normally, and the listener gets the same exception
        // together with the audit row id that the call recorded.
        dao.fallar(e);
        assertSame(e, recibido[0].getExcepcion());
        assertTrue(recibido[0].getAuditoriaDaoId() > 0);
        assertEquals(dao.getAuditoriaDaoId(), recibido[0].getAuditoriaDaoId());

        ExceptionCmm e2 = new ExceptionCmm("fallo nombrado");
        // The named form also audits the call first, so the event carries the DAO's latest audit
        // id.
        dao.generarEventoError(e2, "m", new Object[0]);
        assertSame(e2, recibido[0].getExcepcion());
        assertEquals(dao.getAuditoriaDaoId(), recibido[0].getAuditoriaDaoId());
    }

    @Test
    public void sinListenerRelanzaORegistraLaExcepcion() throws Exception {
        DaoPrueba dao = new DaoPrueba();
        ExceptionCmm e = new ExceptionCmm("fallo");
        try {
            // Without a listener, the unnamed form rethrows the original exception unchanged.
            dao.fallar(e);
            fail();
        } catch (ExceptionCmm x) {
            assertSame(e, x);
        }
        e = new ExceptionCmm("fallo sin listener");
        try {
            // The named form instead records the exception and throws a new ExceptionCmm that
            // wraps it, with the message "Error : " followed by the excepcion row id; max picks
            // the latest row with this proceso.
            dao.generarEventoError(e, "m", new Object[0]);
            fail();
        } catch (ExceptionCmm x) {
            assertSame(e, x.getCause());
            assertEquals("Error : " + consulta("SELECT max(excepcion_id) FROM core_pkg.excepcion WHERE proceso = ?", "fallo sin listener"),
                    x.getMessage());
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void registraLasExcepciones() throws Exception {
        // The expected row holds audit id 5, the detail " proceso causa", the proceso taken from
        // the message, and a first trace line equal to the top stack frame.
        ExceptionCmm e = new ExceptionCmm("proceso", new SQLException("causa"));
        e.setAuditoriaDaoId(5);
        int id = new AuditoriaDAO().RegistrarExcepcion(e);
        assertEquals("5| proceso causa|proceso|" + e.getStackTrace()[0],
                consulta("SELECT concat_ws('|', auditoria_dao_id, detalle, proceso, split_part(traza, E'\\n', 1))"
                        + " FROM core_pkg.excepcion WHERE excepcion_id = ?", id));
        // An unknown exceptions package makes the insert fail, and RegistrarExcepcion then returns
        // 0 instead of throwing.
        assertEquals(0, new AuditoriaDAO() {{ excepcionPKG = "NO_EXISTE"; }}.RegistrarExcepcion(e));

        // Traza larga: se reparte en cuatro partes de menos de 3990 caracteres, y lo que no cabe se pierde
        StackTraceElement[] marcos = new StackTraceElement[500];
        String completa = "";
        // Each frame line is 33 characters plus twice its index digits, so the lines total 350 +
        // 3330 + 15600 = 19,280 characters, more than four parts under 4000 can hold.
        for (int i = 0; i < marcos.length; i++) {
            marcos[i] = new StackTraceElement("com.sb.Clase", "metodo" + i, "Clase.java", i);
            completa += marcos[i] + "\n";
        }
        Exception larga = new Exception("larga");
        larga.setStackTrace(marcos);
        // The lower-case registrarExcepcion takes any throwable together with the audit DAO id.
        id = new AuditoriaDAO().registrarExcepcion(larga, 6);
        String sql = "SELECT %s FROM core_pkg.excepcion WHERE excepcion_id = ?";
        // Concatenating the four parts must give a prefix of the full trace that is shorter than
        // the full trace.
        String partes = consulta(String.format(sql, "traza || traza2 || traza3 || traza4"), id);
        assertTrue(completa.startsWith(partes));
        assertTrue(partes.length() < completa.length());
        // Each part must be filled close to its limit, between 3900 and 4000 characters, and the
        // audit id must be 6.
        assertEquals("t", consulta(String.format(sql, "auditoria_dao_id = 6 AND least(length(traza), length(traza2), length(traza3), length(traza4)) > 3900"
                + " AND greatest(length(traza), length(traza2), length(traza3), length(traza4)) < 4000"), id));
    }

    @Test
    public void getCLOBSinOracleDevuelveNull() throws Exception {
        DaoPrueba dao = new DaoPrueba();
        try (Connection con = dao.getConnectionVentas()) {
            // On the PostgreSQL sales connection, getCLOB is expected to return null.
            assertNull(dao.getCLOB("<xml/>", con));
        }
    }

    @Test
    public void cleanVariablesCierraLoQueRecibe() throws Exception {
        DaoPrueba dao = new DaoPrueba();
        Connection con = dao.getConnectionVentas();
        PreparedStatement ps = con.prepareStatement("SELECT 1");
        ResultSet rs = ps.executeQuery();
        // cleanVariables closes the result set, the statement and the connection in one call.
        dao.cleanVariables(rs, ps, con);
        assertTrue(rs.isClosed() && ps.isClosed() && con.isClosed());
        // Calling it again on a closed connection must not throw.
        dao.cleanVariables(con);

        con = CoreUtils.getConnectionAdmin(null);
        CallableStatement cs = con.prepareCall("SELECT 1");
        // CoreUtils offers the same cleanup for callable statements.
        CoreUtils.cleanVariables(cs, con);
        assertTrue(cs.isClosed() && con.isClosed());
        CoreUtils.cleanVariables(con);
    }
}
