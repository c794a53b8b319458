/*
 * Writes audit and exception records to the database by calling stored procedures in a package
 * whose name is held by each instance. recargaAuditExcepPkg reads the package names from
 * BaseDAO.common and sets the admin flag, so it has to run before the registering methods when the
 * admin connection or a non-default package is wanted. Each registering method gets a connection
 * through getConnection, builds a JDBC call around the package name, and binds the entity's
 * fields. It then reads the new id from the last OUT parameter and passes the statement and
 * connection to CoreUtils.cleanVariables in a finally block.
 */
package com.sb.core.dao.utils;

import com.sb.core.cmm.AnotacionMetodoAuditoria;
import com.sb.core.cmm.ExceptionCmm;
import com.sb.core.dao.BaseDAO;
import com.sb.core.entity.utils.AuditoriaBssEntity;
import com.sb.core.entity.utils.AuditoriaDAOEntity;
import com.sb.core.utils.CoreUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class AuditoriaDAO 
{
	public static Logger logger=Logger.getLogger(AuditoriaDAO.class);
	
	/**
	 * The package name is spliced directly into every call string; it starts as CORE_PKG and only
	 * recargaAuditExcepPkg changes it, to one of two accepted names.
	 */
	protected  String auditoriaPKG = "CORE_PKG";
	protected  String excepcionPKG = "CORE_PKG";
	/**
	 * One connection is kept for the whole instance, and getConnection replaces it at the start of
	 * each register call.
	 */
	protected  Connection auditExcepConnection = null;
	/**
	 * Chooses between the admin and Ventas connections in getConnection, and between the admin and
	 * non-admin property keys in recargaAuditExcepPkg.
	 */
	protected Boolean isAdmin= false; //Se puede implementar para consulta admin
	
	/**
	 * Passes the current connection to CoreUtils and stores the connection it returns back in the
	 * field.
	 */
	public void getConnection() throws ExceptionCmm 
	{
		if (isAdmin)
			auditExcepConnection =  CoreUtils.getConnectionAdmin(auditExcepConnection);
		else
			auditExcepConnection =  CoreUtils.getConnectionVentas(auditExcepConnection);
	}
	
	public final void recargaAuditExcepPkg() throws Exception 
	{
		recargaAuditExcepPkg(false);
	}
	public final void recargaAuditExcepPkg(Boolean isAdmin) throws Exception 
	{	
		this.isAdmin=isAdmin;
		String propAudit;
		String propExcep;
		if(this.isAdmin){
			propAudit="auditoria_adm_pkg";
			propExcep="excepcion_adm_pkg";
		}else{
			propAudit="auditoria_pkg";
			propExcep="excepcion_pkg";			
		}
		// A property value other than CORE_PKG or XXSB_CORE_SB_PKG is ignored and the current name
		// stays, so auditoria_pkg=OTHER_PKG leaves auditoriaPKG unchanged.
		if (BaseDAO.common != null){
			if (BaseDAO.common.getString(propAudit).equals("CORE_PKG") || BaseDAO.common.getString(propAudit).equals("XXSB_CORE_SB_PKG"))
				this.auditoriaPKG = BaseDAO.common.getString(propAudit);
			if (BaseDAO.common.getString(propExcep).equals("CORE_PKG") || BaseDAO.common.getString(propExcep).equals("XXSB_CORE_SB_PKG"))
				this.excepcionPKG = BaseDAO.common.getString(propExcep);	
				
		}else{
			// Without loaded configuration both names fall back to CORE_PKG, undoing any earlier
			// reload.
			auditoriaPKG = "CORE_PKG";
			excepcionPKG = "CORE_PKG";
		}
		logger.debug("recargaAuditExcepPkg|propAudit:"+propAudit+"|propExcep:"+propExcep+"|auditoriaPKG:"+auditoriaPKG+"|excepcionPKG:"+excepcionPKG);
	}

	@AnotacionMetodoAuditoria(Value="public int RegistrarAuditoriaBss(AuditoriaBssEntity auditoriaBss)")
	public int RegistrarAuditoriaBss(AuditoriaBssEntity auditoriaBss)throws ExceptionCmm
	{
		int auditoriaBssId = 0;
		// Eight placeholders: seven inputs from the entity, then an OUT integer in position 8 that
		// the procedure fills with the new id.
		String QUERY = "{call "+ auditoriaPKG + ".REGISTRAR_AUDITORIA_BSS("
						+"?,"
						+"?,"
						+"?,"
						+"?,"
						+"?,"
						+"?," 
						+"?,"
						+"?"
						+ ")}";

		CallableStatement objlStmnt = null;
		// This call sits before the try, so if it throws ExceptionCmm the exception reaches the
		// caller and the cleanup below does not run.
		getConnection();

		try {
			objlStmnt = auditExcepConnection.prepareCall(QUERY);
			objlStmnt.setInt(1, auditoriaBss.getAuditoriaBssPadreId());
			objlStmnt.setString(2, auditoriaBss.getModulo());
			objlStmnt.setString(3, auditoriaBss.getClase());
			objlStmnt.setString(4, auditoriaBss.getMetodo());
			objlStmnt.setString(5, auditoriaBss.getMetodoDefinicion());
			objlStmnt.setString(6, auditoriaBss.getMetodoParametros());
			objlStmnt.setInt(7, auditoriaBss.getUsuarioId());
			objlStmnt.registerOutParameter(8, java.sql.Types.INTEGER);
			objlStmnt.execute();
			auditoriaBssId = (Integer) objlStmnt.getObject(8);

		} catch (SQLException e) {
			logger.error("[RegistrarAuditoriaBss]", e);
			throw new ExceptionCmm("registrar_auditoria_BSS", e);
		} finally {
			CoreUtils.cleanVariables(objlStmnt, auditExcepConnection);
		}
		return auditoriaBssId;
	}

	
	/**
	 * Follows the same steps as RegistrarAuditoriaBss, but binds the BSS audit id first and reads
	 * the new id from OUT position 7.
	 */
	public int RegistrarAuditoriaDAO(AuditoriaDAOEntity auditoriaDao)throws ExceptionCmm
	{
		int auditoriaDaoId = 0;
		String QUERY = "{call "+ auditoriaPKG + ".REGISTRAR_AUDITORIA_DAO("
						+"?,"
						+"?,"
						+"?,"
						+"?,"
						+"?,"
						+"?,"
						+"?"
						+ ")}";

		CallableStatement objlStmnt = null;
		getConnection();

		try {
			objlStmnt = auditExcepConnection.prepareCall(QUERY);
			objlStmnt.setInt(1, auditoriaDao.getAuditoriaBssId());
			objlStmnt.setString(2, auditoriaDao.getModulo());
			objlStmnt.setString(3, auditoriaDao.getClase());
			objlStmnt.setString(4, auditoriaDao.getMetodo());
			objlStmnt.setString(5, auditoriaDao.getMetodoDefinicion());
			objlStmnt.setString(6, auditoriaDao.getMetodoParametros());
			objlStmnt.registerOutParameter(7, java.sql.Types.INTEGER);
			objlStmnt.execute();
			auditoriaDaoId = (Integer) objlStmnt.getObject(7);

		} catch (SQLException e) {
			logger.error("[RegistrarAuditoriaDAO]", e);
			throw new ExceptionCmm("registrar_auditoria_DAO", e);
		} finally {
			CoreUtils.cleanVariables(objlStmnt, auditExcepConnection);
		}
		return auditoriaDaoId;
	}


	/**
	 * Records the exception's stack, message and cause chain through REGISTRAR_EXCEPCION_PRC. It
	 * tries the five-argument call first, and after error 6550 tries the six-argument call, which
	 * also binds the BSS audit id.
	 */
	public int RegistrarExcepcion(ExceptionCmm e) throws ExceptionCmm{
		int excepcionId = 0;
		String ADMON = "{call "+ excepcionPKG + ".REGISTRAR_EXCEPCION_PRC("
						+"?,"
						+"?,"	
						+"?,"
						+"?, " 
						+"?, " 
						+"? "
						+ ")}";
		
		String VENTA = "{call "+ excepcionPKG + ".REGISTRAR_EXCEPCION_PRC("
						+"?,"
						+"?,"	
						+"?,"
						+"?, " 
						+"? "
						+ ")}";
		String trace ="";
		String detalle ="";
		String proceso ="";
		CallableStatement objlStmnt = null;
		getConnection();

		// Cualquier error al registrar la excepcion se descarta y se devuelve el id obtenido
		try {
			try {
				StackTraceElement [] arrTrace = e.getStackTrace();
	
				// Every stack element goes in, one per line, with no length cap, unlike the
				// chunked deprecated method.
				for(int i=0; i<arrTrace.length; i++){
					trace=trace.concat(arrTrace[i].toString()+"\n");
				}
				proceso =e.getMessage();
				Throwable aux =e;
				// Walks the cause chain and adds each message after a space, so an exception "A"
				// caused by "B" gives " A B", and a null message adds " null".
				while(aux!=null){
					detalle=detalle.concat(" "+aux.getMessage());
					aux=aux.getCause();
				}
						
				try {
					objlStmnt = auditExcepConnection.prepareCall(VENTA);
					objlStmnt.setInt(1, e.getAuditoriaDaoId());
					objlStmnt.setString(2, detalle);
					objlStmnt.setString(3, proceso);
					objlStmnt.setString(4, trace);
					objlStmnt.registerOutParameter(5, java.sql.Types.INTEGER);
					objlStmnt.execute();
					excepcionId = (Integer) objlStmnt.getObject(5);
				}catch (SQLException sqle){
					// 6550: el procedimiento no acepta la firma de ventas, se usa la de administracion
					if(sqle.getErrorCode()==6550){
						try {
							// Only the statement is passed, not the connection, because the retry
							// below still uses that connection.
							CoreUtils.cleanVariables(objlStmnt, null);
							objlStmnt = auditExcepConnection.prepareCall(ADMON);
							objlStmnt.setInt(1, e.getAuditoriaDaoId());
							objlStmnt.setInt(2, e.getAuditoriaBssId());
							objlStmnt.setString(3, detalle);
							objlStmnt.setString(4, proceso);
							objlStmnt.setString(5, trace);
							objlStmnt.registerOutParameter(6, java.sql.Types.INTEGER);
							objlStmnt.execute();
							excepcionId = (Integer) objlStmnt.getObject(6);
	
						} catch (SQLException sqle2) {
							logger.error("[RegistrarExcepcion]", sqle2);
							throw new ExceptionCmm("Error al Registrar la Excepcion", sqle2);
						} finally {
							CoreUtils.cleanVariables(objlStmnt, auditExcepConnection);
						}
					}else{
						logger.error("[RegistrarExcepcion]", sqle);
						throw new ExceptionCmm("Error al Registrar la Excepcion", sqle);
					}
				} finally {
					CoreUtils.cleanVariables(objlStmnt, auditExcepConnection);
				}			
			} catch (Exception ex) {
				logger.error("[RegistrarExcepcion]",ex);
				throw new ExceptionCmm("Error al Registrar la Excepcion", ex);
			}
		} finally {
			// Because the return is inside finally, the result is 0 unless one of the two calls
			// completed and set excepcionId.
			return excepcionId;
		}
	}
	/**
	 * Older eight-argument form: takes any Exception with an explicit DAO audit id and splits the
	 * stack trace across four string parameters.
	 */
	@Deprecated
	public int registrarExcepcion(Exception e, int auditoriaDaoId) throws ExceptionCmm
	{
		int excepcionId = 0;
		String QUERY = "{call "+ excepcionPKG + ".REGISTRAR_EXCEPCION_PRC("
						+"?,"
						+"?,"
						+"?, "
						+"?, "
						+"?, "
						+"?, "
						+"?, "
						+"? "
						+ ")}";

		CallableStatement objlStmnt = null;
		getConnection();

		try {
			String trace ="";
			String trace2 ="";
			String trace3 ="";
			String trace4 ="";
			StackTraceElement [] arrTrace = e.getStackTrace();
			
			int i = 0;
			int n = arrTrace.length;
			// Each chunk takes whole stack lines while its length plus the next line stays under
			// 3990. For example, with 3980 characters held and a 20-character next line, 4000 is
			// not below 3990, so that line starts the next chunk.
			for(i=0; i<n && (trace.length()+arrTrace[i].toString().length())<3990; i++){
				trace=trace.concat(arrTrace[i].toString()+"\n");
			}
			if(i<n){
				for(; i<n && (trace2.length()+arrTrace[i].toString().length())<3990; i++){
					trace2=trace2.concat(arrTrace[i].toString()+"\n");
				}
			}
			if(i<n){
				for(; i<n && (trace3.length()+arrTrace[i].toString().length())<3990; i++){
					trace3=trace3.concat(arrTrace[i].toString()+"\n");
				}
			}
			// Stack lines that are left after the fourth chunk fills are not sent.
			if(i<n){
				for(; i<n && (trace4.length()+arrTrace[i].toString().length())<3990; i++){
					trace4=trace4.concat(arrTrace[i].toString()+"\n");
				}
			}
			String proceso =e.getMessage(); 
			String detalle ="";
			Throwable aux =e;
			while(aux!=null){
				detalle=detalle.concat(" "+aux.getMessage());
				aux=aux.getCause();
			}
			
			objlStmnt = auditExcepConnection.prepareCall(QUERY);
			objlStmnt.setInt(1, auditoriaDaoId);
			objlStmnt.setString(2, detalle);
			objlStmnt.setString(3, proceso);
			objlStmnt.setString(4, trace);
			objlStmnt.setString(5, trace2);
			objlStmnt.setString(6, trace3);
			objlStmnt.setString(7, trace4);
			objlStmnt.registerOutParameter(8, java.sql.Types.INTEGER);
			objlStmnt.execute();
			excepcionId = (Integer) objlStmnt.getObject(8);

		} catch (Exception ex) {
			// Any exception, not only SQLException, is wrapped in ExceptionCmm and rethrown.
			logger.error("[registrarExcepcion]",ex);
			throw new ExceptionCmm("Error al Registrar la Excepcion", ex);
		} finally {
			CoreUtils.cleanVariables(objlStmnt, auditExcepConnection);
		}
		return excepcionId;
	}	
}
