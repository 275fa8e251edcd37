package com.syrorio.des.impl.ejbvalidator;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.shr.util.ErrorDesc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>PvErrorMgr</code> collects the errors reported during validation
 * and counts them per error level.
 */
public class PvErrorMgr {
    
    /**
     * Indicates the default setting of the maximum allowed
     * errors of a certain type before an exception is thrown.
     * <p>
     * Note that this will map to a default value set on the
     * various error types.
     */
    public static final int ERROR_MAX_USE_DEFAULT = -1;
    
    /**
     * Indicates the setting of the maximum allowed
     * errors of a certain type before an exception is thrown
     * to indicate that there is no limit for a certain error type.
     */
    public static final int ERROR_MAX_UNLIMITED = -2;
    
    /**
     * Default maximum of 'catastrophic' errors.
     */
    private static final int ERROR_CATASTROPHIC_MAX_DFLT = 1;
    
    /**
     * Default maximum of 'fatal' errors.
     */
    private static final int ERROR_FATAL_MAX_DFLT = 5;

    /**
     * Default maximum of 'non-fatal' errors.
     */
    private static final int ERROR_NON_FATAL_MAX_DFLT = 10;

    /**
     * Default maximum of 'warning' errors.
     */
    private static final int ERROR_WARNING_MAX_DFLT = 15;

    // member vars
    private Vector m_errors;
    /**
     * Levels are bit values: 8 catastrophic, 4 fatal, 2 non-fatal, 1 warning. Each count starts at
     * 0.
     */
    private AgoRsrcMgr m_IC;
    private int m_nNumCatastrophic, m_nNumFatal, m_nNumNonFatal, m_nNumWarnings;
    private int m_nMaxCatastrophic, m_nMaxFatal, m_nMaxNonFatal, m_nMaxWarnings;

    public PvErrorMgr(AgoRsrcMgr ic, int nMaxCatastrophicErrors, int nMaxFatalErrors,
                                int nMaxNonFatalErrors, int nMaxWarnings) {

        m_IC = ic;

        // Only -1 is replaced by the default. -2 is kept as the "unlimited" marker; any other
        // value, including 0, is used as the limit. With a limit of 0, the first error of that
        // level throws.
        m_nMaxCatastrophic = (nMaxCatastrophicErrors == ERROR_MAX_USE_DEFAULT)?ERROR_CATASTROPHIC_MAX_DFLT:nMaxCatastrophicErrors;
        m_nMaxFatal = (nMaxFatalErrors == ERROR_MAX_USE_DEFAULT)?ERROR_FATAL_MAX_DFLT:nMaxFatalErrors;
        m_nMaxNonFatal = (nMaxNonFatalErrors == ERROR_MAX_USE_DEFAULT)?ERROR_NON_FATAL_MAX_DFLT:nMaxNonFatalErrors;
        m_nMaxWarnings = (nMaxWarnings == ERROR_MAX_USE_DEFAULT)?ERROR_WARNING_MAX_DFLT:nMaxWarnings;

        m_errors = new Vector();
    }

    /**
     * An unknown type returns 0.
     */
    public static int getDefaultMax(int errorType) {

        int defaultMax = 0;

        switch (errorType) {

            case 1: // warning
                defaultMax = ERROR_WARNING_MAX_DFLT;
                break;

            case 2: // non-fatal
                defaultMax = ERROR_NON_FATAL_MAX_DFLT;
                break;

            case 4: // fatal
                defaultMax = ERROR_FATAL_MAX_DFLT;
                break;

            case 8: // catastrophic
                defaultMax = ERROR_CATASTROPHIC_MAX_DFLT;
                break;

            default:
                break;
        }
        return defaultMax;
    }

    public Enumeration getErrors() { return m_errors.elements(); }

    /**
     * Records an error described by an error identifier.
     *
     * @param level the level of the error.
     * @param errMsgID the identifier of the error message to be sent.
     * @param specPars an array representing the hierarchical location of the
     * offending code in the spec.
     * @param offender an array indicating the specific offending element.
     */
    public void err(int level, int errMsgID, String[] specPars, String[] offender) {

        err(level, errMsgID, (Exception)null, (String[])null, specPars, offender);
    }

    /**
     * Records an error described by an error identifier.
     *
     * @param level the level of the error.
     * @param errMsgID the identifier of the error message to be sent.
     * @param arg1,arg2 arguments to be interpolated with the error message template identified by <code>errMsgID</code>.
     * @param specPars an array representing the hierarchical location of the
     * offending code in the spec.
     * @param offender an array indicating the specific offending element.
     */
    public void err(int level, int errMsgID, String arg1, String arg2, String[] specPars, String[] offender) {

        String[] info = new String[2];
        info[0] = arg1;
        info[1] = arg2;
        err(level, errMsgID, (Exception)null, info, specPars, offender);
    }

    /**
     * Records an error described by an error identifier (specified along with a
     * number of associated arguments) and throws once the maximum for its level
     * is exceeded.
     *
     * @param level the level of the error.
     * @param errMsgID the identifier of the error message to be sent.
     * @param ex the exception manifested - if any.
     * @param info associates additional information with the error.
     * @param specPars an array representing the hierarchical location of the
     * offending code in the spec.
     * @param offender an array indicating the specific offending element.
     */
    public void err(int level, int errMsgID, Exception ex, String[] info,
                    String[] specPars, String[] offender) {

        // The error is recorded before the limit check, so the one that crosses the limit is still
        // kept in getErrors() when the exception is thrown.
        String message = m_IC.buildMessage(errMsgID, info);
        String ejbSpecDesc = (specPars != null)?m_IC.getString(136):null;

        ErrorDesc ed = new ErrorDesc(level, message, ex, ejbSpecDesc, specPars, offender);

        m_errors.addElement(ed);

        // Any level other than 8, 4 or 2 is counted as a warning. Unlimited levels are never
        // counted, so getNumErrors reports 0 for them.
        if (level == 8) {
            if (m_nMaxCatastrophic != ERROR_MAX_UNLIMITED) {
                ++m_nNumCatastrophic;
            }
        } else if (level == 4) {
            if (m_nMaxFatal != ERROR_MAX_UNLIMITED) {
                ++m_nNumFatal;
            }
        } else if (level == 2) {
            if (m_nMaxNonFatal != ERROR_MAX_UNLIMITED) {
                ++m_nNumNonFatal;
            }
        } else {
            if (m_nMaxWarnings != ERROR_MAX_UNLIMITED) {
                ++m_nNumWarnings;
            }
        }

        // The limit is exclusive. With the fatal default of 5, the sixth fatal error throws.
        if (isErrorMaxExceeded(level)) {
            errMsgID = 135;
            if (level == 8) {
                errMsgID = 132;
            } else if (level == 4) {
                errMsgID = 133;
            } else if (level == 2) {
                errMsgID = 134;
            }

            throw new AgoEjbInvalidException(null, m_IC, errMsgID);
        }
    }

    /**
     * Returns the number of errors of the type(s) requested
     *
     * @param errTypes a bit mask of one or more error types
     *              (8 catastrophic, 4 fatal, 2 non-fatal, 1 warning)
     */
    int getNumErrors(int errTypes) {

        int numErrors = 0;

        // Types can be combined as a mask; for example, 12 sums catastrophic and fatal.
        if ((errTypes & 8) > 0) {
            numErrors += m_nNumCatastrophic;
        }

        if ((errTypes & 4) > 0) {
            numErrors += m_nNumFatal;
        }

        if ((errTypes & 2) > 0) {
            numErrors += m_nNumNonFatal;
        }

        if ((errTypes & 1) > 0) {
            numErrors += m_nNumWarnings;
        }

        return numErrors;
    }

    /**
     * Returns a <code>boolean</code> indicating whether the number of cumulative
     * errors of a particular type is higher than the threshold above which
     * validation cannot proceed.
     *
     * @param errType the type of the error.
     */
    private boolean isErrorMaxExceeded(int errType) {

        boolean bExceeded = false;

        if (errType == 8 && m_nMaxCatastrophic != ERROR_MAX_UNLIMITED) {
            if (m_nNumCatastrophic > m_nMaxCatastrophic) {
                bExceeded = true;
            }
        } else if (errType == 4 && m_nMaxFatal != ERROR_MAX_UNLIMITED) {
            if (m_nNumFatal > m_nMaxFatal) {
                bExceeded = true;
            }
        } else if (errType == 2 && m_nMaxNonFatal != ERROR_MAX_UNLIMITED) {
            if (m_nNumNonFatal > m_nMaxNonFatal) {
                bExceeded = true;
            }
        } else {
            if (m_nMaxWarnings != ERROR_MAX_UNLIMITED) {
                if (m_nNumWarnings > m_nMaxWarnings) {
                    bExceeded = true;
                }
            }
        }

        return bExceeded;
    }

}
