/*
 * Puts a local file into a web repository in one of two ways: a plain copy under a category
 * folder, or, for jar and zip files or when forced, a jar import whose EJB beans are checked by
 * the validator. It also splits dotted package names to create or check one folder per segment,
 * and checks that a string is a relative URL. uploadMediaObject may first run checkUploadSource,
 * then hands off to doUploadMediaObject. That method reports through AgiMessageDisplay status
 * lines and through PviDesObjectUploadSupport, which confirms overwrites and receives collected
 * errors. Every method is static and none share state.
 */
package com.syrorio.des.impl.misc;

import com.syrorio.des.impl.bean.BeanImporter;
import com.syrorio.des.impl.ejbintrospect.EJBBean;
import com.syrorio.des.impl.ejbintrospect.EJBBeans;
import com.syrorio.des.impl.ejbintrospect.EJBDeploymentDesc;
import com.syrorio.des.impl.ejbintrospect.EJBImplObject;
import com.syrorio.des.impl.ejbintrospect.EJBJarDesc;
import com.syrorio.des.impl.ejbintrospect.Jar;
import com.syrorio.des.impl.ejbvalidator.EJBValidator;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.ContentType;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rts.rtsutil.DesObjectInfoHelper;
import com.syrorio.rts.rtsutil.PvIdentifierManager;
import com.syrorio.rts.rtsutil.URLLocs;
import com.syrorio.rts.rtsutil.WebBase;
import com.syrorio.shr.resourceloader.JarInfo;
import com.syrorio.shr.util.ErrorDesc;
import com.syrorio.shr.util.PackageHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *
 * DesHelper
 *
 * Helper methods to assist in performing des activities
 * such as uploading objects and creating/validating packages.
 */
public class DesHelper {
        
        
    // upload media object (or jar) to repository
    public static void uploadMediaObject(
        String    sourceDirectory, 
        String    sourceName, 
        WebBase   webbase, 
        AgiMessageDisplay disp, 
        PviDesObjectUploadSupport upload,
        boolean   treatAsJar,
        boolean   checkSource)
        throws   Exception 
    {
        // The file is resolved against sourceDirectory, while sourceName alone drives the
        // destination name and the type detection below.
        File sourceFile = new File(sourceDirectory, sourceName);
        
        // With checkSource false, nothing here rejects a missing path or a directory before the
        // upload starts.
        if(checkSource)
            checkUploadSource(sourceFile);
        
        doUploadMediaObject(
            sourceFile, 
            sourceDirectory,
            sourceName, 
            webbase, 
            disp, 
            upload,
            treatAsJar);
    }////upload
    
    ////////////////////////////////////////////////////////////////////////////
    // checkUploadSource checks the upload source file
    private static void checkUploadSource(File source)
    throws AgoException
    {
        // The checks run in order, so a missing path is reported as nonexistent before any
        // directory test, and the isFile test catches entries that exist but are neither
        // directories nor regular files.
        if(!source.exists())
            throw new AgoException(
                Resources.getIC().buildMessage(
                    Resources.ERR_IMPORT_SOURCE_NONEXISTENT,
                    source.toString(),
                    null));
        
        if(source.isDirectory())
            throw new AgoException(
                Resources.getIC().buildMessage(
                    Resources.ERR_UPLOAD_ITEM_IS_DIRECTORY, 
                    source.toString(),
                    null));
        
        if(!source.isFile())
            throw new AgoException(
                Resources.getIC().buildMessage(
                    Resources.ERR_UPLOAD_ITEM_NOT_NORMAL_FILE, 
                    source.toString(),
                    null));
    }///checkUploadSource

    ////////////////////////////////////////////////////////////////////////////
    // doUploadMediaObject actually does the upload
    private static void doUploadMediaObject(
        File      sourceFile, 
        String    sourceDirectory, 
        String    sourceName,
        WebBase   webbase, 
        AgiMessageDisplay disp, 
        PviDesObjectUploadSupport upload,
        boolean   treatAsJar)
        throws   Exception 
    {
        // declarations
        boolean   isJar                 = false;
        boolean   isZip                 = false;
        boolean   isEJB                 = false;
        boolean   overwrite             = false;
        boolean   ejbError              = false;
        String    contentType           = null;

        Jar             ejbJar              = null;
        JarInfo         jarInfo             = null;

        Vector          vErrors             = new Vector();
        Vector          validationErrors    = new Vector();

        URL             destURL             = null;
        String          msg                 = null;
        // destName is sourceName passed through removeBadCharacters with the given character set;
        // it names the repository object, the overwrite prompt and the final status, while
        // sourceName still decides the jar, zip and extension tests.
        String          destName            = StringMisc.removeBadCharacters(sourceName, "$-.+!*'(),");

        // use string buffer for dest path
        StringBuffer  destPath            = null;

        URL           webbaseURL          = webbase.getURL();
        URL           serverURL           = AgoURLHelper.getServerURL(webbaseURL);
                
        // get content type
        isJar = sourceName.toUpperCase().endsWith(".JAR");
        isZip = (isJar ? false : sourceName.toUpperCase().endsWith(".ZIP"));
        treatAsJar = treatAsJar || isJar || isZip;

        if (treatAsJar) {
            contentType = "application/x-silver-imported-jar";
            destURL = JarHelper.getJarMetaLocation(serverURL, webbase.getName(), destName);
        } else {
            // The extension keeps its dot, e.g. "logo.png" gives ".png"; a name without a dot
            // gives an empty extension.
            int i = sourceName.lastIndexOf('.');
            String extension = i >= 0 ? sourceName.substring(i) : "";

            contentType = AgoURLHelper.getContentTypeFromExtension(extension);
            // The path is OBJECTS_REL_PATH, then the category folder, then destName, e.g. an Image
            // type gives the category "Images" followed by "/logo.png", resolved against the
            // webbase URL.
            destPath = new StringBuffer().append(URLLocs.OBJECTS_REL_PATH);
            destPath.append(getCategory(contentType)).append("/").append(destName);

            String dest = destPath.toString();
            destURL = AGC.buildRelativeUrl(webbase.getURL(), dest);
        }

        // The generic label is used when no admin type is found, or when a JAR type comes from a
        // zip or forced import, so those are not described as jars.
        ElementName      el = new ElementName(destURL);
        String        adminType = el.getAdmElementType();
        String        description = 
            (adminType == null || ("JAR".equals(adminType) && !isJar)) 
            ? Resources.getIC().getString(Resources.GENERAL_ELEMENT)
            : ElementNameHelper.admTypeToDescription(adminType);

        // check if dest URL exists and query user for permission to overwrite
        if (AgoURLHelper.exists(destURL)) {
            // A false answer returns with no status message; a true answer is passed to
            // BeanImporter.importJar as overwrite, while the plain copy path does not consult it
            // again.
            overwrite = upload.objectExists(destName, description);
            if (!overwrite) {
                return;
            }
        }

        // display status
        int msgID = isJar ? Resources.STR_UPLOADING_JAR : Resources.STR_UPLOADING_MEDIA_OBJECT;
        msg = Resources.getIC().buildMessage(msgID, sourceFile.toString(), null);
        disp.displayStatus(msg);

        // This stays false on the plain copy path, so that path always ends with a success
        // message.
        boolean jarProcessingError = false;
       
        if (treatAsJar) {
            
            // Problems met while reading the jar are appended to vErrors; only level 4 or 8
            // entries stop the import below, and lower levels let it continue.
            ejbJar = Jar.fromFile(sourceFile.toString(), webbaseURL, null, vErrors);

            AgMetaData ejbJarMeta = ejbJar.getMetaData();

            jarProcessingError = errorDescListHasErrors(vErrors);

            if(!jarProcessingError) {
                EJBDeploymentDesc ejbDeploymentDesc = ejbJar.getDeploymentDesc();

                // EJB handling needs both a deployment descriptor and a .jar name, so a zip with a
                // descriptor is imported as a plain jar.
                if ((ejbDeploymentDesc != null) && isJar) {
                    contentType = ContentType.setSubtype(contentType, "EJBJar");
                    ejbJarMeta.setValue("IsEJBJar", true);
                    isEJB = true;
                }

                // Only real .jar imports receive the display object.
                jarInfo = BeanImporter.importJar(sourceFile.getPath(), destURL, ejbJarMeta, true, overwrite, isJar, isJar ? disp : null);

                if (isEJB) {

                    Enumeration beansEnum = null;
                    EJBJarDesc ejbJarDesc = ejbDeploymentDesc.getJarDesc();

                    // A null jar descriptor leaves beansEnum null, so no bean is validated and no
                    // error is added, unlike a missing bean list, which records a level-2 entry
                    // and sets ejbError.
                    if (ejbJarDesc != null) {
                        EJBBeans   ejbBeans = ejbJarDesc.getEJBBeans();
                        if (ejbBeans != null) {
                            beansEnum = ejbBeans.getEJBBeans();
                        } else {
                            vErrors.addElement(new ErrorDesc(2, Resources.getIC().getString(Resources.ERR_NO_EJBS), StringMisc.toStringArray(sourceFile.toString())));
                            ejbError = true;
                        }
                    }

                    while (beansEnum != null && beansEnum.hasMoreElements()) {
                        EJBBean bean = (EJBBean)beansEnum.nextElement();

                        // validate each bean
                        Enumeration errEnum = EJBValidator.validate(
                            ejbJar, 
                            bean, 
                            -2,
                            -2, 
                            -2, 
                            -2);

                        // Only beans with at least one reported item are stored, each as a group
                        // of three: bean name, package name or null, and the error enumeration.
                        if (errEnum.hasMoreElements()) {
                            // store bean and any validation/update errors
                            validationErrors.addElement(bean.getName());
                        
                            EJBImplObject impl = bean.getImplObject();

                            // store the package and errors associated with each package
                            if (impl != null) {
                                validationErrors.addElement(impl.getPackageName());
                            } else {
                                validationErrors.addElement(null);
                            }
                            validationErrors.addElement(errEnum);

                            // ejbError is set only when this count is positive, so a bean can be
                            // listed with its entries while ejbError stays false.
                            if (EJBValidator.getNumErrors(12) > 0) {
                                // validation found problems using selected validation on this bean
                                ejbError = true;
                            }
                        }
                    }
                }
            }

            // add any errors encountered on the jar level
            if ((vErrors.size() > 0) && isJar) {
                // The jar-level errors go in front as one more group of three (heading, empty
                // package slot, enumeration), keeping the grouping; zip-level errors are not
                // added.
                validationErrors.insertElementAt(Resources.getIC().getString(Resources.STR_JAR_ERRORS), 0);
                validationErrors.insertElementAt("", 1);
                validationErrors.insertElementAt(vErrors.elements(), 2);
            }

            if (validationErrors.size() > 0) {
                // This call is made once, even when jarProcessingError skipped bean validation,
                // and the method then goes on to the final status.
                upload.errorsDetected(validationErrors, destName, description);
            }
        } else {
            AgoURLHelper.copyToURL(sourceFile, destURL, contentType);
        }//if

        
        // Error precedence is jar processing first, then the EJB result, then jar versus media
        // object; e.g. a zip imported without errors reports STR_MEDIA_OBJECT_SUCCESS because
        // isJar is false.
        if (jarProcessingError) {
            msgID = Resources.STR_JAR_UPLOAD_ERROR;
        } else {
            if (isEJB) {
                msgID = ejbError ? Resources.STR_EJB_JAR_UPLOAD_ERROR : Resources.STR_EJB_JAR_UPLOAD_SUCCESS;
            } else {
                msgID = isJar ? Resources.STR_JAR_SUCCESS : Resources.STR_MEDIA_OBJECT_SUCCESS;
            }
        }

        msg = Resources.getIC().buildMessage(msgID, destName, null);
        disp.displayStatus(msg);
    }////doUpload
    
    ////////////////////////////////////////////////////////////////////////////
    // errorDescListHasErrors true if the ErrorDesc list has errors and not 
    // just warnings
    public static boolean errorDescListHasErrors(List errorDescList) {
        // A list that Misc.isEmpty reports as empty gives false without iterating.
        if (Misc.isEmpty(errorDescList))
            return false;

        Iterator iter = errorDescList.iterator();
            while (iter.hasNext()) {
                // Every element is cast to ErrorDesc; only levels 4 and 8 count, so level-2
                // entries such as the missing-EJB one above do not.
                ErrorDesc desc = (ErrorDesc) iter.next();
                int level = desc.getLevel();
                if(level == 4 || level == 8)
                    return true;
            }
        
        return false;     
    }////errorDescListHasErrors

    ////////////////////////////////////////////////////////////////////////////
    public static void createPackage(String packageName, URL baseURL)
        throws Exception
    {
        String destName, dir;
        int pos;

        // break out each package piece and put in a vector for later reference
        Vector pathPieces   = new Vector();

        // Splitting "com.acme.util" yields com, acme, util. Consecutive dots add an empty piece, a
        // trailing dot adds nothing, and no identifier check happens here.
        destName = packageName;
        dir = "";

		while ((pos = destName.indexOf('.')) >= 0)
		{
			dir = destName.substring(0, pos);
            pathPieces.addElement(dir);
            destName = destName.substring(pos + 1);
		}
        if (!"".equals(destName)) {
            pathPieces.addElement(destName);
        }

        URL   destURL = baseURL;
        String dirName;
        int count = pathPieces.size();

        // Each URL is resolved against the previous one, so folders nest and parents are created
        // first: base/com/, then base/com/acme/, then base/com/acme/util/.
        for (int i = 0; i < count; i++) {
            dirName = (String) pathPieces.elementAt(i);

            destURL = AGC.buildRelativeUrl(destURL, dirName + "/");
            PackageHelper.createPackage(destURL);
        }
    }////createPackage
    
    ////////////////////////////////////////////////////////////////////////////
    public static void validatePackage(String packageName, URL baseURL)
        throws Exception
    {
        String destName, dir;
        int pos;

        Vector pathPieces   = new Vector();

        destName = packageName;
        dir = "";

		while ((pos = destName.indexOf('.')) >= 0)
		{
            // pos is 0 for a leading dot and also for consecutive dots, e.g. "a..b" leaves ".b"
            // after "a" is removed, so both raise this error.
            if (pos == 0) {
                // handle case where package name starts with a '.'
                throw new AgoException(Resources.getString(Resources.ERROR_CONSECUTIVE_DOTS));
            }

			dir = destName.substring(0, pos);
            // A nonzero result means the segment is invalid; the message names the whole package
            // and the failing segment.
            if (PvIdentifierManager.isValidJavaIdentifier(dir) != 0) {
                throw new AgoException(Resources.getIC().buildMessage(
                    Resources.ERROR_INVALID_PACKAGE, packageName, dir));
            }
            destName = destName.substring(pos + 1);
		}

        // An empty last segment, from a trailing dot or an empty name, passes without error.
        if (!"".equals(destName)) {
            if (PvIdentifierManager.isValidJavaIdentifier(destName) != 0) {
                throw new AgoException(Resources.getIC().buildMessage(
                    Resources.ERROR_INVALID_PACKAGE, packageName, destName));
            }
        }
    }////validatePackage
    
    ////////////////////////////////////////////////////////////////////////////
    public static void validateRelativeUrl(URL baseUrl, String relativeUrl, boolean checkIfExists)
        throws Exception
    {
        URL     url;
        boolean isRelative = false;

        // A string that parses as an absolute URL is rejected; only strings the URL constructor
        // refuses, such as "images/a.gif" with no protocol, count as relative.
        try {
            url = new URL(relativeUrl);
        } catch (MalformedURLException ex) {
            isRelative = true;
        }

        if (!isRelative) {
            throw new AgoException(
                Resources.getIC().buildMessage(
                    Resources.ERR_URL_NOT_RELATIVE, 
                    relativeUrl, 
                    null));
        }

        try {
            // Resolving against baseUrl can still fail; both this error and the existence check
            // report the original relative string, not the resolved URL.
            url = AgoURLHelper.buildUrlWithRelative(baseUrl, relativeUrl);
        } catch (MalformedURLException ex) {
            throw new AgoException(
                Resources.getIC().buildMessage(
                    Resources.ERR_RELATIVE_URL_INVALID, 
                    relativeUrl, 
                    null));
        }
        
        if (checkIfExists) {
            if (!AgoURLHelper.exists(url))
                throw new AgoException(
                    Resources.getIC().buildMessage(
                        Resources.ERR_URL_DOES_NOT_EXIST, 
                        relativeUrl, 
                        null));
        }        
    }
    
    ////////////////////////////////////////////////////////////////////////////
    private static String getCategory(String contentType)
    {
        // The media type is matched exactly, and any other value maps to the "General" folder.
        String  type = DesObjectInfoHelper.getMediaType(contentType);
        
        if( type.equals( "Image" ) )
        {
            return( "Images" );
        }
        else if( type.equals( "Sound" ) )
        {
            return( "Sounds" );
        }
        else if( type.equals( "JAR" ) )
        {
            return( "Jars" );
        }
        else
        {
            return( "General" );
        }
    }
    
}///DesHelper
