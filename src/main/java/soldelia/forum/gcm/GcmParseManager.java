/*
 * Declares an empty class in the gcm package, with no fields or methods.
 */
package soldelia.forum.gcm;

public class GcmParseManager {
}
