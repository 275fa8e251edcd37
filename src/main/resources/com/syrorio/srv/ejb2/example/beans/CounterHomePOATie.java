package example.beans;

/**
 * The POA tie of the remote home CounterHome, under the name the container looks for: the tie
 * the ORB's IIOP compiler (rmi2iiop -poa) generates for the generated home CounterHomeImpl.
 */
public class CounterHomePOATie extends _CounterHomeImpl_Tie
{
}
