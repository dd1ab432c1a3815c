/*
 * Adds nothing to TMember. It only names the type that TUserInfoWrapper reads.
 */
package soldelia.forum.dto;

public class TUserInfo extends TMember {
}
