/*
 * Collects validation messages for either a whole archive or one bean and turns them into a
 * printable report. The warning and error handlers prefix each message, append an optional spec
 * reference and raise the status. getValidationReport then renders the status, the bean's classes
 * on failure, and every message, while hasError tells whether any error was recorded.
 */
package com.syrorio.srvtools.deploy.ejb.validator;

import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.srvtools.deploy.ejb.DeployEJBUtil;

import java.util.Vector;

import org.jdom.Element;

public class AgoValidatorResult
{

    public static final int STATUS_OK = 0;
    public static final int STATUS_WARNING = 1;
    public static final int STATUS_ERROR = 2;

    private static final String WARNING_HEADER="-W- ";
    private static final String ERROR_HEADER="-E- ";

    private BeanValidateInfo m_beanInfo;
    private Vector m_result = new Vector();
    /**
     * Only ever rises: OK becomes WARNING on the first warning, any status becomes ERROR on the
     * first error, and a later warning never lowers an error.
     */
    private int m_status=STATUS_OK;

    private final int m_verbose;
    public static AgoRsrcMgr m_IC = ValidatorRsrc.getIC();

    public AgoValidatorResult(int verbose) {
        m_verbose=verbose;
    }

    /**
     * Once set, reports name the bean and its archive and list the bean's classes when validation
     * fails.
     */
    void setBeanValidateInfo(BeanValidateInfo beanInfo) {
        m_beanInfo=beanInfo;
    }

    public boolean hasError() {
        return (m_status==STATUS_ERROR);
    }

    public void dumpValidationResult() {
        String report=getValidationReport();
        if (null!=report) {
            System.out.println(report);
        }
    }

    /**
     * Returns null when the status is OK and verbose is 0 or less; an archive-wide result without
     * bean info also gives null whenever it is OK. Example: verbose 0 and a bean result with one
     * warning gives the header "Validation of <bean> in <archive> : WARNING", then the class
     * lines, then "  -W- " followed by the message.
     */
    public String getValidationReport() {
        if (STATUS_OK==m_status) {
            if (null==m_beanInfo) {
                return null;
            }
            if (m_verbose<=0) {
                return null;
            }
        }
        if (m_status==STATUS_OK) {
            if (m_verbose<=0) {
                return null;
            }
        }
        StringBuffer result=new StringBuffer("\nValidation");
        if (null!=m_beanInfo) {
            result.append(" of ");
            result.append(m_beanInfo.getBeanName());
            result.append(" in ");
            result.append(m_beanInfo.getArchiveName());
        }
        result.append(" : ");
        if (m_status==STATUS_OK) {
            result.append("OK\n");
        } else {
            if (m_status==STATUS_WARNING) {
                result.append("WARNING\n");
            } else {
                result.append("ERROR\n");
            }
        }
        if (m_status!=STATUS_OK) {
            if (null!=m_beanInfo) {
                // class slots: 0 remote home, 1 local home, 2 remote, 3 local, 4 bean, 5 primary key
                Class cl=m_beanInfo.getClass(0);
                if (null!=cl) {
                    result.append("  Remote home interface: "+cl.getName()+"\n");
                }
                cl=m_beanInfo.getClass(1);
                if (null!=cl) {
                    result.append("  Local home interface : "+cl.getName()+"\n");
                }
                cl=m_beanInfo.getClass(2);
                if (null!=cl) {
                    result.append("  Remote interface     : "+cl.getName()+"\n");
                }
                cl=m_beanInfo.getClass(3);
                if (null!=cl) {
                    result.append("  Local interface      : "+cl.getName()+"\n");
                }
                cl=m_beanInfo.getClass(4);
                if (null!=cl) {
                    result.append("  Bean class           : "+cl.getName()+"\n");
                }
                cl=m_beanInfo.getClass(5);
                if (null!=cl) {
                    result.append("  Primary key class    : "+cl.getName()+"\n");
                }
            }
        }
        if (m_result.size()!=0) {
            for (int i = 0, size=m_result.size(); i < size; i++) {
                result.append("  "+m_result.get(i));
                result.append("\n");
            }
        }
        return result.toString();
    }

    public void handleWarningMessage(String spec, Element element, int id) {
        handleWarningMessage(element, buildMessage(spec, WARNING_HEADER, id));
    }

    public void handleWarningMessage(String spec, Element element, int id, String arg1, String arg2) {
        handleWarningMessage(element, buildMessage(spec, WARNING_HEADER, id, arg1, arg2));
    }

    /**
     * Above verbose 50, each message also dumps its element and the current stack, to help find
     * where it came from.
     */
    private void handleWarningMessage(Element element, String msg)
    {
        if (m_verbose>50) {
            if (null!=element) {
                DeployEJBUtil.dumpElement(element);
            }
            java.lang.Thread.dumpStack();
        }

        if (m_status==STATUS_OK) {
            m_status=STATUS_WARNING;
        }
        m_result.add(msg);
    }

    public void handleErrorMessage(String spec, Element element, int id) {
        handleErrorMessage(element, buildMessage(spec, ERROR_HEADER, id));
    }

    public void handleErrorMessage(String spec, Element element, int id, String arg1, String arg2) {
        handleErrorMessage(element, buildMessage(spec, ERROR_HEADER, id, arg1, arg2));
    }

    private void handleErrorMessage(Element element, String msg)
    {
        if (m_verbose>50) {
            if (null!=element) {
                DeployEJBUtil.dumpElement(element);
            }
            java.lang.Thread.dumpStack();
        }

        if (m_status!=STATUS_ERROR) {
            m_status=STATUS_ERROR;
        }
        m_result.add(msg);
    }

    /**
     * Messages with arguments cite the spec as " (EJB 2.0 spec-<spec>)", while the no-argument
     * form below cites it in plain parentheses; a null spec adds nothing. Example: spec "17.3"
     * gives " (EJB 2.0 spec-17.3)".
     */
    private static String buildMessage(String spec, String prefix, int id, String arg1, String arg2) {
        StringBuffer sb=new StringBuffer(prefix);
        sb.append(m_IC.buildMessage(id, arg1, arg2));
        if (null!=spec) {
            sb.append(" (EJB 2.0 spec-");
            sb.append(spec);
            sb.append(")");
        }
        return sb.toString();
    }

    private static String buildMessage(String spec, String prefix, int id) {
        StringBuffer sb=new StringBuffer(prefix);
        sb.append(m_IC.getString(id));
        if (null!=spec) {
            sb.append(" (");
            sb.append(spec);
            sb.append(")");
        }
        return sb.toString();
    }

}
