package example.beans;

import javax.ejb.EJBLocalObject;

/**
 * The local component of the stateful session bean Counter; each instance keeps its own total.
 */
public interface CounterLocal extends EJBLocalObject
{
	/** Adds to the total in a transaction of its own (Required) and gives the new total. */
	int add(int n);

	/** Adds to the total, then marks the transaction rollback-only (Required). */
	int addThenRollback(int n);

	/** @return the total (Supports) */
	int getTotal();

	/**
	 * @return how often the bean was passivated, activated, and saw a transaction commit and roll
	 *         back, as "passivated/activated/committed/rolledback"
	 */
	String getHistory();
}
