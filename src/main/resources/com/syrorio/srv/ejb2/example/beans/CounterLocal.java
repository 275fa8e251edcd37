package example.beans;

import javax.ejb.EJBLocalObject;

public interface CounterLocal extends EJBLocalObject
{
	/** Adds to the total and gives the new total. */
	int add(int n);

	/** @return how often the bean was passivated and activated, as "passivated/activated" */
	String getHistory();
}
