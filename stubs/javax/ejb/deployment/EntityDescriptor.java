// Stand-in for javax.ejb.deployment.EntityDescriptor of the EJB 1.0 API, which no Maven Central
// jar serves. Called members only. A Field is not serializable, so the container-managed fields
// are written as the declaring class and field names and found again when read back.
package javax.ejb.deployment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

public class EntityDescriptor extends DeploymentDescriptor
{
	private static final long serialVersionUID = 1L;

	private String primaryKeyClassName;
	private boolean reentrant;
	private transient Field[] containerManagedFields;

	public EntityDescriptor()
	{
	}

	public String getPrimaryKeyClassName() { return primaryKeyClassName; }
	public void setPrimaryKeyClassName(String name) { primaryKeyClassName = name; }

	public boolean isReentrant() { return reentrant; }
	public void setReentrant(boolean value) { reentrant = value; }

	public Field[] getContainerManagedFields() { return containerManagedFields; }
	public void setContainerManagedFields(Field[] fields) { containerManagedFields = fields; }

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		Field[] f = containerManagedFields;
		out.writeInt(f == null ? -1 : f.length);
		for (int i = 0; f != null && i < f.length; i++)
		{
			out.writeUTF(f[i].getDeclaringClass().getName());
			out.writeUTF(f[i].getName());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		int n = in.readInt();
		if (n < 0)
			return;
		containerManagedFields = new Field[n];
		for (int i = 0; i < n; i++)
		{
			Class c = ControlDescriptor.loadClass(in.readUTF());
			String name = in.readUTF();
			try
			{
				containerManagedFields[i] = c.getDeclaredField(name);
			}
			catch (NoSuchFieldException e)
			{
				throw new IOException("No field " + name + " in " + c.getName());
			}
		}
	}
}
