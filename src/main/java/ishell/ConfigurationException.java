/*
 * A checked exception type with no members beyond the default constructor.
 */
package ishell;

public final class ConfigurationException extends Exception 
{

}
