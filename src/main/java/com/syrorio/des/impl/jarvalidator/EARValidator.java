/*
 * Validates an EAR archive by reading its application.xml, opening each listed module as a nested
 * archive and parsing that module's deployment descriptor. It checks env-entry values against
 * their declared types and records bean names and ejb-link targets. validate drives the work:
 * checkModules fills m_ejbBeans (bean name to archive) and m_ejbRefLinks (link name to archive),
 * and only after every module is read does checkEJBRefLinks report links with no matching bean.
 * Problems go to the inherited m_errMgr, which the base class's public validate creates before
 * calling validate(File).
 */
package com.syrorio.des.impl.jarvalidator;

import com.syrorio.des.impl.dom.XMLToMetaDataParser;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.MetaDataTypeEnumeration;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.util.Archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Validates EAR archives and the modules they contain.
 */

public class EARValidator extends ArchiveValidator{

	public EARValidator(AgiMessageDisplay disp) {
		super(disp);
	}

	public EARValidator(){}

	void validate(File earJarFile) throws Exception
	{

		try{
			// m_earArchive is kept in a field because checkModules later reads each module jar out
			// of it.
			m_earArchive = new Archive(earJarFile);
			String descriptor=m_earArchive.getDescriptorAsStr("meta-inf/application.xml");

			// A missing or empty application.xml is catastrophic and ends validation, since there
			// is no module list to check.
			if(StringMisc.isEmpty(descriptor)){
				m_offender[0] = m_ic.getString(Resources.VALIDATION_COMPONENT_DEPL_DESCR);
				m_errMgr.err(ED_LEVEL_CATASTROPHIC,Resources.ERR_UNABLE_TO_FIND_EAR_DD, null,m_offender);
				return;
			}

			AgMetaData meta=XMLToMetaDataParser.parse(descriptor,false,true);

			// Order matters: checkEJBRefLinks needs both maps filled from all modules, so that a
			// link to a bean declared in a later module is still found.
			checkModules(meta);
			checkEJBRefLinks();
		}
		catch(FileNotFoundException fe){
			m_offender[0]= m_ic.getString(Resources.VALIDATION_COMPONENT_ARCHIVE_FILE);
			m_errMgr.err(ED_LEVEL_CATASTROPHIC, Resources.ERR_FILE_NOT_FOUND, earJarFile.getName(), null,null,m_offender);
		}
		catch(Exception ex){
			m_offender[0]= m_ic.getString(Resources.VALIDATION_COMPONENT_ARCHIVE_FILE);
			m_errMgr.err(ED_LEVEL_CATASTROPHIC, Resources.ERR_EJB_VAL_ERROR,null,m_offender);
		}
	}

	private void checkModules(AgMetaData meta)
	{
		String archiveName=null;

		MetaDataTypeEnumeration enumeration = new MetaDataTypeEnumeration(meta,"module",true, false, true);

		while (enumeration.hasMoreElements())
		{
			AgMetaData element = (AgMetaData)enumeration.nextElement();
			AgMetaData child=element.getFirstChild();

			// A web module keeps its archive name one level deeper, in its first child, while ejb
			// and java modules hold the archive path as their own value.
			String typeName =child.getType();
			if (typeName.equalsIgnoreCase("web")){
				AgMetaData webChild=child.getFirstChild();
				archiveName =webChild.getStringValue("AgXMLValue");
			}else //java ejb
				archiveName=child.getStringValue("AgXMLValue");

			try{
				Archive arc=new Archive();
				// The module jar is read from the EAR as a stream and added to an empty Archive so
				// its descriptor can be looked up by name.
				InputStream istream=m_earArchive.getResourceAsInputStream(archiveName);
				arc.add(istream,false);

				// An alt-dd element overrides the default descriptor path; otherwise the path
				// comes from the module's element name through getDescriptorName.
				AgMetaData altdd=element.findChild("alt-dd",null,null);

				String descriptorName;

				if (altdd!=null)
					descriptorName=altdd.getStringValue("AgXMLValue");
				else
					descriptorName=getDescriptorName(child.getStringValue("AgXMLName"));

				String descriptor=arc.getDescriptorAsStr(descriptorName);

				// A module without a descriptor is reported and skipped; the remaining modules are
				// still checked.
				if (StringMisc.isEmpty(descriptor)){
					m_offender[0]= m_ic.getString(Resources.VALIDATION_COMPONENT_ARCHIVE_FILE)+": "+archiveName;
					m_errMgr.err(ED_LEVEL_CATASTROPHIC,Resources.ERROR_NULL_DEPL_DESCR, null,m_offender);

					continue;
				}

				// m_descMeta holds the current module's descriptor, and the three helpers below
				// all read it, so it must be set before they run.
				m_descMeta=XMLToMetaDataParser.parse(descriptor,false,true);
				checkEnvEntries(archiveName);

				getBeans(archiveName);
				getBeanRefLinks(archiveName);

			}
			catch(Exception e){
				// A failure in one module is reported as catastrophic for that archive, and the
				// loop goes on with the next module.
				m_offender[0]= m_ic.getString(Resources.VALIDATION_COMPONENT_ARCHIVE_FILE)+": "+archiveName;
				m_errMgr.err(ED_LEVEL_CATASTROPHIC,Resources.ERR_EJB_VAL_ERROR, null,m_offender);
			}
		}
	}

	/**
	 * For each env-entry with a non-empty value, tries to build an instance of the class named by
	 * env-entry-type from that value. If the class cannot be loaded, a type/value mismatch naming
	 * the entry and type is reported; any other failure gives a generic env error. Entries with
	 * empty values are not checked.
	 */
	private void checkEnvEntries(String archiveName) throws AgoException
	{
		ArrayList list=null;
		MetaDataTypeEnumeration enumeration = getEnum(m_descMeta,"env-entry");
		// The list is built only when entries exist, so the null check below returns early for
		// modules without env-entry nodes.
		if (enumeration.hasMoreElements()){
			list=Misc.enumToArrayList(enumeration);
		}

		if (list==null)
			return ;

		int count=list.size();
		for (int i=0;i<count;i++){
			AgMetaData envEntry=(AgMetaData)list.get(i);

			String type=getValue(envEntry,"env-entry-type");
			String value=getValue(envEntry,"env-entry-value");
			String name=getValue(envEntry,"env-entry-name");

			if (!StringMisc.isEmpty(value)){
				try{
					AgConvert.toClassInstance(value, Class.forName(type));
				}
				catch(ClassNotFoundException ce){
					m_offender[0]= m_ic.getString(Resources.VALIDATION_COMPONENT_ENV_PROPS);
					m_errMgr.err(ED_LEVEL_CATASTROPHIC, Resources.ERROR_DD_ENV_PROP_TYPE_VAL_MISMATCH, name, type, null, m_offender);
				}
				catch(Exception e){
					m_offender[0]= m_ic.getString(Resources.VALIDATION_COMPONENT_ENV_PROPS);
					m_errMgr.err(ED_LEVEL_CATASTROPHIC, Resources.ERROR_ENV, null,m_offender);
				}
			}
		}
	}


	/**
	 * Records each non-empty ejb-link of the current module's ejb-ref nodes, mapping the link name
	 * to this archive.
	 */
	private void getBeanRefLinks(String archiveName) throws AgoException
	{
		ArrayList beanRefAr=null;

		MetaDataTypeEnumeration enumeration = getEnum(m_descMeta,"ejb-ref");

		if (enumeration.hasMoreElements()){
			beanRefAr=Misc.enumToArrayList(enumeration);
		}

		if (beanRefAr==null)
			return ;

		int count=beanRefAr.size();

		for (int i=0;i<count;i++){
			AgMetaData beanRef=(AgMetaData)beanRefAr.get(i);

			String refLink=getValue(beanRef,"ejb-link");
			if (!StringMisc.isEmpty(refLink)){
				// The first module that uses an ejb-link keeps it; other ejb-refs may link to the
				// same bean.
				if ( m_ejbRefLinks.get(refLink)==null)
					m_ejbRefLinks.put(refLink,archiveName);
			}
		}
	}

	/**
	 * Maps every ejb-name value in the current descriptor to this archive; a name seen again in a
	 * later module overwrites the earlier archive.
	 */
	private void getBeans(String archiveName) throws AgoException
	{
		ArrayList beans=null;
		MetaDataTypeEnumeration enumeration = getEnum(m_descMeta, "ejb-name");
		if (enumeration.hasMoreElements()){
			beans=Misc.enumToArrayList(enumeration);
		}
		if (beans==null)
			return ;

		int count=beans.size();
		for (int i=0;i<count;i++){
			AgMetaData bean=(AgMetaData)beans.get(i);
			String beanName=bean.getStringValue("AgXMLValue");
			m_ejbBeans.put(beanName,archiveName);
		}
	}

	private MetaDataTypeEnumeration getEnum(AgMetaData meta, String typeProp)
	{
		return getEnum(meta, typeProp, true);
	}

	private MetaDataTypeEnumeration getEnum(AgMetaData meta, String typeProp, boolean recurse)
	{
		return new MetaDataTypeEnumeration(meta, typeProp, recurse, false, true);
	}

	/**
	 * Returns the AgXMLValue of the child found with the given type, or null when there is none,
	 * which callers treat as empty.
	 */
	private String getValue(AgMetaData meta,String propName){
		AgMetaData propMeta=meta.findChild(propName,null,null);
		if (propMeta!=null)
			return propMeta.getStringValue("AgXMLValue");
		else
			return null;
	}

	/**
	 * Reports each link name that no module declares as an ejb-name, citing the archive that first
	 * used the link. Example: a.jar links to "Cart" but no module declares Cart, giving one
	 * catastrophic error naming Cart and a.jar.
	 */
	private void checkEJBRefLinks()
	{
		Iterator ejbRefLinksIter= m_ejbRefLinks.keySet().iterator();

		while(ejbRefLinksIter.hasNext()){
			String ejbRefLinkName=(String)ejbRefLinksIter.next();
			String archiveName=(String)m_ejbRefLinks.get(ejbRefLinkName);
			if (m_ejbBeans.get(ejbRefLinkName)==null){
				m_offender[0]= m_ic.getString(Resources.VALIDATION_COMPONENT_EJB_REFS)+": "+archiveName;
				m_errMgr.err(ED_LEVEL_CATASTROPHIC,Resources.ERROR_EJB_REF_LINK_INVALID, ejbRefLinkName,null,null,m_offender);
			}
		}
	}

	/**
	 * Maps a module element name from application.xml to the descriptor path inside that module;
	 * empty or unknown names give null.
	 */
	private String getDescriptorName(String moduleType){
		if (StringMisc.isEmpty(moduleType))
			return null;

		String name=null;
		if (moduleType.equals("ejb"))
			name="meta-inf/ejb-jar.xml";
		else if (moduleType.equals("java"))
			name="meta-inf/application-client.xml";
		else if (moduleType.equals("web"))
			name="web-inf/web.xml";

		return name;
	}


	private Archive m_earArchive;
	private AgMetaData m_descMeta;

	/**
	 * Link name to the archive of the first ejb-ref that used it.
	 */
	private HashMap m_ejbRefLinks=new HashMap();
	/**
	 * Bean name to the archive that declares it.
	 */
	private HashMap m_ejbBeans=new HashMap();

	/**
	 * Single-slot array passed as the offender to every error report; its slot is overwritten
	 * before each report.
	 */
	private String[]  m_offender = new String[1];
}
