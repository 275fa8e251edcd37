// Stand-in for javax.ejb.deployment.ControlDescriptor of the EJB 1.0 API, which no Maven Central
// jar serves. Called members only. The method (null for all methods) is written as its declaring
// class, name and parameter types and found again when read back, through the thread's context
// class loader (where the bean classes are) or else this class's loader.
package javax.ejb.deployment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.Principal;

public class ControlDescriptor implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int TX_NOT_SUPPORTED = 0;
	public static final int TX_BEAN_MANAGED = 1;
	public static final int TX_REQUIRED = 2;
	public static final int TX_SUPPORTS = 3;
	public static final int TX_REQUIRES_NEW = 4;
	public static final int TX_MANDATORY = 5;

	public static final int CLIENT_IDENTITY = 0;
	public static final int SPECIFIED_IDENTITY = 1;
	public static final int SYSTEM_IDENTITY = 2;

	private int transactionAttribute;
	private int isolationLevel;
	private int runAsMode;
	private Principal runAsIdentity;
	private transient Method method;

	public ControlDescriptor()
	{
	}

	public ControlDescriptor(Method method)
	{
		this.method = method;
	}

	public int getTransactionAttribute() { return transactionAttribute; }
	public void setTransactionAttribute(int value) { transactionAttribute = value; }

	public int getIsolationLevel() { return isolationLevel; }
	public void setIsolationLevel(int value) { isolationLevel = value; }

	public int getRunAsMode() { return runAsMode; }
	public void setRunAsMode(int value) { runAsMode = value; }

	public Principal getRunAsIdentity() { return runAsIdentity; }
	public void setRunAsIdentity(Principal p) { runAsIdentity = p; }

	public Method getMethod() { return method; }
	public void setMethod(Method m) { method = m; }

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		writeMethod(out, method);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		method = readMethod(in);
	}

	static void writeMethod(ObjectOutputStream out, Method m) throws IOException
	{
		out.writeBoolean(m != null);
		if (m == null)
			return;
		out.writeUTF(m.getDeclaringClass().getName());
		out.writeUTF(m.getName());
		Class[] p = m.getParameterTypes();
		out.writeInt(p.length);
		for (int i = 0; i < p.length; i++)
			out.writeUTF(p[i].getName());
	}

	static Method readMethod(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		if (!in.readBoolean())
			return null;
		Class c = loadClass(in.readUTF());
		String name = in.readUTF();
		Class[] p = new Class[in.readInt()];
		for (int i = 0; i < p.length; i++)
			p[i] = loadClass(in.readUTF());
		try
		{
			return c.getMethod(name, p);
		}
		catch (NoSuchMethodException e)
		{
			throw new IOException("No method " + name + " in " + c.getName());
		}
	}

	static Class loadClass(String name) throws ClassNotFoundException
	{
		String[] prim = { "boolean", "byte", "char", "short", "int", "long", "float", "double", "void" };
		Class[] primClass = { boolean.class, byte.class, char.class, short.class, int.class, long.class,
							  float.class, double.class, void.class };
		for (int i = 0; i < prim.length; i++)
			if (prim[i].equals(name))
				return primClass[i];
		ClassLoader ctx = Thread.currentThread().getContextClassLoader();
		if (ctx != null)
		{
			try
			{
				return Class.forName(name, false, ctx);
			}
			catch (ClassNotFoundException e)
			{
			}
		}
		return Class.forName(name);
	}
}
