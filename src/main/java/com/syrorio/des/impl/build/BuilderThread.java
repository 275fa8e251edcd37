/*
 * Runs one cleaning build on its own thread. A negative type means a full build; when both arrays
 * are given it builds those directories and items; otherwise it builds all resources of that type.
 * Exceptions are printed and not propagated.
 */
package com.syrorio.des.impl.build;

import java.net.URL;

public class BuilderThread extends Thread
{

		public BuilderThread( Builder b, URL[] dirs, URL[] items, int type )
		{
				m_builder = b;
				m_type = type;
				m_dirs = dirs;
				m_items = items;
		}

		public void run()
		{
				try
				{
						if ( m_type < 0 )
						{
								m_builder.build( true );
						}
						else if ( ( m_dirs != null ) && ( m_items != null ) )
						{
								m_builder.build( m_dirs, m_items, m_type, true );
						}
						else
						{
								m_builder.build( m_type, true );
						}
				}
				catch ( Exception ex )
				{
						ex.printStackTrace();
				}
		}


		private Builder m_builder;
		private int m_type;
		private URL[] m_dirs;
		private URL[] m_items;
}
