package beans;

/**
 * Taobao authorization of the signed-in user. UserFragment holds a field of this type and reads
 * nothing from it.
 */
public class AuthorizationInfo {
}
