/*
 * Declares an empty class marked deprecated, with no members.
 */
package soldelia.forum.gcm;

@Deprecated
public class GcmService {
}
