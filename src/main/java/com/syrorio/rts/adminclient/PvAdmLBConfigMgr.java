/*
 * Keeps a load-balancing configuration (a cluster env, its container groups and their host/port
 * leaf elements) as two AgMetaData trees: m_meta, the server baseline, and m_metaCurr, a working
 * copy that the edit handlers change. Edits flag nodes through the "State" property (New,
 * Modified, Delete) and push Modified up to ancestors. A later save can then post one container's
 * subtree through a State-based filter, after which both trees are reloaded from the server.
 * m_inConfig, fixed by the constructor, records whether the whole cluster env was fetched from the
 * server. It selects how children are read, whether empty containers raise errors on save and
 * whether the check methods run at all. Containers are found by name and type, leaf elements by
 * host and port within their container.
 */
package com.syrorio.rts.adminclient;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.adminapi.AgiAdmServer;
import com.syrorio.rts.rtsutil.AgMetaIncludeNodeByPropertyFilter;
import com.syrorio.shr.http.UrlStrings;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** manager of load balancing configuration
  */
class PvAdmLBConfigMgr
{
/** constructor: copies the passed meta data, or reads it from server if none is given
  * @param server		server to interact with
  * @throws Exception	failure
  */
PvAdmLBConfigMgr(
	AgMetaData meta,
	String type,
	AgiAdmServer server
	) throws Exception
{
	// A null type is rejected before any lookup, since getLocationForRetrieval and the later
	// searches all branch on it; Thread.dumpStack prints the current stack to standard error
	// before the throw.
	if (null == type) {
		Thread.dumpStack();
		throw new AgoUnrecoverableSystemException(null, m_IC, PvrAdmResources.ERROR_NULL_LB_CONTAINER_TYPE);
	}

	m_server = server;

	// With no tree given, it is fetched from the server, and m_inConfig becomes true; for type
	// "ClusterEnv" the default option makes getLocationForRetrieval use the "getAll" action. A
	// passed tree is copied into a new AgMetaData instead, and m_inConfig is false.
	if (null == meta) {
		URL url = getLocationForRetrieval(null, type, LOCATION_DFLT);
		m_meta = PvAdmElement.getFromURL(url);
		m_inConfig = true;
	}
	else {
		m_meta = new AgMetaData();
		meta.copyInto(m_meta);
		m_inConfig = false;
	}

	// A fetched tree whose root has no State gets State New, so hasNodeChanged reports the root as
	// changed on its first save.
	if (m_inConfig) {
		Integer state = (Integer)m_meta.getProperty("State");
		if (null == state) {
			m_meta.setValue("State", AgMetaData.g_New);
		}
	}

	// m_metaCurr starts as a copy of m_meta; edits go only to m_metaCurr, while m_meta keeps the
	// baseline that findContainerNode(true, ...) and handleCancelNodeChangesRequest read.
	m_metaCurr = new AgMetaData();
	m_meta.copyInto(m_metaCurr);

	m_values = new Object[2];
}
	
/**
  * adds a new leaf node to the given container; host & port are passed
  * separately and set on the node directly.
  * @param	name	name of element to add
  * @param	type	type of node to add
  * @param	props	additional properties for node (host and port entries are ignored)
  * @param	parent	parent of node (container)
  */
void handleAddLeafNodeRequest(
	String name,
	String type,
	String host,
	Integer port,
	Hashtable props,
	PvAdmLBContainer parent
	) throws Exception
{
	// If the parent container is not in the working tree, the request does nothing and throws
	// nothing.
	AgMetaData parentMeta =
		findContainerNode(false, parent.getName(), parent.getType());

	if (null != parentMeta) {

		m_values[0] = host;
		m_values[1] = port;
		// Duplicates are judged by host and port within this parent only, whatever the leaf type;
		// host and port must be non-null, since both are dereferenced in the search and in the
		// error message.
		AgMetaData leaf =
			findElementNode(
				false, parent, parentMeta, host, type, port);
		if (null != leaf) {
			type = mapToUFType(type);
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_LB_ELEMENT_EXISTS, host, port.toString());
		}

		// Adding is refused under a container whose State is Delete, so a New child never sits
		// below a node flagged for deletion.
		Integer state = (Integer)parentMeta.getProperty("State");
		if (state!= null && state.equals(AgMetaData.g_Delete))
		{
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_LB_PARENT_DELETED);
		}

		// Only four container/element pairings pass, e.g. a "CacheMgr" under a "CacheMgrGroup"; a
		// "LoadMgr" under a "Cluster" fails here.
		if (!isValidElementType(parent.getType(), type)) {
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_INVALID_ARG, type, null);
		}
		// The child starts as New, which later lets markNode drop it outright if it is deleted
		// before any save.
		AgMetaData child = parentMeta.addChild();

		child.setType(type);
		child.setValue("State", AgMetaData.g_New);
		child.setValue("Host", host);
		child.setValue("Port", port);

		// Host and Port keys in props are skipped so the explicit arguments always win; every
		// other key is copied as given, and props may be null or empty.
		if (null != props && !props.isEmpty())
		{
			Enumeration keys = props.keys();
			while (keys.hasMoreElements())
			{
				String propName = (String)keys.nextElement();
				if ("Host".equals(propName) ||
					"Port".equals(propName))
				{
					continue;
				}
				Object propVal = props.get(propName);
				child.setValue(propName, propVal);
			}
		}

		// Ancestors without a State become Modified, so hasNodeChanged sees the container and the
		// root as changed.
		markAncestorsAsModified(child);
	}
}

/** create a new container node (cache mgr group,
  * load mgr group, dispatcher group) and add to cluster env
  * @param	name	name of container
  * @param	type	type of container
  * @param	props	properties for container: a load mgr group requires
  *					the dispatcher group ID
  */
void handleAddContainerNodeRequest(
	PvAdmClusterEnv env,
	String name,
	String type,
	Hashtable props)
{
	//see if node with given type and name already exists: if so,
	//inform user & fail
	m_values[0] = name;
	m_values[1] = type;
	// findChildByProps searches the working tree with the name and type just placed in m_values; a
	// match fails the request.
	AgMetaData cont = PvAdmHelper.findChildByProps(m_metaCurr, true, m_values);
	if (null != cont) {
		// The message shows the display name from mapToUFType, e.g. "CacheMgrGroup" becomes the
		// UF_CACHE_MGR_GROUP resource string.
		type = mapToUFType(type);
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_LB_CONTAINER_EXISTS, name, type);
	}

	Integer dispGroupID = null;
	// A "LoadMgrGroup" needs an Integer "DispatcherGroupID" in props, so props must then be
	// non-null; for other types props is not read.
	if ("LoadMgrGroup".equals(type)) {
		dispGroupID = (Integer)props.get("DispatcherGroupID");
		if (null == dispGroupID) {
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_DISP_GROUP_ID_MISSING);
		}
	}

	// New containers always hang directly off the root of m_metaCurr with State New, and the root
	// becomes Modified if it had no State.
	AgMetaData child = m_metaCurr.addChild();
	if (null != dispGroupID) {
		child.setValue("DispatcherGroupID", dispGroupID);
	}

	child.setType(type);
	child.setValue("Name", name);
	child.setValue("State", AgMetaData.g_New);
	markAncestorsAsModified(child);
}

/**
 * cancel any changes made to the passed node: node only, no children etc.
 * @param	node	node to undo changes for
 */
void handleCancelNodeChangesRequest(PvAdmLBContainer node) throws Exception
{
	String name = node.getName();
	String type = node.getType();

	// The baseline and working nodes are both looked up by name and type. A container added since
	// the last load has no baseline node, so nothing is restored.
	AgMetaData origMeta = findContainerNode(true, name, type);
	AgMetaData currMeta = findContainerNode(false, name, type);

	if (null != origMeta && null != currMeta) {
		origMeta.copyInto(currMeta);
	}
}

/** debug dump meta data
  * @param original show server meta data, as opposed to current (local) copy
  */
void handleDebugDumpRequest(PvAdmLBElement el, boolean original) throws Exception
{
	AgMetaData node = null;
	// Containers are located by name and type, leaves by host, port and their parent container's
	// type; original selects m_meta over m_metaCurr.
	if (el instanceof PvAdmLBContainer) {
		node = findContainerNode(original, el.getName(), el.getType());
	}
	else { //leaf node
		node = findElementNode(original, el.getParent(), null, el.getHost(), el.getType(), el.getPort());
	}
	if (null != node) {
		node.DEBUGDump();
	}
}
	
/** flags node for deletion; nodes not yet saved to the server are dropped directly
  */
void handleDeleteNodeRequest(PvAdmLBElement element) throws Exception
{
	String type = element.getType();

	AgMetaData node = null;
	if (element instanceof PvAdmLBContainer) {
		node = findContainerNode(false, element.getName(), type);
	}
	else { //leaf
		node =
			findElementNode(
				false, element.getParent(), null, element.getHost(),
				element.getType(), element.getPort());
	}

	if (null != node) {
		// The cluster env root is only flagged, never removed, and its children are not touched.
		// Any other node is flagged together with all its descendants, and its ancestors become
		// Modified.
		boolean isClusterEnv = type.equals("ClusterEnv");
		markNode(node, AgMetaData.g_Delete, isClusterEnv, !isClusterEnv);
		if (!isClusterEnv) {
			markAncestorsAsModified(node);
		}
	}
}

Enumeration handleGetChildrenRequest(PvAdmLBContainer parent) throws Exception
{
	Vector v = new Vector();
	String parentType = parent.getType();

	AgMetaData parentMeta = null;
	// Without the whole config loaded, this one container's children are read fresh from the
	// server by name and type; otherwise they come from the working tree.
	if (!m_inConfig) {
		URL url = getLocationForRetrieval(parent.getName(), parent.getType(), LOCATION_DFLT);
		parentMeta = PvAdmElement.getFromURL(url);
	}
	else {
		parentMeta =
			findContainerNode(false, parent.getName(), parent.getType());
	}

	for (	AgMetaData child = parentMeta.getFirstChild();
			child != null;
			child = child.getNextMetaData())
	{
		// Children flagged Delete are hidden from the caller, though they stay in the tree until a
		// save.
		Integer state = (Integer)child.getProperty("State");
		if (null != state && state.equals(AgMetaData.g_Delete)) {
			continue;
		}

		String name = (String)child.getProperty("Name");
		String type = child.getType();
		// A child without an "Id" gets -1.
		Integer id = new Integer(child.getIntValue("Id", -1));
		Hashtable props = null;
		// Under the cluster env, "Cluster" children become PvAdmCluster objects and every other
		// container a PvAdmLBContainer. Below any other container, children are leaves built with
		// a Host/Port table and the parent's Id.
		if (parentType.equals("ClusterEnv")) {
			if ("Cluster".equals(type)) {
				v.addElement(new PvAdmCluster(name, type, id, m_server, this));
			}
			else {
				if ("LoadMgrGroup".equals(type)) {
					Integer dispGroupID = (Integer)child.getProperty("DispatcherGroupID");
					props = new Hashtable();
					props.put("DispatcherGroupID", dispGroupID);
				}
				v.addElement(new PvAdmLBContainer(name, type, id, m_server, this));
			}
		}
		else {
			// parentID comes from the parent object's "Id" property; for a plain PvAdmLBElement it
			// is unboxed, so it must be set.
			Integer parentID = (Integer)parent.getProperty("Id");
			props = new Hashtable();
			String host = (String)child.getProperty("Host");
			Integer port = (Integer)child.getProperty("Port");
			if (null != host) props.put("Host", host);
			if (null != port) props.put("Port", port);
			if ("ClusterServer".equals(type)) {	
				v.addElement(
					new PvAdmClusterServer(name, type, id, parentID, parent, props, this, m_server));
			}
			else {
				v.addElement(
					new PvAdmLBElement(name, type, id.intValue(), parentID.intValue(),
					parent, props, this));
			}
		}
	}

	return v.elements();
}

Object handleGetNodePropertyRequest(PvAdmLBElement node, String propName) throws Exception
{
	AgMetaData nodeMeta = null;
	if (node instanceof PvAdmLBContainer) {
		nodeMeta = findContainerNode(false, node.getName(), node.getType());
	}
	else {
		nodeMeta =
			findElementNode(
				false, node.getParent(), null,
				node.getHost(), node.getType(), node.getPort());
	}

	// Returns null both when the node is missing and when it lacks the property.
	return (null != nodeMeta) ?nodeMeta.getProperty(propName) :null;
}

void handleSaveNodeChangesRequest(PvAdmLBContainer cont) throws Exception
{
	AgMetaData nodeMeta = findContainerNode(
		false, cont.getName(), cont.getType());

	String type = cont.getType();

	//don't send empty cache mgr group or cluster or empty mgr group
	if (isContainerEmpty(nodeMeta)) {
		// A container with no children is never posted. With the whole config loaded, the user
		// gets a message chosen by type (a "Cluster" yields message 115, for example); outside it,
		// the save is skipped silently.
		if (m_inConfig) {
			int msgID = 0;
			if ("CacheMgrGroup".equals(type)) {
				msgID = 114;
			}
			else if ("Cluster".equals(type)) {
				msgID = 115;
			}
			else if ("LoadMgrGroup".equals(type)) {
				msgID = 116;
			}
			else if ("DispatcherGroup".equals(type)) {
				msgID = 117;
			}
			throw new AgoApplicationException(null, m_IC, msgID);
		}
		return;
	}

	//check & see if anything within the container has been changed: if not,
	//no need to save it
	if (!hasNodeChanged(nodeMeta)) {
		return;
	}

	// The filter is built from the State property and these three Integer values, and it is passed
	// to postToURL together with the container's subtree.
	Object[] values = new Object[3];				
	values[0] = new Integer(1);
	values[1] = new Integer(3);
	values[2] = new Integer(2);
	AgMetaIncludeNodeByPropertyFilter filter =
		new AgMetaIncludeNodeByPropertyFilter("State", values);

	// The save target depends only on the container type, e.g. a "Cluster" posts to the
	// "setCluster" action.
	URL saveURL = getLocationForSave(type);
	PvAdmElement.postToURL(
		nodeMeta, saveURL, filter, 0, null, true);
	String typeToUse = null;
	String nameToUse = null;
	// After the post, the server copy is reloaded: the whole cluster env when the full config is
	// loaded, otherwise only this container by name. m_meta and m_metaCurr then match again, so
	// local changes not yet posted are replaced by the server's state.
	if (m_inConfig) {
		nameToUse = null; //in this case type is host-level container, not cluster env
		typeToUse = "ClusterEnv";
	}
	else {
		nameToUse = cont.getName();
		typeToUse = type;
	}
	URL retrieveURL = getLocationForRetrieval(nameToUse, typeToUse, LOCATION_DFLT);
	m_meta = PvAdmElement.getFromURL(retrieveURL);
	m_metaCurr = new AgMetaData();
	m_meta.copyInto(m_metaCurr);
}

boolean hasNodeChanged(AgMetaData nodeMeta)
{
	// Any State at all on the node, or on one of its direct children, counts as a change; deeper
	// descendants are not examined.
	Integer state = (Integer)nodeMeta.getProperty("State");
	if (null != state)
	{
		return true;
	}

	for (AgMetaData child = nodeMeta.getFirstChild();
		child != null;
		child = child.getNextMetaData())
	{
		state = (Integer)child.getProperty("State");
		if (null != state)
		{
			return true;
		}
	}
	return false;
}

void handleSetNodePropertyRequest(
	PvAdmLBElement element,
	String propName,
	Object value
	) throws Exception
{
	boolean isContainer = (element instanceof PvAdmLBContainer);
	String type = element.getType();

	AgMetaData node = null;
	if (element instanceof PvAdmLBContainer) {
		node = findContainerNode(false, element.getName(), type);
	}
	else {

		node =
			findElementNode(
				false, element.getParent(), null, element.getHost(),
				element.getType(), element.getPort());
	}

	if (null != node) {

		// propVal tells whether the property already exists on the node. A missing property, a New
		// node, a State change or the cluster env are all set in place.
		Object propVal = node.getProperty(propName);
		Integer state = (Integer)node.getProperty("State");

		//if property being modified in a node that is not newly-created,
		//and is actually a property in the node, then the node will actually
		//be removed and new node cloned with the modifed property; the node
		//being removed is marked for deletion so that server can locate it (by
		//host/port) and delete it
		if (null == propVal ||
			(null != state && state.equals(AgMetaData.g_New)) ||
			"State".equals(propName) ||
			"ClusterEnv".equals(type))
		{
			node.setProperty(propName, value);
		}
		else {
			// Example: changing Port from 7 to 8 on a saved "CacheMgr" leaves the old node flagged
			// Delete with port 7, next to a copy with State New and port 8. markNode writes New
			// only on copy nodes that had no State yet.
			AgMetaData parent = node.getParentMetaData();
			AgMetaData copy = new AgMetaData();
			node.copyInto(copy);
			markNode(copy, AgMetaData.g_New, false, true);
			copy.setProperty(propName, value);
			parent.addChild(copy);
			// The original is flagged Delete together with its children; any child still New is
			// dropped from the tree by markNode rather than flagged.
			markNode(node, AgMetaData.g_Delete, false, true);
			markAncestorsAsModified(node);
		}
	}
}
	
/**
  * call to server to cause server to enter shutdown mode
  */
void handleShutdownActiveClusterRequest() throws Exception
{
	// Posts an empty AgMetaData to the "shutdown" action of the cluster admin location on this
	// server, with no filter.
	String requestString =
		UrlStrings.buildActionRequest("SilverStream/ClusterAdmin", "shutdown");
	URL url = AgoURLHelper.buildUrlWithRelative(m_server.getURL(), requestString);

	AgMetaData meta = new AgMetaData();

	PvAdmElement.postToURL(
		meta, url, null, 2, null, true);
}

void checkClusterEnvContents()
{
	// The checks apply only when the whole cluster env was loaded; otherwise the method returns
	// without checking anything.
	if (!m_inConfig) {
		return;
	}

	//get nodes for components of interest
	AgMetaData metaCluster = m_metaCurr.findChild("Cluster", null, null);
	AgMetaData metaCacheMgrGroup = m_metaCurr.findChild("CacheMgrGroup", null, null);
	// A cluster and a cache manager group must both exist among the root's children.
	if (null == metaCluster) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_CLUSTER_MISSING);
	}
	if (null == metaCacheMgrGroup) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_CACHE_MGR_GROUP_MISSING);
	}

	AgMetaData metaLoadMgrGroup =
		m_metaCurr.findChild("LoadMgrGroup", null, null);
	AgMetaData metaDispatcherGroup =
		m_metaCurr.findChild("DispatcherGroup", null, null);

	// Load manager group and dispatcher group go in pairs, both present or both absent; for
	// example, a lone "LoadMgrGroup" fails here.
	boolean lmg_dg_set =
		(null != metaLoadMgrGroup) && (null != metaDispatcherGroup);
	boolean lmg_dg_not_set =
		(null == metaLoadMgrGroup) && (null == metaDispatcherGroup);
	if (!lmg_dg_set && !lmg_dg_not_set)
	{
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_LMG_DG_NOT_PAIRED);
	}

	//cannot be empty
	if (isContainerEmpty(metaCluster)) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_CLUSTER_EMPTY);
	}
	if (isContainerEmpty(metaCacheMgrGroup)) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_CACHE_MGR_GROUP_EMPTY);
	}

	//go through each container checking to see if all elements have IDs
	if (!checkIDs("Cluster", metaCluster)) {
		// checkIDs fails when the container, or any of its direct children, has no "Id".
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_CLUSTER_NOT_SET_UP);
	}
	if (!checkIDs("CacheMgrGroup", metaCacheMgrGroup)) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_CACHE_MGR_GROUP_NOT_SET_UP);
	}

	// The optional pair gets the same emptiness and ID checks, but only when both groups are
	// present.
	if (lmg_dg_set) {
		if (isContainerEmpty(metaLoadMgrGroup)) {
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_LOAD_MGR_GROUP_EMPTY);
		}
		else if (isContainerEmpty(metaDispatcherGroup)) {
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_DISP_GROUP_EMPTY);
		}

		if (!checkIDs("LoadMgrGroup", metaLoadMgrGroup)) {
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_LOAD_MGR_GROUP_NOT_SET_UP);
		}
		if (!checkIDs("DispatcherGroup", metaDispatcherGroup)) {
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_DISP_GROUP_NOT_SET_UP);
		}
	}

}

void checkActiveComponents()
{
	// As in checkClusterEnvContents, nothing is checked unless the whole cluster env was loaded.
	if (!m_inConfig) {
		return;
	}

	AgMetaData node = null;
	Object[] values = new Object[2];
	Integer id = null;

	// The root names the active components. Each name/ID pair must resolve to a child of the
	// matching type whose "Id" equals the stored ID; for example, ActiveCluster "c1" with
	// ClusterID 4 fails if the "Cluster" child named "c1" has Id 5.
	String activeCluster =
		(String)m_metaCurr.getProperty("ActiveCluster");
	if (null == activeCluster) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_CLUSTER_NAME_MISSING);
	}

	Integer activeClusterID =
		(Integer)m_metaCurr.getProperty("ClusterID");
	if (null == activeClusterID) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_CLUSTER_ID_MISSING);
	}

	values[0] = activeCluster;
	values[1] = "Cluster";
	node = PvAdmHelper.findChildByProps(m_metaCurr, true, values);
	if (null == node ||
		!activeClusterID.equals((Integer)node.getProperty("Id")))
	{
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_CLUSTER_NOT_FOUND, activeCluster, activeClusterID.toString());
	}

	String activeCacheMgrGroup =
		(String)m_metaCurr.getProperty("CacheMgrGroup");
	if (null == activeCacheMgrGroup) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_CACHE_MGR_GROUP_NAME_MISSING);
	}

	Integer activeCacheMgrGroupID =
		(Integer)m_metaCurr.getProperty("CacheMgrGroupID");
	if (null == activeCacheMgrGroupID) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_CACHE_MGR_GROUP_ID_MISSING);
	}

	values[0] = activeCacheMgrGroup;
	values[1] = "CacheMgrGroup";
	node = PvAdmHelper.findChildByProps(m_metaCurr, true, values);
	if (node != null) {
		id = (Integer)node.getProperty("Id");
	}
	if (null == node ||
		!activeCacheMgrGroupID.equals((Integer)node.getProperty("Id")))
	{
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_CACHE_MGR_GROUP_NOT_FOUND, activeCacheMgrGroup, activeCacheMgrGroupID.toString());
	}

	String activeLoadMgrGroup =
		(String)m_metaCurr.getProperty("LoadMgrGroup");
	Integer activeLoadMgrGroupID =
		(Integer)m_metaCurr.getProperty("LoadMgrGroupID");
	// For the load manager and dispatcher groups, a name without an ID or an ID without a name is
	// an error; both absent is allowed.
	boolean lmg_no_name = (null == activeLoadMgrGroup);
	boolean lmg_no_id = (null == activeLoadMgrGroupID);
	if (lmg_no_name && !lmg_no_id) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_LOAD_MGR_GROUP_NAME_MISSING);
	}
	else if (!lmg_no_name && lmg_no_id) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_LOAD_MGR_GROUP_ID_MISSING);
	}
	
	String activeDispGroup =
		(String)m_metaCurr.getProperty("DispatcherGroup");
	Integer activeDispGroupID =
		(Integer)m_metaCurr.getProperty("DispatcherGroupID");
	boolean dg_no_name = (null == activeDispGroup);
	boolean dg_no_id = (null == activeDispGroupID);
	if (dg_no_name && !dg_no_id) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_DISP_GROUP_NAME_MISSING);
	}
	else if (!dg_no_name && dg_no_id) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_DISP_GROUP_ID_MISSING);
	}

	// A group counts as present only with both name and ID, and then the other group must be
	// present too.
	boolean lmg_present = !lmg_no_name && !lmg_no_id;
	boolean dg_present = !dg_no_name && !dg_no_id;
	if ((lmg_present && !dg_present) || (!lmg_present && dg_present)) {
		throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_LMG_DG_NOT_PAIRED);
	}

	if (lmg_present) {
		values[0] = activeLoadMgrGroup;
		values[1] = "LoadMgrGroup";
		node = PvAdmHelper.findChildByProps(m_metaCurr, true, values);
		if (null == node ||
			!activeLoadMgrGroupID.equals(
			(Integer)node.getProperty("Id")))
		{
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_LOAD_MGR_GROUP_NOT_FOUND, activeLoadMgrGroup, activeLoadMgrGroupID.toString());
		}

		values[0] = activeDispGroup;
		values[1] = "DispatcherGroup";
		node = PvAdmHelper.findChildByProps(m_metaCurr, true, values);
		if (null == node ||
			!activeDispGroupID.equals(
			(Integer)node.getProperty("Id")))
		{
			throw new AgoApplicationException(null, m_IC, PvrAdmResources.ERROR_ACTIVE_DISP_GROUP_NOT_FOUND, activeDispGroup, activeDispGroupID.toString());
		}
	}
}

private boolean checkIDs(String contType, AgMetaData meta)
{
	// A missing container fails the check.
	if (null == meta) {
		return false;
	}
	Integer id = (Integer)meta.getProperty("Id");
	if (null == id) {
		return false;
	}
	// A load manager group must also carry its "DispatcherGroupID".
	if ("LoadMgrGroup".equals(contType)) {
		id = (Integer)meta.getProperty("DispatcherGroupID");
		if (null == id) {
			return false;
		}
	}
	// Only direct children are checked; one child without an "Id" fails the whole container.
	for (	AgMetaData child = meta.getFirstChild();
			child != null;
			child = child.getNextMetaData())
	{
		id = (Integer)child.getProperty("Id");
		if (null == id) {
			return false;
		}
	}
	return true;
}

/** checks for being empty: empty if the server's cluster env is missing
  * or has no active cluster set
  */
boolean isEmpty() throws Exception
{
	// Only the cluster env node is fetched (the "getClusterEnv" action), not the whole tree. No
	// reply, or an ActiveCluster that StringMisc.isEmpty rejects, counts as empty.
	URL url = getLocationForRetrieval(null, "ClusterEnv", LOCATION_CLUSTER_ENV_ONLY);
	AgMetaData meta = PvAdmElement.getFromURL(url);
	if (null == meta) {
		return true;
	}
	String activeCluster = (String)meta.getProperty("ActiveCluster");
	return StringMisc.isEmpty(activeCluster);
}
	
void debugDump(boolean original)
{
	// Dumps the baseline or the working copy, or prints a note to standard output when that tree
	// is absent.
	if (original) {
		if (null == m_meta) {
			System.out.println("*** Config mgr: no original meta");
		}
		else {
			m_meta.DEBUGDump();
		}
	}
	else {
		if (null == m_metaCurr) {
			System.out.println("*** Config mgr: no current meta");
		}
		else {
			m_metaCurr.DEBUGDump();
		}
	}
}

private AgMetaData findContainerNode(boolean original, String name, String type) throws Exception
{
	AgMetaData meta = (original) ?m_meta :m_metaCurr;
			
	AgMetaData containerMeta = null;
	String childName = (String)meta.getProperty("Name");
	String childType = meta.getType();
	// "ClusterEnv" always yields the root, whatever name is passed; for other types the name must
	// be non-null. The root itself is tried first, then its direct children, and the last child
	// matching both name and type wins.
	if ("ClusterEnv".equals(type) || 
		(name.equals(childName) && type.equals(childType)))
	{
		containerMeta = meta;
	}
	else {
		for (AgMetaData child = meta.getFirstChild();
			child != null;
			child = child.getNextMetaData())
		{
			childName = (String)child.getProperty("Name");
			childType = child.getType();
			if (name.equals(childName) && type.equals(childType)) {
				containerMeta = child;
			}
		}
	}

	return containerMeta;
}

private AgMetaData findElementNode(
	boolean original, PvAdmLBContainer parent, AgMetaData mdParent,
	String host, String type, Integer port
	) throws Exception
{
	AgMetaData meta = (original) ?m_meta :m_metaCurr;
		
	// With no parent node given, the container is looked up on the root by the parent object's
	// type alone, so its name plays no part.
	AgMetaData parentMeta =
		(null == mdParent) ?meta.findChild(parent.getType(), null, null) :mdParent;

	AgMetaData elementMeta = null;
	if (null != parentMeta) {
		for (	AgMetaData child = parentMeta.getFirstChild();
				child != null;
				child = child.getNextMetaData())
		{
			String childHost = (String)child.getProperty("Host");
			// A child without "Port" reads as -1; if several children share host and port, the
			// last one wins.
			Integer childPort = new Integer(child.getIntValue("Port",-1));
			if (host.equals(childHost) && port.equals(childPort)) {
				elementMeta = child;
			}
		}
	}
	return elementMeta;
}

private void markAncestorsAsModified(AgMetaData child)
{
	// Walks up to the root. Ancestors already carrying a State keep it, so a New container stays
	// New when a leaf is added under it.
	AgMetaData parent = child.getParentMetaData();
	while (null != parent) {
		Integer state = (Integer)parent.getProperty("State");
		if (null == state) {
			parent.setValue("State", AgMetaData.g_Modified);
		}
		parent = parent.getParentMetaData();
	}
}

private String mapToUFType(String type)
{
	// Types not listed below yield null.
	String ufType = null;
	if ("ClusterEnv".equals(type)) {
		ufType = PvrAdmResources.getString(PvrAdmResources.UF_CLUSTER_ENV);
	}
	else if ("CacheMgrGroup".equals(type)) {
		ufType = PvrAdmResources.getString(PvrAdmResources.UF_CACHE_MGR_GROUP);
	}
	else if ("Cluster".equals(type)) {
		ufType = PvrAdmResources.getString(PvrAdmResources.UF_CLUSTER);
	}
	else if ("LoadMgrGroup".equals(type)) {
		ufType = PvrAdmResources.getString(PvrAdmResources.UF_LOAD_MGR_GROUP);
	}
	else if ("DispatcherGroup".equals(type)) {
		ufType = PvrAdmResources.getString(PvrAdmResources.UF_DISP_GROUP);
	}
	else if ("CacheMgr".equals(type)) {
		ufType = PvrAdmResources.getString(PvrAdmResources.UF_CACHE_MGR);
	}
	else if ("ClusterServer".equals(type)) {
		ufType = PvrAdmResources.getString(PvrAdmResources.UF_CLUSTER_SERVER);
	}
	else if ("LoadMgr".equals(type)) {
		ufType = PvrAdmResources.getString(PvrAdmResources.UF_LOAD_MGR);
	}
	else if ("DispatcherMgr".equals(type)) {
		ufType = PvrAdmResources.getString(PvrAdmResources.UF_DISPATCHER);
	}
	return ufType;
}

private URL getLocationForRetrieval(String name, String type, int options) throws Exception
{
	String location = "SilverStream/ClusterAdmin";
	String action = null;
	
	// Maps a container type to its read action; element types such as "CacheMgr" are rejected as
	// invalid.
	if (null == type) {
		throw new AgoUnrecoverableSystemException(null, m_IC, PvrAdmResources.ERROR_NULL_LB_CONTAINER_TYPE);
	}

	if(type.equals("Cluster")) {
		action = "getCluster";
	}
	else if(type.equals("CacheMgrGroup")) {
		action = "getCmGroup";
	}
	else if(type.equals("LoadMgrGroup")) {
		action = "getLmGroup";
	}
	else if(type.equals("DispatcherGroup")) {
		action = "getDpGroup";
	}
	else if (type.equals("ClusterEnv")) {
		// Only the cluster env uses the option: LOCATION_CLUSTER_ENV_ONLY fetches the env node
		// alone ("getClusterEnv"), and any other value fetches the whole tree ("getAll").
		action =
			(options == LOCATION_CLUSTER_ENV_ONLY) ?"getClusterEnv" :"getAll";
	}
	else {
		throw new AgoUnrecoverableSystemException(null, m_IC, PvrAdmResources.ERROR_INVALID_LB_CONTAINER_TYPE, type, null);
	}

	String requestString = null;
	// A non-null name becomes the request's "name" parameter; the relative request is then
	// resolved against the server's URL.
	if (null == name) {
		requestString = UrlStrings.buildActionRequest(location, action);
	}
	else {
		requestString = UrlStrings.buildActionRequest(location, action, "name", name);
	}
	return AgoURLHelper.buildUrlWithRelative(m_server.getURL(), requestString);
}

private URL getLocationForSave(String type) throws Exception
{
	String action = null;
	
	if (null == type) {
		Thread.dumpStack();
		throw new AgoUnrecoverableSystemException(null, m_IC, PvrAdmResources.ERROR_NULL_LB_CONTAINER_TYPE);
	}

	// Save actions mirror the read actions with "set" in place of "get"; the cluster env has no
	// whole-tree variant here.
	if(type.equals("Cluster")) {
		action = "setCluster";
	}
	else if(type.equals("CacheMgrGroup")) {
		action = "setCmGroup";
	}
	else if(type.equals("LoadMgrGroup")) {
		action = "setLmGroup";
	}
	else if(type.equals("DispatcherGroup")) {
		action = "setDpGroup";
	}
	else if (type.equals("ClusterEnv")) {
		action = "setClusterEnv";
	}
	else {
		Thread.dumpStack();
		throw new AgoUnrecoverableSystemException(null, m_IC, PvrAdmResources.ERROR_INVALID_LB_CONTAINER_TYPE, type, null);
	}

	String requestString =
		UrlStrings.buildActionRequest("SilverStream/ClusterAdmin", action);
	return AgoURLHelper.buildUrlWithRelative(m_server.getURL(), requestString);
}

private void markNode(AgMetaData meta,
	Integer state,
	boolean isClusterEnv,
	boolean recursive
	)
{
	Integer currState = (Integer)meta.getProperty("State");
	// A node still New is unknown to the server, so deleting it removes it from the tree; the
	// cluster env is exempt from this.
	if (null != currState &&
		currState.equals(AgMetaData.g_New) && 
		state.equals(AgMetaData.g_Delete) &&
		!isClusterEnv)
	{
		//node is new and not yet present on server, so just drop it from
		//tree since its removal will have no effect on server
		meta.remove();
	}
	else {
		// Children are marked first, each treated as a non-cluster-env node.
		if (recursive) {
			for (	AgMetaData child = meta.getFirstChild();
				child != null;
				child = child.getNextMetaData())
			{
				markNode(child, state, false, recursive);
			}
		}
		// State is written only when the node has none yet, or when deleting a node that is
		// Modified or is the cluster env. For example, marking New on an unflagged node sets New,
		// marking Delete on a Modified node sets Delete, and marking New on a Modified node leaves
		// it Modified.
		if (null == currState ||
			((currState.equals(AgMetaData.g_Modified) || isClusterEnv ) && state.equals(AgMetaData.g_Delete))) 
		{
			meta.setValue("State", state);
		}
	}		
}

private boolean isValidElementType(String contType, String elType)
{
	boolean ret = false;
	// These are the four allowed pairings; any other combination, including an unknown container
	// type, returns false.
	boolean cm = 
		"CacheMgrGroup".equals(contType) &&
		"CacheMgr".equals(elType);
	boolean lm =
		"LoadMgrGroup".equals(contType) &&
		"LoadMgr".equals(elType);
	boolean dp =
		"DispatcherGroup".equals(contType) &&
		"DispatcherMgr".equals(elType);
	boolean cl =
		"Cluster".equals(contType) &&
		"ClusterServer".equals(elType);
	if (cm || lm || dp || cl) {
		ret = true;
	}

	return ret;
}

private boolean isContainerEmpty(AgMetaData metaCont)
{
	AgMetaData child = null;
	// A null container counts as empty, as does one with no first child.
	if (null != metaCont) {
		child = metaCont.getFirstChild();
	}
	return (null == child);
}
	
	
	
	//data members
	private static final int LOCATION_DFLT = 1;
	/**
	 * Options for getLocationForRetrieval; only the cluster env action depends on them.
	 */
	private static final int LOCATION_CLUSTER_ENV_ONLY = 2;

	/**
	 * Resource manager passed to every exception this class throws.
	 */
	private AgoRsrcMgr m_IC = PvrAdmResources.getIC();
	/**
	 * Two-slot scratch array for findChildByProps lookups, shared by all calls on this object.
	 */
	private Object[] m_values;
	/**
	 * Server whose URL is the base of every request URL built here.
	 */
	private AgiAdmServer m_server;
	/**
	 * Server baseline, set at construction and replaced after each save.
	 */
	private AgMetaData m_meta;
	/**
	 * Working copy changed by the edit handlers and rebuilt from m_meta after each save.
	 */
	private AgMetaData m_metaCurr;
	/**
	 * True only when the constructor fetched the tree itself. It enables the check methods, the
	 * errors for empty containers on save and the whole-env reload after save, and it makes
	 * handleGetChildrenRequest read the working tree.
	 */
	private boolean m_inConfig;
}
