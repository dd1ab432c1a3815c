/*
 * Empty deprecated class with no fields or methods.
 */
package soldelia.forum.util;

@Deprecated
public class ActionMenu {
}
