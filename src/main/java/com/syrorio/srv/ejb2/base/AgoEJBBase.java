package com.syrorio.srv.ejb2.base;

import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.shr.util.AgX509;
import com.syrorio.srv.ambry.AccessRightsViolation;
import com.syrorio.srv.api.AgiEJB2Container;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.compctx.AgInvocationCtxMgrFactory;
import com.syrorio.srv.compctx.AgiInvocationContextMgr;
import com.syrorio.srv.ejb2.util.EJBUtil;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgoCsiv2SecurityContext;
import com.syrorio.srv.security.UserHelper;
import com.syrorio.srv.trans.AgTransactionManager;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.security.Principal;

import javax.security.auth.login.LoginException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

//
// This class contains all of the Bean related stuff that all EJB Objects need
//
public abstract class AgoEJBBase {
    //
    // The container this bean is running in
    //
    protected AgoEJB2Container m_container;

    protected final AgiInvocationContextMgr m_icMgr
        = AgInvocationCtxMgrFactory.getInvocationContextMgr();

    public AgiEJB2Container getContainer() {
	return m_container;
    }

    public abstract AgoBeanInfo getBeanInfo();
    protected abstract void setBeanInfo(AgoBeanInfo beanInfo);

    protected ClassLoader getClassLoader() {
	return getBeanInfo().getClassLoader();
    }

    public ClassLoader _getContextClassLoader() {
	return getClassLoader();
    }

    //
    // check the Enterprise Java Bean security parameters before
    // the bean starts running
    //
    public void checkSecurityBegin(AgoCompletionAction completionAction,
				   int methodIndex) {
	try {
	    AgoBeanInfo beanInfo = getBeanInfo();

	    //
	    // get callers principal
	    //
	    Principal callersPrincipal = getCallersPrincipal(completionAction);

	    //
	    // throw an exception if the caller is not allowed access
	    //
	    beanInfo.checkAccessToMethod(methodIndex, callersPrincipal);

	    //
	    // check to see if run_as was set
	    // if so push an asserted login context onto the stack
	    // otherwise use the same loginContext
	    //
	    Principal runasPrincipal = beanInfo.getRunAs();
	    // A null run-as leaves the caller's own login context current, so nothing is pushed and
	    // nothing is popped at the end.
	    if (runasPrincipal != null) {
		//
		// push a new context onto the stack with the
		// assert
		//
		AgiHttpd server = m_container.getServer();
		AgiLoginContextStack ctxtStack =
		    server.getLoginContextStack();
		AgLoginContext lc = m_container.getUserManager()
		    .getAssertedLoginContext(runasPrincipal.getName());

		// Pushed only after the access check passed; setRunAs(true) tells checkSecurityEnd to pop
		// exactly this context again.
		ctxtStack.pushCurrentLoginContext(lc);
		completionAction.setRunAs(true);
            }
	} catch (AccessRightsViolation ex) {
	    EJBUtil.throwAccessException(EJB2Rsrc.ERR_ACCESS_RIGHTS_VIOLATION, ex);
	} catch (LoginException ex) {
	    EJBUtil.throwAccessException(EJB2Rsrc.ERR_ACCESS_RIGHTS_VIOLATION, ex);
	}

    }

    //
    // performs the security tasks necessary after the called method
    // finishes running.
    //
    public void checkSecurityEnd(AgoCompletionAction completionAction) {
	AgiHttpd server = m_container.getServer();
	AgiLoginContextStack ctxtStack = server.getLoginContextStack();

	// Pops run in the reverse order of the pushes: the run-as context was pushed last in
	// checkSecurityBegin, so it comes off first, then any context pushed by
	// getRemoteCallersPrincipal.
	if (completionAction.getRunAs()) {
	    AgLoginContext ctxt =
		(AgLoginContext)ctxtStack.popCurrentLoginContext();
	}

	if (completionAction.getLoginContextPushed()) {
	    AgLoginContext ctxt =
		(AgLoginContext)ctxtStack.popCurrentLoginContext();
	}
    }

    protected java.security.Principal
	getCallersPrincipal(AgoCompletionAction completionAction) {

	return getLocalCallersPrincipal(completionAction);
    }

    protected java.security.Principal
	getLocalCallersPrincipal(AgoCompletionAction completionAction) {

	AgiHttpd server = m_container.getServer();
	java.security.Principal callersPrincipal = null;
	AgiLoginContextStack ctxtStack = server.getLoginContextStack();
	AgLoginContext ctxt =
	    (AgLoginContext)ctxtStack.getCurrentLoginContext();

	//
	// set the callers principal if a context is on the stack
	// otherwise use the session principal
	//
	callersPrincipal = server.getSession().getPrincipal();
	// A context on the stack wins over the session principal; the session principal is only the
	// fallback for an empty stack.
	if (ctxt != null) {
	    callersPrincipal = ctxt.getSinglePrincipal();
	}

	return callersPrincipal;
    }

    //
    // this returns a Principal associated with the current thread
    //
    public java.security.Principal
	getRemoteCallersPrincipal(AgoCompletionAction completionAction) {

	java.security.Principal principal = null;
	AgiHttpd server = m_container.getServer();
	AgiLoginContextStack ctxtStack = server.getLoginContextStack();

	//
	// get the thread specific security context containing
	// authenticator & asserter
	//
	AgoCsiv2SecurityContext sctxt =
	    AgoCsiv2SecurityContext.getSecurityContextForThread();
	AgLoginContext authctxt = sctxt.getAuthenticatedLoginContext();
	// The thread's contexts are taken and cleared at once, so a later call on the same thread
	// cannot reuse this call's authenticator or asserter.
	sctxt.setAuthenticatedLoginContext(null);
	AgLoginContext asserter = sctxt.getAssertedLoginContext();
	sctxt.setAssertedLoginContext(null);

	try {
	    //
	    // get the inbound client certificate info
	    //
	    byte[][] certs = null;
	    SecurityCurrent secCurrent = m_container.getSecurityCurrent();

	    // With no client address the call is handled as local and nothing is pushed, so
	    // checkSecurityEnd pops nothing for it.
	    if (secCurrent.getInetAddress() == null) {
		// no client address: treat the call as local and use
		// the local callers principal
		principal = getLocalCallersPrincipal(completionAction);
	    } else if ((authctxt != null) || (asserter != null)) {
		//
		// if an authenticator or an asserter has been passed,
		// use it
		//
		if (asserter != null) {
		    // An asserter takes precedence over an authenticator when both are present.
		    principal = asserter.getSinglePrincipal();
		    //
		    // if there is an asserter, and it is not anonymous
		    // check and make sure the client IP address is in our
		    // list of trusted client machines
		    //
		    if (!principal.getName().equals("SYS\\\\Anonymous")) {

			try {
			    InetAddress cliHostIP =
				secCurrent.getInetAddress();
			    if (server.isClientTrusted(cliHostIP) == false) {
				EJBUtil.throwEJBException(EJB2Rsrc.ERR_ASSERTED_ID_UNTRUSTED_CLIENT,
							  cliHostIP.toString());
			    }
			} catch (Exception ex) {
			    EJBUtil.throwEJBException(EJB2Rsrc.ERR_ACCESS_DENIED,
						      ex);
			}
		    }

		    // Every branch that pushes a context sets the pushed flag, so checkSecurityEnd pops
		    // once for each push.
		    ctxtStack.pushCurrentLoginContext(asserter);
		    completionAction.setLoginContextPushed(true);
		} else {
		    principal = authctxt.getSinglePrincipal();
		    ctxtStack.pushCurrentLoginContext(authctxt);
		    completionAction.setLoginContextPushed(true);
		}
	    } else {
		// A certificate chain is used only when a cipher suite was negotiated; otherwise the call
		// falls through to the anonymous context.
		if (secCurrent.getNegotiatedCipherSuite() != null
		    && (certs = secCurrent.getCertificateChain()) != null) {
		    //
		    // verify the client cert
		    //
		    AgLoginContext lc = verifyClientCert(certs);
		    principal = lc.getSinglePrincipal();
		    ctxtStack.pushCurrentLoginContext(lc);
		    completionAction.setLoginContextPushed(true);
		} else {
		    //
		    // use the anonymous login context
		    //
		    AgLoginContext lc =
			m_container.getUserManager().getAnonymousLoginContext();
		    // The anonymous login context is pushed, but the principal returned is the session's
		    // principal.
		    principal = server.getSession().getPrincipal();
		    ctxtStack.pushCurrentLoginContext(lc);
		    completionAction.setLoginContextPushed(true);
		}
	    }
	} catch (com.syrorio.jbroker.api.security.SecurityException ex) {
	    EJBUtil.throwEJBException(EJB2Rsrc.ERR_ACCESS_RIGHTS_VIOLATION, ex);
	} catch(LoginException ex) {
	    EJBUtil.throwEJBException(EJB2Rsrc.ERR_ACCESS_RIGHTS_VIOLATION, ex);
	}

	String beanName = getBeanInfo().getBeanName();

	if (AgoEJB2Debug.isDebug(beanName, 8)) {
	    System.out.println("getRemoteCallersPrincipal for call " +
			       "to " + beanName +
			       " returning '" + principal + "'");
	}

	return principal;
    }

    /**
     * Builds a login context from a certificate name qualified with the CERT realm, and passes the
     * full chain for verification. Any parse or login failure becomes an EJB exception with code
     * 17.
     */
    protected AgLoginContext verifyClientCert(byte[][] certs) {
	AgLoginContext lc = null;
	//
	// The first cert in the chain is the client's
	//
	ByteArrayInputStream bais = new ByteArrayInputStream(certs[0]);
	try {
	    AgX509 x509 = new AgX509(bais);
	    String name = UserHelper.makeCertName(x509, true);

	    AgoPrincipalName qualName = new
		AgoPrincipalName(name, null, "CERT");
	    lc = m_container.getUserManager().getLoginContext(
		qualName.getQualifiedNameString(), certs);
	} catch (Exception ex) {
	    EJBUtil.throwEJBException(EJB2Rsrc.ERR_ACCESS_RIGHTS_VIOLATION, ex);
	}

	return lc;
    }

    /**
     * Debug output only. The numbers 1 to 7 map to the transaction attribute names printed below,
     * and any other value prints as UNKNOWN.
     */
    public void dumpTransactionBegin(String callTypeStr, int transAttribute) {
	TransactionManager tm = AgTransactionManager.getTransactionManager();
	Transaction trans = null;
	try {
	    trans = tm.getTransaction();
	} catch (Exception ex) {
	    System.out.println("ex: " + ex);
	    ex.printStackTrace();
	}
	System.out.println(">>> " + callTypeStr + ".checkTransactionBegin:");
	System.out.println("      Transaction-" + trans );
	System.out.print("      Bean Name: " + getBeanInfo().getBeanName());
	System.out.print("    Transaction type: ");
	switch(transAttribute) {
	case 1:
	    System.out.println("NOT SUPPORTED.");
	    break;
	case 2:
	    System.out.println("SUPPORTS.");
	    break;
	case 3:
	    System.out.println("REQUIRED.");
	    break;
	case 4:
	    System.out.println("REQUIRES NEW.");
	    break;
	case 5:
	    System.out.println("MANDATORY.");
	    break;
	case 6:
	    System.out.println("NEVER.");
	    break;
	case 7:
	    System.out.println("BEAN MANAGED.");
	    break;
	default:
	    System.out.println("UNKNOWN: " + transAttribute);
	}

    }

    /**
     * Debug output only. It prints the completion action code with the names shown below.
     */
    public void dumpTransactionEnd(String callTypeStr,
				   AgoCompletionAction completionAction) {
	TransactionManager tm = AgTransactionManager.getTransactionManager();
	Transaction trans = null;
	try {
	    trans = tm.getTransaction();
	} catch (Exception ex) {
	    System.out.println("ex: " + ex);
	    ex.printStackTrace();
	}

	System.out.println("<<< " + callTypeStr + ".checkTransactionEnd:");
	System.out.println("      Transaction-" + trans );
	System.out.print("      Bean Name: " + getBeanInfo().getBeanName());
	System.out.print("    Transaction action: ");
	switch (completionAction.getTxAction()) {
	case AgoCompletionAction.TX_RESUME:
	    System.out.println("RESUME");
	    break;
	case AgoCompletionAction.TX_SUSPEND_RESUME:
	    System.out.println("SUSPEND_RESUME");
	    break;
	case AgoCompletionAction.TX_COMMIT_RESUME:
	    System.out.println("COMMIT_RESUME");
	    break;
	case AgoCompletionAction.TX_COMMIT:
	    System.out.println("COMMIT");
	    break;
	case AgoCompletionAction.TX_SUSPEND_RESUME_BEAN_MANAGED:
	    System.out.println("SUSPEND_RESUME_BEAN_MANAGED");
	    break;
	default:
	System.out.println("    action: default");
	}
    }
}
