package example.beans;

/**
 * The POA tie of the remote component Counter, under the name the container looks for: the tie
 * the ORB's IIOP compiler (rmi2iiop -poa) generates for the generated component CounterImpl.
 */
public class CounterPOATie extends _CounterImpl_Tie
{
}
