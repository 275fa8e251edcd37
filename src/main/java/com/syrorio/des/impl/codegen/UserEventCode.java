/*
 * Bundles one event handler's metadata and code. The constructor reads the event name, dispatch,
 * subcode entries and method name from the event description and builds the toString text once.
 * getActualArgs turns the description's parameter children into a comma-separated argument list.
 * m_next allows instances to be chained.
 */
package com.syrorio.des.impl.codegen;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.StringMisc;

public class UserEventCode
{
	public final EventSetGroup m_eventset;
	public final String m_producer;
	public final AgMetaData m_producermeta;
	public final AgMetaData m_eventdescmeta;
	public final String m_eventname;
	public final String m_methodname;
	public final String m_subcode;
	public final String m_getsubcode;
	public final String m_code;
	private final String m_text;
	
	public final String m_eventSetDispatch;
	
	public UserEventCode m_next;	
	
	public UserEventCode( String producer, AgMetaData producermeta, AgMetaData eventdescmeta, EventSetGroup eventset, String code  )
	{
		m_producer = producer;
		m_eventdescmeta = eventdescmeta;
		m_producermeta = producermeta;
		m_eventset = eventset;
		m_eventname = m_eventdescmeta.getStringValue( "Event" );
		m_eventSetDispatch = m_eventdescmeta.getStringValue( "EventSetDispatch" );
		m_subcode = m_eventdescmeta.getStringValue( "SubCode", null );
		m_getsubcode = m_eventdescmeta.getStringValue( "GetSubCode", null );
		// The method name falls back to the Msg entry when Method is absent, and stays null when
		// both are absent.
		String methodname = m_eventdescmeta.getStringValue( "Method", null );
		if ( methodname == null ) {
			methodname = m_eventdescmeta.getStringValue( "Msg", null );
		}
		m_methodname = methodname;
		m_code = code;
		
		// The text is built once here, so toString needs no work. A null event set prints as an
		// empty name.
		AgoEditBuffer text = new AgoEditBuffer();
		
		text.append("UserEventCode [EventSet=");
		text.append( (m_eventset == null) ? "" : m_eventset.getName() );
		text.append(", EventName=");
		text.append(m_eventname);
		text.append(", Producer=");
		text.append(m_producer);
		text.append("]");
		
		m_text = text.toString();
	}
	
	public String toString()
	{
		return m_text;
	}
	
	public String getActualArgs( )
	{
		return UserEventCode.getActualArgs( m_eventdescmeta );
	}
	
	public static String getActualArgs( AgMetaData eventstmt )
	{
		AgoEditBuffer argbuf = new AgoEditBuffer();
		// Only children whose type is empty or "Parameter" contribute, each by its Code value or
		// else its VarName. Example: children with Code "a" and VarName "b" give "a, b".
		for ( AgMetaData arg=eventstmt.getFirstChild(); arg!=null; arg=arg.getNextMetaData() )
		{
			String argname = arg.getType();
			if ( StringMisc.isEmpty( argname ) || "Parameter".equals( argname ) ) {
				argname = arg.getStringValue( "Code", null );
				if ( argname == null ) {
					argname = arg.getStringValue( "VarName", null );
				}
				if ( argbuf.length() > 0 ) {
					argbuf.append( ", " );
				}
				argbuf.append( argname );
			}
		}
		return argbuf.toString();
	}
	
}
