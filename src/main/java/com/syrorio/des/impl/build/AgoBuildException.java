/*
 * Carries a build problem, marked as a warning or an error, along with a description of the entity
 * it concerns, so that Builder can count it and report it. The message is given either as plain
 * text or as a resource-manager message id with up to two arguments.
 */
package com.syrorio.des.impl.build;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

public class AgoBuildException extends AgoException
{

		/**
		 * Type codes returned by getType. A BUILD_WARNING thrown while Builder builds one item is
		 * counted and the build goes on; other types are rethrown as errors.
		 */
		public static final int BUILD_WARNING = 0;
		public static final int BUILD_ERROR = 1;

		public AgoBuildException( int type,
															String entityDesc,
															String message )
		{
				this( null, type, entityDesc, message );
		}

		public AgoBuildException( Throwable th,
															int type,
															String entityDesc,
															String message )
		{
				super( th, message );
				m_entityDesc = entityDesc;
				m_type = type;
		}

		public AgoBuildException( int type,
															AgoRsrcMgr rsrcMgr,
															String entityDesc,
															int msgId )
		{
				this( null, type, rsrcMgr, entityDesc, msgId, null, null );
		}

		public AgoBuildException( Throwable th,
															int type,
															AgoRsrcMgr rsrcMgr,
															String entityDesc,
															int msgId,
															String arg1,
															String arg2 )
		{
				super( th, rsrcMgr, msgId, arg1, arg2);
				m_type = type;
				m_entityDesc = entityDesc;
		}

		public int getType()
		{
				return m_type;
		}

		public String getEntityDesc()
		{
				return m_entityDesc;
		}

		private int m_type;
		private String m_entityDesc;
}
