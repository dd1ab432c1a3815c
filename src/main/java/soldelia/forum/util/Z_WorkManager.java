/*
 * Declares a public class with no fields or methods of its own.
 */
package soldelia.forum.util;

public class Z_WorkManager {}
