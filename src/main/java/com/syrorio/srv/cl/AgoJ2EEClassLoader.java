package com.syrorio.srv.cl;

import com.syrorio.rt.util.AgoObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The class loading rules of J2EE applications that outlive a class loader: an object kept under
 * a name (an attribute of a page, session or application) may have been made from a class of an
 * older loader of the application, since reloaded.
 */
public class AgoJ2EEClassLoader
{
	/**
	 * Returns the object kept under the given name as the current loader sees it. When the thread's
	 * context class loader resolves the object's class name to another class than the object's own,
	 * the object is copied by serialization into the classes of the context loader and the copy is
	 * returned; otherwise (or when the object cannot be copied) the object itself is returned.
	 */
	public static Object checkLoader(String name, Object obj)
	{
		if (obj == null)
			return null;
		Class cls = obj.getClass();
		ClassLoader objLoader = cls.getClassLoader();
		ClassLoader current = Thread.currentThread().getContextClassLoader();
		// Nothing to copy for bootstrap classes (null loader), with no context loader, or when
		// both loaders are the same.
		if (objLoader == null || current == null || objLoader == current)
			return obj;
		try
		{
			// Loads without initializing the class. The same Class means the context loader
			// reaches it by delegation, so the object fits as it is.
			if (Class.forName(cls.getName(), false, current) == cls)
				return obj;
		}
		catch (ClassNotFoundException ex)
		{
			// the current loader does not know the class: keep the object as it is
			return obj;
		}
		// Only Serializable objects can be copied this way.
		if (!(obj instanceof Serializable))
			return obj;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			// The copy is read with the context loader handed in, so its classes come from the
			// current application.
			AgoObjectInputStream in = new AgoObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()), current);
			return in.readObject();
		}
		catch (Exception ex)
		{
			// Any failure, e.g. a field that is not serializable, leaves the original object in
			// use.
			return obj;
		}
	}
}
