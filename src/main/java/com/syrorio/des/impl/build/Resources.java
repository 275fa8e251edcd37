/*
 * Provides localized strings for the build package through a resource manager created on first
 * use. Builder uses STR_IDL_STATUS as the prefix for IDL status text.
 */
package com.syrorio.des.impl.build;

import com.syrorio.rt.util.AgoRsrcMgr;

public class Resources
{

		public final static int STR_IDL_STATUS                                    = 0;

		public static String getString(int id)
		{
				return getIC().getString(id);
		}

		public static AgoRsrcMgr getIC()
		{
				if (null == m_IC)
				{
						m_IC = new AgoRsrcMgr("com/syrorio/des/impl/build/", "Resources%1.123");
				}
				return m_IC;
		}


		private static AgoRsrcMgr m_IC = null;
}
