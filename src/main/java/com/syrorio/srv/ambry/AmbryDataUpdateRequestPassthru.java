/*
 * Wraps an AgiDataUpdateRequest so each call runs with a given context class loader and restores
 * the previous one afterwards. Row operations given an AmbryDataSourcePassthru replace it with its
 * inner source before forwarding. That way the inner request sees the source it was prepared from
 * rather than the wrapper. Rows are passed unchanged.
 */
package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AgoApiException;

import java.util.Enumeration;

public class AmbryDataUpdateRequestPassthru implements AgiDataUpdateRequest
{
	/**
	 * Built by AmbryDataSourcePassthru.prepareUpdateRequest with that source's loader.
	 */
	public AmbryDataUpdateRequestPassthru( AgiDataUpdateRequest passThruRequest, ClassLoader ctxLoader )
	{
		m_passThruRequest = passThruRequest;
		m_ctxLoader = ctxLoader;
	}
	
	 public void insertRow (AgiDataSource dataSource, AgiDataRow row) 
	 	throws AgoApiException
	{
        Thread cur = Thread.currentThread();
        // Saved first so finally can put the caller's loader back even when the inner call throws.
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            // Only one level is unwrapped; a source wrapped twice reaches the inner request still
            // wrapped once.
            if (dataSource instanceof AmbryDataSourcePassthru)
            {
            	dataSource = ((AmbryDataSourcePassthru)dataSource).getPassThruSource();
            }
            m_passThruRequest.insertRow(dataSource, row);
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	 }

     public void deleteRow (AgiDataSource dataSource, AgiDataRow row) 
     	throws AgoApiException
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            if (dataSource instanceof AmbryDataSourcePassthru)
            {
            	dataSource = ((AmbryDataSourcePassthru)dataSource).getPassThruSource();
            }
            // Deletes go to the inner request with the unwrapped source, the same as inserts.
            m_passThruRequest.deleteRow(dataSource, row);
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
       
    public void updateRow (AgiDataSource dataSource, AgiDataRow oldRow, AgiDataRow newRow) 
    	throws AgoApiException
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            // Both rows are forwarded as given; only the source is unwrapped.
            if (dataSource instanceof AmbryDataSourcePassthru)
            {
            	dataSource = ((AmbryDataSourcePassthru)dataSource).getPassThruSource();
            }
            m_passThruRequest.updateRow(dataSource, oldRow, newRow);
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
       
    public void makePrimaryRow (AgiDataSource dataSource, AgiDataRow row) 
    	throws AgoApiException
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            // Same unwrapping as the other row operations before the inner request marks the
            // primary row.
            if (dataSource instanceof AmbryDataSourcePassthru)
            {
            	dataSource = ((AmbryDataSourcePassthru)dataSource).getPassThruSource();
            }
            m_passThruRequest.makePrimaryRow(dataSource, row);
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
       
    /**
     * Closing runs under the wrapped loader too, and the caller's loader is restored afterwards.
     */
    public void close () 
	{
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            m_passThruRequest.close();
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
	}
       
    public Enumeration executeAllUpdates () throws AgoApiException
    {
        Thread cur = Thread.currentThread();
        ClassLoader oldCtxLoader = cur.getContextClassLoader();

        try  {
            cur.setContextClassLoader(m_ctxLoader);
            // The enumeration is built under the switched loader, but it is read after the
            // caller's loader is back.
            return m_passThruRequest.executeAllUpdates();
        } finally {
            cur.setContextClassLoader(oldCtxLoader);
        }
    }
    
    private AgiDataUpdateRequest m_passThruRequest;
    private ClassLoader m_ctxLoader;
} // class
