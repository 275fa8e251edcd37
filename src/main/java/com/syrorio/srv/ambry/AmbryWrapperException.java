package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgoApiException;

import java.sql.SQLException;

/**
 * Wrapper for the old AmbryException which
 * does not use java.sql.SQLException or subclass.
 */
public class AmbryWrapperException
    extends AgoApiException
{
    public AmbryWrapperException( AmbryException ex )
    {
        // Wrapped with no message of its own.
        super( ex, null );
    }

    public AmbryWrapperException( SQLException ex )
    {
        super( ex, null );
    }

    public AmbryWrapperException( Throwable parent ) {
        super( parent, null );
    }
}
