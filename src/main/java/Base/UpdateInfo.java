/*
 * Declares an empty class with no fields or methods.
 */
package Base;

public class UpdateInfo
{
}
