/*
 * Implements the BuildWAR command: it packs a project directory into a WAR file and, with the d
 * switch, passes that WAR on to DeployWAR. go validates the arguments, may redirect messages to an
 * error log, then calls writeWARFile. writeWARFile drains a stack of directories through
 * processDirectoryTree and adds a generated web.xml with one servlet entry per JSP page. For a
 * full deploy, go then writes or reuses a deployment plan and runs the DeployWAR command line.
 * m_display is shared by every step, so a redirect made early in go also receives later errors and
 * status lines.
 */
package com.syrorio.des.impl.deploy;

import com.syrorio.des.cmd.AgoArgument;
import com.syrorio.des.cmd.AgoCommandLineProcessor;
import com.syrorio.des.cmd.AgoProcessor;
import com.syrorio.des.cmd.AgoUsageException;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.FileMessageDisplay;
import com.syrorio.shr.util.Archive;
import com.syrorio.shr.util.JarDuplicateEntryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

class PvBuildWar extends AgoProcessor {
	
	private AgoRsrcMgr m_ic = JSPJarResources.getIC();
	/**
	 * Non-null only while go runs with an e switch; go's finally closes it and sets it back to
	 * null.
	 */
	private FileMessageDisplay m_errorFileDisplay;
	
	public String getCommandDescription() {
		return JSPJarResources.getIC().getString(JSPJarResources.BUILD_WAR_DESC);
	}

	/**
	 * With d, positions 0 to 2 are server, database and project directory; without d, the project
	 * directory is position 0. u holds semicolon-separated URLs, n the WAR name, e the error log,
	 * f a ready deployment plan; x skips web.xml and o requests overwrite.
	 */
	public AgoArgument[] getArguments() {
		AgoArgument[] args = {
				new AgoArgument(0, AgoArgument.TYPE_STRING),
				new AgoArgument(1, AgoArgument.TYPE_STRING),
				new AgoArgument(2, AgoArgument.TYPE_STRING),
				new AgoArgument("u", AgoArgument.TYPE_STRING),
				new AgoArgument("n", AgoArgument.TYPE_STRING),
				new AgoArgument("x"),
				new AgoArgument("o"),
				new AgoArgument("e", AgoArgument.TYPE_FILE),
                new AgoArgument("f", AgoArgument.TYPE_STRING),
                new AgoArgument("d"),
				new AgoArgument("?")
		};
		return args;
	}

	public PvBuildWar() {
	}

	public void printUsage(PrintStream out) {
		out.println(JSPJarResources.getIC().buildMessage(JSPJarResources.BUILD_WAR_USAGE, "BuildWAR", null));
	}

	public int go(AgoArgument[] args) throws Exception {
		int rc = 0;
		try {
			if (args.length == 0) {
				printUsage(System.out);
				return 0;
			}
			for (int i = 0; i < args.length; i++) {
				if (args[i] != null
					&& args[i].sw != null
					&& (args[i].sw.equalsIgnoreCase("?") || args[i].sw.equalsIgnoreCase("h"))) {
					printUsage(System.out);
					return 0;
				}
			}
			super.setArguments(args);

			File errorFile = (File) getArgumentData("e");
			if (errorFile != null) {
				try {
					// The old log is removed before init, so output from an earlier run is not
					// kept. If setup fails, the error goes to the display that was in place before
					// the redirect.
					errorFile.delete();
					m_errorFileDisplay = new FileMessageDisplay();
					m_errorFileDisplay.init(errorFile);
					m_display = m_errorFileDisplay;
				} catch (Exception ex) {
					ex.printStackTrace();
					m_display.displayError(m_ic.getString(JSPJarResources.ERR_CREATING_ERROR_LOG));
				}
			}

			boolean doFullDeploy = hasSwitch("d");
			String server = null;
			String database = null;
			if (doFullDeploy) {
				server = (String) getArgumentData(0);
			if (server == null) {
				throw new AgoUsageException(m_ic.getString(JSPJarResources.ERR_JSP_DEPLOY_INPUT_DATA_NO_URLS));
			}
				database = (String) getArgumentData(1);
			if (database == null) {
				throw new AgoUsageException(m_ic.getString(JSPJarResources.BUILD_JSP_JAR_USAGE));
			}
			}
			String projDir;
			if (doFullDeploy) 
				projDir = (String) getArgumentData(2);
			else
				projDir = (String) getArgumentData(0);

			if (projDir == null) {
				throw new AgoUsageException(m_ic.getString(JSPJarResources.ERR_NO_ROOTDIR));
			}			
			
			// Backslashes become slashes and one trailing slash is cut, e.g. C:\proj\ becomes
			// C:/proj. This makes the prefix length later stripped from each file path match.
			projDir = projDir.replace('\\', '/');
			// chop any trailing '/'
			int term = projDir.lastIndexOf("/");
			int len = projDir.length();
			if (term == len - 1)
				projDir = projDir.substring(0, term);

			String urlString = (String) getArgumentData("u");
            String providedDeplPlan = (String) getArgumentData("f");
            // A full deploy needs either URLs to build a plan from or a plan file; with f present,
            // the URL list may stay null.
            if(urlString == null && providedDeplPlan == null && doFullDeploy)
                throw new AgoUsageException(m_ic.getString(JSPJarResources.ERR_NO_URLS_OR_PLAN));
					
			String warFileName = (String) getArgumentData("n");
			
			if (warFileName == null) {
				// Without n, the WAR goes to a new temporary file with prefix agw and suffix .war
				// in the default temp folder.
				File tempWarFile = File.createTempFile("agw", ".war", null);
				warFileName = tempWarFile.getPath();
			}
			
			ArrayList urlList = null;
			if (urlString != null) {
				urlList = new ArrayList();

				// Splits on every semicolon, e.g. "a;b" gives [a, b] and "a;" gives [a, ""];
				// createDeplPlan reads only the first entry.
				int sem = urlString.indexOf(";");
				while (sem != -1) {
					urlList.add(urlString.substring(0, sem));
					urlString = urlString.substring(sem + 1);
					sem = urlString.indexOf(";");
				}
				urlList.add(urlString);
			}
			
			boolean doCreateWebXML = (!hasSwitch("x"));
			boolean doOverwrite = hasSwitch("o");
			boolean doIgnoreErrors = hasSwitch("i");
			String username = (String)getArgumentData("U");
			String password = (String)getArgumentData("P");
			
			try {
				System.out.println("Creating WARFile :" + warFileName);
				// The WAR is written before any deploy step, so a write failure returns -1 without
				// deploying.
				writeWARFile(projDir, warFileName, doCreateWebXML);
			} catch (IOException ioe) {
				m_display.displayError(ioe);
				return -1;
			}
			
			if(doFullDeploy) {
				String deplPlanFileName = null;
				// A plan is generated only when none was given; urlList is non-null here because
				// the earlier check required u or f.
				if (providedDeplPlan == null) {
					Document deplPlanDoc = createDeplPlan(urlList);

					File tempFile = File.createTempFile("depl-plan", ".xml", null);
					try {
						FileOutputStream tempFileOutputStream = new FileOutputStream(tempFile);
						XMLOutputter xout = new XMLOutputter();
						xout.setFormat(org.jdom.output.Format.getPrettyFormat());

						xout.output(deplPlanDoc, tempFileOutputStream);
					} catch (IOException ex) {
						m_display.displayError(ex);
						return -1;
					}
					deplPlanFileName = tempFile.getPath();
				} else {
					deplPlanFileName = providedDeplPlan;
				}
				// Twelve slots cover the largest case: four positional arguments, -f with its
				// value, -U and -P with values, -o and -i.
				final int MAX_DEPLOY_WAR_ARGS = 12;
				int i = 0;
				String[] deployWARArgs = new String[MAX_DEPLOY_WAR_ARGS];
				// The command name goes first, ahead of its positional arguments and the -f plan.
				deployWARArgs[i++] = "DeployWAR";
				deployWARArgs[i++] = server;
				deployWARArgs[i++] = database;
				deployWARArgs[i++] = warFileName;
				deployWARArgs[i++] = "-f";
				deployWARArgs[i++] = deplPlanFileName;
				if(username!=null){
					deployWARArgs[i++] = "-U";
					deployWARArgs[i++] = username;	
				}
				if(password!=null){
					deployWARArgs[i++] = "-P";
					deployWARArgs[i++] = password;	
				}
				if(doOverwrite) {
					deployWARArgs[i++] = "-o";
				}
				if(doIgnoreErrors) {
					deployWARArgs[i++] = "-i";
				}
				// The copy drops the unused slots, so the processor sees only filled arguments.
				String[] realArgs = new String[i];
				System.arraycopy(deployWARArgs,0,realArgs,0,i);
				AgoCommandLineProcessor cmdLineProc = new AgoCommandLineProcessor();
				rc = cmdLineProc.processCommand(realArgs, m_display);
			
			}
			
		} catch (Exception e) {
			if (m_errorFileDisplay == m_display) {
				// if this is true then we want to print the stack trace
				// to the error file. Otherwise don't print the stack
				// trace.
				m_display.displayError(e);
			} else {
				e.printStackTrace();
			}
			// Rethrown after reporting, so callers still see the failure.
			throw e;
		} finally {
			if (m_errorFileDisplay != null) {
				try {
					m_errorFileDisplay.close();
					m_errorFileDisplay = null;
				} catch (Exception exx) {
				}
			}
		}
	    return rc;
	}

	/**
	 * Throws AgoUsageException when projDir is not a directory. Starts with the root on the to-do
	 * list and calls processDirectoryTree until the list is empty; each call handles one directory
	 * and may push its subdirectories. Unless doCreateWebXML is false, web.xml is built from the
	 * JSP names found and added under WEB-INF, and a duplicate entry is only printed. Last, the
	 * archive is written to warFileName.
	 */
	private void writeWARFile(
		String projDir, String warFileName, boolean doCreateWebXML) throws IOException, AgoUsageException {
		// Add files to the Archive. 
		Archive arch = new Archive();
		ArrayList toDoList = new ArrayList();
		
		File projDirFile = new File(projDir);
		if(!projDirFile.isDirectory()) {
			throw new AgoUsageException(m_ic.buildMessage(JSPJarResources.ERR_INVALID_PROJ_DIR, projDir, null));
			
		}
		
		toDoList.add(projDirFile);
		ArrayList jspFileNames = new ArrayList();
		
		do {
		processDirectoryTree(projDir, toDoList, jspFileNames, arch);
		} while (toDoList.size() > 0);
		
		// Create the deployment descriptor web.xml in the archive
		if (doCreateWebXML) {
			String ddstr = getDeplDescXML(jspFileNames);
			try {
				arch.add(ddstr, "web.xml", "WEB-INF", true);
			} catch (JarDuplicateEntryException jde) {
				jde.printStackTrace();
			}
		}
		
		File wf = new File(warFileName);
		
		// Create the archive on disk
		arch.write(wf);
	}
		
	/**
	 * Pops the last queued directory, so the tree is walked depth first. Names are made relative
	 * by cutting projDir and the slash after it, e.g. projDir /p with /p/a/x.jsp gives a/x.jsp as
	 * the JSP name and a as the archive folder. Files directly in the root get an empty folder
	 * path. A file that can't be found is reported as a status message and skipped.
	 */
	private void processDirectoryTree(String projDir, ArrayList toDoList, ArrayList jspFileNames,
		Archive arch) throws IOException {
		int pdl = projDir.length();
		int sz = toDoList.size();
		
		if(sz==0)
		return;
		
		// remove the last queued dir; we'll process it below
		File dir = (File) toDoList.remove(sz-1);
		if(dir == null)
		return;
		if(!dir.isDirectory())
		return;
		String dirName = dir.getPath();
		
		// Make sure directory always ends in "/" so we can append file names to it.
		dirName = dirName.replace('\\', '/');
		if (!dirName.endsWith("/")) {
			dirName = dirName + '/';
		}
		
		String[] fileList = dir.list();
		File file;
		String fileName;
		String path;
		for (int i = 0, c=fileList.length; i < c; i++) {
			fileName = dirName + fileList[i];
			file = new File(fileName);

			fileName = fileName.replace('\\', '/');

			fileName = fileName.substring(pdl+1);			

			// Look through the list of file names. Find all the JSP pages and save their names
			if (fileName.endsWith(".jsp") || fileName.endsWith(".JSP")) {
				jspFileNames.add(fileName);
			}
			fileName = null;
			// Queue sub directories for later processing
			if (file.isDirectory()) {
				toDoList.add(file);
			} else 
			{
				// else add the file to the archive 
				path = file.getParent();
				path = path.replace('\\', '/');
				if (path.length() > pdl) {
					path = path.substring(pdl+1);
				} else {
					path = "";
				}
				try {
					arch.add(file, path, true);
				} catch (FileNotFoundException fnf) {
					AgoEditBuffer ebt = new AgoEditBuffer(JSPJarResources.getIC().getString(JSPJarResources.ERR_NO_ROOTDIR));
					String[] xargs = { file.getPath() };
					ebt.translateBuffer(xargs);
					m_display.displayStatus(ebt.toString());
				}
							
			}
		}
	}

	private static final String WAR_DEPL_DESC_XML_BEGIN = 
		"<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\" \"http://java.sun.com/j2ee/dtds/web-app_2_2.dtd\">\n<web-app>\n";
	
	private static final String WAR_DEPL_DESC_XML_END = "</web-app>";

	private static final String JSP_SERVLET_XML =
	"<servlet>\n<servlet-name>%1</servlet-name>\n<jsp-file>%2</jsp-file>\n</servlet>";
	
	/**
	 * Wraps one servlet element per JSP inside web-app, in the order the walk found them.
	 */
	private String getDeplDescXML(ArrayList jspFileNames) {
		AgoEditBuffer eb = new AgoEditBuffer();
		eb.append(WAR_DEPL_DESC_XML_BEGIN);
		
		int len = jspFileNames.size();
		for (int i = 0; i < len; i++) {
			 eb.append(getJSPServletEntry((String)jspFileNames.get(i)));		
		}
		 eb.append(WAR_DEPL_DESC_XML_END);
		return eb.toString();
	}

	private String getJSPServletEntry(String jspFileName) {
		AgoEditBuffer xeb = new AgoEditBuffer(JSP_SERVLET_XML);		
		String jspName;
	 
		// A leading ./ is dropped, so the servlet name and jsp-file never begin with it.
		if (jspFileName.startsWith("./"))
			jspFileName = jspFileName.substring(2);

		int lastSlash = jspFileName.lastIndexOf('/');
		// The second test never holds, because lastIndexOf is always below length. Both branches
		// take the relative path, as pages of one file name in two folders need two servlet names.
		if (lastSlash == -1 || lastSlash == jspFileName.length()) {
			jspName = jspFileName;
		} else {
			jspName =  jspFileName;
		}
	 
		// %1 is filled with the relative path as servlet name and %2 with the same path as
		// jsp-file.
		String[] xlateArgs = {jspName, jspFileName};
		xeb.translateBuffer(xlateArgs);

		 return xeb.toString();
	}

	/**
	 * Builds warJarOptions holding one warJar. A urls element with a single el for the first URL
	 * is added only when that URL is non-empty, e.g. u "/app;x" gives el /app.
	 */
	private Document createDeplPlan(ArrayList urlList) {
		Element dp = new Element("warJarOptions");
		Element warJar = new Element("warJar");
		dp.addContent(warJar);
		
		String contextRoot = (String) urlList.get(0);
		if (contextRoot != null && contextRoot.length() > 0) {
			Element urlsElement = new Element("urls");
			Element urlElement;
			urlElement = new Element("el");
			urlElement.setText(contextRoot);
			urlsElement.addContent(urlElement);
			warJar.addContent(urlsElement);
		}
		
		return new Document(dp, new DocType("warJarOptions", "deploy-war_2_3.dtd"));
	}
	
}
