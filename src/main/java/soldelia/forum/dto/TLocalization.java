/*
 * Two public string fields, read and written directly with no accessors, that bind to JSON keys of
 * the same spelling.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TLocalization implements Serializable {
	public String xd_register_placeholder_password;
	public String xd_change_password_placeholder_password;
}
