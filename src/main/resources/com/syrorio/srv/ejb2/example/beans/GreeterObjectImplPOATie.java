package example.beans;

/**
 * The POA tie of the EJB object GreeterObjectImpl, under the name the EJB 1.1 container looks
 * for: the tie the ORB's IIOP compiler (rmi2iiop -poa) generates for it.
 */
public class GreeterObjectImplPOATie extends _GreeterObjectImpl_Tie
{
}
