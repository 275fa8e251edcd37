package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiBandDescriptor;
import com.syrorio.rt.util.AgiDataRow;
import com.syrorio.rt.util.AgiDataSource;
import com.syrorio.rt.util.AgiDataUpdateRequest;
import com.syrorio.rt.util.AgiParentedException;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoDataConcurrencyException;
import com.syrorio.rt.util.AgoEndOfRowsException;
import com.syrorio.rt.util.AgoInvalidDataException;
import com.syrorio.rt.util.AgoMissingDataException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoSystemDatabaseException;
import com.syrorio.rt.util.AgoTooManyRowsException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AmbryInputStream;
import com.syrorio.rt.util.AmbryOutputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.security.AgUser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Objects of this class hold all of the properties belonging to a download.
 * A download is a heirarchical relationship of 1 or more `Data Source' objects
 * being delivered to the client (such as Web browser)
 * Downloads are implemented as tree strutures, so downloads can have
 * `child' downloads
 **/

public class AmbryDownload {
    public static final int ACTION_NONE = 0;

    public static final int ACTION_DELETE = 1;

    /**
     * Compared with equals, so only the exact lowercase "true" turns on the header or column
     * names.
     */
    private static final String g_true = "true";

    /**
     * Written right after the status in every header block.
     */
    private static final String g_DOWNLOADCOOKIE = "U1.0";

    /**
     * Initial capacity only. The vector grows past it.
     */
    private static final int g_defaultChildren = 5;

    /** The name given to this download by the client */
    private String m_name;
    
    private AmbryWebbase m_webbase; // for error logging

    private AgiSession m_access;

    private AgiDataSource m_dataSource;

    /**
     * Null until the first addChild, and set back to null by closeChildren.
     */
    private Vector m_subDownloads;

    /**
     * Set by the parent's addChild. close uses it to remove this download from the parent.
     */
    private AmbryDownload m_parentDownload;

    /**
     * Construct the download object for the given data source
     */
    public AmbryDownload(String name, AmbryWebbase webbase,
    		AgiDataSource dataSource, AgiSession ap) throws AmbryException 
    {
        // The data source must not be null here, because it gets a row factory at once. The
        // session principal must be an AgUser, or the cast fails.
        m_name = name;
        m_webbase = webbase;
        m_access = ap;
        m_subDownloads = null;
        m_dataSource = dataSource;
        // Assign an AmbryDataRowFactory to the data source.
        m_dataSource.setDataRowFactory(
        		new AmbryDataRowFactory(
        			 (com.syrorio.srv.security.AgUser) ap.getPrincipal(), 
        				m_dataSource.getBandDescriptor()) );
    }

    /**
     * Add a sub-download to this download, sets the parent for the
     * sub-download
     */
    public void addChild(AmbryDownload subDownload) 
    {
        if (m_subDownloads == null) {
            m_subDownloads = new Vector(g_defaultChildren);
        }
        m_subDownloads.addElement(subDownload);
        // Adding a child already held by another parent leaves it in that parent's list too.
        // Adding the same child twice stores it twice.
        subDownload.m_parentDownload = this;
    }

    /**
     * Find a sub-download with the specified name
     * 
     * @param subDownloadName
     *            the name of the download to find
     */
    public AmbryDownload lookup(String subDownloadName) 
    {
        if (m_subDownloads == null) {
            return null;
        }
        for (int i = 0; i < m_subDownloads.size(); i++) 
        {
            AmbryDownload subDownload = (AmbryDownload)
                	m_subDownloads.elementAt(i);
            // With repeated names the first one added wins. A null name never matches.
            if (subDownload.m_name.equals(subDownloadName)) 
            {
                return subDownload;
            }
        }
        return null;
    }

    /**
     * Find a sub-download which mataches the path.
     * A path is a slash-delimited set of sub-download names.
     * 
     * The search stops at the first path component that could not be found.
     * 
     * @return the deepest sub-download matched by the path, or `this' if
     *         the given name is null.
     */
    private AmbryDownload lookupPath(String pathName) throws AmbryException 
    {
        AmbryDownload subDownload;
        AmbryDownload curDownload = this;
        if (pathName == null) 
        {
            return curDownload;
        }
        // Empty components are skipped, so "a//b/" acts like "a/b". An unknown component ends the
        // search: "a/x/b" returns child a.
        StringTokenizer components = new StringTokenizer(pathName, "/");
        while (components.hasMoreTokens()) 
        {
        	String component = components.nextToken();
            subDownload = curDownload.lookup(component);
            if (subDownload == null) 
            {
                break;
            }
            curDownload = subDownload;
        }
        return curDownload;
    }

    
    /**
     * handleUpdateRequests parses the request from the client for
     * update operations.  The operations are:
     *  executing update, insert, and delete statements from the client.
     *  requerying the data source with new query parameters
     * @param params  this is the query parameters for the request.
     * @param iStr    this is the input stream where the rows arrive.
     * @param oStr    this is the client output.
     */
    public void handleUpdateRequests(Dictionary params, 
    								InputStream iStr,
                                    OutputStream oStr,
                                    AgUser user)
        throws AmbryException,  IOException
    {        
        Debug.startFunc("AmbryDownload::handleUpdateRequests");
		// if this is a query-parameter request, then the stream will not be
        // an agiEdit stream, so treat it as such.
		if (handleQueryParameters(params, iStr, oStr, user) )
            return;
			// we must be actually doing edits 
        AgiDataUpdateRequest updates = null;
        AmbryInputStream in = new AmbryInputStream(iStr);
        AmbryOutputStream out = new AmbryOutputStream(oStr);

        Enumeration modRows = null;
        try
        {
            try 
            {
                if ( m_dataSource == null )
                {
                    throw new AmbryException(AmbryRsrc.getIC(), AmbryRsrc.DownloadUpdateClosed);
                }
                if (m_dataSource.readOnly() )
                {
                    throw new AmbryException(AmbryRsrc.getIC(), AmbryRsrc.DownloadUpdateReadonly);
                }

                // connect to the database
                updates = m_dataSource.prepareUpdateRequest();
                // All edits are parsed into the request before any runs, so a parse error means
                // none of them are executed.
                parseStream(user, in, updates);
                modRows = updates.executeAllUpdates();
            } 
            catch (AgoSystemDatabaseException ex) {
                // The field name must hold a numeric column id. Otherwise the
                // NumberFormatException skips the sibling catches and goes to the caller, after
                // updates is closed.
                reportError(out, 16777221,
                        ex.getCommandCode(), ex.getRowKey(),
                        Integer.parseInt(ex.getFieldName()),
                        ex.getMessage(m_access.getLocale()));
                return;
            } catch (AgoMissingDataException ex) {
                reportError(out, 16777218,
                        ex.getCommandCode(), ex.getRowKey(),
                        Integer.parseInt(ex.getFieldName()),
                        ex.getMessage(m_access.getLocale()));
                return;
            } catch (AgoInvalidDataException ex) {
                reportError(out, 16777217,
                        ex.getCommandCode(), ex.getRowKey(),
                        Integer.parseInt(ex.getFieldName()),
                        ex.getMessage(m_access.getLocale()));
                return;
            } catch (AgoDataConcurrencyException ex) {
                // No column id is sent for a concurrency conflict, only the command and row key.
                reportError(out, 16777219,
                        ex.getCommandCode(), ex.getRowKey(), -1,
                        ex.getMessage(m_access.getLocale()));

                // Control returns here: sendUpdateRows is not reached
                // without any modified rows.
                return;
            } catch (AgoSecurityException ex) {
                // Security and unrecoverable errors name no row: command 'S', row key "0", column
                // -1.
                reportError(out, 16777220,
                        'S', "0", -1,
                        ex.getMessage(m_access.getLocale()));
                return;
            } catch (AgoUnrecoverableSystemException ex) {
                reportError(out, 16777216,
                        'S', "0", -1,
                        ex.getMessage(m_access.getLocale()));
                return;
            } catch (Exception eX) 
            {
                // Only errors without a specific type are logged on the webbase before they are
                // reported.
                m_webbase.logExceptionMsg(new Date(), eX, AmbryRsrc
                        .getString(AmbryRsrc.DownloadUpdateEx));
                reportError(out, 16777216, eX);
                return;
            }
            // sendUpdateRows() fails when there are no modified rows, so
            // its errors are reported separately here.
            try 
            {
                sendUpdateRows(modRows, out);
                out.flush();
            }
            catch (Exception eX) 
            {
                m_webbase.logExceptionMsg(new Date(), eX, AmbryRsrc
                        .getString(AmbryRsrc.DownloadUpdateEx));
                // sendUpdateRows may already have written status 0 and some rows, so this error
                // record follows them in the same stream.
                out.writeServerException('C', "0",
                        -1, 16777216, eX.toString());
            } 
        }
        finally 
        {
        	// Closed on every path, including the early error returns.
        	if (updates != null) updates.close();
            Debug.endFunc("AmbryDownload::handleUpdateRequests");
        } 
    }

    /**
     * Parse an update stream into the update request
     * @param user - the user the update rows are built for
     * @param in - the stream of edits
     * @param req - the row modifications are added to this.
     */
    private void parseStream( AgUser user,
    						  AmbryInputStream in,
    						  AgiDataUpdateRequest req) 
    					throws AgoApiException, AmbryException
    {
        Debug.startFunc("AmbryUpdateRequest::parseStream");
        try 
        {
            // The stream must start with a string whose first character is 'U'. An EOF here is
            // reported as a corrupted stream.
            String modifyStr = in.readString();
            if ('U' != modifyStr.charAt(0)) 
            {
                throw new AmbryException(null, AmbryRsrc.getIC(),
                        AmbryRsrc.DownloadCorruptedInputStream,
                        modifyStr.substring(0, 1), null);
            }
            while (true) 
            {
            	// Set the selectRow to null.
                AgiDataRow selectRow=null;
            	AmbryDownload subDownload = null;
            	AgiDataSource dataSource = null;
            	String rowKey = null;
                char cmd;
                // An EOF anywhere in the command, row key or select row ends parsing as a normal
                // end. Rows already added stay in req.
                try 
                {
                	// Read new commands until an EOFException signifies
                	// the end of modifications.
                    cmd = in.readChar();
					rowKey = in.readString();
                    // Row key "orders/lines:17" sends the row to sub-download path "orders/lines".
                    // A key without a colon, or an unknown path component, falls back to this
                    // download or the deepest match.
                    subDownload = lookupPath(getSubDownloadName(rowKey));
                    dataSource = subDownload.m_dataSource;

                    // A select row is read for every command, so the stream carries one even for
                    // 'I', 'D' and 'P'.
                    selectRow = new AmbryUpdateRow(user,
                    	dataSource.getBandDescriptor(), in, rowKey);

                } 
                catch (EOFException ioX) 
                {
                    break; // get out of the loop
                }
                switch (cmd) 
                {
                    case 'U':
                        // Only 'U' has a second row after the select row in the stream.
                        AgiDataRow updateRow =
                            new AmbryUpdateRow(user,
                            dataSource.getBandDescriptor(), in, rowKey, true );
                        req.updateRow(dataSource, selectRow, updateRow);
                        break;
                    case 'I':
                        req.insertRow(dataSource, selectRow);
                        break;
                    case 'D':
                        req.deleteRow(dataSource, selectRow);
                        break;
                    case 'P':
                        req.makePrimaryRow(dataSource, selectRow);
                        break;
                    // An unknown command aborts the whole parse, so executeAllUpdates is never
                    // reached for this request.
                    default:
                        // No other commands are allowed.
                        throw new AmbryException(null, AmbryRsrc.getIC(),
                                AmbryRsrc.DownloadCorruptedInputStream,
                                new Character(cmd).toString(), null );
                }

            }
        } 
        catch (IOException ioX) 
        {
            throw new AmbryException(ioX, AmbryRsrc.getIC(),
                    AmbryRsrc.DownloadCorruptedInputStream, "", null);
        } 
        finally 
        {
            Debug.endFunc("AmbryUpdateRequest::parseStream");
        }
    }

    /**
     * Send the updates to the client
     * @param rows - the enumeration of modified data rows.  If
     *               an exception occurred during commit, this is null.
     * @param  out - this is what the client sees.
     */
    private void sendUpdateRows(Enumeration rows, AmbryOutputStream out)
        throws IOException 
    {
        // Status 0 comes first. No row count or end marker is written after the last row.
        int status = 0;
        out.writeInt(status);
        while (rows.hasMoreElements()) 
        {
            AgiDataRow objectRow = (AgiDataRow) rows.nextElement();
            AgiBandDescriptor bandDesc = objectRow.getBandDescriptor();
            out.writeChar('U');
            out.writeLongString(objectRow.getRowKey());
            // This count must equal the number of present columns so the reader stays aligned.
            // With columns 1 and 3 present, it writes 2, then 1 and its value, then 3 and its
            // value.
            out.writeShort(objectRow.getPresentColumnCount());
            for (int col = 0; col < bandDesc.getColumnCount(); col++) 
            {
                if (objectRow.isColumnPresent(col)) 
                {
                    out.writeShort(col);
                    out.write(bandDesc.getColumnType(col), objectRow
                            .getData(col));
                }
            }
        }
    }

    /** retval is non-null if the "locator" string had a subdownload */
    private static String getSubDownloadName(String locator) 
    {
        int idx;
        // Splits at the first colon: "a:b:c" gives "a". ":x" gives an empty path, which resolves
        // to this download.
        if ((idx = locator.indexOf(':')) != -1) 
        {
            return (locator.substring(0, idx));
        }
        return null;
    }

    /**
     * Handle a request which carries new query parameters.
     * Returns false if the request has no query parameters.
     */
    private boolean handleQueryParameters(Dictionary params,
    	InputStream iStr, OutputStream oStr, AgUser user) 
    	throws AmbryException, IOException
    {
        String queryString;
        // Only the presence of "query" matters. Its value is not used.
        queryString = (String) params.get("query");
        boolean retval;
        if (queryString != null) 
        {   // we must be sending new query parameters
            retval = true;
            String action;
            AmbryOutputStream out = new AmbryOutputStream(oStr);
            try 
            {
                // The whole body is read as metadata and the stream is closed, so nothing else can
                // read it.
                AgMetaData metaIn = MetaDataParser.fromStreamNE(iStr);
                iStr.close();
                // A missing Method gives null, and the NullPointerException is reported through
                // the catch-all below.
                action = metaIn.getStringValue("Method", null);
                if (action.equals("requery-if-closed")) {
                    m_dataSource.reQueryIfClosed();
                } else if (action.equals("requery")) {
                    m_dataSource.reQuery();
                
                } else if (action.equals("query")) {
                    String newQueryString = metaIn
                            .getStringValue("Expression", null);
                    String newOrderByString = metaIn.getStringValue("OrderBy",
                            null);
                    // Defaults to -1 when FetchAheadRows is absent.
                    int fetchAheadRows = metaIn.getIntValue("FetchAheadRows",
                            -1);
                    m_dataSource.startNewQuery(newQueryString, newOrderByString,
                            fetchAheadRows);
                } else {
                    throw new AgoUnrecoverableSystemException(null,
                            AmbryRsrc.getIC(),
                            AmbryRsrc.DownloadBadQuery, action,
                            null);
                }
                // Headers are sent again after a successful query change, so the client gets the
                // current column types.
                emitHeaders(m_dataSource.getBandDescriptor(), out);

            }
            catch (AmbryWrapperException aX) 
            {
                // Unwrapped so the client sees the cause's message rather than the wrapper's.
                reportError(out, 16777216, 
                			aX.getExceptionParent());
            }
            catch (AgoApiException aX)
            {
                reportError(out, 16777216, aX);
            }
            catch (Exception eX) 
            {
                reportError(out, 16777216, eX);
            }
        } 
        else 
        {   // this is not a query parameter request
            retval = false;
        }
        return retval;
    }
    
    
    /**
     *	reportError - emits an error message to the client.
     */
    private void reportError(AmbryOutputStream out, int errorCode, Throwable ex)
        throws IOException 
    {
        String message = null;

        // AmbryException is tested first, so its locale text wins even if it also matches the next
        // test.
        if (ex instanceof AmbryException) 
        {
            // This is a nice message (strings from .properties file)
            message = ((AmbryException) ex).toString(
                               m_access.getLocale());
        } 
        else 
        {
            if (ex instanceof AgiParentedException) 
            {
                message = ((AgiParentedException) ex).getMessage(
                                  m_access.getLocale());
            } 
            else 
            {
                // Unexpected exception.  Send as much text as
                // possible to the client.
                message = ex.toString();
            }
        }
        // Every report through this overload uses command 'C', row key "0" and column -1.
        reportError(out, errorCode, 'C', "0", -1, message);
    }
    
    private void reportError(AmbryOutputStream out, 
    						 int errorCode, char commandCode,
    						 String rowKey, int colID, 
    						 String message)
        throws IOException 
    {
        // Status 1 comes before the error record. Success paths write 0 instead.
        out.writeInt(1);
        out.writeError(commandCode, rowKey, colID, errorCode, message);
        out.flush();
    }    


    /**
     * 	handleGetRequests() -
     *	Parse the http parameters, set up the download for sending data back
     *	to the client with the correct query, ...
     *		--
     *	Note: handleget may be called multiple times.  thus, every time the
     *		servlet receives a "get" request from the client for a download it
     *		calls this method.
     *
     * @param params - name-value pairs of parameters from the http web browser
     * @param oStr - output stream to the web browser connection
     * @return - 1 if the download was closed and should be destroyed,
     *           otherwise 0.
     */
    public int handleGetRequests(Dictionary params, OutputStream oStr,
        AgUser user) throws AmbryException,  IOException
    {
        Debug.startFunc("AmbryDownload::handleGetRequests");
        AgiBandDescriptor bandDesc;
        AmbryOutputStream out = new AmbryOutputStream(oStr);
        AmbryException exception;
        String qualifier;

        String reQueryString;
        String reQueryIfClosed;
        String newQueryString;
        String newOrderByString;
        String value;
        int fetchAheadRows;
        // Rows sent per request when "count" is absent.
        int count = 10;

        if (m_dataSource == null) 
        {
            // A Download can have no data source and be used for
            // queries only.
            exception = new AmbryException(null, AmbryRsrc.getIC(),
                    AmbryRsrc.DownloadSelectNoData, null, null);

            // The download is kept: 0 tells the caller not to destroy it.
            reportError(out, 16777220, exception);
            return 0; // returns boolean to destroy table or not
        }
        try 
        {
        	// If this download is being deleted, then don't retrieve
        	// any data.  Just close everything down and notify the caller
        	// (a user) to destroy this download.
            qualifier = (String) params.get("pos");
            if (qualifier != null) 
            {
                // Only the first character counts, ignoring case, so "delete" and "d" both close.
                // An empty "pos" throws StringIndexOutOfBoundsException, which none of the catches
                // here handle.
                qualifier = qualifier.substring(0, 1);
                if (qualifier.equalsIgnoreCase("D")) 
                {
                    // Closes the data source and all children, and detaches this download from its
                    // parent, before any status is written.
                    close();
                    out.writeInt(0); // non-zero would be user-fixable error
                    out.flush();
                    return 1; // returns boolean to destroy table or not
                }
            }

            reQueryString = (String) params.get("requery");

            newQueryString = (String) params.get("query");
            newOrderByString = (String) params.get("order-by");
            reQueryIfClosed = (String) params.get("requery-if-closed");
            // A GET always passes -1, unlike the "query" method, which reads FetchAheadRows.
            fetchAheadRows = -1;

            // Only one runs, in this order of precedence. Either a query or an order-by alone
            // starts a new query, with the other passed as null.
            if (reQueryIfClosed != null) 
            {
                m_dataSource.reQueryIfClosed();
            } 
            else if (reQueryString != null) 
            {
                m_dataSource.reQuery();
            } 
            else if ((newQueryString != null) || (newOrderByString != null)) 
            {
                m_dataSource.startNewQuery(newQueryString, newOrderByString,
                        fetchAheadRows);
            }

            value = (String) params.get("count");
            if (value != null) 
            {
                try 
                {
                    // The count is not range-checked. A value of 0 or less sends the status and no
                    // rows.
                    count = Integer.parseInt(value);
                } 
                catch (NumberFormatException e) 
                {
                    exception = new AmbryException(e, AmbryRsrc.getIC(),
                            AmbryRsrc.DownloadBadCount, value, null);
                    reportError(out, 16777216,
                            exception);
                    return 0; 
                }
            }
            // Raises any error the data source has recorded before output starts, so it is
            // reported with status 1.
            m_dataSource.checkException();
        }
        catch (AmbryWrapperException aX)
        {
            reportError(out, 16777216, aX.getExceptionParent());
            // returns boolean to destroy table or not
            return 0;
        }
        catch (AgoApiException aX) 
        {
            reportError(out, 16777216, aX);
            return 0; // returns boolean to destroy table or not
        }


        try 
        {
            bandDesc = m_dataSource.getBandDescriptor();

            // Header, column names and records each write their own status 0 block, always in this
            // order.
            value = (String) params.get("header");
            if (null != value && value.equals(g_true)) 
            {
                emitHeaders(bandDesc, out);
            }

            // Emit the column names if they are requested.
            value = (String) params.get("columnnames");
            if (null != value && value.equals(g_true)) 
            {
                emitColumnNames(bandDesc, out);
            }

            // Records are only sent when a cursor is requested.
            String useCursor = (String) params.get("cursor");
            // Only the presence of "cursor" matters, not its value.
            if (useCursor != null)
            {
                emitRecords(count, bandDesc, out);
            }
        }
        catch (AmbryWrapperException awX)
        {
            // A wrapped error closes the data source, but the download stays and 0 is still
            // returned.
            m_dataSource.close();
            
            // emit the data source error to send to the web browser
            Throwable realX = awX.getExceptionParent();
            // SQL and query errors carry their own command, key, column and code. Other errors are
            // sent as 'C', "0", -1.
            if (realX instanceof DBXSQLException)
            {
                DBXSQLException sqlX = (DBXSQLException) realX;
                out.writeServerException(sqlX.getCommand(), sqlX.getUserKey(),
                    sqlX.getColumnID(), sqlX.getErrorCode(), sqlX.toString());
            }
            else if (realX instanceof DBXQueryFailed)
            {
                DBXQueryFailed ex = (DBXQueryFailed) realX;
                out.writeServerException(ex.getCommand(), ex.getUserKey(),
                    ex.getColumnID(), ex.getErrorCode(), ex.toString(
                            m_access.getLocale()));
            }
            else if (realX instanceof AmbryException)
            {
                AmbryException aX = (AmbryException) realX;
                out.writeServerException('C',
                    "0", -1, 16777216,
                    aX.toString(m_access.getLocale()));
            }
            else
            {
                out.writeServerException('C', 
                						"0", -1, 
                						16777216,
                                        realX.toString());
            }
        }
        catch (AgoApiException eX)
        {
            out.writeServerException('C', "0", -1,
                                16777216, eX.toString());
        }
        Debug.endFunc("AmbryDownload::handleGetRequests");
        return 0; // returns boolean to destroy table or not
    }

    /**
     * Emit the headers for this download
     * (data types and the dictionary)
     */
    private void emitHeaders(AgiBandDescriptor bandDesc, AmbryOutputStream out)
        throws IOException 
    {
        // Block layout: status, cookie, one type character per column, then one byte per column.
        // With three columns and only the middle one not queryable, the bytes are {1,0,1}.
        out.writeInt(0); // status - successful
        out.write(g_DOWNLOADCOOKIE);
        char[] dataTypes = new char[bandDesc.getColumnCount()];
        for (int i = 0; i < dataTypes.length; i++) 
        {
            dataTypes[i] = bandDesc.getColumnType(i);
        }
        String dataTypeString = new String(dataTypes);
        out.writeDatatypes(dataTypeString);
        byte[] tempArr = new byte[bandDesc.getColumnCount()];
        for (int i = 0; i < tempArr.length; i++) 
        {
            if (bandDesc.canQueryColumn(i)) 
            {
                tempArr[i] = (byte) 1;
            } 
            else 
            {
                tempArr[i] = (byte) 0;
            }
        }
        out.write('y', tempArr);
    }

    /**
     * Emit the primary table name and the column names for this download
     */
    private void emitColumnNames(AgiBandDescriptor bandDesc,
                                        AmbryOutputStream out)
        throws IOException 
    {
        out.writeInt(0); // status - successful

        String primaryTableName = bandDesc.getPrimaryTableName();
        if (primaryTableName == null)
        {
            // A null table name is sent as an empty string, so a string is always present.
            primaryTableName = "";
        }

        out.write(primaryTableName);

        int colCount = bandDesc.getColumnCount();
        // The count comes before the names so the reader knows how many follow.
        out.writeInt(colCount);
        for (int i = 0; i < colCount; i++) 
        {
            out.write(bandDesc.getColumnName(i));
        }
    }

    /**
     * Emit records from the data source up to the given count
     * 
     * @param count
     *            is the number of records to emit
     * @param bandDesc -
     *            is the AgiBandDescriptor describing the records
     * @param out -
     *            is the client connection
     */
    private void emitRecords(int count, AgiBandDescriptor bandDesc,
                                       AmbryOutputStream out)
        throws IOException, AgoApiException
    {
        Enumeration rows = null;
		
		// Tell the client that there isn't an error for now.
        out.writeInt(0);
        try 
        {
            int rowCount = count;

            // The query rows returned from AgiDataSource could be less
            // than count.  So, we allow getting multiple times
            // until count rows are sent.

            while (rowCount > 0) 
            {
                // Only the remainder is asked for. With count 10 and a first batch of 6, the next
                // call asks for 4.
                rows = m_dataSource.getNextRows(rowCount);
                if (rows == null) 
				{
	                 // A null means no more rows, with no end-of-rows marker written.
	                 break;
				}
                
            	while (rows.hasMoreElements())
                {
                    AgiDataRow row = (AgiDataRow) rows.nextElement();
                    emitARow(out, bandDesc, row);
                    rowCount--;
                }
            }
        }
        catch (AgoEndOfRowsException e)
        {
            // If we reach the end of the rows for the query.
            // Tell the client that the rows are over.
            out.writeEndOfRows();
            // For now we'll call this no error
            // rather than reporting an error.
        }
        catch (AgoTooManyRowsException e)
        {
            out.writeServerException('C', "0", -1, 16777222,
                                                                e.toString());
        }
        out.flush();
    }

    /**
     * Emit one record to the client
     * 
     * @param out
     *            is the AmbryOutputStream to the client connection
     * @param bandDesc
     *            is the AgiBandDescriptor which describes the columns of
     *            objectRow
     * @param objectRow
     *            is the data source row
     */

    private void emitARow(AmbryOutputStream out, AgiBandDescriptor bandDesc,
        AgiDataRow objectRow) throws IOException, AgoApiException 
    {
        int i = 0;
        try 
        {
            // Every column is written, with no presence map, unlike sendUpdateRows.
            for (i = 0; i < bandDesc.getColumnCount(); i++) 
            {
				// We send everything whether it is selected in the 
				// query expression or not.
                out.write(bandDesc.getColumnType(i), objectRow
                    .getData(i));
            }
        }
        catch (Exception e) 
        {
            // Wrapped so the AmbryWrapperException handler in handleGetRequests closes the data
            // source and reports the cause.
            throw new AmbryWrapperException(e);
		}
	}

	public void close()
    {
        // Order: own data source first, then children, then removal from the parent.
        m_dataSource.close();
        closeChildren();
        if (null != m_parentDownload && null != m_parentDownload.m_subDownloads)
        {
        	// Remove this download from the parent's vector.
            m_parentDownload.m_subDownloads.removeElement(this);
        }
    }

    public void closeChildren() 
    {
        if (m_subDownloads != null) 
        {
            // Goes backwards because each child's close removes it from this vector. Going forward
            // would skip the element after each removal.
            for (int i = m_subDownloads.size() - 1; i >= 0; i--)
            {
                AmbryDownload subD = (AmbryDownload)
                                 m_subDownloads.elementAt(i);
                subD.close();
            }
            // Set to null so lookup then returns null and addChild makes a new vector.
            m_subDownloads = null;
		}
	}

		public void finalize() throws Throwable
		{
            super.finalize();
            // Calls close on the data source again, even when close() has already closed it.
            m_dataSource.close();
        }
	}
