package com.syrorio.rt.application;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoException;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The application object of a program with a user interface: it initialises the program's
 * settings, starts its first subprogram and shows errors.
 */
public class AgaApplication
{
	private static AgaApplication g_app;

	/**
	 * Returns the application object, creating it on the first call.
	 */
	public static synchronized AgaApplication app()
	{
		if (g_app == null)
			g_app = new AgaApplication();
		return g_app;
	}

	/**
	 * Initialises the application (AGC settings) and, when a class name is given, starts
	 * it as the initial subprogram with the arguments. A subprogram that fails to start is
	 * reported with displayError (callers such as a program's main have no way to take it).
	 */
	public static void main(String className, String[] args)
	{
		// Settings are initialised before the application object is made, so both it and the
		// subprogram see them.
		AGC.initFromApplication(null, className, args);
		AgaApplication app = app();
		if (className != null)
		{
			try
			{
				app.startInitialSubprogram(null, className, args);
			}
			catch (Exception e)
			{
				displayError(null, null, e);
			}
		}
	}

	/**
	 * Starts a subprogram: a class with a static main(String[]), which is called with the
	 * arguments.
	 *
	 * @param parent     the window the subprogram belongs to, or null
	 * @param className  the class of the subprogram
	 * @param args       its arguments
	 */
	public void startInitialSubprogram(Object parent, String className, String[] args) throws Exception
	{
		Class c = Class.forName(className);
		// A subprogram class is made, given its arguments and started; it counts as running
		// until it quits.
		if (AgsSubprogram.class.isAssignableFrom(c)
			|| com.syrorio.des.cmd.AgiProcessor.class.isAssignableFrom(c))
		{
			// A command processor runs in a window of its own (AgsProcessorSubprogram).
			AgsSubprogram sub = AgsSubprogram.class.isAssignableFrom(c)
				? (AgsSubprogram) c.newInstance()
				: new AgsProcessorSubprogram((com.syrorio.des.cmd.AgiProcessor) newInstance(c));
			// The subprogram is counted before it starts, so hasRunningSubprograms is true during
			// startup too.
			synchronized (m_running)
			{
				m_running.addElement(sub);
			}
			try
			{
				sub.processArguments(args);
				sub.startSubprogram();
			}
			catch (Exception e)
			{
				// A failed start is removed from the running ones before the error goes on to the
				// caller.
				subprogramEnded(sub);
				throw e;
			}
			return;
		}
		// getMethod finds only a public main; a non-static one is rejected below.
		Method m = c.getMethod("main", new Class[] { String[].class });
		if (!Modifier.isStatic(m.getModifiers()))
			throw new NoSuchMethodException(className + ".main(String[])");
		// This lets a public main in a non-public class be called.
		m.setAccessible(true);
		// The arguments are wrapped so the array is passed as the one String[] argument, not
		// spread out.
		m.invoke(null, new Object[] { args });
	}

	/** Makes an object with the no-argument constructor, which may be in a non-public class. */
	private static Object newInstance(Class c) throws Exception
	{
		// getDeclaredConstructor also finds a non-public constructor; a class without a
		// no-argument constructor throws NoSuchMethodException.
		java.lang.reflect.Constructor k = c.getDeclaredConstructor(new Class[0]);
		k.setAccessible(true);
		return k.newInstance(new Object[0]);
	}

	/** The subprograms started and not yet ended. */
	private final java.util.Vector m_running = new java.util.Vector();

	/**
	 * @return true while a subprogram started by this application has not ended
	 */
	public boolean hasRunningSubprograms()
	{
		return !m_running.isEmpty();
	}

	/**
	 * Called by a subprogram when it ends.
	 */
	void subprogramEnded(AgsSubprogram sub)
	{
		m_running.removeElement(sub);
	}

	/**
	 * Shows an error: in a dialog when there is a display, else on System.err.
	 *
	 * @param parent   the window the dialog belongs to, or null
	 * @param title    the title of the dialog, or null
	 * @param e        the error
	 */
	public static void displayError(Component parent, String title, Throwable e)
	{
		String msg = AgoException.getExceptionMessage(e);
		AGC.printStackTrace(e);
		if (GraphicsEnvironment.isHeadless())
		{
			if (title != null)
				System.err.println(title);
			System.err.println(msg);
		}
		else
		{
			javax.swing.JOptionPane.showMessageDialog(parent, msg, title,
				javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}
}
