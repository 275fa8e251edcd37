package example.beans;

/**
 * The POA tie of the home object GreeterHomeImpl, under the name the EJB 1.1 container looks for:
 * the tie the ORB's IIOP compiler (rmi2iiop -poa) generates for it.
 */
public class GreeterHomeImplPOATie extends _GreeterHomeImpl_Tie
{
}
