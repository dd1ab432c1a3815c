/*
 * Empty deprecated class with no fields or methods.
 */
package soldelia.forum.comm;

@Deprecated
public class NWHurlStack {
}
